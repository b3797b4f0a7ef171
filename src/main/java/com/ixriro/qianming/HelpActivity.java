/*
 * Shows one of two agreement pages in a WebView behind a loading HUD, chosen by the "cateId"
 * intent extra. "agreement" loads the privacy page and retitles the screen; any other value keeps
 * the default user-agreement page. Links stay inside the WebView, and the HUD is dismissed when a
 * page finishes or fails.
 */
package com.ixriro.qianming;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixriro.qianming.tool.StatusBarUtils;
import com.wangchen.simplehud.SimpleHUD;

public class HelpActivity extends Activity {

    String url = "";
    WebView web = null;
    ProgressBar progress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        StatusBarUtils.setWindowStatusBarColor(this, R.color.navColor);

        setContentView(R.layout.activity_help);

        init();
    }

    public void init() {

        SimpleHUD.showLoadingMessage(this, "载入中...", true);
        TextView categoryTitleTextView = (TextView) findViewById(R.id.categoryTitle);


        url = "http://user-api.example/help/andriod/user_agreement.html";

        // The starting intent must carry extras that include "cateId", since both values are used
        // without a null check.
        String cateid = getIntent().getExtras().getString("cateId");
        if(cateid.equalsIgnoreCase("agreement"))
        {
            url = "http://user-api.example/help/andriod/privacy_agreement.html";
            categoryTitleTextView.setText("隐私协议");
        }

        progress = (ProgressBar) findViewById(R.id.helpPageProgress);

        web = (WebView) findViewById(R.id.helpWebView);
        WebSettings webSettings = web.getSettings();
        // Pages may run JavaScript and open windows, and they receive a fixed mobile user-agent
        // string.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.0.4) Chrome/18.0.1025.166");

        // Disabling the cache and clearing it below make each open fetch the page fresh.
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);



        Button buttonHelpBack = (Button) findViewById(R.id.buttonHelpBack);
        buttonHelpBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                finish();
            }
        });

        web.clearCache(true);
        web.loadUrl(this.url);
        web.setWebViewClient(new WebViewClient() {
            /*说明:shouldOverrideUrlLoading方法在WebView尝试加载url的时候会被触发，
            我们重写此方法，仅仅是为了保证当前应用中的WebView能够加载页面，而不是应用程序的浏览器，使用此方法返回true，认为该方法已经处理了指定url，WebView不需要再次加载该url指定的资源；返回false，代表该方法没有处理该url，因此WebView操作后，会按照该url去加载所对应的资源。*/
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

            }



            @Override
            public void onPageFinished(WebView view, String url) {



                super.onPageFinished(view, url);


                SimpleHUD.dismiss();

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


                // A load error ends the HUD and shows a "network connection failed" toast.
                SimpleHUD.dismiss();
                Toast.makeText(HelpActivity.this, "网络连接失败!", Toast.LENGTH_SHORT).show();

            }


        });
    }
}
