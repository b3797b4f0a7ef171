/*
 * Supplies list rows built from a JSON array of posts: each row is a TagPostContainerView filled
 * from one post object by getView. Callers set the public posts, host and category fields
 * directly, and a null posts array shows as an empty list. Every view handed out gets this adapter
 * as its parent and the shared host and category, so changing those fields affects rows drawn
 * afterwards.
 */
package com.ixriro.qianming.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixriro.qianming.TagActivity;
import com.ixriro.qianming.view.TagPostContainerView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagListAdapter extends
		BaseAdapter
{
	/**
	 * Held weakly so the adapter does not keep the context alive; once it is collected, get()
	 * returns null and that null goes to any newly created row view.
	 */
	private WeakReference<Context> _context = null;
	public JSONArray posts;
	public TagActivity host;
	public int category = 1;
	
	/**
	 * 构造器
	 * 
	 */
	public TagListAdapter(Context context)
	{
		this._context = new WeakReference<Context>(context);
	}

	@Override
	public int getCount()
	{
		int count = 0;
		if ( this.posts != null ) {
			count = this.posts.length();
		}

		return count;
	}

	/**
	 * Returns null when posts is unset; an index out of range is caught and also gives null.
	 */
	@Override
	public Object getItem(int position)
	{
		Object item = null;
		try {
			if ( this.posts != null ) {
				item = this.posts.get(position);
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}

		return item;
	}

	@Override
	public long getItemId(int position)
	{
		// 确定每一个索引的编号
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TagPostContainerView view = null;

		try {
			// A recycled convertView is cast straight to TagPostContainerView, so this adapter
			// assumes the list only ever hands back rows it created; parent is reassigned in both
			// branches because a recycled row may have come from another adapter instance.
			if ( convertView == null ) {
				view = new TagPostContainerView(this._context.get());
				view.parent = this;
			} else {
				view = (TagPostContainerView) convertView;
				view.parent = this;
			}

			// Each element must be a JSONObject with id, title, timeStr, uname, pic, pic_w and
			// pic_h; a missing key or a wrong type goes to the catch, and the row shows what was
			// set before it.
			JSONObject post = (JSONObject) this.posts.get(position);
			
			String id = post.getString("id");
			String title = post.getString("title");
			String date = post.getString("timeStr");
			String header = post.getString("uname");
			
			// Category and index are set before the post data.
			view.setCategory(this.category);
			view.setIndex(position);
			view.setPostId(id);
			view.setDate(date);
			view.setHeader(header);
			view.setTitle(title);
			view.host = host;
			view.setImage(post.getString("pic"), post.getInt("pic_w"), post.getInt("pic_h"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}
}
