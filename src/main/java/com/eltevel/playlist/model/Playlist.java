/*
 * Mutable bean for a playlist as the client creates, updates and reads it back. Every field has a
 * plain getter and setter with no checks, so ints stay 0 and references null until set. In the
 * tests only creatorId and name are needed for createPlaylist, tags survive updatePlaylist, and
 * the picture calls change coverPicUrl, posterUrl and coverPicType. The tests also store it in
 * memcached as JSON under pl2_playlist_<id>.
 */
package com.eltevel.playlist.model;

import com.eltevel.utils.json.BaseJson;

import java.util.List;

public class Playlist extends BaseJson<Playlist> {

	private static final long serialVersionUID = 3254619384705831278L;

	private int id;

	private String name;

	private int channelId;

	private String description;

	private String alias;

	/**
	 * The setter keeps the caller's list itself, so later changes to that list show up here.
	 */
	private List<String> tags;

	private int creatorId;

	private String posterUrl;

	private int playlistStatus;

	private String coverPicUrl;

	/**
	 * Set together with coverPicUrl by updateCoverPicAndType; the tests use 2.
	 */
	private int coverPicType;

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

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}

	public int getPlaylistStatus() {
		return playlistStatus;
	}

	public void setPlaylistStatus(int playlistStatus) {
		this.playlistStatus = playlistStatus;
	}

	public String getCoverPicUrl() {
		return coverPicUrl;
	}

	public void setCoverPicUrl(String coverPicUrl) {
		this.coverPicUrl = coverPicUrl;
	}

	public int getCoverPicType() {
		return coverPicType;
	}

	public void setCoverPicType(int coverPicType) {
		this.coverPicType = coverPicType;
	}
}
