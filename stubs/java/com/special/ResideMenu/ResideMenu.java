/*
 * Stand-in for the ResideMenu library (com.special.ResideMenu), written for this project.
 * A plain FrameLayout that takes over the activity's content and shows a left or a right menu
 * panel of ResideMenuItems on top of it. No animations.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final FrameLayout contentHolder;
    private final LinearLayout leftMenu;
    private final LinearLayout rightMenu;
    private final List<Integer> disabledSwipeDirections = new ArrayList<Integer>();
    private OnMenuListener menuListener;
    private boolean opened;
    private int openDirection;
    private float downX;
    private float downY;
    private boolean swallowGesture;

    public ResideMenu(Context context) {
        super(context);
        contentHolder = new FrameLayout(context);
        addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        leftMenu = buildMenu(context, Gravity.LEFT);
        rightMenu = buildMenu(context, Gravity.RIGHT);
        setScaleValue(0.5f);
    }

    private LinearLayout buildMenu(Context context, int gravity) {
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setGravity(Gravity.CENTER_VERTICAL);
        menu.setBackgroundColor(0xF0303030);
        // Touches on the panel's blank parts stay on the panel instead of reaching the content.
        menu.setClickable(true);
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return menu;
    }

    /**
     * Moves the activity's content views into this layout and puts this layout in their place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup contentFrame = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentFrame.getChildCount() > 0) {
            View child = contentFrame.getChildAt(0);
            contentFrame.removeViewAt(0);
            contentHolder.addView(child);
        }
        contentFrame.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBackground(int imageResource) {
        leftMenu.setBackgroundResource(imageResource);
        rightMenu.setBackgroundResource(imageResource);
    }

    /**
     * In the library the content shrinks to this scale beside the open menu. Here the content stays
     * as it is and the open panel covers the rest of the width (1 - scale).
     */
    public void setScaleValue(float scaleValue) {
        int width = (int) (getResources().getDisplayMetrics().widthPixels * (1 - scaleValue));
        leftMenu.getLayoutParams().width = width;
        rightMenu.getLayoutParams().width = width;
        leftMenu.requestLayout();
        rightMenu.requestLayout();
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        menuFor(direction).addView(menuItem);
    }

    public void openMenu(int direction) {
        menuFor(direction).setVisibility(VISIBLE);
        menuFor(1 - direction).setVisibility(GONE);
        opened = true;
        openDirection = direction;
        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        if (!opened) {
            return;
        }
        leftMenu.setVisibility(GONE);
        rightMenu.setVisibility(GONE);
        opened = false;
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    public void setSwipeDirectionDisable(int direction) {
        if (!disabledSwipeDirections.contains(direction)) {
            disabledSwipeDirections.add(direction);
        }
    }

    public void setSwipeDirectionEnable(int direction) {
        disabledSwipeDirections.remove(Integer.valueOf(direction));
    }

    /**
     * The app adds no ignored views, so there is nothing to clear.
     */
    public void clearIgnoredViewList() {
    }

    private LinearLayout menuFor(int direction) {
        return direction == DIRECTION_LEFT ? leftMenu : rightMenu;
    }

    /**
     * The activity hands its touch events here in window coordinates (a parent's dispatch would give
     * them in this view's coordinates); they are moved into this view's coordinates and passed on to
     * the content and the open menu. A horizontal swipe opens the menu of that side unless disabled;
     * a touch beside the open menu closes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        MotionEvent local = MotionEvent.obtain(ev);
        local.offsetLocation(ev.getRawX() - ev.getX() - location[0], ev.getRawY() - ev.getY() - location[1]);
        boolean handled = handleTouch(local);
        local.recycle();
        return handled;
    }

    private boolean handleTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swallowGesture = false;
            if (opened && !isInside(menuFor(openDirection), ev)) {
                closeMenu();
                swallowGesture = true;
            }
        }
        if (swallowGesture) {
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !opened) {
            float moveX = ev.getX() - downX;
            float moveY = ev.getY() - downY;
            int direction = moveX > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
            float swipeDistance = 80 * getResources().getDisplayMetrics().density;
            if (Math.abs(moveX) > swipeDistance && Math.abs(moveX) > 2 * Math.abs(moveY)
                    && !disabledSwipeDirections.contains(direction)) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                openMenu(direction);
                swallowGesture = true;
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isInside(View view, MotionEvent ev) {
        return ev.getX() >= view.getLeft() && ev.getX() < view.getRight()
                && ev.getY() >= view.getTop() && ev.getY() < view.getBottom();
    }
}
