// Stand-in for the maker's utility library com.eltevel.utils: a client's settings, its HTTP client
// and one memcached adapter per service.
package com.eltevel.utils.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class BaseClient {

    private final Properties props = new Properties();

    private final Map<String, MemcachedClientAdapter> memcachedAdapters = new HashMap<String, MemcachedClientAdapter>();

    public BaseClient(String propertiesUrl) {
        this(propertiesUrl, null);
    }

    // The settings are a classpath resource, else a file path.
    public BaseClient(String propertiesUrl, String serviceName) {
        InputStream in = BaseClient.class.getClassLoader().getResourceAsStream(propertiesUrl);
        try {
            if (in == null) {
                in = new FileInputStream(propertiesUrl);
            }
            props.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read settings " + propertiesUrl, e);
        }
    }

    public String getPropValue(String key) {
        return props.getProperty(key);
    }

    public String getApp() {
        return getPropValue("app");
    }

    public HTTPLongClientEx newInstanceHTTPLongClient(int soTimeout) {
        return new HTTPLongClientEx(soTimeout);
    }

    // Null when the settings name no memcached for the service.
    public synchronized MemcachedClientAdapter getMemCacheClientAdapter(String service) {
        MemcachedClientAdapter adapter = memcachedAdapters.get(service);
        if (adapter == null && StringUtils.isNotBlank(getPropValue("memcached." + service))) {
            adapter = new MemcachedClientAdapter(getPropValue("memcached." + service));
            memcachedAdapters.put(service, adapter);
        }
        return adapter;
    }
}
