/*
 * Tests how PlaylistItem turns into JSON and URLs. getMap4Json keeps the values that are set,
 * formats createdTime, and leaves out unset flags and sizes. JSON written by JsonTool reads back
 * through readValue and readValue2List. Play and cover URLs change with the playlist id, the item
 * id and the first flag, and RelativeListResult builds its next-item play URL from the same ids.
 */
package com.eltevel.playlist.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltevel.playlist.client.RelativeItemResult;
import com.eltevel.playlist.client.RelativeListResult;
import com.eltevel.utils.json.JsonTool;

import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Test;

public class PlaylistItemTest {

    /**
     * Sets only the two ids, which are the fields the URL assertions vary.
     */
    private static PlaylistItem item(int lid, int iid) {
        PlaylistItem item = new PlaylistItem();
        item.setPlaylistId(lid);
        item.setItemId(iid);
        return item;
    }

    @Test
    public void map4JsonLeavesOutWhatIsEmptyOrFalse() throws Exception {
        PlaylistItem item = item(3, 7);
        item.setTitle("first song");
        item.setCreatedTime(DateUtils.parseDate("2026-12-01 08:30:05", new String[] {"yyyy-MM-dd HH:mm:ss"}));
        Map<String, Object> map = item.getMap4Json();
        assertEquals(7, map.get("itemId"));
        assertEquals("first song", map.get("title"));
        // The map formats createdTime in the same yyyy-MM-dd HH:mm:ss pattern that was used to
        // parse it.
        assertEquals("2026-12-01 08:30:05", map.get("createdTime"));
        assertEquals("视频", map.get("mediaType"));
        // isOrigin stays in the map even when false, while isFirst only appears once it is set to
        // true, as checked below.
        assertEquals(false, map.get("isOrigin"));
        assertFalse(map.containsKey("code"));
        assertFalse(map.containsKey("isFirst"));
        assertFalse(map.containsKey("nWidth"));

        // Setting the flag and a non-zero width makes both keys appear, and a null createdTime
        // becomes an empty string instead of being dropped.
        item.setFirst(true);
        item.setNWidth((short) 640);
        item.setCreatedTime(null);
        map = item.getMap4Json();
        assertEquals(true, map.get("isFirst"));
        // The cast matters because the map holds a Short, and an Integer 640 would not equal it.
        assertEquals((short) 640, map.get("nWidth"));
        assertEquals("", map.get("createdTime"));
    }

    @Test
    public void readsBackWhatIsWritten() {
        PlaylistItem item = item(3, 7);
        item.setAlias("intro");
        item.setNWidth((short) 640);
        item.setFirst(true);
        // playUrl is never set on this item, yet the serialized JSON carries it, so it is derived
        // from the ids.
        String json = JsonTool.writeValueAsString(item);
        assertTrue(json.contains("\"playUrl\""));

        PlaylistItem read = PlaylistItem.readValue(json);
        assertEquals(7, read.getItemId());
        assertEquals("intro", read.getAlias());
        assertEquals(640, read.getNWidth());
        assertTrue(read.isFirst());
        // Two copies of the same item in one array read back as a list of two; duplicates are not
        // merged.
        assertEquals(2, PlaylistItem.readValue2List("[" + json + "," + json + "]").size());
        // Empty and null input both give null instead of throwing.
        assertNull(PlaylistItem.readValue(""));
        assertNull(PlaylistItem.readValue2List(null));
    }

    @Test
    public void urlsComeFromTheIds() {
        PlaylistItem item = item(3, 7);
        // Each of item id, playlist id and the first flag feeds the play URL, so changing any one
        // of them gives a different URL.
        String playUrl = item.getPlayUrl();
        assertNotEquals(playUrl, item(3, 8).getPlayUrl());
        assertNotEquals(playUrl, item(4, 7).getPlayUrl());
        item.setFirst(true);
        assertNotEquals(playUrl, item.getPlayUrl());
        assertNotEquals(item.getCoverUrl(), item(4, 7).getCoverUrl());

        RelativeListResult list = new RelativeListResult();
        list.setListID(3);
        list.setNextItemID(7);
        // playUrl was taken before setFirst(true), so list 3 with next item 7 must give the same
        // URL as a plain item(3, 7).
        assertEquals(playUrl, list.getNextItemPlayUrl());
        // toJson includes the derived nextItemPlayUrl, not only the ids that were set.
        assertTrue(list.toJson().contains("\"nextItemPlayUrl\":\"" + playUrl + "\""));

        RelativeItemResult relative = new RelativeItemResult();
        relative.setListID(3);
        relative.setNextItemID(8);
        // A JSON round trip keeps nextItemID.
        assertEquals(8, JsonTool.readValue(relative.toJson(), RelativeItemResult.class).getNextItemID());
    }
}
