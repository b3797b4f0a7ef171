package com.ixriro.qianming.tool;

import com.ixriro.qianming.MyApplication;
import com.umeng.analytics.MobclickAgent;

public class MyTool {

	/**
	 * Counts the event with the analytics service.
	 */
	public static void qianmingTongji(String event) {
		MobclickAgent.onEvent(MyApplication.getAppContext(), event);
	}
}
