/*
 * Adapts a JSONArray of posts for a ListView and mixes in two ad slots. Rows whose id equals one
 * of two fixed values show an ad chosen by nativeAdType; every other row is a
 * FunnyPicPostContainerView filled from its JSON. Ad rows take the first or second entry of
 * nativeQqAds for type "qq_u", or of nativeExpressQqAds for "qq_e". Type "off", or no ad
 * available, yields an empty NullPostContainerView. Each ad row is tagged on R.id.tag_native so a
 * recycled ad view is never reused as a post cell.
 */
package com.ixriro.qianming.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.ixriro.qianming.R;
import com.ixriro.qianming.view.FunnyPicPostContainerView;
import com.ixriro.qianming.view.NativePostContainerView;
import com.ixriro.qianming.view.NullPostContainerView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class FunnyPicListAdapter extends BaseAdapter {

	public JSONArray posts;
	public int category = 1;
	public boolean refresh = false;
	/**
	 * Copied into each post cell on render.
	 */
	public boolean notShowBookmark = false;

	private WeakReference<Context> _context = null;

	/**
	 * Holds the unified ad picked by the latest ad-row render; it persists across calls and is
	 * what getADButtonText reads.
	 */
	public NativeUnifiedADData nativeAdInfo = null;
	public List<NativeUnifiedADData> nativeQqAds = null;
	public String nativeAdType;
	public List<NativeExpressADView> nativeExpressQqAds = null;
	public NativeExpressADView nativeExpressQqAdInfo = null;

	/**
	 * Cached layouts for the first and second express slots, inflated once and then reused so each
	 * express ad stays inside the same placeholder while scrolling.
	 */
	public View expressView1 ;
	public View expressView2 ;

	public FunnyPicListAdapter(Context ctx) {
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
		LogUtil.d("qmcell position " + position);
		try {
			JSONObject rowInfo = (JSONObject) posts.get(position);
			String postId = rowInfo.getString("id");
			if (postId.equals("100000001")
					|| postId.equals("100000002")) {
				Log.i("msg:", "native_ad " + "cell");
				if (convertView != null)
					convertView.setTag(R.id.tag_native, "native");
				// nativeAdType must be set before any ad row renders; if it is null this call
				// throws, and the outer catch returns a null row.
				if (nativeAdType.equalsIgnoreCase("off")) {
					LogUtil.d("qmcell native null cell");
					NullPostContainerView adRow = new NullPostContainerView(
							_context.get());
					adRow.setTag(R.id.tag_native, "native");
					return adRow;
				} else if (nativeAdType.equalsIgnoreCase("qq_u")) {
					if (nativeQqAds != null) {
						LogUtil.d("nativeQqAds.size " + nativeQqAds.size());
						// If the list is too short for this slot, nativeAdInfo keeps whatever an
						// earlier call left in it, so with one ad loaded both slots can show that
						// same ad.
						if (postId.equals("100000001")
								&& nativeQqAds.size() > 0) {
							nativeAdInfo = nativeQqAds.get(0);
						}
						if (postId.equals("100000002")
								&& nativeQqAds.size() > 1) {
							nativeAdInfo = nativeQqAds.get(1);
						}
					}
					if (nativeAdInfo != null) {
						String adTitle = nativeAdInfo.getTitle();
						String adDesc = nativeAdInfo.getDesc();
						String adIcon = nativeAdInfo.getIconUrl();
						String adImage = nativeAdInfo.getImgUrl();
						long downCount = nativeAdInfo.getDownloadCount();
						float appScore = nativeAdInfo.getAppScore();
						// Halves the score, e.g. 9.0 becomes 4.5.
						float appStarCount = appScore / 2;
						// Must run after nativeAdInfo is set for this slot, because the label is
						// read from that field.
						String adDownText  = getADButtonText();
						Log.i("msg:", "native_ad "
								+ "appScore " + appScore
								+ " appStarCount " + appStarCount);
						NativePostContainerView adRow = new NativePostContainerView(_context.get());
						adRow.adTitle = adTitle;
						adRow.adDesc = adDesc;
						adRow.adIcon = adIcon;
						adRow.adImage = adImage;
						adRow.adInfo = nativeAdInfo;
						adRow.downCount = downCount;
						adRow.appStarCount = appStarCount;
						adRow.adDownText = adDownText;
						adRow.doAdViews();
						adRow.setTag(R.id.tag_native, "native");
						return adRow;
					} else {
						NullPostContainerView adRow = new NullPostContainerView(_context.get());
						adRow.setTag(R.id.tag_native, "native");
						return adRow;
					}
				} else if (nativeAdType.equalsIgnoreCase("qq_e")) {
					LogUtil.d("nativeExpressQqAds start-------------------");
					if (nativeExpressQqAds != null) {
						LogUtil.d("nativeExpressQqAds.size " + nativeExpressQqAds.size());
						// As with the unified ads, a list too short for this slot leaves the
						// previously chosen express ad in place.
						if (postId.equals("100000001")
								&& nativeExpressQqAds.size() > 0) {
							nativeExpressQqAdInfo = nativeExpressQqAds.get(0);
						}
						if (postId.equals("100000002")
								&& nativeExpressQqAds.size() > 1) {
							nativeExpressQqAdInfo = nativeExpressQqAds.get(1);
						}
					}
					LogUtil.d("nativeExpressQqAds nativeExpressAdInfo " + nativeExpressQqAdInfo);
					if (nativeExpressQqAdInfo != null) {
						View convertView1 = null;
						if (postId.equals("100000001")) {
							if (expressView1 == null) {
								LogUtil.d("nativeExpressQqAds expressView1 new");
								convertView1 = LayoutInflater.from(_context.get()).inflate(
										R.layout.listitem_ad_native_express, parent, false);
								expressView1 = convertView1;
							} else {
								LogUtil.d("nativeExpressQqAds expressView1 already");
								convertView1 = expressView1;
							}
						}
						if (postId.equals("100000002")) {
							if (expressView2 == null) {
								LogUtil.d("nativeExpressQqAds expressView2 new");
								convertView1 = LayoutInflater.from(_context.get()).inflate(
										R.layout.listitem_ad_native_express, parent, false);
								expressView2 = convertView1;
							} else {
								LogUtil.d("nativeExpressQqAds expressView2 already");
								convertView1 = expressView2;
							}
						}
						try {
							FrameLayout placeHolder = (FrameLayout) convertView1
									.findViewById(R.id.iv_listitem_express);
							if (placeHolder != null) {
								// The ad view already sits in this placeholder, so the cached
								// layout is returned without rendering again.
								if (placeHolder.getChildCount() > 0
										&& placeHolder.getChildAt(0) == nativeExpressQqAdInfo) {
									LogUtil.d("nativeExpressQqAds video 111");
									return convertView1;
								} else {
									if (placeHolder.getChildCount() > 0) {
										LogUtil.d("nativeExpressQqAds video 222");
										placeHolder.removeAllViews();
									}
									// A View can have only one parent, so the ad is detached from
									// any other container first; addView would otherwise throw.
									if (nativeExpressQqAdInfo.getParent() != null) {
										LogUtil.d("nativeExpressQqAds video 333");
										((ViewGroup) nativeExpressQqAdInfo.getParent())
												.removeView(nativeExpressQqAdInfo);
									}
									LogUtil.d("nativeExpressQqAds video 666");
									placeHolder.addView(nativeExpressQqAdInfo);
									nativeExpressQqAdInfo.render();
									LogUtil.d("nativeExpressQqAds video 777");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						convertView1.setTag(R.id.tag_native, "native");
						return convertView1;
					} else {
						LogUtil.d("qmcell native null cell nativeExpressQqAds");
						NullPostContainerView adRow = new NullPostContainerView(_context.get());
						adRow.setTag(R.id.tag_native, "native");
						return adRow;
					}
				}
				// Reached for any ad type other than the three handled above.
				return null;
			}
			Boolean hasRow = false;
			FunnyPicPostContainerView cellRow = null;
			if (convertView != null) {
				// A recycled view tagged native is an ad layout, not a FunnyPicPostContainerView,
				// so a new cell is built instead of casting it.
				String nativeTag =  (String) convertView.getTag(R.id.tag_native);
				if (nativeTag != null && nativeTag.equals("native")) {
					cellRow = new FunnyPicPostContainerView(_context.get());
					LogUtil.d("qmcell new con cell");
				} else {
					hasRow = true;
					LogUtil.d("qmcell old con cell");
					cellRow = (FunnyPicPostContainerView) convertView;
				}
			} else {
				cellRow = new FunnyPicPostContainerView(_context.get());
				LogUtil.d("qmcell new con cell2");
			}
			
			// Every post cell gets the adapter-wide category, not a per-row value.
			cellRow.setCategory(category);
			cellRow.setIndex(position);
			cellRow.setPostId(postId);
			cellRow.rowInfo = rowInfo;
			cellRow.notShowBookmark = notShowBookmark;
			cellRow.doViews(hasRow);
			return cellRow;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private String getADButtonText() {
		// Ads with no current info, and non-app ads, get the same browse label as unknown status
		// codes.
		if (nativeAdInfo == null) {
			return "浏览";
		}
		if (!nativeAdInfo.isAppAd()) {
			return "浏览";
		}
		// Maps the ad's app status code to a button label. For status 4 the label is the current
		// progress, e.g. 45 gives "45%".
		switch (nativeAdInfo.getAppStatus()) {
			case 0:
				return "下载";
			case 1:
				return "启动";
			case 2:
				return "更新";
			case 4:
				return nativeAdInfo.getProgress() + "%";
			case 8:
				return "安装";
			case 16:
				return "下载失败，重新下载";
			default:
				return  "浏览";
		}
	}
}
