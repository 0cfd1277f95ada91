/*
 * Unit tests for the static helpers in ClientTools, run without a service. They cover sublist
 * bounds, sorting items by time added or by rank, cutting a list and marking its first item, JSON
 * object parsing, and flattening item edits into request parameters. The items and ids helpers are
 * statically imported by PlaylistServiceClientTest.
 */
package com.eltevel.playlist.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltevel.playlist.model.PlaylistItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ClientToolsTest {

    /**
     * The list keeps the argument order, so a test can start from an unsorted list; other fields
     * keep their defaults.
     */
    static List<PlaylistItem> items(int... ids) {
        List<PlaylistItem> items = new ArrayList<PlaylistItem>();
        for (int id : ids) {
            PlaylistItem item = new PlaylistItem();
            item.setItemId(id);
            // Item n was added at time n.
            item.setCreatedTime(new Date(id));
            items.add(item);
        }
        return items;
    }

    /**
     * Reduces items to their ids so that assertions compare plain lists.
     */
    static List<Integer> ids(List<PlaylistItem> items) {
        List<Integer> ids = new ArrayList<Integer>();
        for (PlaylistItem item : items) {
            ids.add(item.getItemId());
        }
        return ids;
    }

    @Test
    public void safeSublistEdges() {
        List<Integer> list = Arrays.asList(0, 1, 2, 3, 4);
        // An end past the size is clipped to the size rather than rejected.
        assertEquals(Arrays.asList(2, 3, 4), ClientTools.safeSublist(list, 2, 10));
        assertEquals(Arrays.asList(0), ClientTools.safeSublist(list, 0, 1));
        // A start at or past the size, a negative start and an empty range each give null, while a
        // null list gives an empty list, so callers must handle both.
        assertNull(ClientTools.safeSublist(list, 5, 6));
        assertNull(ClientTools.safeSublist(list, -1, 2));
        assertNull(ClientTools.safeSublist(list, 0, 0));
        assertNull(ClientTools.safeSublist(list, 3, 3));
        assertTrue(ClientTools.safeSublist(null, 0, 1).isEmpty());
    }

    @Test
    public void sortPlItemsByTimeAddedOrRank() {
        List<PlaylistItem> items = items(2, 1, 3);
        // The list is sorted in place and returned itself, which is why the next line checks the
        // caller's list.
        assertSame(items, ClientTools.sortPlItems(items, PlaylistSort.addToPlaylistTime, false));
        assertEquals(Arrays.asList(1, 2, 3), ids(items));
        assertEquals(Arrays.asList(3, 2, 1), ids(ClientTools.sortPlItems(items, PlaylistSort.addToPlaylistTime, true)));

        // A fresh list, because the calls above reordered the old one.
        items = items(2, 1, 3);
        // All ranks are 0, so ascending by rank keeps the input order 2,1,3, and descending
        // reverses it to 3,1,2 instead of leaving the ties in place.
        assertEquals(Arrays.asList(2, 1, 3), ids(ClientTools.sortPlItems(items, PlaylistSort.rank, false)));
        assertEquals(Arrays.asList(3, 1, 2), ids(ClientTools.sortPlItems(items, PlaylistSort.rank, true)));
        // A null sort gives the same result as rank.
        assertEquals(Arrays.asList(3, 1, 2), ids(ClientTools.sortPlItems(items, null, true)));
    }

    @Test
    public void setFirstPlItemsLidCutsAndMarksTheFirst() {
        // A count of 3 keeps the first three of five items and marks only the first as first.
        List<PlaylistItem> items = ClientTools.setFirstPlItemsLid(items(5, 6, 7, 8, 9), 3, 1);
        assertEquals(Arrays.asList(5, 6, 7), ids(items));
        assertTrue(items.get(0).isFirst());
        assertFalse(items.get(1).isFirst());

        // A count of 0 keeps all items and marks none.
        items = ClientTools.setFirstPlItemsLid(items(5, 6), 0, 1);
        assertEquals(2, items.size());
        assertFalse(items.get(0).isFirst());
        assertTrue(ClientTools.setFirstPlItemsLid(new ArrayList<PlaylistItem>(), 3, 1).isEmpty());
    }

    @Test
    public void parse2JSONObjectErrors() {
        // Numbers come back as Long, so the expected value must be 5L and not 5.
        assertEquals(5L, ClientTools.parse2JSONObject("{\"lid\":5}").get("lid"));
        // Whitespace-only input gives null, not an error.
        assertNull(ClientTools.parse2JSONObject(" "));
        // Text that is not JSON and a JSON array both throw IllegalArgumentException with the
        // input in the message.
        for (String bad : new String[] {"not json", "[1,2]"}) {
            try {
                ClientTools.parse2JSONObject(bad);
                fail(bad);
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage().contains(bad));
            }
        }
    }

    @Test
    public void getParamsForSaveItemsFlattensTheLists() {
        List<PlaylistItem> inserts = items(7, 9);
        inserts.get(0).setAlias("intro");
        // A whitespace-only alias counts as blank and gets no parameter.
        inserts.get(1).setAlias(" ");
        Map<String, Object> params = ClientTools.getParamsForSaveItems(5, 12, inserts, Arrays.asList(3, 1, 2), Arrays.asList(4), "10.0.0.1", null);
        // Every value is a string, numbers included.
        assertEquals("5", params.get("uid"));
        assertEquals("12", params.get("lid"));
        assertEquals("false", params.get("isAlbumCreator"));
        assertEquals("7", params.get("insertItems[0].itemId"));
        assertEquals("intro", params.get("insertItems[0].alias"));
        assertEquals("9", params.get("insertItems[1].itemId"));
        assertFalse(params.containsKey("insertItems[1].alias"));
        assertEquals("3,1,2", params.get("iids"));
        assertEquals("4", params.get("delIids"));
        // Nine keys: uid, lid, isAlbumCreator, one key this test does not name, two for item 7,
        // one for item 9, iids and delIids.
        assertEquals(9, params.size());

        // Null insert and id lists add no keys, so the four keys common to both calls plus
        // updateItems[0].itemId give five.
        params = ClientTools.getParamsForSaveItems(5, 12, null, null, null, null, items(8));
        assertEquals("8", params.get("updateItems[0].itemId"));
        assertEquals(5, params.size());
    }
}
