/*
 * Reads playlist data from memcached through MemcachedClientAdapter and JsonTool. Each playlist is
 * JSON under "pl2_playlist_" plus its id. A playlist's items are blocks read through
 * MemcachedKeyEx. A user's playlist ids are one JSON list, paged with ClientTools.safeSublist.
 * Nothing is written and no state is kept.
 */
package com.eltevel.playlist.client;

import com.eltevel.playlist.model.Playlist;
import com.eltevel.playlist.model.PlaylistItem;
import com.eltevel.utils.client.MemcachedClientAdapter;
import com.eltevel.utils.json.JsonTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class MemcachedHelper {

    /**
     * 批量获取列表
     */
    public static Map<Integer, Playlist> getMultiPlaylist(MemcachedClientAdapter memCachedClient, List<Integer> lids) {
        Map<Integer, Playlist> resultMap = new HashMap<Integer, Playlist>();

        // Keys are built in the order of lids and fetched in a single getMulti call, so lids must
        // be non-null.
        int size = lids.size();
        String[] keys = new String[size];
        for (int i = 0; i < size; i++) {
            keys[i] = "pl2_playlist_" + lids.get(i);
        }
        Map<String, Object> cacheMap = memCachedClient.getMulti(keys);
        for (int lid : lids) {
            Object cachePlaylist = cacheMap.get("pl2_playlist_" + lid);
            // Every requested id ends up in the map, with null for a cache miss.
            if (cachePlaylist == null) {
                resultMap.put(lid, null);
            } else {
                // 反序列化
                resultMap.put(lid, JsonTool.readValue(cachePlaylist.toString(), Playlist.class));
            }
        }
        return resultMap;
    }

    /**
     * 从Memcached读取列表的视频，并把第一个视频标记为first
     * 
     * @param memCachedClient
     * @param lid
     * @return
     */
    public static List<PlaylistItem> getPlItems(MemcachedClientAdapter memCachedClient, int lid) {
        // Returns null when the block index or any block is missing, and an empty list when
        // reading fails.
        List<PlaylistItem> plItemList = MemcachedKeyEx.get(memCachedClient, "pl2_playlist_items_only_" + lid, PlaylistItem.class); // 读缓存
        if (CollectionUtils.isNotEmpty(plItemList)) {
            int index = 0;
            for (PlaylistItem plItem : plItemList) {
                if (index++ == 0) {
                    plItem.setFirst(true);
                }
            }
        }
        return plItemList;
    }

    public static List<Integer> getPlaylistsIdByUserId(MemcachedClientAdapter memCachedClient, int uid, int offset, int rows) {
        Object cacheIds = memCachedClient.get("pl2_user_playlist_ids_" + uid);

        List<Integer> lids = new ArrayList<Integer>();
        // A miss, a negative offset or rows of zero or less gives an empty list. Otherwise, cached
        // [5, 6, 7] with offset 1 and rows 5 gives [6, 7], while offset 3 gives null from
        // safeSublist.
        if ((cacheIds != null) && (offset >= 0) && (rows > 0)) {
            lids = ClientTools.safeSublist(JsonTool.readValue2List(cacheIds.toString(), Integer.class), offset, offset + rows);
        }
        return lids;
    }
}
