package com.eltevel.playlist.client;

import com.eltevel.playlist.server.PlaylistServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Starts memcached and the stand-in service in process, each on a free loopback port, and makes
 * clients from a settings file that points at both.
 */
public class ServiceRule extends MemcachedRule {

    private int servicePort;
    private PlaylistServer server;

    @Override
    protected void before() throws Exception {
        super.before();
        servicePort = freePort();
        startService();
    }

    @Override
    protected void after() {
        server.stop();
        super.after();
    }

    public void startService() throws IOException {
        server = new PlaylistServer(settings(servicePort, "app=test\nmemcached.playlist=" + address() + "\nwhiteList=7,8\n"));
        server.start();
    }

    public void stopService() {
        server.stop();
    }

    public PlaylistServiceClient client() throws IOException {
        return new PlaylistServiceClient(settings(servicePort, "app=test\nmemcached.playlist=" + address() + "\n"));
    }

    // A settings file for a service on the given port, with the other settings as given.
    public static String settings(int port, String others) throws IOException {
        File file = File.createTempFile("playlist", ".properties");
        file.deleteOnExit();
        try (Writer writer = new FileWriter(file)) {
            writer.write("server=http://127.0.0.1:" + port + "/\n" + others);
        }
        return file.getPath();
    }
}
