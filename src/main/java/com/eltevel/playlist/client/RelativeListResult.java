/*
 * Serializable bean carrying a playlist's id, name, picture, play and item counts, user id, and a
 * next item id and position. getNextItemPlayUrl derives a play URL from these, and toJson
 * serializes the bean through JsonTool.
 */
package com.eltevel.playlist.client;

import com.eltevel.utils.json.JsonTool;
import com.eltevel.utils.web.UrlTool;

import java.io.Serializable;

public class RelativeListResult implements Serializable {

    private static final long serialVersionUID = -4389631341293416170L;
    private int listID;
    private String listName;
    private String listPic;
    private int playTimes;
    private int itemNums;
    private int userID;
    private int nextItemID;
    /**
     * nextPos is stored as given and is not checked against itemNums.
     */
    private int nextPos;

    public RelativeListResult() {
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getListID() {
        return listID;
    }

    public void setListID(int listID) {
        this.listID = listID;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getListPic() {
        return listPic;
    }

    public void setListPic(String listPic) {
        this.listPic = listPic;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public int getItemNums() {
        return itemNums;
    }

    public void setItemNums(int itemNums) {
        this.itemNums = itemNums;
    }

    public int getNextItemID() {
        return nextItemID;
    }

    public void setNextItemID(int nextItemID) {
        this.nextItemID = nextItemID;
    }

    public int getNextPos() {
        return nextPos;
    }

    public void setNextPos(int nextPos) {
        this.nextPos = nextPos;
    }

    /**
     * The URL is built from listID and nextItemID on each call rather than stored, so it reflects
     * later setter calls. If nextItemID was never set, the URL is built with 0.
     */
    public String getNextItemPlayUrl() {
        return UrlTool.getPlaylistPlayUrl(listID, nextItemID);
    }

    public String toJson() {
        return JsonTool.writeValueAsString(this);
    }
}
