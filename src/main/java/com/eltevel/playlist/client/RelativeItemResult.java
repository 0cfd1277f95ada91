/*
 * Serializable holder for a playlist id and the ids of a previous, next and newest item. toJson
 * serializes it through JsonTool.
 */
package com.eltevel.playlist.client;

import com.eltevel.utils.json.JsonTool;

import java.io.Serializable;

public class RelativeItemResult implements Serializable {

    private static final long serialVersionUID = 8570255698840056801L;
    private int listID;
    private int preItemID;
    private int nextItemID;
    /**
     * The int fields default to 0 when never set, so an id of 0 can also mean nothing was
     * assigned.
     */
    private int newestItemId;

    public RelativeItemResult() {

    }

    public int getListID() {
        return listID;
    }

    public void setListID(int listID) {
        this.listID = listID;
    }

    public int getPreItemID() {
        return preItemID;
    }

    public void setPreItemID(int preItemID) {
        this.preItemID = preItemID;
    }

    public int getNextItemID() {
        return nextItemID;
    }

    public void setNextItemID(int nextItemID) {
        this.nextItemID = nextItemID;
    }

    public int getNewestItemId() {
        return newestItemId;
    }

    public void setNewestItemId(int newestItemId) {
        this.newestItemId = newestItemId;
    }

    public String toJson() {
        return JsonTool.writeValueAsString(this);
    }

}
