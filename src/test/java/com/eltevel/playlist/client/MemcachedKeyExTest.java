/*
 * Runs against a real memcached started by MemcachedRule. MemcachedKeyEx splits a list over
 * numbered block keys behind an index key and reads it back. MemcachedHelper reads playlists,
 * items and user playlist ids by fixed key names. The tests write those keys directly, so the key
 * formats are part of what they check.
 */
package com.eltevel.playlist.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltevel.playlist.model.Playlist;
import com.eltevel.playlist.model.PlaylistItem;
import com.eltevel.utils.client.MemcachedClientAdapter;
import com.eltevel.utils.json.JsonTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class MemcachedKeyExTest {

    @ClassRule
    public static MemcachedRule memcached = new MemcachedRule();

    /**
     * Shared by all tests; connect runs after the class rule has started memcached, so address()
     * is already set.
     */
    private static MemcachedClientAdapter mc;

    @BeforeClass
    public static void connect() {
        mc = new MemcachedClientAdapter(memcached.address());
    }

    private static List<PlaylistItem> items(int count) {
        List<PlaylistItem> items = new ArrayList<PlaylistItem>();
        for (int i = 1; i <= count; i++) {
            PlaylistItem item = new PlaylistItem();
            item.setItemId(i);
            items.add(item);
        }
        return items;
    }

    @Test
    public void setAndGetAcrossBlocks() {
        // 2500 items in blocks of 1000 make three blocks named prefix + "key_" + index. The prefix
        // key itself holds the JSON list of block names, and the last block has the remaining 500.
        MemcachedKeyEx.set(items(2500), mc, "blocks_", null, PlaylistItem.class, 1000);

        assertEquals(Arrays.asList("blocks_key_0", "blocks_key_1", "blocks_key_2"), JsonTool.readValue2List((String) mc.get("blocks_"), String.class));
        assertEquals(500, JsonTool.readValue2List((String) mc.get("blocks_key_2"), PlaylistItem.class).size());
        List<PlaylistItem> read = MemcachedKeyEx.get(mc, "blocks_", PlaylistItem.class);
        assertEquals(2500, read.size());
        // Blocks are joined in index order, so position 1000 holds item 1001.
        assertEquals(1001, read.get(1000).getItemId());
        assertEquals(2500, read.get(2499).getItemId());
    }

    @Test
    public void missingBlockOrIndexIsAMissAndBadDataAnEmptyList() {
        // Three items in blocks of 2 use gap_key_0 and gap_key_1.
        MemcachedKeyEx.set(items(3), mc, "gap_", null, PlaylistItem.class, 2);
        assertEquals(3, MemcachedKeyEx.get(mc, "gap_", PlaylistItem.class).size());
        mc.delete("gap_key_1");
        // Losing any one block makes the whole read a miss (null), the same as an index that was
        // never set.
        assertNull(MemcachedKeyEx.get(mc, "gap_", PlaylistItem.class));
        assertNull(MemcachedKeyEx.get(mc, "never_set_", PlaylistItem.class));

        // An index that is not JSON gives an empty list, unlike a miss, which gives null.
        mc.set("bad_", "not json", null);
        assertTrue(MemcachedKeyEx.get(mc, "bad_", PlaylistItem.class).isEmpty());
    }

    @Test
    public void helperReadsPlaylistsItemsAndUserIds() {
        Playlist playlist = new Playlist();
        playlist.setId(12);
        playlist.setName("songs");
        // pl2_playlist_<id> holds the playlist as JSON.
        mc.set("pl2_playlist_12", JsonTool.writeValueAsString(playlist), null);
        Map<Integer, Playlist> playlists = MemcachedHelper.getMultiPlaylist(mc, Arrays.asList(12, 13));
        assertEquals("songs", playlists.get(12).getName());
        // A requested id with no cache entry is still a key in the result, mapped to null.
        assertTrue(playlists.containsKey(13));
        assertNull(playlists.get(13));

        // Items of playlist 12 are kept under pl2_playlist_items_only_12 in the block format; the
        // helper marks the first item as first.
        MemcachedKeyEx.set(items(3), mc, "pl2_playlist_items_only_12", null, PlaylistItem.class, 1000);
        List<PlaylistItem> items = MemcachedHelper.getPlItems(mc, 12);
        assertTrue(items.get(0).isFirst());
        assertFalse(items.get(1).isFirst());

        mc.set("pl2_user_playlist_ids_5", "[9,8,7,6]", null);
        // pl2_user_playlist_ids_<uid> is a JSON id list; start 1 and count 2 of [9,8,7,6] give
        // [8,7].
        assertEquals(Arrays.asList(8, 7), MemcachedHelper.getPlaylistsIdByUserId(mc, 5, 1, 2));
        // A negative start gives an empty list, and so does a user with no cached ids.
        assertTrue(MemcachedHelper.getPlaylistsIdByUserId(mc, 5, -1, 2).isEmpty());
        assertTrue(MemcachedHelper.getPlaylistsIdByUserId(mc, 6, 0, 2).isEmpty());
    }
}
