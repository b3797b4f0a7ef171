/*
 * Stand-in for the ResideMenu library (com.special.ResideMenu), written for this project.
 * A menu entry: an icon and a label in a clickable row.
 */
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

    /**
     * Built in code here; the library inflates its own layout and also has setIcon and setTitle.
     */
    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setPadding((int) (24 * density), (int) (12 * density), (int) (12 * density), (int) (12 * density));

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView, new LayoutParams((int) (30 * density), (int) (30 * density)));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setPadding((int) (10 * density), 0, 0, 0);
        addView(titleView);
    }
}
