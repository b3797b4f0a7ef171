/*
 * Adapts a JSONArray of favorite posts for a ListView. Each row is built or reused as a
 * FavoritePostContainerView, given the row's JSON, position, id and category, and then asked to
 * draw itself. A null posts array counts as zero rows.
 */
package com.ixriro.qianming.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixriro.qianming.view.FavoritePostContainerView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class FavoriteListAdapter extends BaseAdapter {

	public JSONArray posts;
	public int category = 0;

	/**
	 * Held weakly so the adapter does not keep the Context alive; new rows are built from whatever
	 * get() returns at that moment.
	 */
	private WeakReference<Context> _context = null;

	public FavoriteListAdapter(Context ctx) {
		super();
		_context = new WeakReference<Context>(ctx);
	}

	@Override
	public int getCount() {
		if (posts != null)
			return posts.length();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		try {
			if (posts != null) {
				return posts.get(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			String postId = null;
			int postCategory = 0;

			Boolean hasRow = false;
			FavoritePostContainerView row = null;
			// Reuses the recycled view by casting it, which assumes the list only ever holds
			// FavoritePostContainerView rows.
			if (convertView == null) {
				LogUtil.d("favocell new con cell");
				row = new FavoritePostContainerView(_context.get());
			} else {
				LogUtil.d("favocell old con cell");
				row = (FavoritePostContainerView) convertView;
				hasRow = true;
			}
			// Each element must be a JSONObject with "id" and "category"; a missing key throws,
			// and the catch below turns that into a null row. The category comes from the row
			// itself, not from the adapter's category field.
			JSONObject rowInfo = (JSONObject) posts.get(position);
			postId = rowInfo.getString("id");
			postCategory = rowInfo.getInt("category");
			row.parent = this;
			row.setCategory(postCategory);
			row.setIndex(position);
			row.setPostId(postId);
			row.rowInfo = rowInfo;
			// hasRow tells the row whether it came from convertView rather than being newly built.
			row.doViews(hasRow);
			return row;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
