/*
 * Stand-in for the guide overlay library (com.shizhefei.guide), written for this project.
 * A semi-transparent full-screen layer over the activity showing tip images; a tap goes to the
 * next page or closes the layer after the last one.
 */
package com.shizhefei.guide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GuideHelper {

    public static class TipData {
        final int imageRes;
        final int gravity;
        int x;
        int y;

        public TipData(int imageRes, int gravity) {
            this.imageRes = imageRes;
            this.gravity = gravity;
        }

        /**
         * Offset from the side(s) the gravity puts the tip against, in pixels.
         */
        public void setLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    private final Activity activity;
    private final List<TipData[]> pages = new ArrayList<TipData[]>();
    private FrameLayout overlay;
    private int pageIndex;

    public GuideHelper(Activity activity) {
        this.activity = activity;
    }

    public void addPage(TipData... tips) {
        pages.add(tips);
    }

    /**
     * The app passes false: pages go on by a tap only (automatic paging is not provided).
     */
    public void show(boolean autoPlay) {
        if (pages.isEmpty()) {
            return;
        }
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x99000000);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex++;
                if (pageIndex < pages.size()) {
                    showPage();
                } else {
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                }
            }
        });
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pageIndex = 0;
        showPage();
    }

    private void showPage() {
        overlay.removeAllViews();
        for (TipData tip : pages.get(pageIndex)) {
            ImageView image = new ImageView(activity);
            image.setImageResource(tip.imageRes);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, tip.gravity);
            if ((tip.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                params.rightMargin = tip.x;
            } else {
                params.leftMargin = tip.x;
            }
            if ((tip.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                params.bottomMargin = tip.y;
            } else {
                params.topMargin = tip.y;
            }
            overlay.addView(image, params);
        }
    }
}
