/*
 * Settings screen with one switch backed by the "display_img_toggle" value in ACache. The switch
 * starts on unless the stored value is "off" in any letter case, so a missing value counts as on.
 * Each change is written back at once as "on" or "off".
 */
package com.ixriro.qianming;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ixriro.qianming.tool.ACache;
import com.ixriro.qianming.tool.StatusBarUtils;

public class DisplayImgActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.navColor);
		setContentView(R.layout.activity_displayimg);
		init();
	}


	public void init() {
		/**
		 * 返回
		 */
		Button buttonAccountBack = (Button)findViewById(R.id.buttonAccountBack);
		buttonAccountBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DisplayImgActivity.this.finish();
			}
		});

		/**
		 *  开关初始状态和点击事件
		 */
		Switch displayImgSwitch = (Switch)findViewById(R.id.displayImgSwitch);
		// Final so the listener below can write through the same cache instance.
		final ACache mCache = ACache.get(this);
		String displayImgToggle = mCache.getAsString("display_img_toggle");
		Log.d("xxx", "displayImgToggle" + " " + displayImgToggle);
		if (displayImgToggle != null && displayImgToggle.equalsIgnoreCase("off")) {
			displayImgSwitch.setChecked(false);
		}else {
			displayImgSwitch.setChecked(true);
		}
		displayImgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					// Only lowercase strings are written, while the check at startup accepts any
					// case.
					mCache.put("display_img_toggle","on");
				}else {
					mCache.put("display_img_toggle","off");
				}
			}
		});

	}

}
