/*
 * Shows one article page in a WebView. init puts the title extra in the nav bar, wires the back
 * button, enables JavaScript, keeps followed links inside this view, toasts on load errors and
 * loads kArticlePageUrl plus the id extra. Without an id it toasts and loads nothing.
 */
package com.ixriro.qianming;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixriro.qianming.tool.StatusBarUtils;

/**
 * Reads one article: started by ArticleActivity with the extras id, title and pic, it loads the
 * article page of that id.
 */
public class WebviewActivity extends Activity {

    /**
     * The id is appended as is, e.g. id "825" loads this prefix followed by 825; tests compare the
     * loaded URL with it.
     */
    public static final String kArticlePageUrl = "http://news.example/yulu/qm/news_page.php?id=";

    WebView web = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.navColor);
        setContentView(R.layout.activity_webview);

        init();
    }

    public void init() {
        Bundle extras = getIntent().getExtras();
        // Missing extras leave id and title null, which keeps the layout's own title and takes the
        // no-article branch below.
        String id = extras != null ? extras.getString("id") : null;
        String title = extras != null ? extras.getString("title") : null;

        TextView navTitle = (TextView) findViewById(R.id.navTitle);
        if (title != null) {
            navTitle.setText(title);
        }

        Button buttonBack = (Button) findViewById(R.id.buttonWebviewBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        web = (WebView) findViewById(R.id.articleWebView);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps each followed link in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebviewActivity.this, "网络连接失败!", Toast.LENGTH_SHORT).show();
            }
        });

        // The client is set before this check, so the view is configured even when no page is
        // loaded.
        if (id == null) {
            Toast.makeText(this, "文章不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        web.loadUrl(kArticlePageUrl + id);
    }
}
