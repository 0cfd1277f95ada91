// Stand-in for the maker's utility library com.eltevel.utils: the playlist page URLs, built from the ids.
package com.eltevel.utils.web;

public class UrlTool {

    private static final String PLAYLIST_URL = "http://www.eltevel.com/playlist/";

    public static String getPlaylistPlayUrl(int lid, int iid) {
        return getPlaylistPlayUrl(lid, iid, false);
    }

    // The first item plays by default, so its URL leaves the item id out.
    public static String getPlaylistPlayUrl(int lid, int iid, boolean isFirst) {
        return isFirst ? PLAYLIST_URL + "p/l" + lid + ".html" : PLAYLIST_URL + "p/l" + lid + "i" + iid + ".html";
    }

    public static String getPlaylistCoverUrl(int lid) {
        return PLAYLIST_URL + "cover/l" + lid + ".jpg";
    }
}
