/*
 * Static helpers for a playlist client. Most methods build a new HashMap of named request
 * parameters from ids, paging values and flags, and join id lists into comma-separated strings.
 * getParamsPlaylist and getParamsForSaveItems flatten a Playlist or item lists into dotted and
 * indexed keys. The remaining helpers post-process results: safeSublist clamps a paging range, the
 * parse methods wrap json-simple parsing, sortPlItems orders items in place, and
 * setFirstPlItemsLid truncates through safeSublist and flags the first item. No state is shared,
 * so each call either returns a new map or works on the list passed in.
 */
package com.eltevel.playlist.client;

import com.eltevel.playlist.model.Playlist;
import com.eltevel.playlist.model.PlaylistItem;

import java.io.StringReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ClientTools {

	/**
	 * 列表id集合参数
	 * 
	 * @param lids
	 * @return
	 */
	public static Map<String, Object> getParamsLids(List<Integer> lids) {
		// Each builder returns a new mutable HashMap, so callers may add further keys. Numeric
		// arguments are stored boxed, not as strings.
		Map<String, Object> params = new HashMap<String, Object>();
		// lids must be non-null because iterator() is called on it. For example, [3, 7, 9] becomes
		// "3,7,9", and an empty list becomes an empty string.
		params.put("lids", StringUtils.join(lids.iterator(), ","));
		return params;
	}

	/**
	 * 根据列表id和排序类型
	 * 
	 * @param lid
	 * @param sort
	 * @return
	 */
	public static Map<String, Object> getParamsLidSort(int lid, String sort) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lid", lid);
		// sort is stored as given, so a null sort becomes a null value under "sort", which HashMap
		// accepts.
		params.put("sort", sort);
		return params;
	}

	/**
	 * 根据列表id
	 * 
	 * @param lid
	 * @return
	 */
	public static Map<String, Object> getParamsLid(int lid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lid", lid);
		return params;
	}

	/**
	 * 根据用户id,偏移，行数据获取用户的列表id
	 * 
	 * @param uid
	 * @param offset
	 * @param rows
	 * @return
	 */
	public static Map<String, Object> getParamsUidOffsetRows(int uid, int offset, int rows) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		// offset and rows are passed through without any range check.
		params.put("offset", offset);
		params.put("rows", rows);
		return params;
	}

	/**
	 * 根据用户id,偏移，行数据,排序分页排序获取用户的列表id
	 * 
	 * @param uid
	 * @param offset
	 * @param rows
	 * @param sort
	 * @param desc
	 * @return
	 */
	public static Map<String, Object> getParamsUidOffsetRowsSortDesc(int uid, int offset, int rows, String sort, boolean desc) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("offset", offset);
		params.put("rows", rows);
		params.put("sort", sort);
		params.put("desc", desc);
		return params;
	}

	/**
	 * 根据用户id
	 * 
	 * @param uid
	 * @return
	 */
	public static Map<String, Object> getParamsUid(int uid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		return params;
	}

	/**
	 * 根据视频id集合
	 * 
	 * @param iids
	 * @return
	 */
	public static Map<String, Object> getParamsIids(List<Integer> iids) {
		Map<String, Object> params = new HashMap<String, Object>();
		// This joins the same way as getParamsLids, so [12, 40] is sent as "12,40".
		params.put("iids", StringUtils.join(iids.iterator(), ","));
		return params;
	}

	/**
	 * 根据视频id
	 * 
	 * @param iid
	 * @return
	 */
	public static Map<String, Object> getParamsIid(int iid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("iid", iid);
		return params;
	}

	/**
	 * 根据视频id,偏移，行数据
	 * 
	 * @param iid
	 * @param offset
	 * @param rows
	 * @return
	 */
	public static Map<String, Object> getParamsIidOffsetRows(int iid, int offset, int rows) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("iid", iid);
		params.put("offset", offset);
		params.put("rows", rows);
		return params;
	}

	/**
	 * 根据列表id集合和排序
	 * 
	 * @param lids
	 * @return
	 */
	public static Map<String, Object> getParamsLidsSortDescRows(List<Integer> lids, PlaylistSort sort, boolean desc, int rows) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lids", StringUtils.join(lids.iterator(), ","));
		// Unlike the other builders, this stores sort as the PlaylistSort enum itself rather than
		// a string, so whatever encodes the map decides how it is rendered.
		params.put("sort", sort);
		params.put("desc", desc);
		params.put("rows", rows);

		return params;
	}

	/**
	 * 根据列表id集合和用户id
	 * 
	 * @param lids
	 * @param uid
	 * @return
	 */
	public static Map<String, Object> getParamsLidsUid(List<Integer> lids, int uid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lids", StringUtils.join(lids.iterator(), ","));
		params.put("uid", uid);
		return params;
	}

	/**
	 * Flattens a Playlist into keys prefixed with "playlist.". id, channelId and the creator id
	 * are turned into strings with + "", while playlistStatus and coverPicType keep their own
	 * types.
	 */
	public static Map<String, Object> getParamsPlaylist(Playlist playlist, String ip) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("playlist.id", playlist.getId() + "");
		// Optional text fields are left out when null or empty. A name of " " is still sent,
		// because isNotEmpty does not trim.
		if (StringUtils.isNotEmpty(playlist.getName())) {
			params.put("playlist.name", playlist.getName());
		}
		params.put("playlist.channelId", playlist.getChannelId() + "");
		if (StringUtils.isNotEmpty(playlist.getDescription())) {
			params.put("playlist.description", playlist.getDescription());
		}
		// Only alias uses isNotBlank, so a whitespace-only alias is dropped as well.
		if (StringUtils.isNotBlank(playlist.getAlias())) {
			params.put("playlist.alias", playlist.getAlias());
		}
		// Tags are sent as the collection object itself, and only when it holds at least one
		// element.
		if (CollectionUtils.isNotEmpty(playlist.getTags())) {
			params.put("playlist.tags", playlist.getTags());
		}
		// The creator id goes under the plain key "uid", not under a "playlist." key.
		params.put("uid", playlist.getCreatorId() + "");
		if (StringUtils.isNotEmpty(playlist.getPosterUrl())) {
			params.put("playlist.posterUrl", playlist.getPosterUrl());
		}
		params.put("playlist.playlistStatus", playlist.getPlaylistStatus());
		if (StringUtils.isNotEmpty(playlist.getCoverPicUrl())) {
			params.put("playlist.coverPicUrl", playlist.getCoverPicUrl());
		}
		params.put("playlist.coverPicType", playlist.getCoverPicType());
		// ip is optional here, whereas the other builders that take ip store it even when it is
		// null.
		if (StringUtils.isNotEmpty(ip)) {
			params.put("ip", ip);
		}
		return params;
	}

	/**
	 * 根据列表id和用户id
	 * 
	 * @param lid
	 * @param uid
	 * @return
	 */
	public static Map<String, Object> getParamsLidUid(int lid, int uid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lid", lid);
		params.put("uid", uid);
		return params;
	}

	/**
	 * 根据用户id，列表ID,ip,视频ID集合
	 * 
	 * @param uid
	 * @param lid
	 * @param ip
	 * @param iids
	 * @return
	 */
	public static Map<String, Object> getParamsUidLidIpIids(int uid, int lid, String ip, List<Integer> iids) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("lid", lid);
		params.put("ip", ip);
		params.put("iids", StringUtils.join(iids.iterator(), ","));

		return params;
	}

	/**
	 * 根据用户id，列表ID,ip,删除视频ID集合
	 * 
	 * @param uid
	 * @param lid
	 * @param ip
	 * @param delIids
	 * @return
	 */
	public static Map<String, Object> getParamsUidLidIpDeliids(int uid, int lid, String ip, List<Integer> delIids) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("lid", lid);
		params.put("ip", ip);
		// Deleted ids go under "delIids", the same key that getParamsForSaveItems uses for its
		// delete list.
		params.put("delIids", StringUtils.join(delIids.iterator(), ","));

		return params;
	}

	/**
	 * 根据列表id  和管理员权限
	 * 
	 * @param lid
	 * @return
	 */
	public static Map<String, Object> getParamsLidAdmin(int lid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lid", lid);
		params.put("admin", true);
		return params;
	}

	/**
	 * 根据列表id集合和管理员权限
	 * 
	 * @param lids
	 * @return
	 */
	public static Map<String, Object> getParamsLidsAdmin(List<Integer> lids) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lids", StringUtils.join(lids.iterator(), ","));
		params.put("admin", true);
		return params;
	}

	/**
	 * 根据列表别名的
	 * 
	 * @param alias
	 * @return
	 */
	public static Map<String, Object> getParamsAlias(String alias) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("alias", alias);
		return params;
	}

	/**
	 * 根据列表id和url
	 * 
	 * @param lid
	 * @param url
	 * @return
	 */
	public static Map<String, Object> getParamsLidUrl(int lid, String url) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lid", lid);
		params.put("url", url);
		return params;
	}

	/**
	 * 根据列表id和url和status
	 * 
	 * @param lid
	 * @param url
	 * @param status
	 * @return
	 */
	public static Map<String, Object> getParamsLidUrlStatus(int lid, String url, int status) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lid", lid);
		params.put("url", url);
		params.put("status", status);
		return params;
	}

	/**
	 * 根据列表id和shareMode和viewers
	 * 
	 * @param lid
	 * @param shareMode
	 * @param viewers
	 * @return
	 */
	public static Map<String, Object> getParamsLidSmViewers(int lid, int shareMode, String viewers) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lid", lid);
		params.put("shareMode", shareMode);
		params.put("viewers", viewers);
		return params;
	}

	/**
	 * 根据列表id和视频id和alias
	 * 
	 * @param lid
	 * @param iid
	 * @param alias
	 * @return
	 */
	public static Map<String, Object> getParamsLidIidAlias(int lid, int iid, String alias) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lid", lid);
		params.put("iid", iid);
		params.put("alias", alias);
		return params;
	}

	/**
	 * 根据playlistId和status
	 * 
	 * @param lid
	 * @param status
	 * @return
	 */
	public static Map<String, Object> getParamsLidStatus(int lid, int status) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lid", lid);
		params.put("status", status);
		return params;
	}

	/**
	 * 根据列表id和fid
	 * 
	 * @param lid
	 * @param fid
	 * @return
	 */
	public static Map<String, Object> getParamsLidFid(int lid, int fid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lid", lid);
		params.put("fid", fid);
		return params;
	}

	public static Map<String, Object> getParamsLidUrlIp(int lid, String url, String ip) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lid", lid);
		params.put("url", url);
		params.put("ip", ip);
		return params;
	}

	public static Map<String, Object> getParamsUidActors(int uid, String actors) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("actors", actors);
		return params;
	}

	public static Map<String, Object> getParamsLidRowsStatus(int lid, int rows, int status) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lid", lid);
		params.put("rows", rows);
		params.put("status", status);
		return params;
	}

	public static Map<String, Object> getParamsAidAdmin(int aid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("aid", aid);
		params.put("admin", true);
		return params;
	}

	/*
	* userId  lid  ip insertItems List updateItems list  deleteItemIds List  sortItemIds List
	* 
	*/
	public static Map<String, Object> getParamsForSaveItems(int userId, int lid, List<PlaylistItem> insertItems, List<Integer> sortItemIds, List<Integer> deleteItemIds, String ip, List<PlaylistItem> updateItems) {
		// Ids are sent as strings here, and isAlbumCreator is always the string "false".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId + "");
		params.put("lid", lid + "");
		params.put("ip", ip);
		params.put("isAlbumCreator", "false");
		// Each list is optional, so a null or empty list adds no keys at all.
		if (CollectionUtils.isNotEmpty(insertItems)) {

			for (int i = 0; i < insertItems.size(); i++) {
				PlaylistItem item = insertItems.get(i);
				// Indexed keys follow list order. For two insert items where only the second has
				// alias "x", the keys are insertItems[0].itemId, insertItems[1].itemId and
				// insertItems[1].alias.
				params.put("insertItems[" + i + "].itemId", item.getItemId() + "");
				if (StringUtils.isNotBlank(item.getAlias())) {
					params.put("insertItems[" + i + "].alias", item.getAlias());
				}
			}
		}
		if (CollectionUtils.isNotEmpty(updateItems)) {

			for (int i = 0; i < updateItems.size(); i++) {
				PlaylistItem item = updateItems.get(i);
				params.put("updateItems[" + i + "].itemId", item.getItemId() + "");
				if (StringUtils.isNotBlank(item.getAlias())) {
					params.put("updateItems[" + i + "].alias", item.getAlias());
				}
			}
		}
		if (CollectionUtils.isNotEmpty(sortItemIds)) {

			// The joined string keeps the list order, so [9, 4, 6] is sent as "9,4,6".
			params.put("iids", StringUtils.join(sortItemIds, ","));
		}

		if (CollectionUtils.isNotEmpty(deleteItemIds)) {
			params.put("delIids", StringUtils.join(deleteItemIds, ","));
		}
		return params;
	}

	/**
	 * Uses the same insert layout as getParamsForSaveItems, but uid, lid and item ids are not
	 * turned into strings. items has no emptiness check here, so it must be non-null.
	 */
	public static Map<String, Object> getParamsUidLidItemsIp(int uid, int lid, List<PlaylistItem> items, String ip) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("lid", lid);
		params.put("ip", ip);
		params.put("isAlbumCreator", "false");
		for (int i = 0; i < items.size(); i++) {
			PlaylistItem item = items.get(i);
			params.put("insertItems[" + i + "].itemId", item.getItemId());
			if (StringUtils.isNotBlank(item.getAlias())) {
				params.put("insertItems[" + i + "].alias", item.getAlias());
			}
		}
		return params;
	}

	/**
	 * Returns the subList view of [start, end), with end clamped to the size. A null or empty list
	 * gives an empty list. A start outside the list, an end of zero or less, or start >= end gives
	 * null.
	 */
	public static <T> List<T> safeSublist(List<T> list, int start, int end) {
		if (CollectionUtils.isEmpty(list)) {
			return Collections.emptyList();
		}
		int size = list.size();
		if (start < 0 || start >= size) {
			return null;
		}
		if (end <= 0) {
			return null;
		}
		if (start >= end) {
			return null;
		}
		// Clamping lets callers pass offset + rows freely. For example, with size 5, start 2 and
		// end 10, the result holds the elements at indexes 2 to 4.
		if (end >= size) {
			end = size;
		}
		// The result is a view, so writes through it show in list, and structural changes to list
		// invalidate it.
		return list.subList(start, end);
	}

	/**
	 * Blank input returns null instead of throwing. Any other failure is rethrown as
	 * IllegalArgumentException with the input in the message, including valid JSON that is not an
	 * object and so fails the cast.
	 */
	public static JSONObject parse2JSONObject(String jsonValue) {
		try {
			if (StringUtils.isBlank(jsonValue)) {
				return null;
			}
			JSONParser parser = new JSONParser();
			return (JSONObject) parser.parse(new StringReader(jsonValue));
		} catch (Throwable e) {
			throw new IllegalArgumentException("转换字符串" + jsonValue
					+ "成json对象异常", e);
		}
	}

	public static JSONArray parse2JSONArray(String jsonValue) {
		try {
			// There is no blank check here, so empty input goes straight to the parser. Any
			// failure, including a result that is not an array, ends as IllegalArgumentException.
			JSONParser parser = new JSONParser();
			return (JSONArray) parser.parse(new StringReader(jsonValue));
		} catch (Throwable e) {
			throw new IllegalArgumentException("转换字符串" + jsonValue
					+ "成json对象异常", e);
		}
	}

	/**
	 * 对视频列表进行排序
	 */
	public static List<PlaylistItem> sortPlItems(List<PlaylistItem> plItems, PlaylistSort sort, boolean desc) {
		// The list is sorted in place and the same list is returned, null for null. With
		// addToPlaylistTime, every item needs a non-null createdTime.
		if (plItems == null) {
			return null;
		}
		// Only addToPlaylistTime compares a key. A null sort or any other value leaves the order
		// unchanged.
		if (PlaylistSort.addToPlaylistTime.equals(sort)) {
			if (desc) { // desc
				Collections.sort(plItems, new Comparator<PlaylistItem>() {

					@Override
					public int compare(PlaylistItem a, PlaylistItem b) {
						// Swapping the operands puts the newest first, so created times 1, 3, 2
						// end as 3, 2, 1.
						return b.getCreatedTime().compareTo(a.getCreatedTime());
					}
				});
			} else { // asc
				Collections.sort(plItems, new Comparator<PlaylistItem>() {

					@Override
					public int compare(PlaylistItem a, PlaylistItem b) {
						return a.getCreatedTime().compareTo(b.getCreatedTime());
					}
				});
			}

		} else if (PlaylistSort.rank.equals(sort)) {
			// rank compares nothing: the incoming order is taken as rank order, and desc reverses
			// it, so [a, b, c] becomes [c, b, a].
			if (desc) {
				Collections.reverse(plItems);// reverse sort
			}
		}
		return plItems;
	}

	/**
	 * 截取前rows条记录，并把第一个视频标记为first
	 */
	public static List<PlaylistItem> setFirstPlItemsLid(List<PlaylistItem> plItems, int rows, Integer lid) {
		// With rows of zero or less, the list comes back as it arrived, with nothing truncated and
		// no item flagged.
		if (rows > 0) {
			// safeSublist clamps rows to the list length, so five items with rows 3 keep the first
			// three. The flag is set on the item objects themselves, which the caller's list also
			// holds.
			plItems = ClientTools.safeSublist(plItems, 0, rows);
			int index = 0;
			for (PlaylistItem plItem : plItems) {
				// The post-incremented counter ensures that only the element at index 0 gets
				// setFirst(true); the other elements are left as they were.
				if (index++ == 0) {
					plItem.setFirst(true);
				}
			}
		}
		return plItems;
	}

}
