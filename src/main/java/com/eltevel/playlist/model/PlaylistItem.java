/*
 * Holds one playlist entry with its owner, editor, media and rating details, and converts it to
 * and from JSON. Callers fill it through the setters or through readValue and readValue2List,
 * which hand the text to JsonTool. getMap4Json builds the output map. It drops empty strings,
 * false flags and the -1 size sentinels, and takes owner picture, media type and creation time
 * from getters that add defaults or formatting. getPlayUrl and getCoverUrl pass playlistId, itemId
 * and isFirst to UrlTool to build links.
 */
package com.eltevel.playlist.model;

import com.eltevel.utils.json.BaseJson;
import com.eltevel.utils.json.JsonTool;
import com.eltevel.utils.web.UrlTool;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.time.DateFormatUtils;
import org.codehaus.jackson.annotate.JsonIgnore;

public class PlaylistItem extends BaseJson<PlaylistItem> {

	private static final long serialVersionUID = -8244281605361224461L;

	private int itemId;

	private String title;

	private String code;

	private String picUrl;

	private int channelId;

	private int time;

	private int creatorId;

	private String editorUsername;

	private String editorNickname;

	private int ownerId;

	private String ownerUsername;

	private String ownerNickname;

	private String ownerPicUrl;

	private boolean director;

	private String alias;

	private int rank;

	private int playlistId;

	private boolean isChecked;

	private int displayedTimes;

	private Date createdTime;

	private boolean isHd;

	private String mediaType;

	private Date pubDate;

	private boolean canBeDownload;

	private boolean hasPassword;

	private int hdType;

	private int scale;

	/**
	 * 任意长宽比 未设置时默认值为 -1，此时不输出
	 */
	private short nWidth = -1;
	private short nHeight = -1;
	/**
	 * Shares the -1 "unset" sentinel with nWidth and nHeight; because getMap4Json drops -1, a real
	 * value of -1 can never be emitted.
	 */
	private int nBps = -1;

	private boolean isOrigina;

	private int ratingAll;

	private Float ratingAvg;

	private boolean banPublic;

	private boolean isFirst = false;

	/**
	 * item不可用属性，notAvailable。
	 */
	private boolean notAvailable = false;

	/**
	 * favorall 默认取 0
	 */
	private int favorall;

	/**
	 * 默认 ctype=3
	 */
	private int ctype = 3;

	private String tag;

	private String tvcCode;
	
	
	/**
	 * Marked JsonIgnore so Jackson does not treat this getter as a map4Json property of the item
	 * itself. Each call builds a new HashMap, so key order is not fixed and edits to the map do
	 * not touch the item.
	 */
	@JsonIgnore
	public Map<String, Object> getMap4Json() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("itemId", this.itemId);

		// Strings are left out when null or empty, but a whitespace-only value such as " " is
		// still written, because isEmpty is used here rather than isBlank.
		if (!StringUtils.isEmpty(this.title))
			map.put("title", this.title);

		if (!StringUtils.isEmpty(this.code))
			map.put("code", this.code);

		if (!StringUtils.isEmpty(this.picUrl))
			map.put("picUrl", this.picUrl);

		map.put("channelId", this.channelId);

		map.put("time", this.time);

		map.put("creatorId", this.creatorId);

		if (!StringUtils.isEmpty(this.editorUsername))
			map.put("editorUsername", this.editorUsername);

		if (!StringUtils.isEmpty(this.editorNickname))
			map.put("editorNickname", this.editorNickname);

		map.put("ownerId", this.ownerId);

		if (!StringUtils.isEmpty(this.ownerUsername))
			map.put("ownerUsername", this.ownerUsername);

		if (!StringUtils.isEmpty(this.ownerNickname))
			map.put("ownerNickname", this.ownerNickname);

		// Uses the getter rather than the field, so a blank ownerPicUrl is replaced by the fixed
		// default image URL instead of being omitted.
		map.put("ownerPicUrl", this.getOwnerPicUrl());

		map.put("director", this.director);

		if (!StringUtils.isEmpty(this.alias))
			map.put("alias", this.alias);

		map.put("rank", this.rank);

		map.put("playlistId", this.playlistId);

		// isChecked, isHd, canBeDownload, banPublic and isFirst appear only when true, so readers
		// must treat a missing key as false. director, hasPassword, isOrigin and notAvailable are
		// always written.
		if (this.isChecked)
			map.put("isChecked", this.isChecked);

		map.put("displayedTimes", this.displayedTimes);

		// createdTime goes out as formatted text, or as an empty string when it is null. pubDate
		// below is put as a raw Date, which may be null.
		map.put("createdTime", this.getCreatedTimeEx());

		if (this.isHd)
			map.put("isHd", this.isHd);

		// The getter supplies the default label when mediaType is blank, so this key is always
		// present with non-blank text.
		map.put("mediaType", this.getMediaType());

		map.put("pubDate", this.pubDate);

		if (this.canBeDownload)
			map.put("canBeDownload", this.canBeDownload);

		map.put("hasPassword", this.hasPassword);

		map.put("hdType", this.hdType);

		map.put("scale", this.scale);

		// Only the -1 sentinel is skipped; any other value, including 0, is emitted.
		if (this.nWidth != -1)
			map.put("nWidth", this.nWidth);

		if (this.nHeight != -1)
			map.put("nHeight", this.nHeight);

		if (this.nBps != -1)
			map.put("nBps", this.nBps);

		// The map key is isOrigin while the field and bean property are isOrigina, so consumers of
		// this map must read isOrigin.
		map.put("isOrigin", this.isOrigina);

		map.put("ratingAll", this.ratingAll);
		// ratingAvg is a boxed Float and is put even when null, so this key can map to null.
		map.put("ratingAvg", this.ratingAvg);

		if (this.banPublic)
			map.put("banPublic", this.banPublic);
		
		if (this.isFirst)
			map.put("isFirst", this.isFirst);
		
		map.put("notAvailable", this.notAvailable);
		
		map.put("ctype", this.ctype);
		
		if (!StringUtils.isEmpty(this.tag))
			map.put("tag", this.tag);
		
		if (!StringUtils.isEmpty(this.tvcCode))
			map.put("tvcCode", this.tvcCode);
		
		return map;
	}
	
	
	/**
	 * JsonIgnore keeps Jackson from writing a separate id property that would duplicate itemId.
	 */
	@JsonIgnore
	public int getId() {
		return itemId;
	}
	
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isBanPublic() {
		return banPublic;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public void setBanPublic(boolean banPublic) {
		this.banPublic = banPublic;
	}

	public int getRatingAll() {
		return ratingAll;
	}

	public void setRatingAll(int ratingAll) {
		this.ratingAll = ratingAll;
	}

	public Float getRatingAvg() {
		return ratingAvg;
	}

	public void setRatingAvg(Float ratingAvg) {
		this.ratingAvg = ratingAvg;
	}

	public short getNWidth() {
		return nWidth;
	}

	public void setNWidth(short nWidth) {
		this.nWidth = nWidth;
	}

	public short getNHeight() {
		return nHeight;
	}

	public void setNHeight(short nHeight) {
		this.nHeight = nHeight;
	}

	public int getNBps() {
		return nBps;
	}

	public void setNBps(int nBps) {
		this.nBps = nBps;
	}

	/**
	 * Because the getter is named getIsOrigina, Jackson's bean property is isOrigina, unlike the
	 * isOrigin key in getMap4Json.
	 */
	public boolean getIsOrigina() {
		return isOrigina;
	}

	public void setIsOrigina(boolean origina) {
		this.isOrigina = origina;
	}


	public int getHdType() {
		return hdType;
	}

	public void setHdType(int hdType) {
		this.hdType = hdType;
	}

	public boolean getCanBeDownload() {
		return canBeDownload;
	}

	public void setCanBeDownload(boolean canBeDownload) {
		this.canBeDownload = canBeDownload;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDirector() {
		return director;
	}

	public void setDirector(boolean director) {
		this.director = director;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public int getDisplayedTimes() {
		return displayedTimes;
	}

	public void setDisplayedTimes(int displayedTimes) {
		this.displayedTimes = displayedTimes;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		this.isChecked = checked;
	}

	public String getEditorUsername() {
		return editorUsername;
	}

	public void setEditorUsername(String editorUsername) {
		this.editorUsername = editorUsername;
	}

	public String getEditorNickname() {
		return editorNickname;
	}

	public void setEditorNickname(String editorNickname) {
		this.editorNickname = editorNickname;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerUsername() {
		return ownerUsername;
	}

	public void setOwnerUsername(String ownerUsername) {
		this.ownerUsername = ownerUsername;
	}

	public String getOwnerNickname() {
		return ownerNickname;
	}

	public void setOwnerNickname(String ownerNickname) {
		this.ownerNickname = ownerNickname;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getCreatedTimeEx() {
		// Uses a 24-hour, zero-padded pattern, so a time of 9:05:07 in the evening prints its time
		// part as 21:05:07. A null createdTime gives an empty string rather than an exception.
		return getCreatedTime() == null ? "" : DateFormatUtils.format(getCreatedTime(), "yyyy-MM-dd HH:mm:ss");
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isHd() {
		return isHd;
	}

	public void setHd(boolean hd) {
		this.isHd = hd;
	}

	public String getMediaType() {
		// isBlank makes null, an empty string and whitespace-only text all fall back to the fixed
		// default label.
		return StringUtils.isBlank(this.mediaType) ? "视频" : this.mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getOwnerPicUrl() {
		// Same blank rule as getMediaType: null, empty or whitespace-only values return the fixed
		// default image URL.
		return StringUtils.isBlank(this.ownerPicUrl) ? "http://css.tudouui.com/skin/g/img/newtudou.jpg" : this.ownerPicUrl;
	}

	public void setOwnerPicUrl(String ownerPicUrl) {
		this.ownerPicUrl = ownerPicUrl;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public boolean isHasPassword() {
		return hasPassword;
	}

	public void setHasPassword(boolean hasPassword) {
		this.hasPassword = hasPassword;
	}

	public int getScale() {
		return this.scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getPlayUrl() {
		// The link depends on isFirst as well as the two ids, so setFirst should be called before
		// this method if the flag matters.
		return UrlTool.getPlaylistPlayUrl(playlistId, itemId, isFirst);
	}

	public String getCoverUrl() {
		return UrlTool.getPlaylistCoverUrl(playlistId);
	}

	@Override
	public String toString() {
		// Reflection lists every raw field, including null ones, not the defaults or formatting
		// that the getters apply.
		return ToStringBuilder.reflectionToString(this);
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public boolean isNotAvailable() {
		return notAvailable;
	}

	public void setNotAvailable(boolean notAvailable) {
		this.notAvailable = notAvailable;
	}

	public int getFavorall() {
		return favorall;
	}

	public void setFavorall(int favorall) {
		this.favorall = favorall;
	}

	public String getTvcCode() {
		return tvcCode;
	}

	public void setTvcCode(String tvcCode) {
		this.tvcCode = tvcCode;
	}

	public static List<PlaylistItem> readValue2List(String json) {
		// Null or empty input returns null without calling JsonTool. Whitespace-only text is
		// passed on, and how it is handled is up to JsonTool.
		if (StringUtils.isEmpty(json))
			return null;
		return JsonTool.readValue2List(json, PlaylistItem.class);
	}

	public static PlaylistItem readValue(String json) {
		// Uses the same empty-input rule as readValue2List, returning null for null or empty text
		// and leaving parsing of anything else to JsonTool.
		if (StringUtils.isEmpty(json))
			return null;
		return JsonTool.readValue(json, PlaylistItem.class);
	}

}
