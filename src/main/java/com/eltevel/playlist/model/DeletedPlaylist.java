/*
 * Serializable record of a deleted playlist: its id, name, creator and the time it was deleted.
 * The tests read it back through getDeletedPlaylistInfo.
 */
package com.eltevel.playlist.model;

import java.io.Serializable;
import java.util.Date;

public class DeletedPlaylist implements Serializable {

	/**
	 * Changing this value makes instances that were Java-serialized with it fail to deserialize.
	 */
	private static final long serialVersionUID = -5710337625294184201L;

	private int id;

	private String name;

	private int creatorId;

	private Date deleteTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public Date getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Date deleteTime) {
		this.deleteTime = deleteTime;
	}
}
