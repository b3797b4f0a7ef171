/*
 * Stand-in for the SimpleHUD library (com.wangchen.simplehud), written for this project.
 * A small dialog with a message; error and success messages close by themselves after a second.
 */
package com.wangchen.simplehud;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

public class SimpleHUD {

    private static final long AUTO_CLOSE_MILLIS = 1000;

    private static Dialog dialog;

    public static void showLoadingMessage(Context context, String msg, boolean cancelable) {
        show(context, msg, cancelable, false);
    }

    public static void showErrorMessage(Context context, String msg) {
        show(context, msg, true, true);
    }

    public static void showSuccessMediumMessage(Context context, String msg) {
        show(context, msg, true, true);
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    private static void show(Context context, String msg, boolean cancelable, boolean autoClose) {
        dismiss();
        if (context == null) {
            return;
        }
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        // Shows only text; SimpleHUD's own dialog also shows an image for loading, error or
        // success beside the message.
        TextView messageView = new TextView(context);
        messageView.setText(msg);
        messageView.setPadding(pad, pad, pad, pad);

        final Dialog hud = new Dialog(context);
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hud.setContentView(messageView);
        hud.setCancelable(cancelable);
        hud.show();
        dialog = hud;

        if (autoClose) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only this message closes; a later one stays.
                    if (dialog == hud) {
                        dismiss();
                    }
                }
            }, AUTO_CLOSE_MILLIS);
        }
    }
}
