/*
 * Renders one saved post as a favorites list cell and handles what the user can do with it: delete
 * it, share it, copy its title, save its picture, or turn it into a card or poster image. Before
 * calling doViews, the caller must set rowInfo, postId, category and parent. doViews binds the
 * child views, copies the title and picture URL into shareTitle and sharePicUrl, and installs the
 * click and long-press handlers. Every later action reads those fields and the bitmap already
 * loaded in postImage. Card and poster paths draw a new bitmap, write it to a fixed file and then
 * open CardActivity.
 */
package com.ixriro.qianming.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.ixriro.qianming.CardActivity;
import com.ixriro.qianming.R;
import com.ixriro.qianming.model.FavoriteListAdapter;
import com.ixriro.qianming.model.MyConfig;
import com.ixriro.qianming.network.Posts;
import com.ixriro.qianming.tool.ACache;
import com.ixriro.qianming.tool.ACacheFiles;
import com.ixriro.qianming.tool.MyTool;
import com.ixriro.qianming.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Inflates its own layout into itself, so each instance is a complete list cell; _context must be
 * an Activity, because the permission checks cast it to one.
 */
public class FavoritePostContainerView  extends LinearLayout {
	
	/**
	 * 分享
	 */	
	protected static final String kShareUrl = "https://share.maker.example/c.php?id=";
	/**
	 * qmFavoNumInc posts news_id and type to this endpoint; deletion sends type del.
	 */
	protected static final String kSendQmFavoIncUrl = "http://api.maker.example/index.php/NewApi399/favoNumInc";
	/**
	 * delWeibo posts the deletion here, but only when a user_uuid is cached.
	 */
	protected static final String kFavoSyncUrl = "http://sync.maker.example/qm_favo/sync.php";
	
	/**
	 * doViews reads the keys title, pic, pic_w, pic_h and timeStr from this object. A missing key
	 * throws JSONException, which leaves the cell bound only up to that key.
	 */
	public JSONObject rowInfo;
	public int index = 0;
	/**
	 * delWeibo passes this to deleteFavorite and to the category reload, and showShare maps it to
	 * the cid parameter.
	 */
	public int category = 0;
	/**
	 * Sent with the deletion, sync and counter requests and appended to the share URL; it stays
	 * null until setPostId is called.
	 */
	public String postId = null;
	public String title = null;
	
	/**
	 * Used for dialogs, toasts, cache lookups, the clipboard and the Activity casts in the
	 * permission requests.
	 */
	protected Context _context = null;
	/**
	 * delWeibo reads its category and replaces its posts list, so it must be set before the delete
	 * button is tapped.
	 */
	public FavoriteListAdapter parent = null;
	
	/**
	 * Set by doViews and later read by the card and poster builders, which take their source
	 * bitmap from postImage.
	 */
	ViewHolder viewHolder;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Filled once in init from Options.getListOptions and reused for every image load in this
	 * cell.
	 */
	DisplayImageOptions displayImgOptions;
	
	/**
	 * doViews sets shareTitle and sharePicUrl from the last bound row, and showShare sets
	 * shareUrl; the copy, save, share and card paths all read these.
	 */
	String shareTitle;
	String sharePicUrl;
	String shareUrl;
	
	/**
	 * Folder under the external storage root that holds both downloaded pictures and card.jpg; its
	 * name also appears in the save-success toast.
	 */
	String saveImgPathName = "001_QM";
	
	/**
	 * Both constructors store the context and inflate the layout, so cells built in code and cells
	 * built from XML end up the same.
	 */
	public FavoritePostContainerView(Context context) {
		super(context);
		_context = context;
		this.init(context);
	}
	
	public FavoritePostContainerView(Context context, AttributeSet attrs) {
		super(context,attrs);
		_context = context;
		this.init(context);
	}

	/**
	 * Inflates with this view as root, which lets findViewById in doViews find the children
	 * directly.
	 */
	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_favorite_post_container, this);
		
		displayImgOptions = Options.getListOptions(); 		
	}
	
	public void setPostId(String postId) {
		this.postId = postId;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setCategory(int category) {
		this.category = category;
	}	
	
	/**
	 * Pass true only if this same view was bound before with false, because only that call stores
	 * the ViewHolder under tag_favo_cell; otherwise the tag is null and the first use of
	 * viewHolder throws.
	 */
	public void doViews(Boolean isOld) {
		try {
			if(isOld) {
				LogUtil.d("favocell old viewHolder");
				viewHolder = (ViewHolder) this.getTag(R.id.tag_favo_cell);				
			}
			else {
				LogUtil.d("favocell new viewHolder");
				viewHolder = new ViewHolder();
				
				viewHolder.postTitle = (TextView)this.findViewById(R.id.postTitle);
				viewHolder.postDate = (TextView)this.findViewById(R.id.postDate);
				viewHolder.postImageContainer = (RelativeLayout)this.findViewById(R.id.postImageContainer);
				viewHolder.postImage = (ImageView)this.findViewById(R.id.postImage);
				viewHolder.llDel = (LinearLayout)this.findViewById(R.id.buttonFavoriteContainer);
				viewHolder.llShare = (LinearLayout)this.findViewById(R.id.buttonShareContainer);		
				
				this.setTag(R.id.tag_favo_cell, viewHolder);				
			}
			
			String title = rowInfo.getString("title");
			viewHolder.postTitle.setText(title);
			
			//字体大小
			ACache aCache = ACache.get(_context);
			// Maps the cached title_font_size value to a text size; an absent or unrecognised
			// value keeps the default of 17.
			String fontSizeStr = aCache.getAsString("title_font_size");	
			float fontSizeF = 17f;
			if(fontSizeStr != null) {
				if(fontSizeStr.equals("size0"))
					fontSizeF = 15f;
				
				if(fontSizeStr.equals("size1"))
					fontSizeF = 16f;
				
				if(fontSizeStr.equals("size2"))
					fontSizeF = 17f;
				
				if(fontSizeStr.equals("size3"))
					fontSizeF = 20f;
				
				if(fontSizeStr.equals("size4"))
					fontSizeF = 23f;
			}	
			
			// Every size loses half a unit, so the default ends at 16.5 and size4 at 22.5, in the
			// sp unit that setTextSize(float) uses.
			fontSizeF = fontSizeF - 0.5f;
			viewHolder.postTitle.setTextSize(fontSizeF);

			
			shareTitle = title;
			
			int picWidth, picHeight,containerWidth,containerHeight;
			int rightPadding = 16;
			// Replaces each bmiddle in the picture URL with mw690; the loader and every later save
			// and share step use the result.
			final String picStr = rowInfo.getString("pic").replace("bmiddle", "mw690");
			picWidth =  rowInfo.getInt("pic_w");
			picHeight =  rowInfo.getInt("pic_h");
			float scale = _context.getResources().getDisplayMetrics().density;
			// Converts the 16dp right gap to pixels with rounding; at density 3 this gives 48.5,
			// truncated to 48.
			int rightPaddingPx = (int)(rightPadding*scale + 0.5f);
			containerWidth = MyConfig.getInstance().getScreenWidth() - rightPaddingPx;
			// Keeps the picture's aspect ratio at the container width. For example, a 1080 screen
			// width less 48 gives 1032, and a 690 by 460 picture gives round(1032 / 690 * 460) =
			// 688.
			containerHeight =  Math.round( (float)containerWidth / picWidth  * picHeight);
			
			// Visibility is reset to VISIBLE on every bind, before the toggle check, so a reused
			// cell that was hidden earlier shows its picture again once the setting allows it.
			viewHolder.postImageContainer.setVisibility(View.VISIBLE);
			viewHolder.postImageContainer.getLayoutParams().width = containerWidth;
			viewHolder.postImageContainer.getLayoutParams().height = containerHeight;	
			
			// Only the value off, in any letter case, hides the picture; the container size is
			// still set and the image still loads.
			String showImageFlag =  aCache.getAsString("display_img_toggle");
			if( showImageFlag != null) {
				if(showImageFlag.equalsIgnoreCase("off")) {
					viewHolder.postImageContainer.setVisibility(View.GONE);
				}
			}			
			
	    	// The tag holds the URL of the last picture that finished loading into this ImageView,
	    	// and is cleared when another load starts. The load is skipped only when that URL matches.
	    	String oldUrl = (String) viewHolder.postImage.getTag();
	    	if ((oldUrl == null) || (! oldUrl.equals(picStr))) {
	    		viewHolder.postImage.setTag(null);
	    		
	    		imageLoader.displayImage(picStr,
	    				viewHolder.postImage,
	    				displayImgOptions,
	    				new ImageLoadingListener() {
	
							@Override
							public void onLoadingStarted(String url, View view) {
							}
	
							@Override
							public void onLoadingFailed(String url, View view,
									FailReason failReason) {
							}
	
							@Override
							public void onLoadingComplete(String url, View view, Bitmap loadImg) {
								// The URL is recorded only on success, so a failed or cancelled
								// load is tried again on the next bind.
								viewHolder.postImage.setTag(picStr);
							}
	
							@Override
							public void onLoadingCancelled(String url, View view) {
							}
	    			
	    		});  		

	    	}	    	
	    	
	    	// The ImageView gets the same computed size as its container, so the picture fills the
	    	// aspect-correct box.
	    	viewHolder.postImage.getLayoutParams().width = containerWidth;
	    	viewHolder.postImage.getLayoutParams().height = containerHeight;
	    	
	    	sharePicUrl = picStr;
	    	
	    	String dateStr = rowInfo.getString("timeStr");
	    	viewHolder.postDate.setText(dateStr);
	    	
	    	// The delete and share tags set here are what OnButtonClickListener branches on.
	    	OnButtonClickListener buttonListener = new OnButtonClickListener();	    	
	        viewHolder.llDel.setTag("delete");
	        viewHolder.llDel.setOnClickListener(buttonListener);  
	        
	        viewHolder.llShare.setTag("share");
	        viewHolder.llShare.setOnClickListener(buttonListener); 	        
	        
	        
	        // Offers a single item that copies shareTitle to the clipboard; returning true
	        // consumes the long press, so no click follows it.
	        viewHolder.postTitle.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
		            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		            String[] items={"复制文字"};
		            builder.setItems(items, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	ClipboardManager cm = (ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE);
		    		        ClipData mClipData = ClipData.newPlainText(null, shareTitle);
		    		        cm.setPrimaryClip(mClipData);
		    		        Toast.makeText(_context, "复制文字成功", Toast.LENGTH_SHORT).show();                
		                }
		            });
		            builder.show();				
					
					return true;
				}	        	
	        });
	        
	        // Offers a single save item that goes straight to the permission check; unlike the
	        // share sheet's save entry, it does not first test whether storage is mounted.
	        viewHolder.postImage.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
		            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		            String[] items={"保存图片"};
		            builder.setItems(items, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	saveImgToAlbumCheck();       
		                }
		            });
		            builder.show();				
					
					return true;
				}	        	
	        });	        
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
  protected class OnButtonClickListener implements View.OnClickListener {
    	
        @Override  
        public void onClick(View v) {
        	try {
	        	// These compare references; they match because doViews set the tags from the same
	        	// string literals, which Java interns.
	        	if(v.getTag() == "delete") {
	        		delWeibo();
	        	}
	        	
	        	if(v.getTag() == "share") {
	        		// Opens the share sheet with silent set to true and no preselected platform.
	        		showShare(true, null, false);
	        	}            		
        	}catch (Exception e) {
    			e.printStackTrace();
    		}             

        }

    }
  
  /**
   * Deletes the post locally and reloads the adapter's list, then shows a toast and sends the
   * counter request, and finally sends the sync request if a user id is cached. The local delete
   * and reload happen before any network call, so the row disappears even if both requests fail.
   */
  private void  delWeibo() {
	  LogUtil.d("delWeibo category "+category);
	  Posts.getInstance().deleteFavorite(category, postId);
	  
	  // When the adapter's category is -1, the whole favorites list is reloaded; otherwise only
	  // this post's category is reloaded.
	  if( parent.category == -1) {
		  Posts.getInstance().getAllFavorites();
		  // The adapter takes the singleton's posts field right after the reload call and is then
		  // told to redraw.
		  parent.posts = Posts.getInstance().posts;
		  parent.notifyDataSetChanged();	
	  }
	  else {
		  Posts.getInstance().getFavoriteByCategory(category);
		  parent.posts = Posts.getInstance().posts;
		  parent.notifyDataSetChanged();	
	  }
	
	  
      Toast tmsg = Toast.makeText(_context, "删除成功", Toast.LENGTH_SHORT);
      tmsg.setGravity(Gravity.CENTER, 0, 0);
      tmsg.show();	
      
      // The counter decrement is sent whether or not a user id is cached.
      this.qmFavoNumInc("del");
      
      //同步删除
      RequestParams rparams = new RequestParams(kFavoSyncUrl);
      ACacheFiles cacheFiles = ACacheFiles.get(_context);
      String userUuid = cacheFiles.getAsString("user_uuid");
      // Without a cached user_uuid the sync is skipped; by this point the local delete and the
      // counter request are already done.
      if(userUuid == null)
    	  return;
      
      rparams.addBodyParameter("user_uuid", userUuid);
      rparams.addBodyParameter("sync_type", "del");
      rparams.addBodyParameter("news_id", postId);
      
      Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {

          	@Override
          	public void onSuccess(String result) {
          		LogUtil.d("favo sync web onSuccess");
          		LogUtil.d("favo sync result " + result);
          	}

          	@Override
          	public void onError(Throwable ex, boolean isOnCallback) {
          		LogUtil.d("favo sync web onFailure");
          	}

          	@Override
          	public void onCancelled(CancelledException cex) {
          		LogUtil.d("favo sync web onCancelled");
          	}

          	@Override
          	public void onFinished() {
          		LogUtil.d("favo sync web onFinished");
          	}          	
      	};
      	
      	// Runs asynchronously, and the callback only logs, so a failed sync is neither retried nor
      	// shown to the user.
      	x.http().post(rparams, callback);       
      
  }
  
  private void showShare(boolean silent, String platform,boolean captureView) {
		// cid is category minus 100 when category is above 100, and 17 otherwise; for example,
		// category 105 gives cid=5 and category 3 gives cid=17.
		String url =  kShareUrl+postId+"&cid="+(category>100? (category-100):17);	
		
		ACache aCache = ACache.get(_context);
		
	  	// When the cached domain_t_39 is mine, in any letter case, every occurrence of the default
	  	// host is replaced by the cached domain_u_39, or by a fixed fallback host when that value
	  	// is absent or empty.
	  	String  domainType = aCache.getAsString("domain_t_39");
	  	if(domainType != null) {
	  		if(domainType.equalsIgnoreCase("mine")) {
	  	    	String  adomain = aCache.getAsString("domain_u_39");
	  	    	if(adomain != null && !adomain.isEmpty()) {
	  		    	url = url.replace("maker.example", adomain);  	    		
	  	    	} else {
	  		    	url = url.replace("maker.example", "sinaapp.com");  	    				  		    		
	  	    	}
	  		}
	  	}		
		
		shareUrl = url;

		LogUtil.d("shareUrl: "+shareUrl);

		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(shareTitle);
		oks.setText(shareTitle);      
		oks.setImageUrl(sharePicUrl);

		oks.setTitleUrl(shareUrl);
		oks.setUrl(shareUrl);
		oks.setSilent(silent);	     

		oks.setTheme(OnekeyShareTheme.CLASSIC);
		if(platform != null){
			oks.setPlatform(platform);
		}

		// Runs for the chosen platform before sending and logs a stat. One platform gets only the
		// title, with both URLs blanked; two others get a fixed attribution text instead of the
		// title.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				MyTool.qianmingTongji("share_home_social");
				if("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setText(shareTitle);
					paramsToShare.setTitleUrl("");
					paramsToShare.setUrl("");									
				}
				if("Wechat".equals(platform.getName())) {
					paramsToShare.setText("分享自「一句心情签名」APP");
				}
				if("QQ".equals(platform.getName())) {
					paramsToShare.setText("分享自「一句心情签名」APP");
				}					
			}
			
		});

		// Copies shareTitle to the clipboard, as the title long-press does, but shows the toast
		// from a string resource.
		oks.setCustomerLogo(BitmapFactory.decodeResource(_context.getResources(),R.drawable.share_icon_copy), "复制文字",  new View.OnClickListener() {
			public void onClick(View v) {
	        	ClipboardManager cm = (ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE);
		        ClipData mClipData = ClipData.newPlainText(null, shareTitle);
		        cm.setPrimaryClip(mClipData);
		        
		        Toast tmsg = Toast.makeText(_context, R.string.copy_success, Toast.LENGTH_SHORT);        
		        tmsg.show();	
			}
		});
		
		// Checks that external storage is mounted before the permission check; if it is not, this
		// shows a toast and stops.
		oks.setCustomerLogo(BitmapFactory.decodeResource(_context.getResources(),R.drawable.share_icon_album), "保存图片",  new View.OnClickListener() {
			public void onClick(View v) {
				if( ! FavoritePostContainerView.this.isExternalStorageWritable() ){
					 Toast msg = Toast.makeText(_context, R.string.external_storage_not_writable, Toast.LENGTH_SHORT); 
					 msg.show();
					 return;
				}
				
				saveImgToAlbumCheck();
			}
		});	
		
		// Opens a chooser between a card and a poster.
		oks.setCustomerLogo(BitmapFactory.decodeResource(_context.getResources(),R.drawable.share_icon_card), "心情卡片",  new View.OnClickListener() {
			public void onClick(View v) {
				goCardPageChoose();
			}
		});		

		// Hides the platform named by WechatFavorite.NAME from the sheet.
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.show(_context);	        	
		
    	// Counted each time the sheet is opened, whichever entry is picked afterwards.
    	MyTool.qianmingTongji("share_home_total");			
	}	  
  
  /* Checks if external storage is available for read and write */
	private boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}	
	
	/**
	 * On M and later without write permission, this caches the picture URL under share_img_url,
	 * requests permission with code 100 and returns without saving. On earlier versions, or when
	 * permission is already granted, it downloads at once.
	 */
	private void saveImgToAlbumCheck() {
		// 检查写入权限
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//如果没有写sd卡权限
			if (ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)		            
			            != PackageManager.PERMISSION_GRANTED) {
				ACache aCache = ACache.get(_context);
				aCache.put("share_img_url", sharePicUrl);
				ActivityCompat.requestPermissions((Activity) _context,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);				
			}
			else {
				saveImgToAlbum(sharePicUrl);
			}
		}
		else {
			saveImgToAlbum(sharePicUrl);
		}		
	}	  
	
	/**
	 * Downloads imgUrl directly into a file named after the current milliseconds plus .jpg, then
	 * broadcasts a media scan so gallery apps pick the file up.
	 */
	private void saveImgToAlbum(String imgUrl) {
		String fileName = System.currentTimeMillis() + ".jpg";
		
		File sdDir;
		sdDir = new File( Environment.getExternalStorageDirectory(),  saveImgPathName);
		if (!sdDir.exists()) {
			// mkdir creates only this one folder level under the storage root.
			sdDir.mkdir();
		}
		final String tmpFilePath  = sdDir.getPath() + "/" + fileName;
		LogUtil.d("tmpFilePath "+tmpFilePath);
		
		RequestParams params = new RequestParams(imgUrl);   

		params.setSaveFilePath(tmpFilePath);  

		// With auto-resume and auto-rename off, the file is written fresh at exactly tmpFilePath
		// rather than continuing a partial download or taking another name.
		params.setAutoResume(false);   
		params.setAutoRename(false);   
		
		Toast tmsg = Toast.makeText(_context, "正在保存图片...", Toast.LENGTH_SHORT);
		tmsg.show();
		
		x.http().get(params, new Callback.CommonCallback<File>(){

			@Override
			public void onSuccess(File result) {
				Log.d("down", "downloaded path:" + result.getPath());  
				//下载成功 广播通知相册更新
		         _context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
		        	                              Uri.parse("file://" + result.getPath())));
		          Toast msg = Toast.makeText(_context, "保存成功!请在相册的" 
		        		  + saveImgPathName +
		        		  "目录下查看!", Toast.LENGTH_SHORT); 
		          msg.show();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast msg = Toast.makeText(_context, "图片保存失败", Toast.LENGTH_SHORT); 
				msg.show();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});		
		
	}	
	
	/**
	 * Returns the DATA column from a MediaStore query for uri. It returns null for a null uri or
	 * when the query does not give exactly one row. It throws IllegalArgumentException when the
	 * resolver returns no cursor. The cursor is closed in every case.
	 */
	private static String getFilePathByContentResolver(Context context, Uri uri) {
	    if (null == uri) {
	        return null;
	    }
	    Cursor c = context.getContentResolver().query(uri, null, null, null, null);
	    String filePath  = null;
	    if (null == c) {
	        throw new IllegalArgumentException(
	                "Query on " + uri + " returns null result.");
	    }
	    try {
	        if ((c.getCount() != 1) || !c.moveToFirst()) {
	        } else {
	            filePath = c.getString(
	                    c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
	        }
	    } finally {
	        c.close();
	    }
	    return filePath;
	}	
	
	/**
	 * Item 0 builds a card and item 1 a poster; each goes through its own permission check, with
	 * request code 10 or 20.
	 */
	private void goCardPageChoose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        String[] items={"卡片", "海报"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if(which == 0)
            		goCardPageCheck();
     
            	if(which == 1)
            		goPosterPageCheck();
            }
        });
        builder.show();		
	}
	
	/**
	 * Uses the same permission gate as saving, but with request code 10 and nothing cached;
	 * without permission, no card is built here.
	 */
	private void goCardPageCheck() {
		// 检查写入权限
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//如果没有写sd卡权限
			if (ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)		            
			            != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions((Activity) _context,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);				
			}
			else {
				goCardPage();
			}
		}
		else {
			goCardPage();
		}		
	}
	
	/**
	 * Draws a card on white: the picture scaled to full width at the top, the wrapped title below
	 * it, then an attribution line. It saves the result through saveBitmapToAlbumTmp and opens
	 * CardActivity with type card. postImage must currently hold a BitmapDrawable, or the cast
	 * throws.
	 */
	private void goCardPage() {
		float scale = _context.getResources().getDisplayMetrics().density;
		 int screenWidth = _context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		BitmapDrawable postImageBD = (BitmapDrawable) this.viewHolder.postImage.getDrawable();  
		Bitmap postBitmap = postImageBD.getBitmap();  
		Bitmap signBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_card);
		
		int titleColor =  Color.rgb(50, 70, 86);
		int syColor = Color.rgb(188, 188, 188);
		
		Paint imagePaint = new Paint(); 
		Paint cardPaint = new Paint(); 
		TextPaint textPaint = new TextPaint();  
		TextPaint syTextPaint = new TextPaint(); 
		
		// The 30dp side margin around the title. It is also the gap between the picture and the
		// text.
		int paddingPx =  (int) (30*scale);
		// A 45dp gap between the title block and the attribution line.
		int offsetTop = (int) (45*scale);
		// A 15dp margin under the attribution line.
		int bottomPadding =(int) (15*scale);	
		
		int postBitmapWidth = postBitmap.getWidth();
		int postBitmapHeight = postBitmap.getHeight();
		int signBitmapWidth = signBitmap.getWidth();
		int signBitmapHeight = signBitmap.getHeight();		
		
		// The card is as wide as MyConfig's screen width, and the picture's height scales by the
		// same factor: a 690 by 460 bitmap at width 1080 gives a factor of about 1.565 and a
		// height of 720.
		int newBitmapWidth = MyConfig.getInstance().getScreenWidth();
		float scale_bitmap = (float)newBitmapWidth / postBitmapWidth;
		int newBitmapHeight = Math.round(postBitmapHeight * scale_bitmap);
		
        //字体大小
		ACache aCache = ACache.get(_context);
		String fontSizeStr = aCache.getAsString("title_font_size");
		int fontSizeDimen = 28;
		if(fontSizeStr != null) {
			if(fontSizeStr.equals("size0"))
				fontSizeDimen = 23;
			
			if(fontSizeStr.equals("size1"))
				fontSizeDimen = 26;
			
			if(fontSizeStr.equals("size2"))
				fontSizeDimen = 28;
			
			if(fontSizeStr.equals("size3"))
				fontSizeDimen = 33;
			
			if(fontSizeStr.equals("size4"))
				fontSizeDimen = 38;
		}
		
		// Font sizes are set for a 580 px wide card and scaled to the real width: the default 28
		// at width 1080 gives round(28 * 1.862) = 52 px, and the attribution's 15 gives 28 px.
		float fontScaleDimen = newBitmapWidth / 580f;		

		textPaint.setTextSize(Math.round(fontSizeDimen*fontScaleDimen));  	
		textPaint.setTypeface(Typeface.DEFAULT);  
        textPaint.setAntiAlias(true);
        // The wrap width leaves paddingPx on each side; at density 3 and width 1080 this is 1080 -
        // 2 * 90 = 900.
        int textWidth = newBitmapWidth - 2 * paddingPx;
        
        int syFontSize = Math.round(15*fontScaleDimen);

        // A left-aligned layout with 1.2 line spacing; its height decides how tall the card must
        // be.
        StaticLayout textStaticLayout = new StaticLayout(shareTitle,  
                textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, true);   
        int textHeight = textStaticLayout.getHeight();
        
		syTextPaint.setTextSize(syFontSize);   
		syTextPaint.setTypeface(Typeface.DEFAULT);   
		syTextPaint.setAntiAlias(true);
		String syTextStr = "分享自『一句心情签名』App";
        StaticLayout syTextStaticLayout = new StaticLayout(syTextStr,  
        		syTextPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, true);   
        int syTextWidth = syTextStaticLayout.getWidth();   
		int syTextHeight = syTextStaticLayout.getHeight();
		// The layout's width is textWidth, not the width of the text itself, so this integer
		// result equals the side margin: (1080 - 900) / 2 = 90.
		float sy_x = (newBitmapWidth - syTextWidth) / 2;
		 
		LogUtil.d("gocard bitmapWidth "+newBitmapWidth);
		LogUtil.d("gocard syTextWidth "+syTextWidth+" sy_x "+sy_x);		
		 
		int textTop = newBitmapHeight + paddingPx;
        // Picture, gap, title, 45dp, attribution, 15dp: at density 3 with a 720 picture, a 200
        // title and a 40 attribution, this is 720 + 90 + 200 + 135 + 40 + 45 = 1230.
        int cardHeight = textTop + textHeight + offsetTop + syTextHeight + bottomPadding; 	
		LogUtil.d("newBitmapWidth "+newBitmapWidth+" newBitmapHeight "+cardHeight);
		Bitmap newBitmap = Bitmap.createBitmap(newBitmapWidth, cardHeight, Bitmap.Config.ARGB_8888);
				
		        
		//先创建一个带有指定大小的新画布   
		Canvas canvas = new Canvas(newBitmap);

		textPaint.setColor(Color.WHITE);  
		// textPaint first fills the background white; its colour switches to titleColor only after
		// the picture is drawn.
		canvas.drawRect(0, 0, newBitmapWidth, cardHeight, textPaint);		
		
		//新建一个矩形   
		
		canvas.drawBitmap(postBitmap,  
				new Rect(0, 0, postBitmapWidth,postBitmapHeight),  
				new Rect(0, 0, newBitmapWidth, newBitmapHeight),  
				imagePaint);			
        
		//文字坐标
        float textWLength = textPaint.measureText(shareTitle);		        
        // The layout is left-aligned, so moving its origin centres a one-line title against the
        // device width. A wrapping title measures wider than the box and is clamped to the left
        // margin.
        float text_x = (screenWidth- textWLength) / 2;
        if(text_x < paddingPx)
            text_x = paddingPx;
        
        textPaint.setColor(titleColor);
        // Translations add up: the canvas moves to the title origin here, and the next two calls
        // undo only the x offset before moving to the attribution.
        canvas.translate(text_x,textTop);		        
        textStaticLayout.draw(canvas);
        
        syTextPaint.setColor(syColor);
        // sy_y is relative to textTop because only x is undone, which puts the attribution at
        // textTop + textHeight + offsetTop.
        float sy_y = textHeight + offsetTop;
		canvas.translate(-text_x,0);
		canvas.translate(sy_x,sy_y);
		syTextStaticLayout.draw(canvas);
		
		canvas.save();		        
		canvas.restore();	

        if (!this.saveBitmapToAlbumTmp(newBitmap)) return;
        
        // The bundle carries only the title and type card; the image itself is not put into the
        // intent.
        Intent intent = new Intent(_context.getApplicationContext(),CardActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("shareTitle", shareTitle);
    	bundle.putString("type", "card");
    	intent.putExtras(bundle); 
        _context.startActivity(intent);	 
        
    	MyTool.qianmingTongji("share_home_card");        
        
	}	
	
	/**
	 * Uses the same gate as the card, with request code 20.
	 */
	private void goPosterPageCheck() {
		// 检查写入权限
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//如果没有写sd卡权限
			if (ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)		            
			            != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions((Activity) _context,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 20);				
			}
			else {
				goPosterPage();
			}
		}
		else {
			goPosterPage();
		}		
	}
	
	/**
	 * Draws a poster the size of the scaled picture: the picture, a half-transparent black layer,
	 * the title in white and the attribution near the bottom. It then saves the result and opens
	 * CardActivity with type poster. Its width is the device's widthPixels, not MyConfig's width,
	 * and the bitmap height does not grow with the title.
	 */
	private void goPosterPage() {
		float scale = _context.getResources().getDisplayMetrics().density;
		 int screenWidth = _context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		BitmapDrawable postImageBD = (BitmapDrawable) this.viewHolder.postImage.getDrawable();  
		Bitmap postBitmap = postImageBD.getBitmap();  
		
		int syColor = Color.rgb(188, 188, 188);
		
		Paint imagePaint = new Paint(); 
		TextPaint textPaint = new TextPaint();  
		TextPaint syTextPaint = new TextPaint(); 
		
		int syTextWidth = 0;		        
        int syTextHeight = 0;
		
		int paddingPx =  (int) (30*scale);

		int postBitmapWidth = postBitmap.getWidth();
		int postBitmapHeight = postBitmap.getHeight();
		
		int newBitmapWidth = screenWidth;
		float scale_bitmap = (float)newBitmapWidth / postBitmapWidth;
		int newBitmapHeight = Math.round(postBitmapHeight * scale_bitmap);
		
        //字体大小
		ACache aCache = ACache.get(_context);
		String fontSizeStr = aCache.getAsString("title_font_size");
		int fontSizeDimen = 28;
		if(fontSizeStr != null) {
			if(fontSizeStr.equals("size0"))
				fontSizeDimen = 23;
			
			if(fontSizeStr.equals("size1"))
				fontSizeDimen = 26;
			
			if(fontSizeStr.equals("size2"))
				fontSizeDimen = 28;
			
			if(fontSizeStr.equals("size3"))
				fontSizeDimen = 33;
			
			if(fontSizeStr.equals("size4"))
				fontSizeDimen = 38;
		}
		
		float fontScaleDimen = newBitmapWidth / 580f;		

		textPaint.setTextSize(Math.round(fontSizeDimen*fontScaleDimen));  	
		textPaint.setTypeface(Typeface.DEFAULT);  
        textPaint.setAntiAlias(true);
        int textWidth = newBitmapWidth - 2 * paddingPx;
        
        int syFontSize = Math.round(15*fontScaleDimen);

        StaticLayout textStaticLayout = new StaticLayout(shareTitle,  
                textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0f, true);   
        int textHeight = textStaticLayout.getHeight();
        
		syTextPaint.setTextSize(syFontSize);
		syTextPaint.setTypeface(Typeface.DEFAULT);   
		syTextPaint.setAntiAlias(true);
		String syTextStr = "分享自『一句心情签名』App";
        StaticLayout syTextStaticLayout = new StaticLayout(syTextStr,  
        		syTextPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, true);   
         syTextWidth = syTextStaticLayout.getWidth();   
 		 syTextHeight = syTextStaticLayout.getHeight();
		 		 
		LogUtil.d("goPosterPage syTextWidth "+syTextWidth+" syTextHeight "+syTextHeight);
		 
		 
		LogUtil.d("goPosterPage newBitmapWidth "+newBitmapWidth+" newBitmapHeight "+newBitmapHeight);
		Bitmap newBitmap = Bitmap.createBitmap(newBitmapWidth, newBitmapHeight, Bitmap.Config.ARGB_8888);
				
		        
		//先创建一个带有指定大小的新画布   
		Canvas canvas = new Canvas(newBitmap);
		// Sets antialiasing and bitmap filtering on every draw on this canvas, which smooths the
		// scaled picture.
		PaintFlagsDrawFilter pdf=new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);   
		canvas.setDrawFilter(pdf);    					
				
		textPaint.setColor(Color.WHITE);  
		canvas.drawRect(0, 0, newBitmapWidth, newBitmapHeight, textPaint);		
		
		//新建一个矩形   
		canvas.drawBitmap(postBitmap,  
				new Rect(0, 0, postBitmapWidth,postBitmapHeight),  
				new Rect(0, 0, newBitmapWidth, newBitmapHeight),  
				imagePaint);		
		
		//阴影
        textPaint.setColor(Color.BLACK);
        // Alpha 128 of 255 lays black at about half strength over the whole picture, darkening it
        // under the white title.
        textPaint.setAlpha(128);
		canvas.drawRect(0, 0, newBitmapWidth, newBitmapHeight, textPaint);	
		textPaint.setAlpha(255);

		float textWLength = textPaint.measureText(shareTitle);		        
        LogUtil.d("goPosterPage textWidth "+textWLength);
        // StaticLayout draws each line from its left edge, so with Align.CENTER each line is
        // centred on text_x, the middle of the bitmap.
        float text_x = newBitmapWidth / 2;
        textPaint.setTextAlign(Paint.Align.CENTER);  
        
        // The subtraction and division run in integers. For example, (720 - 105) / 2 = 307.
        float text_y = (newBitmapHeight - textHeight) / 2;
        LogUtil.d("goPosterPage text_x "+text_x+" text_y "+text_y);
        
        textPaint.setColor(Color.WHITE);
        canvas.translate(text_x,text_y);		        
        textStaticLayout.draw(canvas);
        
        // Puts the attribution's top 15dp plus its own height above the bottom edge: at density 3,
        // with height 40 and a 720 picture, 720 - 40 - 45 = 635.
        float sy_y = newBitmapHeight - syTextHeight - 15.0f * scale;
        float sy_x = (newBitmapWidth - syTextWidth) / 2;
		LogUtil.d("goposter newBitmapWidth "+newBitmapWidth);
		LogUtil.d("goposter syTextWidth "+syTextWidth+" sy_x "+sy_x);
		LogUtil.d("goPosterPage sy_x "+sy_x+" sy_y "+sy_y);		
        syTextPaint.setColor(syColor);		        
		// Both offsets are undone here, unlike in the card, because sy_y is measured from the top
		// of the bitmap.
		canvas.translate(-text_x,-text_y);
		canvas.translate(sy_x,sy_y);
		syTextStaticLayout.draw(canvas);
		
		canvas.save();		        
		canvas.restore();	

        if (!this.saveBitmapToAlbumTmp(newBitmap)) return;
        
        Intent intent = new Intent(_context.getApplicationContext(),CardActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("type", "poster");
    	bundle.putString("shareTitle", this.shareTitle);
    	intent.putExtras(bundle); 
        _context.startActivity(intent);	    
        
    	MyTool.qianmingTongji("share_home_poster");        
	}		
	
	/**
	 * Writes a JPEG at quality 100 to the fixed card.jpg in saveImgPathName. An error shows the
	 * failure toast and returns false, so the caller does not open the card screen.
	 */
	private boolean saveBitmapToAlbumTmp(Bitmap bm) {
		File sdDir;
		sdDir = new File( Environment.getExternalStorageDirectory(),  saveImgPathName);
		if (!sdDir.exists()) {
			sdDir.mkdir();
		}
		final String tmpFilePath  = sdDir.getPath() + "/" + "card.jpg";

		LogUtil.d("tmpFilePath "+tmpFilePath);		
		
		File f = new File(sdDir, "card.jpg");	
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(_context, R.string.save_image_failure, Toast.LENGTH_SHORT).show();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(_context, R.string.save_image_failure, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}	

	/**
	 * Posts news_id and type to the counter endpoint asynchronously, and the callback only logs
	 * the outcome; within this view it is called only from delWeibo, with del.
	 */
	protected void qmFavoNumInc(final String type) {
		RequestParams params = new RequestParams(kSendQmFavoIncUrl);
		params.addBodyParameter("news_id", this.postId);
		params.addBodyParameter("type", type);
		
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {

        	@Override
        	public void onSuccess(String result) {
        		LogUtil.d("qm favo_num inc web onSuccess");
        		LogUtil.d("qm favo_num inc result " + result);
        	}

        	@Override
        	public void onError(Throwable ex, boolean isOnCallback) {
        		LogUtil.d("qm favo_num inc web onFailure");
        	}

        	@Override
        	public void onCancelled(CancelledException cex) {
        		LogUtil.d("qm favo_num inc web onCancelled");
        	}

        	@Override
        	public void onFinished() {
        		LogUtil.d("qm favo_num inc web onFinished");
        	}          	
    	};
    	
    	x.http().post(params, callback);          	
	}
	
	
	   /**
	    * Holds the child views that doViews finds once and stores under tag_favo_cell, so a later
	    * bind with isOld true skips findViewById.
	    */
	   public class ViewHolder {
	        TextView postTitle;
	        TextView postDate;
	        RelativeLayout postImageContainer;
	    	ImageView postImage;
	    	LinearLayout llDel;
	    	LinearLayout llShare;
	    	
    }	
}
