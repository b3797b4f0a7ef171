package com.ixriro.qianming.view;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * An empty list row, used where an ad row has nothing to show.
 */
public class NullPostContainerView extends LinearLayout {

	public NullPostContainerView(Context context) {
		super(context);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
	}
}
