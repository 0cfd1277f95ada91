/*
 * Integration tests of PlaylistServiceClient against the service and memcached that ServiceRule
 * starts once for the class. Each test uses its own user ids, so the tests share one service
 * without seeing each other's playlists. They check reads that fill memcached on a miss, item
 * order and paging, edits, subscriptions, managers, pictures, status updates and cache clearing.
 * They also check how the client reports service errors: IllegalArgumentException with the message
 * for some calls, and null or empty results for others.
 */
package com.eltevel.playlist.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.eltevel.playlist.client.ClientToolsTest.ids;
import static com.eltevel.playlist.client.ClientToolsTest.items;

import com.eltevel.playlist.model.DeletedPlaylist;
import com.eltevel.playlist.model.Playlist;
import com.eltevel.playlist.model.PlaylistItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class PlaylistServiceClientTest {

    @ClassRule
    public static ServiceRule service = new ServiceRule();

    private static PlaylistServiceClient client;

    @BeforeClass
    public static void makeClient() throws Exception {
        // Built once, after the rule has started the service.
        client = service.client();
    }

    /**
     * Sets only creator and name and returns the lid the service assigns.
     */
    static int create(int uid, String name) {
        Playlist playlist = new Playlist();
        playlist.setCreatorId(uid);
        playlist.setName(name);
        return client.createPlaylist(playlist, "10.0.0.1");
    }

    // Items inserted one call at a time, so that each has its own time added.
    private static void insertOneByOne(int uid, int lid, int... iids) throws InterruptedException {
        for (int iid : iids) {
            client.insertPlaylistItems(uid, lid, items(iid), "10.0.0.1");
            Thread.sleep(5);
        }
    }

    /**
     * Passes only if the call throws IllegalArgumentException with exactly this message; any other
     * exception escapes and fails the test.
     */
    private static void expectIllegalArgument(Runnable call, String message) {
        try {
            call.run();
            fail("expected: " + message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void clientFromSettingsChecksItsMemcached() throws Exception {
        assertTrue(client.safeCheck());
        // The service port here is 1, yet safeCheck passes with memcached reachable, so the check
        // depends on memcached and not on the service.
        String settings = ServiceRule.settings(1, "app=test\nmemcached.playlist=" + service.address() + "\n");
        assertTrue(new PlaylistServiceClient(settings, 1000).safeCheck());
        // Without a memcached.playlist setting the check fails.
        assertFalse(new PlaylistServiceClient(ServiceRule.settings(1, "app=test\n")).safeCheck());
    }

    @Test
    public void readsPlaylistsReloadingMissesThroughTheService() {
        int first = create(21, "first");
        int second = create(21, "second");
        // Creating a playlist does not fill its cache entry.
        assertNull(client.get("pl2_playlist_" + first));

        // The two real lids are loaded from the service and cached under pl2_playlist_<lid>; 999
        // does not exist and reads as null.
        Map<Integer, Playlist> playlists = client.getPlaylistsByLids(Arrays.asList(first, second, 999));
        assertEquals("first", playlists.get(first).getName());
        assertEquals(21, playlists.get(second).getCreatorId());
        assertNull(playlists.get(999));
        assertNotNull(client.get("pl2_playlist_" + first));
        assertEquals("second", client.getPlaylistByLid(second).getName());
    }

    @Test
    public void readsItemsSortedPagedAndFirstMarked() throws Exception {
        int lid = create(31, "items");
        insertOneByOne(31, lid, 1, 2, 3);
        // Ranks follow the given order, so item 3 gets rank 1 and item 2 rank 3.
        client.sortPlaylistItems(31, lid, Arrays.asList(3, 1, 2), "10.0.0.1");

        List<PlaylistItem> items = client.getPlItems(lid);
        // With no other arguments, items come in rank order.
        assertEquals(Arrays.asList(3, 1, 2), ids(items));
        assertTrue(items.get(0).isFirst());
        assertFalse(items.get(1).isFirst());
        assertEquals(3, items.get(2).getRank());
        assertEquals(Arrays.asList(1, 2), ids(client.getPlItems(lid, 0, 2, PlaylistSort.addToPlaylistTime, false)));
        // By time descending the list is 3,2,1; start 1 with count 5 returns what is left, 2,1.
        assertEquals(Arrays.asList(2, 1), ids(client.getPlItems(lid, 1, 5, PlaylistSort.addToPlaylistTime, true)));
        // By rank descending the list is 2,1,3; start 1 and count 2 give 1,3.
        assertEquals(Arrays.asList(1, 3), ids(client.getPlItems(lid, 1, 2, PlaylistSort.rank, true)));
    }

    @Test
    public void readsTheFirstItemsOfSeveralPlaylists() {
        int first = create(41, "one");
        int second = create(41, "two");
        int empty = create(41, "none");
        client.insertPlaylistItems(41, first, items(4, 5, 6), "10.0.0.1");
        client.insertPlaylistItems(41, second, items(7), "10.0.0.1");

        // The last argument caps each list at 2; with rank descending, items 4,5,6 give 6,5. Each
        // list's first item is marked as first.
        Map<Integer, List<PlaylistItem>> items = client.getPlsItems(Arrays.asList(first, second, empty), PlaylistSort.rank, true, 2);
        assertEquals(Arrays.asList(6, 5), ids(items.get(first)));
        assertTrue(items.get(first).get(0).isFirst());
        assertEquals(Arrays.asList(7), ids(items.get(second)));
        // A playlist with no items has no key in the map.
        assertFalse(items.containsKey(empty));
    }

    @Test
    public void readsItemIdsInEitherOrder() throws Exception {
        int lid = create(51, "ids");
        insertOneByOne(51, lid, 8, 9, 10);
        client.sortPlaylistItems(51, lid, Arrays.asList(10, 8, 9), "10.0.0.1");

        assertEquals(Arrays.asList(10, 8, 9), client.getItemIdsOrderByRank(lid));
        // The "createTime" order is insertion order, 8,9,10, while the one-argument form follows
        // rank order.
        assertEquals(Arrays.asList(8, 9, 10), client.getPlaylistItemIds(lid, "createTime"));
        assertEquals(Arrays.asList(10, 8, 9), client.getPlaylistItemIds(lid));
        client.deletePlaylistItems(51, lid, Arrays.asList(8), "10.0.0.1");
        assertEquals(Arrays.asList(10, 9), client.getPlaylistItemIds(lid));
    }

    @Test
    public void createsUpdatesAndDeletesAPlaylist() {
        int lid = create(61, "draft");
        Playlist playlist = client.getPlaylistByLid(lid);
        // A non-ASCII name and a tag list must survive both the update and the reread.
        playlist.setName("最终");
        playlist.setTags(Arrays.asList("rock", "live"));
        client.updatePlaylist(playlist, "10.0.0.1");
        playlist = client.getPlaylistByLid(lid);
        assertEquals("最终", playlist.getName());
        assertEquals(Arrays.asList("rock", "live"), playlist.getTags());

        // The creator id comes first. Afterwards the lid reads as null, and the deleted record
        // keeps the last name, the creator and a delete time.
        client.deletePlaylist(61, lid);
        assertNull(client.getPlaylistByLid(lid));
        DeletedPlaylist deleted = client.getDeletedPlaylistInfo(lid);
        assertEquals("最终", deleted.getName());
        assertEquals(61, deleted.getCreatorId());
        assertNotNull(deleted.getDeleteTime());
    }

    @Test
    public void editsItems() {
        int lid = create(71, "edit");
        client.insertPlaylistItems(71, lid, items(1, 2, 3), "10.0.0.1");
        client.deletePlaylistItems(71, lid, Arrays.asList(1), "10.0.0.1");
        List<PlaylistItem> inserts = items(4);
        inserts.get(0).setAlias("four");
        // Inserts item 4 and sets the order 4,3,2 in one call; null means nothing is deleted.
        client.savePlaylistItems(71, lid, inserts, Arrays.asList(4, 3, 2), null, "10.0.0.1");
        List<PlaylistItem> updates = items(3);
        updates.get(0).setAlias("three");
        // The update list is the last parameter; it changes only item 3's alias, while item 2 is
        // deleted.
        client.savePlaylistItems(71, lid, null, null, Arrays.asList(2), "10.0.0.1", updates);
        assertTrue(client.updateItemAlias(lid, 4, "4!"));
        List<PlaylistItem> items = client.getPlItems(lid);
        assertEquals(Arrays.asList(4, 3), ids(items));
        assertEquals("4!", items.get(0).getAlias());
        assertEquals("three", items.get(1).getAlias());

        // The one-argument form takes item ids only, with no uid or lid; item 4 leaves this
        // playlist.
        client.deletePlaylistItems(Arrays.asList(4));
        assertEquals(Arrays.asList(3), ids(client.getPlItems(lid)));
    }

    @Test
    public void readsAUsersPlaylistsNewestFirst() {
        int older = create(81, "older");
        int newer = create(81, "newer");
        // Start and count page the user's playlists newest first, so start 1 and count 1 give the
        // older one.
        List<Playlist> playlists = client.getPlaylistsByUserId(81, 0, 10);
        assertEquals(newer, playlists.get(0).getId());
        assertEquals(older, playlists.get(1).getId());
        assertEquals(older, client.getPlaylistsByUserId(81, 1, 1).get(0).getId());
        assertEquals(2, client.getPlaylistCountByUserId(81));
        assertEquals(0, client.getPlaylistCountByUserId(82));
    }

    @Test
    public void findsThePlaylistsHoldingAnItem() {
        int first = create(91, "a");
        int second = create(91, "b");
        client.insertPlaylistItems(91, first, items(900), "10.0.0.1");
        client.insertPlaylistItems(91, second, items(901, 900), "10.0.0.1");
        assertEquals(Arrays.asList(first, second), client.getPlaylistIdsByItemId(900));
        // Skipping one of the two ids holding item 900 leaves only second.
        assertEquals(Arrays.asList(second), client.getPlaylistIdsByItemIdOrderByPlaylistId(900, 1, 5));
        assertTrue(client.getPlaylistIdsByItemId(902).isEmpty());
    }

    @Test
    public void findsAPlaylistByAlias() {
        Playlist playlist = new Playlist();
        playlist.setCreatorId(101);
        playlist.setName("aliased");
        playlist.setAlias("my-alias");
        int lid = client.createPlaylist(playlist, "10.0.0.1");
        assertEquals(lid, client.getIdByAlias("my-alias"));
        // An empty alias gives 0, while an unknown one throws IllegalArgumentException naming the
        // alias.
        assertEquals(0, client.getIdByAlias(""));
        expectIllegalArgument(new Runnable() {
            public void run() {
                client.getIdByAlias("no-alias");
            }
        }, "no playlist with alias no-alias");
    }

    @Test
    public void statusZeroReachesTheCallerAsTheClientTurnsIt() {
        expectIllegalArgument(new Runnable() {
            public void run() {
                create(111, "");
            }
        }, "a playlist needs a name");
        expectIllegalArgument(new Runnable() {
            public void run() {
                client.getDeletedPlaylistInfo(999);
            }
        }, "no deleted playlist 999");
        // Unlike the calls above, a missing lid does not throw for plain reads: the playlist and
        // the unpaged items are null, and the paged item read is an empty list.
        assertNull(client.getPlaylistByLid(999));
        assertNull(client.getPlItems(999));
        assertTrue(client.getPlItems(999, 0, 10, PlaylistSort.rank, true).isEmpty());
    }

    @Test
    public void cacheHitsAndBadIdsMakeNoRequest() throws Exception {
        int lid = create(121, "cached");
        client.insertPlaylistItems(121, lid, items(5), "10.0.0.1");
        // These reads put the playlist and its items into memcached for the offline client below.
        client.getPlaylistByLid(lid);
        client.getPlItems(lid);
        // The same memcached, and a service port where nothing listens.
        final PlaylistServiceClient offline = new PlaylistServiceClient(ServiceRule.settings(MemcachedRule.freePort(), "app=test\nmemcached.playlist=" + service.address() + "\n"));
        assertEquals("cached", offline.getPlaylistByLid(lid).getName());
        assertEquals(Arrays.asList(5), ids(offline.getPlItems(lid)));
        // Ids of 0 or below are answered with no request at all: null for a playlist, and empty
        // lists for items and for a user's playlists. Compare getPlItems(999), which is null.
        assertNull(offline.getPlaylistByLid(0));
        assertTrue(offline.getPlItems(-1).isEmpty());
        assertTrue(offline.getPlaylistsByUserId(0, 0, 10).isEmpty());
        try {
            // This lid is not cached, so the offline client must try the dead service and fail.
            offline.getPlaylistByLid(lid + 1000);
            fail();
        } catch (RuntimeException e) {
            // a miss has to ask the service
        }
    }

    @Test
    public void settingsWithoutAppSendNothing() throws Exception {
        // The service port is 1 and the settings have no app key, so the exact
        // IllegalArgumentException checked below comes from the client before any request.
        final PlaylistServiceClient noApp = new PlaylistServiceClient(ServiceRule.settings(1, "memcached.playlist=" + service.address() + "\n"));
        expectIllegalArgument(new Runnable() {
            public void run() {
                noApp.getPlaylistCountByUserId(131);
            }
        }, "app参数不可为空");
    }

    @Test
    public void subscribesAndReadsSubscriptionsBothWays() {
        int first = create(141, "first");
        int second = create(141, "second");
        assertTrue(client.addPlaylistSub(142, first));
        assertTrue(client.addPlaylistSub(142, second));
        assertTrue(client.addPlaylistSub(143, first));
        assertTrue(client.isSubPlaylist(142, first));
        assertEquals(2, client.getSubPlaylistTotalByUserId(142));
        // Compared as sets, so the order of the two subscribers is not checked.
        assertEquals(new HashSet<Integer>(Arrays.asList(142, 143)), new HashSet<Integer>(client.getPlaylistSubscriberIds(first)));
        assertEquals(Arrays.asList(142), client.getSubscriberIds(second));
        // 999 has no subscription and is left out, giving two entries; each time is text in
        // yyyy-MM-dd HH:mm:ss form.
        Map<Integer, String> subTimes = client.getUserSubPlaylistSubTime(142, Arrays.asList(first, second, 999));
        assertEquals(2, subTimes.size());
        assertTrue(subTimes.get(first).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        assertTrue(client.deletePlaylistSub(142, first));
        assertFalse(client.isSubPlaylist(142, first));
        assertEquals(1, client.getSubPlaylistTotalByUserId(142));
        assertEquals(Arrays.asList(143), client.getPlaylistSubscriberIds(first));
        assertEquals(Arrays.asList(143), client.getSubscriberIds(first));
        // User id 0 is refused with false.
        assertFalse(client.addPlaylistSub(0, first));
    }

    @Test
    public void subscribedPlaylistsNewestFirstUnlessAscending() {
        int[] lids = {create(151, "a"), create(151, "b"), create(151, "c")};
        for (int lid : lids) {
            client.addPlaylistSub(152, lid);
        }
        List<Playlist> newestFirst = client.getSubscribedPlaylistsByUserId(152, 0, 2);
        assertEquals(Arrays.asList("c", "b"), Arrays.asList(newestFirst.get(0).getName(), newestFirst.get(1).getName()));
        // Subscribed in order a,b,c. Ascending by subTime that is a,b,c, and start 1 leaves b,c;
        // descending it is c,b,a, and start 2 leaves a.
        List<Playlist> oldestFirst = client.getSubscribedPlaylistsByUserId(152, 1, 5, "subTime", false);
        assertEquals(Arrays.asList("b", "c"), Arrays.asList(oldestFirst.get(0).getName(), oldestFirst.get(1).getName()));
        assertEquals("a", client.getSubscribedPlaylistsByUserId(152, 2, 5, "subTime", true).get(0).getName());
    }

    @Test
    public void managersAreTheCreatorAndTheActors() {
        int lid = create(161, "shared");
        // Inserting into user 161's playlist is what makes user 162 an actor, and so a manager
        // next to the creator.
        client.insertPlaylistItems(162, lid, items(1), "10.0.0.1");
        assertEquals(Arrays.asList(162), client.getAllActorIds(lid));
        assertTrue(client.isPlaylistManager(161, lid));
        assertTrue(client.isPlaylistManager(162, lid));
        assertFalse(client.isPlaylistManager(163, lid));
        assertFalse(client.isPlaylistManager(161, 999));
        assertEquals(Arrays.asList(lid), client.getMyActedPlaylistIds(162));
        assertEquals("shared", client.getMyActedPlaylists(162).get(0).getName());
    }

    @Test
    public void changesPictures() {
        int lid = create(171, "pictures");
        // Reading first caches the playlist, so each read after an update shows the change is not
        // hidden by a stale cached copy.
        client.getPlaylistByLid(lid);
        assertTrue(client.updatePicAndClearCache(lid, "http://img.test/a.jpg"));
        assertEquals("http://img.test/a.jpg", client.getPlaylistByLid(lid).getCoverPicUrl());
        assertTrue(client.updatePosterPic(lid, "http://img.test/p.jpg"));
        assertEquals("http://img.test/p.jpg", client.getPlaylistByLid(lid).getPosterUrl());
        assertTrue(client.updateCoverPicAndType(lid, "http://img.test/b.jpg", 2));
        Playlist playlist = client.getPlaylistByLid(lid);
        assertEquals("http://img.test/b.jpg", playlist.getCoverPicUrl());
        assertEquals(2, playlist.getCoverPicType());
        // A whitespace-only URL is refused with false.
        assertFalse(client.updatePosterPic(lid, " "));
    }

    @Test
    public void setsShareModeAndViewers() {
        int lid = create(181, "viewers");
        assertTrue(client.updateShareMode(lid, 4, "7,8"));
        assertEquals(Arrays.asList(7, 8), client.getAllViewersIdsByLid(lid));
        // A second call replaces the viewer list rather than adding to it.
        assertTrue(client.updateShareMode(lid, 4, "9"));
        assertEquals(Arrays.asList(9), client.getAllViewersIdsByLid(lid));
    }

    @Test
    public void checksSecurityStatus() {
        final int lid = create(191, "checked");
        int other = create(191, "unchecked");
        assertEquals(0, client.getSecurityCheckStatus(lid));
        assertTrue(client.updateSecurityCheckStatus(lid, 2));
        assertEquals(2, client.getSecurityCheckStatus(lid));
        Map<Integer, Integer> statuses = client.getMultiSecurityCheckStatus(Arrays.asList(lid, other, 999));
        assertEquals(Integer.valueOf(2), statuses.get(lid));
        assertEquals(Integer.valueOf(0), statuses.get(other));
        // A lid with no playlist is left out of the map, while an unchecked one maps to 0.
        assertFalse(statuses.containsKey(999));
        assertTrue(client.addTdPicExam(lid, "http://img.test/c.jpg"));
        try {
            // Here a lid of 0 throws, with "lid=0" in the message, unlike the reads that return
            // null for it.
            client.getSecurityCheckStatus(0);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("lid=0"));
        }
    }

    @Test
    public void marksMusicPlaylists() {
        int music = create(201, "music");
        create(201, "talk");
        assertTrue(client.changeMusic(music));
        assertEquals(Arrays.asList(music), client.getMyMusicPlaylistIds(201));
        // Lid 0 is refused with false.
        assertFalse(client.changeMusic(0));
    }

    @Test
    public void readsTheWhiteList() {
        // Depends on the service ServiceRule starts listing 7 but not 9.
        assertTrue(client.isInWhiteList(7));
        assertFalse(client.isInWhiteList(9));
        assertFalse(client.isInWhiteList(0));
    }

    @Test
    public void updatesItemCountsClearsCachesAndReadsTheCache() {
        int lid = create(211, "counted");
        client.getPlaylistByLid(lid);
        assertTrue(client.updateItemsNum(lid, 5));
        // updateItemsNum leaves the cached playlist in place; the ClearCache form below removes
        // it.
        assertNotNull(client.get("pl2_playlist_" + lid));
        assertTrue(client.updateItemsNumAndClearCache(lid, 5));
        assertNull(client.get("pl2_playlist_" + lid));

        client.getPlaylistByLid(lid);
        client.clearPlaylistCache(lid);
        assertNull(client.get("pl2_playlist_" + lid));
        client.getPlaylistByLid(lid);
        client.clearPlaylistCache(Arrays.asList(lid));
        assertNull(client.get("pl2_playlist_" + lid));
        // Only checked not to throw.
        client.clearAlbumCache(1);

        // Reading a user's playlists stores their ids under pl2_user_playlist_ids_<uid> as a JSON
        // array, here holding one lid.
        client.getPlaylistsByUserId(211, 0, 10);
        assertEquals(Arrays.asList(lid), client.getListInt("pl2_user_playlist_ids_" + 211));
        assertEquals("[" + lid + "]", client.getString("pl2_user_playlist_ids_" + 211));
        client.delete("pl2_user_playlist_ids_" + 211);
        assertNull(client.getListInt("pl2_user_playlist_ids_" + 211));
    }
}
