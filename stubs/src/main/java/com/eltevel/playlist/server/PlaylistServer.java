// Stand-in for the playlist web service, which cannot be had here: it keeps its data in memory,
// writes the memcached keys that the client reads and answers in the JSON that the client parses.
package com.eltevel.playlist.server;

import com.eltevel.playlist.client.MemcachedKeyEx;
import com.eltevel.playlist.model.DeletedPlaylist;
import com.eltevel.playlist.model.Playlist;
import com.eltevel.playlist.model.PlaylistItem;
import com.eltevel.utils.client.BaseClient;
import com.eltevel.utils.client.MemcachedClientAdapter;
import com.eltevel.utils.json.JsonTool;
import com.eltevel.utils.lang.StrUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;

/**
 * Serves POST /service/&lt;action&gt;.html on the port of the setting server, form fields in GBK.
 * Start it with the settings file: PlaylistServer &lt;settings file&gt;.
 */
public class PlaylistServer extends BaseClient {
    private static final Logger logger = Logger.getLogger(PlaylistServer.class);

    private static final String ENCODING = "GBK";

    private final HttpServer httpServer;

    private final MemcachedClientAdapter memCachedClient;

    private final TreeMap<Integer, StoredPlaylist> playlists = new TreeMap<Integer, StoredPlaylist>();

    private final Map<Integer, DeletedPlaylist> deletedPlaylists = new HashMap<Integer, DeletedPlaylist>();

    // uid -> the lids the user subscribed, in the order subscribed, with the time.
    private final Map<Integer, LinkedHashMap<Integer, Date>> subscriptions = new HashMap<Integer, LinkedHashMap<Integer, Date>>();

    private int lastLid = 0;

    // What the service keeps of a playlist beside the playlist itself.
    private static class StoredPlaylist {
        private Playlist playlist = new Playlist();
        private List<PlaylistItem> items = new ArrayList<PlaylistItem>();
        private List<Integer> actorIds = new ArrayList<Integer>();
        private int shareMode;
        private List<Integer> viewerIds = new ArrayList<Integer>();
        private int securityCheckStatus;
        private List<String> examPicUrls = new ArrayList<String>();
        private boolean music;
        private int itemsNum;
    }

    public PlaylistServer(String propertiesUrl) throws IOException {
        super(propertiesUrl);
        this.memCachedClient = getMemCacheClientAdapter("playlist");
        URL server = new URL(getPropValue("server"));
        this.httpServer = HttpServer.create(new InetSocketAddress(server.getHost(), server.getPort()), 0);
        this.httpServer.createContext("/service/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String action = StringUtils.substringBetween(exchange.getRequestURI().getPath(), "/service/", ".html");
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                try {
                    answer.put("status", 1);
                    serve(action, readForm(exchange.getRequestBody()), answer);
                } catch (IllegalArgumentException e) {
                    answer.clear();
                    answer.put("status", 0);
                    answer.put("message", e.getMessage());
                } catch (RuntimeException e) {
                    logger.error(StrUtils.ex2Str(e));
                    answer.clear();
                    answer.put("status", -1);
                    answer.put("message", e.toString());
                }
                byte[] body = JsonTool.writeValueAsString(answer).getBytes(ENCODING);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=" + ENCODING);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
    }

    public void start() {
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new PlaylistServer(args[0]).start();
        logger.info("playlist service stand-in started");
    }

    private static Map<String, List<String>> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        Map<String, List<String>> form = new HashMap<String, List<String>>();
        for (String field : StringUtils.split(bytes.toString("ISO-8859-1"), '&')) {
            String name = URLDecoder.decode(StringUtils.substringBefore(field, "="), ENCODING);
            if (!form.containsKey(name)) {
                form.put(name, new ArrayList<String>());
            }
            form.get(name).add(URLDecoder.decode(StringUtils.substringAfter(field, "="), ENCODING));
        }
        return form;
    }

    private static String param(Map<String, List<String>> form, String name) {
        return form.containsKey(name) ? form.get(name).get(0) : null;
    }

    // A missing or non-numeric field is a bad argument.
    private static int intParam(Map<String, List<String>> form, String name) {
        return Integer.parseInt(param(form, name));
    }

    private static List<Integer> idsParam(Map<String, List<String>> form, String name) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String id : StringUtils.split(StringUtils.defaultString(param(form, name)), ',')) {
            ids.add(Integer.valueOf(id.trim()));
        }
        return ids;
    }

    private static <T> List<T> page(List<T> list, int offset, int rows) {
        return list.subList(Math.min(offset, list.size()), Math.min(offset + rows, list.size()));
    }

    private StoredPlaylist stored(int lid) {
        StoredPlaylist stored = playlists.get(lid);
        if (stored == null) {
            throw new IllegalArgumentException("no playlist " + lid);
        }
        return stored;
    }

    private static PlaylistItem item(StoredPlaylist stored, int iid) {
        for (PlaylistItem item : stored.items) {
            if (item.getItemId() == iid) {
                return item;
            }
        }
        throw new IllegalArgumentException("no item " + iid + " in playlist " + stored.playlist.getId());
    }

    private static List<Integer> itemIds(List<PlaylistItem> items) {
        List<Integer> iids = new ArrayList<Integer>();
        for (PlaylistItem item : items) {
            iids.add(item.getItemId());
        }
        return iids;
    }

    // The user's playlists, newest first.
    private List<Integer> userLids(int uid) {
        List<Integer> lids = new ArrayList<Integer>();
        for (StoredPlaylist stored : playlists.descendingMap().values()) {
            if (stored.playlist.getCreatorId() == uid) {
                lids.add(stored.playlist.getId());
            }
        }
        return lids;
    }

    private LinkedHashMap<Integer, Date> subscriptions(int uid) {
        if (!subscriptions.containsKey(uid)) {
            subscriptions.put(uid, new LinkedHashMap<Integer, Date>());
        }
        return subscriptions.get(uid);
    }

    private void dropSubscriptionKeys(int uid, int lid) {
        memCachedClient.delete("pl2_user_sub_playlists_" + uid);
        memCachedClient.delete("pl2_playlist_all_subers_" + lid);
    }

    private List<Integer> subscriberIds(int lid) {
        List<Integer> uids = new ArrayList<Integer>();
        for (Map.Entry<Integer, LinkedHashMap<Integer, Date>> entry : subscriptions.entrySet()) {
            if (entry.getValue().containsKey(lid)) {
                uids.add(entry.getKey());
            }
        }
        return uids;
    }

    private void setJson(String key, Object value) {
        memCachedClient.set(key, JsonTool.writeValueAsString(value), null);
    }

    // Drops the playlist's keys, so that the client's next read reloads them.
    private void dropPlaylistKeys(int lid) {
        memCachedClient.delete("pl2_playlist_" + lid);
        memCachedClient.delete("pl2_playlist_items_only_" + lid);
        memCachedClient.delete("pl2_playlist_item_ids_" + lid);
        memCachedClient.delete("pl2_playlist_item_ids_orderby_rank_" + lid);
    }

    private void writeItems(StoredPlaylist stored) {
        for (int i = 0; i < stored.items.size(); i++) {
            stored.items.get(i).setRank(i + 1);
        }
        MemcachedKeyEx.set(stored.items, memCachedClient, "pl2_playlist_items_only_" + stored.playlist.getId(), null, PlaylistItem.class, 1000);
    }

    private static void setFields(Playlist playlist, Map<String, List<String>> form) {
        if (form.containsKey("playlist.name")) {
            playlist.setName(param(form, "playlist.name"));
        }
        if (form.containsKey("playlist.channelId")) {
            playlist.setChannelId(intParam(form, "playlist.channelId"));
        }
        if (form.containsKey("playlist.description")) {
            playlist.setDescription(param(form, "playlist.description"));
        }
        if (form.containsKey("playlist.alias")) {
            playlist.setAlias(param(form, "playlist.alias"));
        }
        if (form.containsKey("playlist.tags")) {
            playlist.setTags(form.get("playlist.tags"));
        }
        if (form.containsKey("playlist.posterUrl")) {
            playlist.setPosterUrl(param(form, "playlist.posterUrl"));
        }
        if (form.containsKey("playlist.playlistStatus")) {
            playlist.setPlaylistStatus(intParam(form, "playlist.playlistStatus"));
        }
        if (form.containsKey("playlist.coverPicUrl")) {
            playlist.setCoverPicUrl(param(form, "playlist.coverPicUrl"));
        }
        if (form.containsKey("playlist.coverPicType")) {
            playlist.setCoverPicType(intParam(form, "playlist.coverPicType"));
        }
    }

    private void serve(String action, Map<String, List<String>> form, Map<String, Object> answer) {
        switch (StringUtils.defaultString(action)) {
        case "isLive":
            break;
        case "createPlaylist": {
            if (StringUtils.isBlank(param(form, "playlist.name"))) {
                throw new IllegalArgumentException("a playlist needs a name");
            }
            StoredPlaylist stored = new StoredPlaylist();
            setFields(stored.playlist, form);
            stored.playlist.setId(++lastLid);
            stored.playlist.setCreatorId(intParam(form, "uid"));
            playlists.put(lastLid, stored);
            memCachedClient.delete("pl2_user_playlist_ids_" + stored.playlist.getCreatorId());
            answer.put("message", "{\"lid\":" + lastLid + "}");
            break;
        }
        case "updatePlaylist": {
            int lid = intParam(form, "playlist.id");
            setFields(stored(lid).playlist, form);
            memCachedClient.delete("pl2_playlist_" + lid);
            break;
        }
        case "deletePlaylist": {
            int lid = intParam(form, "lid");
            Playlist playlist = stored(lid).playlist;
            if (playlist.getCreatorId() != intParam(form, "uid")) {
                throw new IllegalArgumentException("only its creator may delete playlist " + lid);
            }
            playlists.remove(lid);
            DeletedPlaylist deleted = new DeletedPlaylist();
            deleted.setId(lid);
            deleted.setName(playlist.getName());
            deleted.setCreatorId(playlist.getCreatorId());
            deleted.setDeleteTime(new Date());
            deletedPlaylists.put(lid, deleted);
            dropPlaylistKeys(lid);
            memCachedClient.delete("pl2_user_playlist_ids_" + playlist.getCreatorId());
            break;
        }
        case "getDeletedPlaylistInfo": {
            int lid = intParam(form, "lid");
            if (!deletedPlaylists.containsKey(lid)) {
                throw new IllegalArgumentException("no deleted playlist " + lid);
            }
            answer.put("deletedPlaylist", deletedPlaylists.get(lid));
            break;
        }
        case "getPlaylists":
            for (int lid : idsParam(form, "lids")) {
                if (playlists.containsKey(lid)) {
                    setJson("pl2_playlist_" + lid, playlists.get(lid).playlist);
                }
            }
            break;
        case "getPlaylistsByUserId":
            setJson("pl2_user_playlist_ids_" + intParam(form, "uid"), userLids(intParam(form, "uid")));
            break;
        case "getPlaylistCountByUserId":
            answer.put("message", String.valueOf(userLids(intParam(form, "uid")).size()));
            break;
        case "getIdByAlias": {
            String alias = param(form, "alias");
            for (StoredPlaylist stored : playlists.values()) {
                if (StringUtils.equals(alias, stored.playlist.getAlias())) {
                    answer.put("id", stored.playlist.getId());
                    return;
                }
            }
            throw new IllegalArgumentException("no playlist with alias " + alias);
        }
        case "saveItems": {
            int lid = intParam(form, "lid");
            int uid = intParam(form, "uid");
            StoredPlaylist stored = stored(lid);
            for (int i = 0; form.containsKey("insertItems[" + i + "].itemId"); i++) {
                int iid = intParam(form, "insertItems[" + i + "].itemId");
                if (!itemIds(stored.items).contains(iid)) {
                    PlaylistItem item = new PlaylistItem();
                    item.setItemId(iid);
                    item.setPlaylistId(lid);
                    item.setAlias(param(form, "insertItems[" + i + "].alias"));
                    item.setCreatedTime(new Date());
                    stored.items.add(item);
                }
            }
            for (int i = 0; form.containsKey("updateItems[" + i + "].itemId"); i++) {
                item(stored, intParam(form, "updateItems[" + i + "].itemId")).setAlias(param(form, "updateItems[" + i + "].alias"));
            }
            final List<Integer> order = idsParam(form, "iids");
            if (!order.isEmpty()) {
                // Items left out of the order keep their places after the ordered ones.
                Collections.sort(stored.items, new Comparator<PlaylistItem>() {
                    @Override
                    public int compare(PlaylistItem a, PlaylistItem b) {
                        return rank(a) - rank(b);
                    }

                    private int rank(PlaylistItem item) {
                        int index = order.indexOf(item.getItemId());
                        return index < 0 ? order.size() : index;
                    }
                });
            }
            List<Integer> delIids = idsParam(form, "delIids");
            for (Iterator<PlaylistItem> it = stored.items.iterator(); it.hasNext(); ) {
                if (delIids.contains(it.next().getItemId())) {
                    it.remove();
                }
            }
            if (uid != stored.playlist.getCreatorId() && !stored.actorIds.contains(uid)) {
                stored.actorIds.add(uid);
            }
            dropPlaylistKeys(lid);
            break;
        }
        case "deleteItems": {
            List<Integer> iids = idsParam(form, "iids");
            for (StoredPlaylist stored : playlists.values()) {
                for (Iterator<PlaylistItem> it = stored.items.iterator(); it.hasNext(); ) {
                    if (iids.contains(it.next().getItemId())) {
                        it.remove();
                        dropPlaylistKeys(stored.playlist.getId());
                    }
                }
            }
            break;
        }
        case "updateItemAlias": {
            int lid = intParam(form, "lid");
            item(stored(lid), intParam(form, "iid")).setAlias(param(form, "alias"));
            dropPlaylistKeys(lid);
            break;
        }
        case "getPlItems":
            writeItems(stored(intParam(form, "lid")));
            break;
        case "getPlsItems":
            for (int lid : idsParam(form, "lids")) {
                if (playlists.containsKey(lid)) {
                    writeItems(playlists.get(lid));
                }
            }
            break;
        case "getPlaylistItemIds": {
            int lid = intParam(form, "lid");
            List<Integer> byRank = itemIds(stored(lid).items);
            List<PlaylistItem> items = new ArrayList<PlaylistItem>(stored(lid).items);
            Collections.sort(items, new Comparator<PlaylistItem>() {
                @Override
                public int compare(PlaylistItem a, PlaylistItem b) {
                    return a.getCreatedTime().compareTo(b.getCreatedTime());
                }
            });
            List<Integer> byTime = itemIds(items);
            setJson("pl2_playlist_item_ids_" + lid, byTime);
            setJson("pl2_playlist_item_ids_orderby_rank_" + lid, byRank);
            answer.put("message", JsonTool.writeValueAsString("createTime".equals(param(form, "sort")) ? byTime : byRank));
            break;
        }
        case "sortPlaylistItemIds": {
            int lid = intParam(form, "lid");
            setJson("pl2_playlist_item_ids_orderby_rank_" + lid, itemIds(stored(lid).items));
            break;
        }
        case "getPlaylistIdsByItemId":
        case "getPlaylistIdsByItemIdOrderByPlaylistId": {
            List<Integer> lids = new ArrayList<Integer>();
            for (StoredPlaylist stored : playlists.values()) {
                if (itemIds(stored.items).contains(intParam(form, "iid"))) {
                    lids.add(stored.playlist.getId());
                }
            }
            if (form.containsKey("rows")) {
                lids = page(lids, intParam(form, "offset"), intParam(form, "rows"));
            }
            answer.put("message", JsonTool.writeValueAsString(lids));
            break;
        }
        case "addPlaylistSub": {
            int lid = intParam(form, "lid");
            int uid = intParam(form, "uid");
            stored(lid);
            subscriptions(uid).remove(lid);
            subscriptions(uid).put(lid, new Date());
            dropSubscriptionKeys(uid, lid);
            break;
        }
        case "deletePlaylistSub":
            subscriptions(intParam(form, "uid")).remove(intParam(form, "lid"));
            dropSubscriptionKeys(intParam(form, "uid"), intParam(form, "lid"));
            break;
        case "isSubPlaylist":
            answer.put("message", String.valueOf(subscriptions(intParam(form, "uid")).containsKey(intParam(form, "lid"))));
            break;
        case "getSubscribedPlaylists": {
            List<Playlist> subscribed = new ArrayList<Playlist>();
            for (int lid : subscriptions(intParam(form, "uid")).keySet()) {
                if (playlists.containsKey(lid)) {
                    subscribed.add(playlists.get(lid).playlist);
                }
            }
            if (!"false".equals(param(form, "desc"))) {
                Collections.reverse(subscribed);
            }
            answer.put("playlist", page(subscribed, intParam(form, "offset"), intParam(form, "rows")));
            break;
        }
        case "getSubPlaylistsTotalByUserId":
            setJson("pl2_user_sub_playlists_" + intParam(form, "uid"), subscriptions(intParam(form, "uid")).keySet());
            break;
        case "getUserSubPlaylistSubTime": {
            Map<String, String> subTimes = new LinkedHashMap<String, String>();
            for (int lid : idsParam(form, "lids")) {
                Date subTime = subscriptions(intParam(form, "uid")).get(lid);
                if (subTime != null) {
                    subTimes.put(String.valueOf(lid), DateFormatUtils.format(subTime, "yyyy-MM-dd HH:mm:ss"));
                }
            }
            answer.put("message", JsonTool.writeValueAsString(subTimes));
            break;
        }
        case "getPlaylistSubscriberIds":
            answer.put("message", JsonTool.writeValueAsString(subscriberIds(intParam(form, "lid"))));
            break;
        case "getSubscriberIds":
            answer.put("uids", subscriberIds(intParam(form, "lid")));
            break;
        case "getAllActorIds":
            answer.put("uids", stored(intParam(form, "lid")).actorIds);
            break;
        case "getMyActedPlaylistIds": {
            List<Integer> lids = new ArrayList<Integer>();
            for (StoredPlaylist stored : playlists.values()) {
                if (stored.actorIds.contains(intParam(form, "uid"))) {
                    lids.add(stored.playlist.getId());
                }
            }
            answer.put("ids", lids);
            break;
        }
        case "updatePicAndClearCache":
            stored(intParam(form, "lid")).playlist.setCoverPicUrl(param(form, "url"));
            memCachedClient.delete("pl2_playlist_" + intParam(form, "lid"));
            break;
        case "updatePosterPic":
            stored(intParam(form, "lid")).playlist.setPosterUrl(param(form, "url"));
            memCachedClient.delete("pl2_playlist_" + intParam(form, "lid"));
            break;
        case "updateCoverPicAndType": {
            Playlist playlist = stored(intParam(form, "lid")).playlist;
            playlist.setCoverPicUrl(param(form, "url"));
            playlist.setCoverPicType(intParam(form, "status"));
            memCachedClient.delete("pl2_playlist_" + playlist.getId());
            break;
        }
        case "updateShareMode": {
            StoredPlaylist stored = stored(intParam(form, "lid"));
            stored.shareMode = intParam(form, "shareMode");
            stored.viewerIds = idsParam(form, "viewers");
            memCachedClient.delete("pl2_playlist_all_viewer_ids_" + intParam(form, "lid"));
            break;
        }
        case "getAllViewersIdsByLid":
            answer.put("uids", stored(intParam(form, "lid")).viewerIds);
            break;
        case "getSecurityCheckStatus": {
            int lid = intParam(form, "lid");
            answer.put("value", stored(lid).securityCheckStatus);
            memCachedClient.set("pl2_playlist_sc_status_" + lid, String.valueOf(stored(lid).securityCheckStatus), null);
            break;
        }
        case "getMultiSecurityCheckStatus":
            for (int lid : idsParam(form, "lids")) {
                if (playlists.containsKey(lid)) {
                    memCachedClient.set("pl2_playlist_sc_status_" + lid, String.valueOf(playlists.get(lid).securityCheckStatus), null);
                }
            }
            break;
        case "updateSecurityCheckStatus":
            stored(intParam(form, "lid")).securityCheckStatus = intParam(form, "status");
            memCachedClient.delete("pl2_playlist_sc_status_" + intParam(form, "lid"));
            break;
        case "addTdPicExam":
            stored(intParam(form, "lid")).examPicUrls.add(param(form, "url"));
            break;
        case "changeMusic":
            stored(intParam(form, "lid")).music = true;
            answer.put("message", "true");
            break;
        case "getMyMusicPlaylistIds": {
            List<Integer> lids = new ArrayList<Integer>();
            for (int lid : userLids(intParam(form, "uid"))) {
                if (playlists.get(lid).music) {
                    lids.add(lid);
                }
            }
            answer.put("ids", lids);
            break;
        }
        case "isInWhiteList":
            answer.put("message", String.valueOf(Arrays.asList(StringUtils.split(StringUtils.defaultString(getPropValue("whiteList")), ',')).contains(param(form, "uid"))));
            break;
        case "updateItemsNum": {
            int lid = intParam(form, "lid");
            stored(lid).itemsNum = intParam(form, "rows");
            if (intParam(form, "status") == 1) {
                dropPlaylistKeys(lid);
            }
            break;
        }
        case "clearCache":
            for (int lid : form.containsKey("lids") ? idsParam(form, "lids") : Arrays.asList(intParam(form, "lid"))) {
                dropPlaylistKeys(lid);
            }
            break;
        case "clearAlbumCache":
            throw new IllegalArgumentException("the stand-in service keeps no albums");
        default:
            throw new IllegalArgumentException("unknown action " + action);
        }
    }
}
