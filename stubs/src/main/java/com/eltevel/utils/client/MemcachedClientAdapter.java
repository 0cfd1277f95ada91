// Stand-in for the maker's utility library com.eltevel.utils: memcached through spymemcached.
package com.eltevel.utils.client;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.MemcachedClient;

public class MemcachedClientAdapter {

    private final MemcachedClient memcachedClient;

    // addresses: "host:port", several separated by spaces or commas.
    public MemcachedClientAdapter(String addresses) {
        try {
            this.memcachedClient = new MemcachedClient(new ConnectionFactoryBuilder().setDaemon(true).build(),
                    AddrUtil.getAddresses(addresses));
        } catch (IOException e) {
            throw new RuntimeException(addresses, e);
        }
    }

    public Object get(String key) {
        return memcachedClient.get(key);
    }

    // Only the keys found are in the map.
    public Map<String, Object> getMulti(String[] keys) {
        return memcachedClient.getBulk(Arrays.asList(keys));
    }

    // A null expiry never expires. set and delete wait for memcached's answer.
    public boolean set(String key, Object value, Date expiry) {
        return waitFor(memcachedClient.set(key, expiry == null ? 0 : (int) (expiry.getTime() / 1000), value));
    }

    public boolean delete(String key) {
        return waitFor(memcachedClient.delete(key));
    }

    private boolean waitFor(Future<Boolean> future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }
}
