package com.eltevel.playlist.client;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.rules.ExternalResource;

/**
 * Starts the memcached found on PATH on a free loopback port, and stops it afterwards.
 */
public class MemcachedRule extends ExternalResource {

    private Process process;
    private int port;

    @Override
    protected void before() throws Exception {
        port = freePort();
        List<String> command = new ArrayList<String>(Arrays.asList("memcached", "-l", "127.0.0.1", "-p", String.valueOf(port)));
        if ("root".equals(System.getProperty("user.name"))) {
            command.addAll(Arrays.asList("-u", "root"));
        }
        process = new ProcessBuilder(command).inheritIO().start();
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    @Override
    protected void after() {
        process.destroy();
    }

    public String address() {
        return "127.0.0.1:" + port;
    }

    // A port below those the kernel gives to outgoing connections: a call to a stopped service
    // there can never connect to itself and keep the port from the restarted one.
    public static int freePort() throws IOException {
        for (int port = 20000 + new Random().nextInt(10000); ; port++) {
            try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
                return port;
            } catch (BindException e) {
                // taken: try the next one
            }
        }
    }
}
