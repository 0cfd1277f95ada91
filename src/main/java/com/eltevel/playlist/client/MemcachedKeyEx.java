/*
 * Stores a collection in memcached as JSON blocks plus an index key. Under prefix sits a JSON list
 * of block key names, and each block key holds a JSON list of at most blockNum elements.
 * setJsonable writes every block first and then the index. get reads the index and joins the
 * blocks in index order. cacheDate is passed to every set, and blockNum only matters when writing.
 */
package com.eltevel.playlist.client;

import com.eltevel.utils.client.MemcachedClientAdapter;
import com.eltevel.utils.json.JsonTool;
import com.eltevel.utils.json.Jsonable;
import com.eltevel.utils.lang.StrUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * 将数据分块存入memcached：cache key prefix ->
 * [prefixkey_0, prefixkey_1, .....]
 * 每个分块key各自存放最多blockNum条数据
 * </p>
 */
public class MemcachedKeyEx<T> {

    private static final Logger logger = Logger.getLogger(MemcachedKeyEx.class);
    private MemcachedClientAdapter memcachedClient;

    private String prefix;
    private Date cacheDate;

    private int blockNum = 1000;
    private Class<T> clazz;

    public MemcachedKeyEx(MemcachedClientAdapter memcachedClient, String prefix, Date cacheDate, Class<T> clazz) {
        this.memcachedClient = memcachedClient;
        this.prefix = prefix;
        this.cacheDate = cacheDate;
        this.clazz = clazz;
    }

    public MemcachedKeyEx(MemcachedClientAdapter memcachedClient, String prefix, Date cacheDate, Class<T> clazz, int blockNum) {
        this.memcachedClient = memcachedClient;
        this.prefix = prefix;
        this.cacheDate = cacheDate;
        this.clazz = clazz;
        this.blockNum = blockNum;
    }

    /**
     * Any RuntimeException while reading is logged at info level and turns into an empty list, for
     * example a cached value that is not a String failing the cast. A missing index or block gives
     * null instead.
     */
    public List<T> get() {
        try {
            return getImpl();
        } catch (RuntimeException e) {
            logger.info(StrUtils.ex2Str(e));
            return Collections.emptyList();
        }
    }

    @SuppressWarnings("unchecked")
    private List<T> getImpl() {
        List<T> objects = new LinkedList<T>();

        String jsonKeyNames = (String) memcachedClient.get(prefix);

        if (null == jsonKeyNames) {
            return null;
        }

        for (String keyName : JsonTool.readValue2List(jsonKeyNames, String.class)) {
            String json = (String) memcachedClient.get(keyName);
            // One missing block discards the blocks already read and makes the whole read return
            // null.
            if (null == json) {
                return null;
            }
            objects.addAll(JsonTool.readValue2List(json, clazz));
        }
        return objects;
    }

    public void setJsonable(Collection<? extends Jsonable> objects) {
        int i = 0;
        int keyNum = 0;
        List<String> keyNames = new LinkedList<String>();
        List<Jsonable> tempObjects = new LinkedList<Jsonable>();

        for (Jsonable object : objects) {
            tempObjects.add(object);
            i++;
            // A block is written when i reaches a multiple of blockNum or the last element. For
            // example, 2500 objects with blockNum 1000 give blocks named prefix + "key_0" and
            // prefix + "key_1" with 1000 elements each, and prefix + "key_2" with 500.
            if ((i % blockNum != 0) && (i != objects.size()))
                continue;

            String nameKey = prefix + "key_" + (keyNum++);
            keyNames.add(nameKey);
            memcachedClient.set(nameKey, JsonTool.writeListValueAsString(tempObjects), cacheDate);
            tempObjects.clear();
        }
        // The index is written after the blocks. An empty collection still gets an index, holding
        // no names.
        memcachedClient.set(prefix, JsonTool.writeValueAsString(keyNames), cacheDate);
    }

    public static <T> List<T> get(MemcachedClientAdapter memcachedClient, String prefix, Class<T> clazz) {
        // blockNum is passed as 0 because reading never uses it, and cacheDate as null because
        // nothing is set.
        return new MemcachedKeyEx<T>(memcachedClient, prefix, null, clazz, 0).get();
    }

    @SuppressWarnings("unchecked")
    public static <T> void set(Collection<T> objects, MemcachedClientAdapter memcachedClient, String prefix, Date cacheDate, Class<T> clazz, int blockNum) {
        // The cast is unchecked, and the elements are iterated as Jsonable, so each element must
        // implement Jsonable.
        new MemcachedKeyEx<T>(memcachedClient, prefix, cacheDate, clazz, blockNum).setJsonable((Collection<? extends Jsonable>) objects);
    }
}
