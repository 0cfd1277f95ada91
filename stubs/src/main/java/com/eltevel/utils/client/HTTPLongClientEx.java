// Stand-in for the maker's utility library com.eltevel.utils: commons-httpclient 3.1 with pooled
// connections.
package com.eltevel.utils.client;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class HTTPLongClientEx {

    private final HttpClient httpClient;

    public HTTPLongClientEx(int soTimeout) {
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        connectionManager.getParams().setSoTimeout(soTimeout);
        this.httpClient = new HttpClient(connectionManager);
    }

    // A GET takes the url as it is; a POST sends params as form fields, one a Collection element,
    // null values left out.
    public String geturlcontent(String url, boolean isGet, Map<String, Object> params, String encoding) {
        HttpMethod method;
        if (isGet) {
            method = new GetMethod(url);
        } else {
            PostMethod post = new PostMethod(url);
            post.getParams().setContentCharset(encoding);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof Collection) {
                    for (Object value : (Collection<?>) entry.getValue()) {
                        post.addParameter(entry.getKey(), String.valueOf(value));
                    }
                } else if (entry.getValue() != null) {
                    post.addParameter(entry.getKey(), entry.getValue().toString());
                }
            }
            method = post;
        }
        try {
            int status = httpClient.executeMethod(method);
            if (status != HttpStatus.SC_OK) {
                throw new RuntimeException("HTTP " + status + " from " + url);
            }
            return new String(method.getResponseBody(), encoding);
        } catch (IOException e) {
            throw new RuntimeException(url, e);
        } finally {
            method.releaseConnection();
        }
    }
}
