/*
 * Inflates the ad row layout into itself and keeps its child views. The public fields are plain
 * data; doAdViews copies them into the views and starts image loads through the shared ImageLoader
 * with the list options.
 */
package com.ixriro.qianming.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixriro.qianming.R;
import com.ixriro.qianming.tool.Options;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/**
 * A list row for a native ad. The adapter sets the fields, then doAdViews() binds them.
 */
public class NativePostContainerView extends LinearLayout {

	public String adTitle;
	public String adDesc;
	public String adIcon;
	public String adImage;
	public NativeUnifiedADData adInfo;
	public long downCount;
	public float appStarCount;
	public String adDownText;

	protected TextView adTitleView;
	protected TextView adDescView;
	protected ImageView adIconView;
	protected ResizableImageView adImageView;
	protected RatingBar adStarsView;
	protected TextView adDownCountView;
	protected TextView adDownTextView;

	public NativePostContainerView(Context context) {
		super(context);
		// Passing this as root attaches the inflated views as children, which the lookups below
		// depend on.
		LayoutInflater.from(context).inflate(R.layout.view_native_post_container, this);
		adTitleView = (TextView) findViewById(R.id.adTitle);
		adDescView = (TextView) findViewById(R.id.adDesc);
		adIconView = (ImageView) findViewById(R.id.adIcon);
		adImageView = (ResizableImageView) findViewById(R.id.adImage);
		adStarsView = (RatingBar) findViewById(R.id.adStars);
		adDownCountView = (TextView) findViewById(R.id.adDownCount);
		adDownTextView = (TextView) findViewById(R.id.adDownText);
	}

	/**
	 * Can be called again after the fields change; each call rewrites every text and the rating.
	 */
	public void doAdViews() {
		adTitleView.setText(adTitle);
		adDescView.setText(adDesc);
		adStarsView.setRating(appStarCount);
		// e.g. downCount 1200 shows "1200人下载".
		adDownCountView.setText(downCount + "人下载");
		adDownTextView.setText(adDownText);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// A null or empty URL starts no load for that view.
		if (adIcon != null && adIcon.length() > 0) {
			imageLoader.displayImage(adIcon, adIconView, Options.getListOptions());
		}
		if (adImage != null && adImage.length() > 0) {
			// The picture goes into a ResizableImageView, so its height follows the loaded
			// picture's ratio.
			imageLoader.displayImage(adImage, adImageView, Options.getListOptions());
		}
	}
}
