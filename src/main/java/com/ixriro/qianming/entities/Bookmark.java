/*
 * Maps one bookmarked item to a row of the xUtils table bookmark_weibo_tb, one field per column,
 * and can render itself as a debug string or as a JSONObject built from the same six fields.
 */
package com.ixriro.qianming.entities;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "bookmark_weibo_tb")
public class Bookmark {

	
	/**
	 * Marked as the table's id column, so xUtils uses it as the row key; unlike the other columns
	 * it stays private.
	 */
	@Column(isId=true,name="id")
	private int id;

	@Column(name="news_id")
	public String news_id;

	@Column(name="title")
	public String title;
	
	@Column(name="pic")
	public String pic;
	
	@Column(name="cTime")
	public String cTime;
	
	@Column(name="timeStr")
	public String timeStr;

	@Override
	public String toString() {
		return "Parent{" +
				"id=" + id +
				", news_id='" + news_id + '\'' +
				", title='" + title + '\'' +
				", pic='" + pic + '\'' +
				", cTime='" + cTime + '\'' +
				", timeStr='" + timeStr + '\'' +
				'}';
	}

	public JSONObject getJSONObject() {
		JSONObject obj=new JSONObject();
		try {
			obj.put("id", id);
			// Android's JSONObject.put removes the key when the value is null, so any null field
			// is absent from the result rather than stored as null.
			obj.put("news_id", news_id);
			obj.put("title", title);
			obj.put("pic", pic);
			obj.put("cTime", cTime);
			obj.put("timeStr", timeStr);
		} catch (JSONException e) {
			LogUtil.d("DefaultListItem.toString JSONException: " + e.getMessage());
		}
		return obj;
	}
}
