/*
 * Holds the outcome of a playlist client call: a status code, a message and payload fields such as
 * ids, counts, a map, items, playlists and a deleted playlist. Most payloads have a plain getter
 * and an "Ex" getter. The Ex getter first calls checkStatus, which throws IllegalArgumentException
 * carrying the message when status is not 1. Collection fields start as empty containers, so the
 * getters return them rather than null until a setter replaces them.
 */
package com.eltevel.playlist.client;

import com.eltevel.playlist.model.DeletedPlaylist;
import com.eltevel.playlist.model.Playlist;
import com.eltevel.playlist.model.PlaylistItem;
import com.eltevel.utils.lang.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Result extends BaseObject<Result> {

	private static final long serialVersionUID = -658105347265857573L;

	private List<Integer> uids = new ArrayList<Integer>();
	
	private List<Integer> ids = new ArrayList<Integer>();
	
	private int id;
	
	/**
	 * Only 1 counts as success for the Ex getters; the default 0 makes them all throw until
	 * setStatus(1) is called.
	 */
	private int status;
	
	/**
	 * Becomes the exception message on failure; if it was never set, the exception carries a null
	 * message.
	 */
	private String message;
	
	private int num;
	
	private int value;
	
	private Map<String,Object> resultMap = new HashMap<String,Object>(); 
	
	private List<PlaylistItem> items = new ArrayList<PlaylistItem>();
	
	/**
	 * Readable only through getDeletedPlaylistEx, so it cannot be read from a result whose status
	 * is not 1.
	 */
	private DeletedPlaylist deletedPlaylist = new DeletedPlaylist();
	
	private List<Playlist> playlist = new ArrayList<Playlist>();

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<Integer> getUids() {
		return uids;
	}
	
	/**
	 * Returns the same list instance as getUids, so changes a caller makes show up in this result.
	 */
	public List<Integer> getUidsEx(){
		this.checkStatus();
		return this.uids;
	}

	public void setUids(List<Integer> uids) {
		this.uids = uids;
	}
	
	// Throws with the result message unless status is 1
	private void checkStatus(){
		
		if(1 != status ){
			
			throw new IllegalArgumentException(message);
		}
	}

	public String getMessage() {
		return message;
	}
	
	/**
	 * When status is not 1, the message is thrown inside the exception instead of being returned.
	 */
	public String getMessageEx(){
		this.checkStatus();
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getId() {
		return id;
	}
	
	public int getIdEx(){
		this.checkStatus();
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}
	
	public int getNumEx(){
		this.checkStatus();
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public List<Integer> getIds() {
		return ids;
	}
	
	public List<Integer> getIdsEx(){
		this.checkStatus();
		return ids;
	}

	public void setIds(List<Integer> ids) {
		this.ids = ids;
	}

	public int getValue() {
		return value;
	}

	public int getValueEx(){
		this.checkStatus();
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}

	public Map<String, Object> getResultMap() {
		return resultMap;
	}
	
	public Map<String, Object> getResultMapEx(){
		this.checkStatus();
		return resultMap;
	}

	public void setResultMap(Map<String, Object> resultMap) {
		this.resultMap = resultMap;
	}

	/**
	 * There is no Ex variant, so items come back whatever the status is.
	 */
	public List<PlaylistItem> getItems() {
		return items;
	}

	public void setItems(List<PlaylistItem> items) {
		this.items = items;
	}

	public DeletedPlaylist getDeletedPlaylistEx() {
		this.checkStatus();
		return deletedPlaylist;
	}
	
	public void setDeletedPlaylist(DeletedPlaylist deletedPlaylist) {
		this.deletedPlaylist = deletedPlaylist;
	}

	public List<Playlist> getPlaylist() {
		return playlist;
	}
	
	public List<Playlist> getPlaylistEx(){
		this.checkStatus();
		return playlist;
	}

	public void setPlaylist(List<Playlist> playlist) {
		this.playlist = playlist;
	}
	
}
