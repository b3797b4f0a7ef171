/*
 * Shows one toggle for each social platform in platforms and keeps each toggle's checked state,
 * label and color in step with whether ShareSDK reports a valid authorization for that platform.
 * init paints every toggle from the current auth state. onToggleClicked maps a clicked toggle's
 * tag to buttonOn, which starts authorization, or to buttonOff, which removes the account.
 * Authorization outcomes go to a listener that passes a message and the platform name to
 * CallbackTask, whose onPostExecute shows a toast and repaints that toggle from the fresh auth
 * state.
 */
package com.ixriro.qianming;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;

public class AccountActivity extends Activity{
    /**
     * Each name here must be one that setButton maps to a toggle view, or its repaint is skipped
     * without notice.
     */
    public String platforms[] = {SinaWeibo.NAME, QQ.NAME};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account);
        init();
    }

    public void init() {
        findViewById(R.id.buttonBackAccount).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Every toggle starts from the stored auth state, not from its layout default.
        for (int i = 0; i < platforms.length; i++) {
            setButton(platforms[i],isValid(platforms[i]));
        }
    }

    //UI事件监听
    public void onToggleClicked(View view) {
        ToggleButton button=(ToggleButton)view;
        // isChecked already holds the state after the click, so on means the user asked to bind.
        boolean on = button.isChecked();
        // Only the tags "weibo" and "qq" do anything; any other tag is ignored, and a missing tag
        // throws on toString.
        String btnTag = button.getTag().toString();
        if (on) {
            if (btnTag.equals("weibo")){
                buttonOn(SinaWeibo.NAME);
            }
            if (btnTag.equals("qq")){
                buttonOn(QQ.NAME);
            }
        } else {
            if (btnTag.equals("weibo")){
                buttonOff(SinaWeibo.NAME);
            }
            if (btnTag.equals("qq")){
                buttonOff(QQ.NAME);
            }
        }
    }

    //辅助函数3：判断是否已经绑定/授权
    private boolean isValid(String name) {
        Platform plat = ShareSDK.getPlatform(name);
        return plat.isAuthValid();
    }

    private void buttonOff(final String name) {
        Platform plat = ShareSDK.getPlatform(name);
        Log.v("buttonOff", ""+plat.isAuthValid());
        // The account is removed only if auth is valid, but the toggle is repainted either way, so
        // an off click on an unbound platform still shows it as unbound.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
            Toast.makeText(this, "已清除授权", Toast.LENGTH_LONG).show();
        }
        setButton(name, isValid(name));
    }

    private void buttonOn(final String name) {
        Platform plat = ShareSDK.getPlatform(name);
        // Already bound: return without repainting, leaving the toggle checked.
        if (plat.isAuthValid()) {
            return;
        }
        // The listener only forwards to CallbackTask, whose onPostExecute runs on the UI thread,
        // where the toast and repaint happen.
        plat.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform plat, int action, Throwable t) {
                new CallbackTask().execute("授权失败", name);
            }
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                new CallbackTask().execute("授权成功", name);
            }
            public void onCancel(Platform plat, int action) {
                new CallbackTask().execute("取消授权", name);
            }
        });

        // authorize returns before the outcome is known; the toggle stays checked until
        // CallbackTask repaints it, which unchecks it again on error or cancel.
        plat.authorize();
    }


    //辅助函数2：设置按钮样式
    private void setButton(String name, boolean isValid) {
        ToggleButton btn = null;
        if(SinaWeibo.NAME.equals(name)) {
            btn = (ToggleButton) findViewById(R.id.buttonAccountWeibo);
        }
        if(QQ.NAME.equals(name)) {
            btn = (ToggleButton) findViewById(R.id.buttonAccountQQ);
        }
        if(btn!=null) {
            btn.setChecked(isValid);
            if(isValid) {
                btn.setText("已绑定");
                btn.setTextColor(0xff007500);//green
            } else {
                btn.setText("未绑定");
                btn.setTextColor(Color.BLUE);
            }
        }
    }

    //辅助类1：Toast和准备按钮样式
    private class CallbackTask extends AsyncTask<String, Void, Void> {
        private String message = "";
        private String name = "";

        protected Void doInBackground(String... msg) {
            // The fields are filled here and read in onPostExecute, which runs after
            // doInBackground finishes.
            message = msg[0];
            name = msg[1];
            return null;
        }

        protected void onPostExecute(Void result) {
            Toast.makeText(AccountActivity.this, message, Toast.LENGTH_SHORT).show();
            setButton(name, isValid(name));
        }
    }

}
