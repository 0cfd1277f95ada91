package com.eltevel.playlist.client;

/**
 * 列表排序的方式
 * 
 */

public enum PlaylistSort {
    /**
     * 用户把视频加入到列表的时间
     */
    addToPlaylistTime, /**
     * 视频自身的排名，和列表无关的
     */
    rank;

}
