/*
 * Acts as the Java client for a remote playlist service, combining a memcached adapter with an
 * HTTP client. Most read methods first look up a memcached key built from a fixed prefix and an
 * id. On a miss they post to a named service action through execHTTPPost, then either read the
 * same key again while ignoring the response body, or decode the response directly. Write methods
 * post and judge success from the response status, through parseResult or a Result object. A
 * scheduled health check shares the atomic counters and the volatile isAvailable flag with
 * execHTTPPost, which returns null without calling out while the flag is false.
 */
package com.eltevel.playlist.client;

import com.eltevel.playlist.model.DeletedPlaylist;
import com.eltevel.playlist.model.Playlist;
import com.eltevel.playlist.model.PlaylistItem;
import com.eltevel.utils.client.BaseClient;
import com.eltevel.utils.client.HTTPLongClientEx;
import com.eltevel.utils.client.MemcachedClientAdapter;
import com.eltevel.utils.json.JsonTool;
import com.eltevel.utils.lang.StrUtils;
import com.eltevel.utils.thread.MyThreadFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings({"rawtypes", "unchecked"})
public class PlaylistServiceClient extends BaseClient {
    private static final Logger logger = Logger.getLogger(PlaylistServiceClient.class);

    // Socket timeout used only by the single-argument constructor; the two-argument constructor
    // passes its own value instead.
    private int DEFAULT_SOTIMEOUT = 3000;

    // Base of every action URL: the "server" property plus "service/", to which an action name and
    // ".html" are appended, so "getPlaylists" becomes serverURL + "getPlaylists.html".
    private String serverURL;

    private HTTPLongClientEx httpLongClient;
    // Character encoding handed to every geturlcontent call, for ordinary requests and the health
    // probe alike.
    private static final String DEFAULT_ENCODING = "GBK";
    // Sent as the "ver" parameter on every request; this fixed fallback stays in place unless the
    // static block finds a manifest version.
    private static String clientVersion = "19700101-000000";

    private static final String SERVICE_NAME = "playlist";

    // Assigned in init from the base class and read by every cache lookup in this class.
    private MemcachedClientAdapter memCachedClient;

    // Written by the health-check thread and read by request threads in execHTTPPost; volatile so
    // a change is seen by callers without locking.
    private volatile boolean isAvailable = true;

    private ScheduledExecutorService healthCheckExecutor;

    // Counts consecutive successful isLive probes while the client is marked unavailable; changed
    // only by the health-check task.
    private AtomicInteger reqSuccNum = new AtomicInteger(0);
    // Incremented by request threads when a post first fails, and read and reset by the
    // health-check task, hence atomic.
    private AtomicInteger reqFailNum = new AtomicInteger(0);
    private static final int EXCEPTION_THRESHOLD = 10; // 异常阀值
    private static final int RECOVERY_THRESHOLD = 5; // 恢复阀值

    static {
        // Class.getPackage can return null under some class loaders, so the lookup sits in a try
        // and a failure only logs, leaving the fallback version.
        try {
            // getImplementationVersion returns null when the jar manifest has no implementation
            // version. The default is then kept.
            clientVersion = StringUtils.defaultIfEmpty(PlaylistServiceClient.class.getPackage().getImplementationVersion(), clientVersion);
        } catch (Exception e) {
            logger.error("clientVersion init fail :", e);
        }
    }

    // Passes only the properties location to the base constructor, unlike the two-argument form
    // which also passes the service name; both start the health-check thread through init.
    public PlaylistServiceClient(String propertiesUrl) {
        super(propertiesUrl);

        this.serverURL = (getPropValue("server") + "service/");
        this.httpLongClient = super.newInstanceHTTPLongClient(DEFAULT_SOTIMEOUT);
        init();
    }

    // Same as the one-argument form, but with a caller-chosen socket timeout and the service name
    // given to the base class.
    public PlaylistServiceClient(String propertiesUrl, int soTimeout) {
        super(propertiesUrl, SERVICE_NAME);

        this.serverURL = (getPropValue("server") + "service/");
        this.httpLongClient = super.newInstanceHTTPLongClient(soTimeout);
        init();
    }

    // Each call to init replaces the scheduler thread for the health check.
    public void init() {
        // The adapter is fetched again on each call, so re-running init also refreshes the adapter
        // that all lookups share.
        this.memCachedClient = getMemCacheClientAdapter(SERVICE_NAME);
        // The old executor is stopped first so repeated init calls do not leave several probe
        // threads working on the same counters.
        if (healthCheckExecutor != null) {
            healthCheckExecutor.shutdownNow();
        }

        healthCheckExecutor = Executors.newSingleThreadScheduledExecutor(new MyThreadFactory("PlaylistClient_init"));
        // The first run comes 1000 ms after init, then one every 500 ms on the single thread this
        // executor owns.
        healthCheckExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Because the available branch below clears both counters on every tick, the
                // failures must pile up between two ticks: 11 failed posts within one 500 ms
                // window mark the service down, 10 do not.
                if(reqFailNum.get() > EXCEPTION_THRESHOLD ){
                    isAvailable = false;
                    reqFailNum.set(0);
                    reqSuccNum.set(0);
                }

                // While down, each tick probes isLive; one failed probe sets the streak back to
                // zero, so recovery needs unbroken success.
                if(!isAvailable){
                    if(isLive()){
                        reqSuccNum.incrementAndGet();
                    }else{
                        reqSuccNum.set(0);
                    }

                    // Recovery needs a streak above RECOVERY_THRESHOLD, which is 6 successful
                    // probes in a row, about 3 seconds at the 500 ms period; both counters then
                    // restart from zero.
                    if(reqSuccNum.get() > RECOVERY_THRESHOLD ){
                        isAvailable = true;
                        reqFailNum.set(0);
                        reqSuccNum.set(0);
                    }
                }else{
                    // While up, the counters are cleared every tick, so a failure count only ever
                    // covers the last interval.
                    reqFailNum.set(0);
                    reqSuccNum.set(0);
                }

            }
        },1000, 500, TimeUnit.MILLISECONDS);

    }



    // Probe used only by the health check: sends app, javaClient and ver to isLive.html and treats
    // any call that completes as alive, whatever the body says; any exception means down.
    private boolean isLive() {
        try{
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("app", getApp());
            params.put("javaClient", Boolean.valueOf(true));
            params.put("ver", clientVersion);
            String url = serverURL + "isLive.html";

            httpLongClient.geturlcontent(url, false, params, DEFAULT_ENCODING);
            return true;
        }catch (Exception e) {
           return false;
        }
    }

    // Asks the base class for a fresh adapter instead of checking the stored field, and returns
    // true exactly when one is supplied.
    public boolean safeCheck() {
        MemcachedClientAdapter mc = getMemCacheClientAdapter(SERVICE_NAME);
        if (mc == null) {
            return false;
        } else {
            return true;
        }
    }



    // Appends every params entry to the query string as plain concatenation, after app and
    // javaClient and before ver, and also hands the same map to geturlcontent with the flag set to
    // true; it neither checks isAvailable nor counts failures.
    private String execHTTPGet(String actionName, Map<String, Object> params) {
        if (StringUtils.isBlank(getApp())) {
            throw new IllegalArgumentException("app参数不可为空");
        }
        StringBuilder buf = new StringBuilder();
        for(Map.Entry<String,Object> entry : params.entrySet()){
            buf.append("&" + entry.getKey() + "=" + entry.getValue());
        }
        String url = serverURL + actionName + ".html?javaClient=true&app=" + getApp() + buf.toString() + "&ver=" + clientVersion;
        return httpLongClient.geturlcontent(url, true, params, DEFAULT_ENCODING);
    }

    // Central request path for the actions in this class. While the health check has marked the
    // service down, it returns null at once, so callers get null instead of an exception. A blank
    // app throws IllegalArgumentException before any network call.
    private String execHTTPPost(String actionName, Map<String, Object> params) {
        if(!isAvailable){
            logger.error("playlist servers loss connection. please wait auto reconnection..... ");
            return null;
        }

        if (StringUtils.isBlank(getApp())) {
            throw new IllegalArgumentException("app参数不可为空");
        }
        // The keys are put into the caller's own map, so a map that is passed in leaves this
        // method carrying app, javaClient and ver.
        params.put("app", getApp());
        params.put("javaClient", Boolean.valueOf(true));
        params.put("ver", clientVersion);
        String url = serverURL + actionName + ".html";
        String html = "";
        try {
            html = httpLongClient.geturlcontent(url, false, params, DEFAULT_ENCODING);
        } catch (Exception e) {
            // The first failure counts toward the health-check threshold and is followed by one
            // retry; an exception from the retry goes to the caller and is not counted.
            reqFailNum.incrementAndGet();
            logger.error("retry connection error; url="+url+" , params="+params, e);
            // 如果出现异常，再次请求一次，这次异常则表示服务出现异常
            html = httpLongClient.geturlcontent(url, false, params, DEFAULT_ENCODING);
        }
        return html;
    }

    // Decodes the service envelope of status and message. Status 1 returns the message as a
    // string, or null when it is absent; 0 throws IllegalArgumentException and -1 throws
    // RuntimeException, each carrying the message text. Unparseable JSON, a missing status or any
    // other status value gives "". For example {"status":1,"message":"42"} yields "42". A status
    // that is not an integer makes parseInt throw NumberFormatException.
    private String parseResult(String jsonValue) {
        JSONObject json = ClientTools.parse2JSONObject(jsonValue);
        if ((json == null) || (json.get("status") == null)) {
            return "";
        }

        int systemCode = Integer.parseInt(json.get("status").toString());

        if (1 == systemCode) {
            Object result = json.get("message");
            return result == null ? null : result.toString();
        }

        if (0 == systemCode) {
            throw new IllegalArgumentException(json.get("message").toString());
        }

        if (-1 == systemCode) {
            throw new RuntimeException(json.get("message").toString());
        }
        return "";
    }

    /**
     * 获取播单信息
     *
     * @param lid 播单ID
     * @return Playlist
     */
    public Playlist getPlaylistByLid(int lid) {
        // Ids of zero or below are rejected with null and no lookup.
        if (lid <= 0) {
            logger.error("########## invalid parameters!!! lid : " + lid);
            return null;
        }
        // A single id goes through the batch path so that the same cache and reload logic applies.
        List<Integer> lids = new LinkedList<Integer>();
        lids.add(lid);
        Map<Integer, Playlist> playlists = getPlaylistsByLids(lids);
        // Returns null when the batch map is empty or holds nothing for this id.
        return playlists.isEmpty() ? null : playlists.get(lid);
    }

    /**
     * 批量获取播单信息
     *
     * @param lids List<Integer>
     * @return Map<Integer, Playlist>
     */
    public Map<Integer, Playlist> getPlaylistsByLids(List<Integer> lids) {
        // Null or empty input returns an immutable empty map, so callers must not add to it.
        if(CollectionUtils.isEmpty(lids)){
            return Collections.<Integer,Playlist>emptyMap();
        }
        // Only the first 1000 ids are served, and subList is a view of the caller's list rather
        // than a copy; with 1500 ids, indices 0 to 999 are looked up and the rest are ignored.
        if(lids.size() > 1000){
            lids = lids.subList(0, 1000);//最大取1000条
        }

        // Only entries present with a null value count as misses; an id missing from the returned
        // map entirely is not reloaded.
        Map<Integer,Playlist> cacheMap = MemcachedHelper.getMultiPlaylist(memCachedClient, lids);
        List<Integer> noCachedIds = new LinkedList<Integer>();
        for (Map.Entry<Integer, Playlist> entry:cacheMap.entrySet()){
            if(entry.getValue() == null) noCachedIds.add(entry.getKey());
        }

        if(CollectionUtils.isNotEmpty(noCachedIds)){
            logger.info("########## getPlaylistsByLids cache not hit: lids=" + lids);
            // Only the misses are sent and the response body is ignored; the cache read that
            // follows supplies the result.
            this.execHTTPPost("getPlaylists", ClientTools.getParamsLids(noCachedIds));
            // putAll replaces the null entries, and ids still missing after the reload keep a null
            // value in the returned map.
            cacheMap.putAll(MemcachedHelper.getMultiPlaylist(memCachedClient, noCachedIds));
        }
        return cacheMap;
    }

    /**
     * 获取播单下的所有视频.(私人)
     *
     * @param lid 播单ID
     * @return List<PlaylistItem>
     */
    public List<PlaylistItem> getPlItems(int lid) {
        // Here an id of zero or below gives an empty list, whereas getPlaylistByLid gives null.
        if (lid <= 0) {
            logger.error("########## invalid parameters!!! lid : " + lid);
            return Collections.<PlaylistItem>emptyList();
        }

        // An empty cached list counts as a miss, the same as an absent one.
        List<PlaylistItem> result = MemcachedHelper.getPlItems(memCachedClient, lid);
        if (!CollectionUtils.isEmpty(result)) {
            return result;
        } else {
            logger.info("########## getPlItems cache not hit: lid = " + lid);
            // The response is ignored, and whatever the second cache read returns is passed back
            // unchanged.
            this.execHTTPPost("getPlItems", ClientTools.getParamsLid(lid));

            return MemcachedHelper.getPlItems(memCachedClient, lid);
        }
    }

    /**
     * 根据条件获取指定数量播单下的视频.
     *
     * @param lid   播单ID
     * @param offset   查询起始项
     * @param rows   查询记录数量
     * @param sort 排序方式  PlaylistSort
     * @param desc   是否根据sort降序排列
     * @return List<PlaylistItem>
     */
    public List<PlaylistItem> getPlItems(int lid, int offset, int rows, PlaylistSort sort, boolean desc) {
        // Only negative values are rejected here, so a lid of zero passes, unlike in the
        // one-argument overload.
        if (lid < 0 || offset < 0 || rows < 0) {
            logger.error("########## invalid parameters!!! lid = " + lid + " offset = " + offset + " rows = " + rows);
            return Collections.<PlaylistItem>emptyList();
        }

        // The full item list of the playlist is read from one key and paged locally; offset, rows
        // and sort never reach the server.
        List<PlaylistItem> plItems = MemcachedKeyEx.get(memCachedClient, "pl2_playlist_items_only_" + lid, PlaylistItem.class);
        if (CollectionUtils.isNotEmpty(plItems)) {
            plItems = ClientTools.sortPlItems(plItems, sort, desc);
            // Sorting happens before slicing, so the page comes from the sorted order: offset 20
            // with rows 10 asks safeSublist for the range 20 to 30 of the sorted list.
            return ClientTools.safeSublist(plItems, offset, offset + rows);
        } else {
            logger.info("########## getPlItems cache not hit: lid = " + lid);
            // On a miss, the whole playlist is reloaded through the same action as the unpaged
            // overload, and then the key is read again.
            this.execHTTPPost("getPlItems", ClientTools.getParamsLid(lid));
            plItems = MemcachedKeyEx.get(memCachedClient, "pl2_playlist_items_only_" + lid, PlaylistItem.class);

            // The reloaded list is sorted and sliced without an emptiness check, so the result
            // depends on how the helpers treat an empty or missing list.
            plItems = ClientTools.sortPlItems(plItems, sort, desc);
            return ClientTools.safeSublist(plItems, offset, offset + rows);
        }
    }

    /**
     * 批量获取多个播单ID的前 X 个视频
     *
     * @param lids List<Integer> 播单ID
     * @return Map<Integer, List<PlaylistItem>>
     */
    public Map<Integer, List<PlaylistItem>> getPlsItems(List<Integer> lids, PlaylistSort sort, boolean desc, int rows) {
        // rows is checked before lids, so negative rows returns an empty map even for a null list;
        // zero rows passes.
        if (rows < 0) {
            logger.error("########## invalid parameters!!! rows = " + rows);
            return Collections.<Integer, List<PlaylistItem>>emptyMap();
        }

        if(CollectionUtils.isEmpty(lids)){
            return Collections.<Integer, List<PlaylistItem>>emptyMap();
        }

        // The result is a fresh mutable HashMap, while the early returns above give immutable
        // empty maps.
        Map<Integer,List<PlaylistItem>> result = new HashMap<Integer, List<PlaylistItem>>(lids.size());
        List<Integer> noCachedLids = new LinkedList<Integer>();
        for (Integer lid : lids) {
            // Each lid is a separate cache read, not a multi-get.
            List<PlaylistItem> plItems = MemcachedKeyEx.get(memCachedClient, "pl2_playlist_items_only_" + lid, PlaylistItem.class);

            if (CollectionUtils.isEmpty(plItems)) {
                noCachedLids.add(lid);
                continue;
            }

            // The list is sorted before setFirstPlItemsLid receives it together with rows and lid.
            plItems = ClientTools.sortPlItems(plItems, sort, desc);
            plItems = ClientTools.setFirstPlItemsLid(plItems, rows, lid);

            result.put(lid, plItems);
        }
        if(CollectionUtils.isEmpty(noCachedLids)) return result;
        logger.info("########## getPlsItems cache not hit: lid = " + noCachedLids);
        // The whole lids list is posted, not only noCachedLids, and the response is ignored; only
        // the misses are read again afterward.
        this.execHTTPPost("getPlsItems", ClientTools.getParamsLids(lids));
        // Lids still empty after the reload are left out, so the result can have fewer keys than
        // the input.
        for (Integer lid : noCachedLids) {
            List<PlaylistItem> plItems = MemcachedKeyEx.get(memCachedClient, "pl2_playlist_items_only_" + lid, PlaylistItem.class);

            if (CollectionUtils.isEmpty(plItems) || plItems == null){
                continue;
            }

            plItems = ClientTools.sortPlItems(plItems, sort, desc);
            plItems = ClientTools.setFirstPlItemsLid(plItems, rows, lid);
            result.put(lid, plItems);
        }
        return result;
    }

    /**
     * 获取用户订阅的播单
     *
     * @param uid   订阅的用户Id
     * @param offset    查询起始项
     * @param rows   查询记录数量
     * @return List<Playlist>
     */
    public List<Playlist> getSubscribedPlaylistsByUserId(int uid, int offset, int rows) {
        if (uid <= 0 || offset < 0 || rows < 0) {
            logger.error("########## invalid parameters!!! uid=" + uid + " offset=" + offset + " rows=" + rows);
            return Collections.<Playlist>emptyList();
        }

        // No cache is used here: every call posts and decodes the body into Result, whose playlist
        // list is returned.
        String html = this.execHTTPPost("getSubscribedPlaylists", ClientTools.getParamsUidOffsetRows(uid, offset, rows));
        return JsonTool.readValue(html, Result.class).getPlaylistEx();
    }

    public List<Playlist> getSubscribedPlaylistsByUserId(int uid, int offset, int rows, String sort, boolean desc) {
        if (uid <= 0 || offset < 0 || rows < 0) {
            logger.error("########## invalid parameters!!! uid=" + uid + " offset=" + offset + " rows=" + rows);
            return Collections.<Playlist>emptyList();
        }

        // Same as the three-argument form, but sort and desc are also forwarded to the service.
        String html = this.execHTTPPost("getSubscribedPlaylists", ClientTools.getParamsUidOffsetRowsSortDesc(uid,offset,rows,sort,desc));
        return JsonTool.readValue(html, Result.class).getPlaylistEx();
    }

    public int getSubPlaylistTotalByUserId(int uid) {
        if (uid <= 0) {
            logger.error("########## invalid parameters!!! uid=" + uid);
            return 0;
        }

        // The count comes from the size of the cached id list; a cached "[7,9,12]" gives 3.
        Object cacheResult = memCachedClient.get("pl2_user_sub_playlists_" + uid);
        if (cacheResult != null) {
            List<Integer> subPlaylistIdsList = JsonTool.readValue2List(cacheResult.toString(), Integer.class);
            return subPlaylistIdsList.size();
        }
        // The response is ignored; the count comes from reading the key again, and is 0 when the
        // key is still absent.
        this.execHTTPPost("getSubPlaylistsTotalByUserId", ClientTools.getParamsUid(uid));
        cacheResult = memCachedClient.get("pl2_user_sub_playlists_" + uid);
        return cacheResult != null ? JsonTool.readValue2List(cacheResult.toString(), Integer.class).size() : 0;
    }

    public int getPlaylistCountByUserId(int uid) {
        if (uid <= 0) {
            logger.error("########## invalid parameters!!! uid=" + uid);
            return 0;
        }

        // The hit path counts cached ids, while the miss path uses a number sent by the service.
        Object cacheIds = memCachedClient.get("pl2_user_playlist_ids_" + uid);
        if (cacheIds != null) {
            List<Integer> cacheIdsList = JsonTool.readValue2List(cacheIds.toString(), Integer.class);
            return cacheIdsList.size();
        } else {
            logger.info("########## getPlaylistCountByUserId cache not hit: uid = " + uid);
            String html = this.execHTTPPost("getPlaylistCountByUserId", ClientTools.getParamsUid(uid));
            // NumberUtils.toInt turns a null or non-numeric message into 0, and parseResult still
            // throws on status 0 or -1.
            return NumberUtils.toInt(parseResult(html));
        }
    }

    // Bad arguments give an empty list, but null is returned when nothing is found after the
    // reload or when any exception is raised inside, so callers must handle both.
    public List<Playlist> getPlaylistsByUserId(int uid, int offset, int rows) {

        if (uid <= 0 || offset < 0 || rows < 0) {
            logger.error("########## invalid parameters!!! uid=" + uid + " offset=" + offset + " rows=" + rows);
            return Collections.<Playlist>emptyList();
        }

        List<Integer> lids = null;
        try {
            List<Playlist> result = new LinkedList<Playlist>();
            // The helper pages the user's id list by offset and rows; the playlists themselves
            // come from getPlaylistsByLids.
            lids = MemcachedHelper.getPlaylistsIdByUserId(memCachedClient, uid, offset, rows);
            if (!CollectionUtils.isEmpty(lids)) {
                Map<Integer,Playlist> playlists = getPlaylistsByLids(lids);
                // Walking lids keeps the page order, and an id with no playlist in the map adds a
                // null element.
                for(Integer lid : lids){
                    result.add(playlists.get(lid));
                }
                return result;
            } else {
                // The response is ignored; the page of ids is read from cache again afterward.
                this.execHTTPPost("getPlaylistsByUserId", ClientTools.getParamsUidOffsetRows(uid, offset, rows));
                logger.info("########## getPlaylistsByUserId cache not hit: uid = " + uid);
                lids = MemcachedHelper.getPlaylistsIdByUserId(memCachedClient, uid, offset, rows);
                if (CollectionUtils.isEmpty(lids)) return null;
                Map<Integer,Playlist> playlists = getPlaylistsByLids(lids);
                for(Integer lid : lids){
                    result.add(playlists.get(lid));
                }
                return result;
            }
        } catch (Exception e) {
            // Any exception is logged and ends in the null return below.
            logger.error(StrUtils.ex2Str(e));
        }
        return null;
    }

    /**
     * 根据视频ID获取所有包含该视频的播单(包括太极,私人,公开播单)
     *
     * @param iid 视频ID
     * @return List<Integer>
     */
    public List<Integer> getPlaylistIdsByItemId(int iid) {
        if (iid <= 0) {
            logger.error("########## invalid parameters!!! iid=" + iid);
            return Collections.<Integer>emptyList();
        }

        List<Integer> result = new LinkedList<Integer>();
        // No cache is used: each call posts and runs parseResult, so status 0 or -1 reaches the
        // caller as an exception.
        String html = this.execHTTPPost("getPlaylistIdsByItemId", ClientTools.getParamsIid(iid));
        String value = parseResult(html);
        // The message is read as a JSON array of ids, and NumberUtils.toInt maps any element that
        // is not numeric to 0.
        JSONArray lids = ClientTools.parse2JSONArray(value);
        for (Object lid : lids) {
            result.add(NumberUtils.toInt(lid.toString()));
        }
        return result;
    }

    public List<Integer> getPlaylistIdsByItemIdOrderByPlaylistId(int iid, int offset, int rows) {
        if (iid <= 0 || offset < 0 || rows < 0) {
            logger.error("########## invalid parameters!!! iid=" + iid + " offset=" + offset + " rows=" + rows);
            return Collections.<Integer>emptyList();
        }

        List<Integer> result = new LinkedList<Integer>();
        // Decoding matches getPlaylistIdsByItemId, with offset and rows forwarded to the service.
        String html = this.execHTTPPost("getPlaylistIdsByItemIdOrderByPlaylistId", ClientTools.getParamsIidOffsetRows(iid,offset,rows));
        String value = parseResult(html);
        JSONArray lids = ClientTools.parse2JSONArray(value);
        for (Object lid : lids) {
            result.add(NumberUtils.toInt(lid.toString()));
        }
        return result;
    }

    /**
     * 获取订阅本播单的所有用户ID
     *
     * @param lid 播单ID
     * @return List<Integer>
     */
    public List<Integer> getPlaylistSubscriberIds(int lid) {
        if (lid <= 0) {
            logger.error("########## invalid parameters!!! lid=" + lid);
            return Collections.<Integer>emptyList();
        }

        // A hit returns the cached list directly; a miss decodes the service response instead of
        // reading the cache again.
        String key = "pl2_playlist_all_subers_" + lid;
        Object cache = memCachedClient.get(key);
        if (cache != null) {
            return JsonTool.readValue2List(cache.toString(), Integer.class);
        }

        List<Integer> result = new LinkedList<Integer>();
        logger.info("########## getPlaylistSubscriberIds cache not hit: lid = "+lid);
        String html = this.execHTTPPost("getPlaylistSubscriberIds", ClientTools.getParamsLid(lid));
        String value = parseResult(html);
        JSONArray uids = ClientTools.parse2JSONArray(value);
        for (Object uid : uids) {
            result.add(NumberUtils.toInt(uid.toString()));
        }
        return result;
    }

    /**
     * 获取本播单包含的所有视频ID
     *
     * @param lid 播单ID
     * @return List<Integer>
     */
    public List<Integer> getPlaylistItemIds(int lid) {
        if (lid <= 0) {
            logger.error("########## invalid parameters!!! lid=" + lid);
            return Collections.<Integer>emptyList();
        }
        // Passing null as sort selects the rank-ordered key in the overload, which repeats this
        // lid check.
        return getPlaylistItemIds(lid, null);
    }

    /**
     * 获取本播单包含的所有视频 正序/倒序
     *
     * @param lid 播单ID
     * @param sort 排序方式  createTime:增序  其他:按rank排序
     * @return List<Integer>
     */
    public List<Integer> getPlaylistItemIds(int lid, String sort) {
        if (lid <= 0) {
            logger.error("########## invalid parameters!!! lid=" + lid);
            return Collections.<Integer>emptyList();
        }

        Object cachedIds = null;
        // Only the exact string "createTime" chooses this key; null and every other value,
        // including "", read the rank-ordered key.
        if("createTime".equals(sort)){
            cachedIds = memCachedClient.get("pl2_playlist_item_ids_" + lid); // createTime:增序
        }else{
            cachedIds = memCachedClient.get("pl2_playlist_item_ids_orderby_rank_" + lid);
        }

        if (cachedIds != null) {
            return JsonTool.readValue2List(cachedIds.toString(), Integer.class);
        }

        List<Integer> result = new LinkedList<Integer>();
        logger.info("########## getPlaylistItemIds cache not hit: lid = "+lid);
        // sort, null included, is forwarded to the service, and the answer is decoded from the
        // response rather than from cache.
        String html = this.execHTTPPost("getPlaylistItemIds", ClientTools.getParamsLidSort(lid, sort));
        String value = parseResult(html);
        JSONArray iids = ClientTools.parse2JSONArray(value);
        for (Object iid : iids) {
            result.add(NumberUtils.toInt(iid.toString()));
        }
        return result;
    }

    /**
     * 获取用户订阅播单的订阅时间
     *
     * @param uid 用户ID
     * @param lids List<Integer>
     * @return Map<Integer, String>
     */
    public Map<Integer, String> getUserSubPlaylistSubTime(int uid, List<Integer> lids) {
        // Only uid is validated; lids goes to the parameter builder unchecked.
        if (uid <= 0) {
            logger.error("########## invalid parameters!!! uid=" + uid);
            return Collections.<Integer, String>emptyMap();
        }

        Map<Integer, String> result = new HashMap<Integer, String>();
        String html = this.execHTTPPost("getUserSubPlaylistSubTime", ClientTools.getParamsLidsUid(lids, uid));
        String value = parseResult(html);
        // The message is a JSON object keyed by lid strings; each key is converted with
        // NumberUtils.toInt, so a non-numeric key ends up under 0.
        JSONObject subTimes = ClientTools.parse2JSONObject(value);
        Set<String> keys = subTimes.keySet();
        for (String key : keys) {
            result.put(NumberUtils.toInt(key), subTimes.get(key).toString());
        }
        return result;
    }

    /**
     * 创建新播单
     *
     * @param playlist  playlist对象[必须创建人Id(creatorId)]
     * @param ip 创建人的IP
     * @return int
     */
    public int createPlaylist(Playlist playlist, String ip) {
        // Sends the playlist and ip; on status 1 the message is a JSON object whose "lid" is
        // returned, or 0 when that field is absent.
        String html = this.execHTTPPost("createPlaylist", ClientTools.getParamsPlaylist(playlist, ip));
        logger.info("########## create playlist return html : " + html);
        String value = parseResult(html);
        Object lid = ClientTools.parse2JSONObject(value).get("lid");
        return NumberUtils.toInt(lid == null ? "0" : lid.toString());
    }

    /**
     * 删除播单
     *
     * @param uid 用户ID（必须 auth 级别以上）
     * @param lid playlistID
     */
    public void deletePlaylist(int uid, int lid) {
        // The response is discarded; only exceptions from execHTTPPost reach the caller.
        this.execHTTPPost("deletePlaylist", ClientTools.getParamsLidUid(lid, uid));
    }

    /**
     * 更新播单信息
     *
     * @param playlist 需要更新的Playlist
     * @param ip   操作人的IP
     */
    public void updatePlaylist(Playlist playlist,  String ip) {
        // Uses the same parameter builder as createPlaylist, and the response is discarded.
        this.execHTTPPost("updatePlaylist", ClientTools.getParamsPlaylist(playlist, ip));
    }

    /**
     * 向播单内插入视频
     *
     * @param uid uid（必须 auth 级别以上）
     * @param lid 播单ID
     * @param items 需要保存的视频列表
     * @param ip 操作人的IP
     */
    public void insertPlaylistItems(int uid, int lid, List<PlaylistItem> items, String ip) {
        // Null or empty items return before any call.
        if (CollectionUtils.isEmpty(items)) return;
        // Inserts go through the same "saveItems" action that deletes and reorders use; the
        // parameter builder shapes the request.
        this.execHTTPPost("saveItems", ClientTools.getParamsUidLidItemsIp(uid, lid, items, ip));
    }

    /**
     * 删除播单中的视频, iids为要删除的视频ID列表
     *
     * @param uid uid（必须 auth 级别以上）
     * @param lid 播单ID
     * @param delIids List<Integer>
     * @param ip 操作人的IP
     */
    public void deletePlaylistItems(int uid, int lid, List<Integer> delIids, String ip) {
        // Null or empty delIids means nothing is sent.
        if (CollectionUtils.isEmpty(delIids)) {
            return;
        }
        List<NameValuePair> params = new LinkedList<NameValuePair>();

        params.add(new NameValuePair("uid", uid + ""));
        params.add(new NameValuePair("lid", lid + ""));
        params.add(new NameValuePair("ip", ip));
        params.add(new NameValuePair("isAlbumCreator", "false"));

        // Deletion is another saveItems post with the ids to delete handed to the parameter
        // builder; the response is discarded.
        this.execHTTPPost("saveItems", ClientTools.getParamsUidLidIpDeliids(uid, lid, ip, delIids));
    }

    /**
     * 保存播单
     * @param userId 用户ID（必须 auth 级别以上）
     * @param lid 播单ID
     * @param insertItems 插入的视频
     * @param sortItemIds 一整个播单包含视频ID的List（已经排完序的，一定要把所有的Iids传上来）
     * @param deleteItemIds 删除的视频列表（uid=0时，无效）
     * @param ip 操作人的IP
     */
    public void savePlaylistItems(int userId, int lid, List<PlaylistItem> insertItems, List<Integer> sortItemIds,
                                  List<Integer> deleteItemIds, String ip) {

        // Delegates with null updateItems, so no item updates are sent.
        this.savePlaylistItems(userId, lid, insertItems, sortItemIds, deleteItemIds, ip, null);
    }

    /**
     * 保存播单
     * @param userId 用户ID（必须 auth 级别以上）
     * @param lid 播单ID
     * @param insertItems 插入的视频
     * @param sortItemIds 一整个播单包含视频ID的List（已经排完序的，一定要把所有的Iids传上来）
     * @param deleteItemIds 删除的视频列表（uid=0时，无效）
     * @param ip 操作人的IP
     * @param updateItems update order
     */
    public void savePlaylistItems(int userId, int lid, List<PlaylistItem> insertItems, List<Integer> sortItemIds,
                                  List<Integer> deleteItemIds, String ip, List<PlaylistItem> updateItems) {

        // Inserts, the full reorder, deletes and optional updates travel together in one saveItems
        // post.
        String html = this.execHTTPPost("saveItems",
                ClientTools.getParamsForSaveItems(userId, lid, insertItems, sortItemIds, deleteItemIds, ip,updateItems));
        // The return value is unused, but the call still throws IllegalArgumentException on status
        // 0 and RuntimeException on status -1.
        parseResult(html);
        //TODO 为啥不判断状态
    }

    /**
     * 获取播单所有参与者的ID
     *
     * @param lid 播单ID
     * @return List<Integer>
     */
    public List<Integer> getAllActorIds(int lid) {
        // No lid check here; any id, zero or negative included, builds a cache key and can reach
        // the service.
        Object cache = memCachedClient.get("pl2_playlist_actor_ids_" + lid);
        if (cache != null) {
            return JsonTool.readValue2List(cache.toString(), Integer.class);
        }

        logger.info("########## getAllActorIds cache not hit: lid = "+lid);
        String html = this.execHTTPPost("getAllActorIds", ClientTools.getParamsLid(lid));
        // On a miss, the ids come from the response body, not from a second cache read.
        return JsonTool.readValue(html, Result.class).getUidsEx();
    }

    /**
     * 判断给定用户是否是播单的管理者（创建者和参与者）
     * @param userId user id
     * @param lid  playlist id
     * @return is creator/actor ，return true
     */
    public boolean isPlaylistManager(int userId, int lid) {
        // Ids below 1 are never managers and cost no lookups.
        if (userId < 1 || lid < 1) return false;
        //获取创建者ID，检查是否是创建者
        int creatorId = getCreatorId(lid);
        // A creatorId of 0 means the playlist was not found, so the actor lookup is skipped.
        if (creatorId == 0) {
            return false;
        }
        if (userId == creatorId) {
            return true;
        }

        //是否是actor
        List<Integer> actors = getAllActorIds(lid);
        // The actor list is consulted only when the user is not the creator; a null or empty list
        // means not a manager.
        return CollectionUtils.isNotEmpty(actors) && actors.contains(userId);
    }

    /**
     * 内部使用，根据播单ID获取播单创建者ID
     * @param lid playlist id
     * @return user id
     */
    private int getCreatorId(int lid) {
        if (lid < 1) return 0;

        // Goes through the cached batch path of getPlaylistByLid, so this check can trigger a
        // service reload.
        Playlist playlist = this.getPlaylistByLid(lid);

        if (playlist == null) {
            return 0;
        }

        return playlist.getCreatorId();
    }

    /**
     * 更新播单封面和并及时清cache
     * @param lid 播单ID
     * @param url 播单图片路径
     * @return boolean true 成功
     */
    public boolean updatePicAndClearCache(int lid, String url) {

        // A positive lid and a non-blank url are both needed before any call.
        if (lid <= 0 || StringUtils.isBlank(url)) {
            logger.error("########## invalid parameters!!! lid=" + lid + " url=" + url);
            return false;
        }

        String result = this.execHTTPPost("updatePicAndClearCache", ClientTools.getParamsLidUrl(lid, url));
        // True only when the decoded Result has status 1.
        return JsonTool.readValue(result, Result.class).getStatus() == 1;
    }

    /**
     * 更新播单分享Poster图及时清cache
     * @param lid playlist id
     * @param url poster pic path
     * @return boolean true 成功
     */
    public boolean updatePosterPic(int lid, String url) {

        if (lid <= 0 || StringUtils.isBlank(url)) {
            logger.error("########## invalid parameters!!! lid=" + lid + " url=" + url);
            return false;
        }

        String result = this.execHTTPPost("updatePosterPic", ClientTools.getParamsLidUrl(lid, url));
        return JsonTool.readValue(result, Result.class).getStatus() == 1;
    }

    /**
     * 更新播单封面类型和视频级别并及时清cache
     * @param lid 播单ID
     * @param coverPicUrl 图片路径
     * @param coverPicType 图片类型 0/1/2
     * @return boolean true 成功
     */
    public boolean updateCoverPicAndType(int lid, String coverPicUrl, int coverPicType) {

        if (lid <= 0 || StringUtils.isBlank(coverPicUrl)) {
            logger.error("########## invalid parameters!!! lid=" + lid + " coverPicType=" + coverPicType);
            return false;
        }

        // Only lid and url are checked; coverPicType is sent as given.
        String result = this.execHTTPPost("updateCoverPicAndType", ClientTools.getParamsLidUrlStatus(lid, coverPicUrl, coverPicType));
        return JsonTool.readValue(result, Result.class).getStatus() == 1;
    }

    /**
     * 获取"我的音乐"太极的播单列表
     * @param uid user id
     * @return List<Integer>
     */
    public List<Integer> getMyMusicPlaylistIds(int uid) {
        if (uid <= 0) {
            logger.error("########## invalid parameters!!! uid=" + uid);
            return Collections.<Integer>emptyList();
        }
        // A cached value is decoded as a JSON id list; on a miss the id list comes from the
        // response.
        Object cacheIds = memCachedClient.get("pl2_user_music_playlist_ids_" + uid);
        if (cacheIds != null) {//hit
            return JsonTool.readValue2List(cacheIds.toString(), Integer.class);
        } else {//not hit
            logger.info("########## getMyMusicPlaylistIds cache not hit: uid = " + uid);
            String result = this.execHTTPPost("getMyMusicPlaylistIds", ClientTools.getParamsUid(uid));
            return JsonTool.readValue(result, Result.class).getIdsEx();
        }
    }

    /**
     * 修改播单的状态
     * @param lid  playlist id
     * @param shareMode 1：全部人可见 2：朋友可见 3：仅自己可见 4：添加例外
     * @param viewers  如果shareMode是4，表示指定哪些人可见 如果shareMode是2，表示哪些朋友不可看
     * @return boolean true 成功
     */
    public boolean updateShareMode(int lid, int shareMode, String viewers) {
        if (lid <= 0) {
            logger.error("########## invalid parameters!!! lid=" + lid);
            return false;
        }
        // shareMode and viewers are passed as given; only lid is checked.
        String result = this.execHTTPPost("updateShareMode", ClientTools.getParamsLidSmViewers(lid, shareMode, viewers));
        return JsonTool.readValue(result, Result.class).getStatus() == 1;
    }

    /**
     * 更新视频的别名
     * @param lid playlist id
     * @param iid item id
     * @param alias item alias
     * @return  true 成功
     */
    public boolean updateItemAlias(int lid, int iid, String alias) {
        if (lid <= 0 || iid <= 0) {
            logger.error("########## invalid parameters!!! lid=" + lid + " iid=" + iid);
            return false;
        }
        // alias may be null or empty; only the two ids are checked.
        String result = this.execHTTPPost("updateItemAlias", ClientTools.getParamsLidIidAlias(lid, iid, alias));
        return JsonTool.readValue(result, Result.class).getStatus() == 1;
    }

    /**
     * 获取安检状态
     * @param lid playlist id
     * @return  安全状态 0:初始值,1:安全, 2:不安全
     */
    public int getSecurityCheckStatus(int lid) {
        if (lid <= 0) {
            // Unlike most methods here, a bad lid throws instead of returning a default.
            throw new RuntimeException("########## invalid parameters!!! lid=" + lid);
        }
        // Uses this class's get, which turns a cache RuntimeException into null, so a cache
        // failure falls through to the service call.
        Object cache = get("pl2_playlist_sc_status_" + lid);
        if (cache != null) {//hit
            // The cached value must be a plain integer string, otherwise parseInt throws
            // NumberFormatException.
            return Integer.parseInt(cache.toString());
        } else {//not hit
            logger.info("########## getSecurityCheckStatus cache not hit: lid = " + lid);
            String result = this.execHTTPPost("getSecurityCheckStatus", ClientTools.getParamsLid(lid));
            return JsonTool.readValue(result, Result.class).getValueEx();
        }
    }

    /**
     * 添加老版女神口水图片到图审
     * @param lid playlist id
     * @param url pic url
     * @return 加图审是否成功  true 成功
     */
    public boolean addTdPicExam(int lid, String url) {
        if (lid <= 0 || StringUtils.isBlank(url)) {
            logger.error("########## invalid parameters!!! lid=" + lid + ",url=" + url);
            return false;
        }
        String result = this.execHTTPPost("addTdPicExam", ClientTools.getParamsLidUrl(lid, url));
        return JsonTool.readValue(result, Result.class).getStatus() == 1;
    }

    /**
     * 更新播单安检状态
     * @param lid playlist id
     * @param status 安全状态 0:初始值,1:安全, 2:不安全
     * @return  true 成功
     */
    public boolean updateSecurityCheckStatus(int lid, int status) {
        if (lid <= 0) {
            logger.error("########## invalid parameters!!! lid=" + lid);
            return false;
        }
        // status is forwarded without a range check.
        String result = this.execHTTPPost("updateSecurityCheckStatus", ClientTools.getParamsLidStatus(lid, status));
        return JsonTool.readValue(result, Result.class).getStatus() == 1;
    }

    /**
     * 判断是否订阅
     * @param uid user id
     * @param lid  playlist id
     * @return true 已经订阅
     */
    public boolean isSubPlaylist(int uid, int lid) {
        if (lid <= 0 || uid <= 0) {
            logger.error("########## invalid parameters!!! lid=" + lid + " uid=" + uid);
            return false;
        }
        String result = this.execHTTPPost("isSubPlaylist", ClientTools.getParamsLidUid(lid, uid));
        // The user counts as subscribed only when the Result message is exactly the string "true";
        // anything else, including a missing message, gives false.
        if("true".equals(JsonTool.readValue(result, Result.class).getMessageEx())){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 添加订阅
     * @param uid user id
     * @param lid 播单ID
     * @return  true 添加成功
     */
    public boolean addPlaylistSub(int uid,int lid) {
        if(uid <=0 || lid<=0){
            logger.error("########## invalid parameters!!! uid="+uid+",lid="+lid);
            return false;
        }
        String result = this.execHTTPPost("addPlaylistSub", ClientTools.getParamsLidUid(lid, uid));
        return JsonTool.readValue(result, Result.class).getStatus() == 1;
    }

    /**
     * 删除订阅
     * @param uid user id
     * @param lid playlist ID
     * @return true 删除成功
     */
    public boolean deletePlaylistSub(int uid, int lid) {
        if(uid <= 0 || lid <= 0){
            logger.error("########## invalid parameters!!! uid=" + uid + " lid=" + lid);
            return false;
        }
        String result = this.execHTTPPost("deletePlaylistSub", ClientTools.getParamsLidUid(lid, uid));
        return JsonTool.readValue(result, Result.class).getStatus() == 1;
    }

     /**
     * 批量获取播单的安全状态
     * @param lids 播单ID的list
     * @return 播单ID与安全状态的map
     */
    public Map<Integer, Integer> getMultiSecurityCheckStatus(List<Integer> lids) {
        // The result map is created before the empty check, so null or empty input yields a
        // mutable empty HashMap.
        Map<Integer, Integer> result = new HashMap<Integer, Integer>();
        List<Integer> noCachedIds = new ArrayList<Integer>();
        if (CollectionUtils.isEmpty(lids)) {
            return result;
        }
        // The keys are built in lids order so that a single getMulti call covers every id.
        String[] keys = new String[lids.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = "pl2_playlist_sc_status_" + lids.get(i);
        }

        Map<String, Object> statusResult = memCachedClient.getMulti(keys);

        for (Integer lid : lids) {
            Object cache = statusResult.get("pl2_playlist_sc_status_" + lid);
            if (cache == null) {
                noCachedIds.add(lid);
            } else {
                // Each cached value is decoded as JSON into an Integer.
                result.put(lid, JsonTool.readValue(cache.toString(), Integer.class));
            }
        }
        if (noCachedIds.isEmpty()) {
            return result;
        }

        //reload cache
        logger.info("########## getMultiSecurityCheckStatus cache not hit: lids = " + noCachedIds);
        // All lids are posted, not only the misses, and the response is ignored; with lids [3,5,9]
        // and 5 missing, all three are posted and then only the key for 5 is read.
        this.execHTTPPost("getMultiSecurityCheckStatus",ClientTools.getParamsLids(lids));

        String[] notCacheKeys = new String[noCachedIds.size()];
        for (int i = 0; i < notCacheKeys.length; i++) {
            notCacheKeys[i] = "pl2_playlist_sc_status_" + noCachedIds.get(i);
        }
        statusResult = memCachedClient.getMulti(notCacheKeys);
        // Ids still absent after the reload are left out of the map.
        for (Integer noCachedId : noCachedIds) {
            Object cache = statusResult.get("pl2_playlist_sc_status_" + noCachedId);
            if (cache != null) {
                result.put(noCachedId, JsonTool.readValue(cache.toString(), Integer.class));
            }
        }
        return result;
    }


    // No lid check; reads the rank-ordered id key, and on a miss asks the service to sort with an
    // empty sort value before reading the key again.
    public List<Integer> getItemIdsOrderByRank(int lid){

        try{
            Object cachedIds = memCachedClient.get("pl2_playlist_item_ids_orderby_rank_" + lid);
            if(cachedIds != null){
                return JsonTool.readValue2List(cachedIds.toString(), Integer.class);
            }

            // 如果此处为null
            logger.info("########## getItemIdsOrderByRank cache not hit: lid = "+lid);
            this.execHTTPPost("sortPlaylistItemIds", ClientTools.getParamsLidSort(lid, ""));
            cachedIds = memCachedClient.get("pl2_playlist_item_ids_orderby_rank_" + lid);
            if(cachedIds != null){
                return JsonTool.readValue2List(cachedIds.toString(), Integer.class);
            }
        }catch (Exception e){
            // Any exception is logged and ends in the empty list below.
            logger.error(StrUtils.ex2Str(e));
        }
        return Collections.<Integer>emptyList();
    }


    public boolean isInWhiteList(Integer uid){
        // A null uid throws NullPointerException when it is unboxed in this comparison.
        if (uid <= 0) {
            logger.error("########## invalid parameters!!! uid=" + uid);
            return false;
        }
        String result = this.execHTTPPost("isInWhiteList", ClientTools.getParamsUid(uid));
        if("true".equals(JsonTool.readValue(result, Result.class).getMessageEx())){
            return true;
        }else{
            return false;
        }
    }


    @Deprecated
    public List<Integer> getMyActedPlaylistIds(int uid){
        if (uid <= 0) {
            logger.error("########## invalid parameters!!! uid=" + uid);
            return Collections.<Integer>emptyList();
        }
        String result = this.execHTTPPost("getMyActedPlaylistIds", ClientTools.getParamsUid(uid));
        //这里和接口返回不统一,在客户端侧再转换一次
        return JsonTool.readValue(result, Result.class).getIdsEx();
    }

    @Deprecated
    public List<Playlist> getMyActedPlaylists(int uid){
        if (uid <= 0) {
            logger.error("########## invalid parameters!!! uid=" + uid);
            return Collections.<Playlist>emptyList();
        }
        List<Playlist> list= new ArrayList<Playlist>();
        // A null or empty id list yields an empty result through getPlaylistsByLids; otherwise the
        // order follows the map's iteration, and null values left by misses are copied in too.
        list.addAll(getPlaylistsByLids(getMyActedPlaylistIds(uid)).values());
        return list;
    }


    @Deprecated
    public boolean changeMusic(int lid) {
        if(lid <= 0){
            return false;
        }
        String result = this.execHTTPPost("changeMusic", ClientTools.getParamsLid(lid));
        // Success only when the Result message is exactly "true".
        if("true".equals(JsonTool.readValue(result, Result.class).getMessageEx())){
            return true;
        }else{
            return false;
        }
    }

    @Deprecated
    public boolean updateItemsNum(int lid, int itemsNum) {
        // Passes 0 as the clearCache flag, where updateItemsNumAndClearCache passes 1.
        return this.updateItemsNum(lid, itemsNum, 0);
    }

    @Deprecated
    public boolean updateItemsNumAndClearCache(int lid, int num) {
        return updateItemsNum(lid, num, 1);
    }

    @Deprecated
    private boolean updateItemsNum(int lid, int num, int clearCache) {
        if(lid <= 0){
            return false;
        }
        // num and the flag travel through the rows and status parameter builder.
        String result = this.execHTTPPost("updateItemsNum", ClientTools.getParamsLidRowsStatus(lid, num, clearCache));
        return JsonTool.readValue(result, Result.class).getStatus() == 1;
    }

    @Deprecated
    public void clearPlaylistCache(int lid) {
        // Errors are logged and swallowed, so callers cannot tell whether clearing happened.
        try {
            this.execHTTPPost("clearCache", ClientTools.getParamsLidAdmin(lid));
        } catch (Exception e) {
            logger.error(StrUtils.ex2Str(e));
        }
    }

    @Deprecated
    public void clearPlaylistCache(List<Integer> lids) {
        try {
            this.execHTTPPost("clearCache", ClientTools.getParamsLidsAdmin(lids));
        } catch (Exception e) {
            logger.error(StrUtils.ex2Str(e));
        }
    }

    @Deprecated
    public void clearAlbumCache(int aid) {
        try {
            this.execHTTPPost("clearAlbumCache", ClientTools.getParamsAidAdmin(aid));
        } catch (Exception e) {
            logger.error(StrUtils.ex2Str(e));
        }
    }

    /**
     * 对播单中的视频重新排序,及修改每个视频的名称等等,iids为排序好的视频ID列表
     *
     * @param uid uid
     * @param lid 播单ID
     * @param iids 需要排完序的item ID
     * @param ip 操作人的IP
     */
    @Deprecated
    public void sortPlaylistItems(int uid, int lid, List<Integer> iids, String ip) {
        // Null or empty iids return before any call.
        if (CollectionUtils.isEmpty(iids)) {return;}

        List<NameValuePair> params = new LinkedList<NameValuePair>();

        params.add(new NameValuePair("uid", uid + ""));
        params.add(new NameValuePair("lid", lid + ""));
        params.add(new NameValuePair("ip", ip));
        params.add(new NameValuePair("isAlbumCreator", "false"));

        // Reordering is a saveItems post with the full ordered list; parseResult throws on status
        // 0 or -1, and the message is only logged.
        String html = this.execHTTPPost("saveItems", ClientTools.getParamsUidLidIpIids(uid, lid, ip, iids));
        String value = parseResult(html);
        logger.info("sortPlaylistItems result : " + value);
    }

    @Deprecated
    public List<Integer> getSubscriberIds(int lid) {

        // A missing key or the literal "NULL" counts as a miss and goes to the service.
        List<Integer> suberIds = getListInt("pl2_playlist_subers_v2_id_" + lid + "_"
                + 9);
        if (suberIds != null) {
            return suberIds;
        }
        logger.info("########## getSubscriberIds cache not hit: lid = "+lid);
        String result = this.execHTTPPost("getSubscriberIds", ClientTools.getParamsLid(lid));
        return JsonTool.readValue(result, Result.class).getUidsEx();
    }

    @Deprecated
    public List<Integer> getAllViewersIdsByLid(int lid) {
        List<Integer> viewIds = getListInt("pl2_playlist_all_viewer_ids_" + lid);
        if (viewIds != null) {
            return viewIds;
        }
        logger.info("########## getAllViewersIdsByLid cache not hit: lid = "+lid);
        String result = this.execHTTPPost("getAllViewersIdsByLid", ClientTools.getParamsLid(lid));
        return JsonTool.readValue(result, Result.class).getUidsEx();
    }

    @Deprecated
    public int getIdByAlias(String alias) {
        // A null or empty alias returns 0 without a call.
        if (StringUtils.isEmpty(alias))
            return 0;

        String result = this.execHTTPPost("getIdByAlias", ClientTools.getParamsAlias(alias));
        return JsonTool.readValue(result, Result.class).getIdEx();
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Integer> getListInt(String key) {
        // getString casts the raw cache value, so a value that is not a String throws
        // ClassCastException.
        String json = getString(key);

        // Returns null for an absent key and for the literal string "NULL"; the raw ArrayList cast
        // requires readValue2List to hand back an ArrayList.
        return (json != null) && (!"NULL".equals(json)) ? (ArrayList) JsonTool.readValue2List(json,
                Integer.class) : null;
    }


    @SuppressWarnings("unchecked")
    public String getString(String key) {
        return( String)get(key);
}


    public void delete(String key) {
        // Unlike get, this does not catch exceptions from the adapter.
        this.memCachedClient.delete(key);
    }


    // A RuntimeException from the cache is logged and turned into null, so callers cannot tell a
    // failed read from a miss.
    public Object get(String key) {
        try {
            return this.memCachedClient.get(key);
        } catch (RuntimeException ex) {
            logger.error(StrUtils.ex2Str(ex));
        }
        return null;
    }

    @Deprecated
    public void deletePlaylistItems(List<Integer> iids) {
        try {
            // Failures are logged and swallowed.
            this.execHTTPPost("deleteItems", ClientTools.getParamsIids(iids));
        } catch (Exception e) {
            logger.error(StrUtils.ex2Str(e));
        }
    }

    @Deprecated
    public DeletedPlaylist getDeletedPlaylistInfo(int lid) {
        // Only negative ids return null without a call; zero is sent to the service.
        if (lid < 0) {
            return null;
        }
        String value = this.execHTTPPost("getDeletedPlaylistInfo", ClientTools.getParamsLid(lid));
        return JsonTool.readValue(value, Result.class).getDeletedPlaylistEx();
    }

}
