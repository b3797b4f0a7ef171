/*
 * Lets the user design a signature image on a web page inside a WebView and then share or save it.
 * init configures the WebView with JavaScript, a bridge object named local_obj, and a client that
 * shows a loading dialog for each page. Pressing share runs the page's onData() script, and its
 * result comes back through showSource; a non-empty value becomes imageUrl and opens the share
 * sheet. The sheet's extra save entry starts SaveImageTask, which downloads imageUrl off the main
 * thread and hands the bitmap to DiskCache. imageUrl is shared state, so saving depends on
 * showSource having run first.
 */
package com.ixriro.qianming;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.ixriro.qianming.network.DiskCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 签名设计
 */
public class QmsjActivity extends Activity {
	/**
	 * url is the start page and also the host that shouldOverrideUrlLoading compares against;
	 * imageUrl holds the last non-empty image address reported by the page.
	 */
	String url = "",imageUrl;
	WebView web = null;
	ProgressBar progress = null;
	ProgressDialog loadingDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qmsj);
		init();
	}

	public void init() {
		url = "http://appstore.sinaapp.com/qmsj/qm.html";
		// Prepares the DiskCache singleton, which SaveImageTask later uses to store the picture.
		DiskCache.getInstance().init();

		progress = (ProgressBar) findViewById(R.id.helpPageProgress);

		web = (WebView) findViewById(R.id.helpWebView);
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
		webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.0.4) Chrome/18.0.1025.166");
		
		web.setWebViewClient(new MyWebViewClient());
		
		Button button = (Button)findViewById(R.id.buttonHelpBack);
		button.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	QmsjActivity.this.finish();
		    }
		});
		
		Button buttonShare = (Button)findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	shareQm();
		    }
		});
		
		// The name local_obj must match the script that shareQm injects,
		// window.local_obj.showSource.
		web.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		
		web.clearCache(true);
		web.loadUrl(url);
	}
	
	private void shareQm(){
		// onData() is defined by the loaded page, and its return value is passed straight into
		// showSource through the bridge.
		web.loadUrl("javascript:window.local_obj.showSource(onData());");
	}
	
	final class InJavaScriptLocalObj {
		/**
		 * js调用此方法
		 */
		@android.webkit.JavascriptInterface
		public void showSource(String pictureUrl)
		{
			Log.d("HTML", pictureUrl);
			// An empty string means nothing has been designed yet, so a centered toast replaces
			// the share sheet.
			if(!pictureUrl.equals("")) {
				imageUrl = pictureUrl;
				showShare(true, null, false);
			} else {
				 Toast toast =  Toast.makeText(getApplicationContext(),
				            "还没有设计签名图片哦~",
				            Toast.LENGTH_SHORT);
				 toast.setGravity(Gravity.CENTER, 0, 0);  
				 toast.show();
			}
			
		}
	
	}

	final class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the design site's pages load here, where their script reaches local_obj; a
			// link to another site opens in the browser.
			if (!Uri.parse(QmsjActivity.this.url).getHost().equals(Uri.parse(url).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    Log.d("WebView", "onPageStarted");
		    super.onPageStarted(view, url, favicon);
		    if (loadingDialog != null) loadingDialog.dismiss(); // a redirect starts a page again
		    loadingDialog = new ProgressDialog(view.getContext());
		    loadingDialog.setMessage("载入中...");
		    loadingDialog.show();
		}
		
		public void onPageFinished(WebView view, String url) {
			Log.d("WebView", "onPageFinished ");
			super.onPageFinished(view,url);
			// Dismisses the dialog created in onPageStarted, which runs before this for the same
			// load.
			loadingDialog.dismiss();
		}
		
	}

	//显示分享的设置框
	private void showShare(boolean silent, String platform, boolean captureView) {
		String shareTitle = "签名设计";
		Log.d("imageUrl", imageUrl);
		
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(shareTitle);
		oks.setText(shareTitle);
		oks.setImageUrl(imageUrl);
		// showSource always passes silent as true; platform is applied only when a specific one is
		// given.
		oks.setSilent(silent);

		oks.setTheme(OnekeyShareTheme.CLASSIC);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		
		Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.save_img);
		String label = "保存图片";
		// Saving is added to the share sheet as a custom entry, and it checks storage before
		// starting the download so that an unavailable card only shows a toast.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				//先判断外部存储卡是否已插入
				if(!isExternalStorageWritable()) {
					Toast.makeText(getApplicationContext(), R.string.external_storage_not_writable, Toast.LENGTH_SHORT).show();
				} else {
					new SaveImageTask().execute();
					// This toast appears right away, while the download and save finish later in
					// onPostExecute.
					Toast.makeText(getApplicationContext(), R.string.image_save_start, Toast.LENGTH_SHORT).show();
				}
			}
		};
		oks.setCustomerLogo(logo, label, listener);

		oks.show(this);

	}
	
	private class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {
	      protected Bitmap doInBackground(Void... x) {
	    	  //获得URL中的图片
	          return getImageFromUrl();
	      }
	      
	      protected void onPostExecute(Bitmap img) {
	    	  Log.d("imageUrl", imageUrl);
	    	  //保存图片
	    	  if(img != null) {
	    		DiskCache diskCache = DiskCache.getInstance();
		    	// The extension is the text after the last dot of imageUrl, so ".../a.png" gives
		    	// "qmsj.png"; with no dot, lastIndexOf returns -1 and the whole address follows
		    	// "qmsj.".
		    	boolean saved = diskCache.savePicture(getApplicationContext(), img, "qmsj." + imageUrl.substring(imageUrl.lastIndexOf('.')+1), "来自一句话心情签名");
		    	if(saved) {
		    		Toast.makeText(getApplicationContext(), R.string.save_image_success, Toast.LENGTH_LONG).show();
		    	} else {
		    		Toast.makeText(getApplicationContext(), R.string.save_image_failure, Toast.LENGTH_SHORT).show();
		    	}
	    	  } else {
	    		  // A null bitmap covers both a failed download and data that BitmapFactory could
	    		  // not decode.
	    		  Toast.makeText(getApplicationContext(), R.string.save_image_failure, Toast.LENGTH_SHORT).show();
	    	  }
	        
	      }
	  }
	
	/* Checks if external storage is available for read and write */
	private boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    // Only the fully mounted state counts, so a read-only mount returns false.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	/**
	 * Fetches imageUrl with a single GET and decodes the body; any IOException closes whatever was
	 * opened and yields null, which onPostExecute reports as a failure. Runs on SaveImageTask's
	 * background thread.
	 */
	private Bitmap getImageFromUrl() {
		URL url = null;
		InputStream in = null;
		HttpURLConnection connection = null;
		Bitmap bitmap = null;
		try {
			url = new URL(imageUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			in = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			connection.disconnect();
		} catch (IOException e) {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e2) {
					// ignore
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
			bitmap = null;
		}

		return bitmap;
	}
}
