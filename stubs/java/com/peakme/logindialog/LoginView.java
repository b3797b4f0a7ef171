/*
 * Stand-in for the login panel library (com.peakme.logindialog), written for this project.
 * A FrameLayout placed in layouts; its children come from the app's layout. Starts hidden.
 */
package com.peakme.logindialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LoginView extends FrameLayout {

    public interface onStatusListener {
        void onShow();

        void onDismiss();
    }

    private onStatusListener statusListener;

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setOnStatusListener(onStatusListener listener) {
        statusListener = listener;
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (statusListener != null) {
            statusListener.onShow();
        }
    }

    public void dismiss() {
        setVisibility(GONE);
        if (statusListener != null) {
            statusListener.onDismiss();
        }
    }
}
