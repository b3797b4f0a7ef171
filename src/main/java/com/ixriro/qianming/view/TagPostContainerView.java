/*
 * Renders one bookmark row in a tag list: a header, a title, a date and an optional image scaled
 * to the screen width, plus two clickable button containers. After construction the owner fills
 * the row through the setters and must assign parent and host before any button is clicked,
 * because both click branches use them. Clicks go to one shared listener that tells the buttons
 * apart by the view tag strings set in setButtonActions. Deleting calls the Posts singleton, then
 * refreshes the adapter's posts and may show the host's empty tip. The jump button stores this
 * row's postId on the singleton and finishes the host activity.
 */
package com.ixriro.qianming.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixriro.qianming.R;
import com.ixriro.qianming.TagActivity;
import com.ixriro.qianming.model.MyConfig;
import com.ixriro.qianming.model.TagListAdapter;
import com.ixriro.qianming.network.Posts;
import com.ixriro.qianming.tool.ACache;
import com.ixriro.qianming.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/***
 * 综合：
    title;
    date
 描述
 列表中的某一项（书签）
     变量：
    date-日期
    imageContainer-指定图片显示的外形
    image-指定url，用来更新图片
    index-当前项目的序号
  
    方法：
    setIndex()-设定当前项目的index
    setCategory()-设定书签分类
    setImage()-指定图片url
     
 */
public class TagPostContainerView extends LinearLayout {

	/**
	 * Position of this row in the list; it is only stored here and is not read by this class.
	 */
	public int index = 0;
	/**
	 * Bookmark category passed to Posts.deleteTag and Posts.getTag when this row is deleted.
	 */
	public int category = 0;
	public TextView postHeader = null;
	public TextView postTitle = null;
	public TextView postDate = null;
	public RelativeLayout postImageContainer = null;
	public ResizableImageView postImage = null;
	/**
	 * Id sent to Posts.deleteTag, or stored as Posts.currentTag by the jump button.
	 */
	public String postId = null;
	public String tag = null;
	
	/**
	 * Adapter that owns this row; the delete branch replaces its posts and calls
	 * notifyDataSetChanged on it.
	 */
	public TagListAdapter parent; 
	/**
	 * Activity that is finished by the jump button and asked for the empty tip after a delete; if
	 * it is null, the click throws and the exception is only printed.
	 */
	public TagActivity host;
	
	protected Context _context = null;
	/**
	 * Shared ImageLoader singleton; it is used only by setImage.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayImgOptions;
	
	public TagPostContainerView(Context context) {
		super(context);
		_context = context;

		init(context);
	}

	public TagPostContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;

		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The child views must be inflated into this container first, or the findViewById calls
		// below return null.
		inflater.inflate(R.layout.view_tag_post_container, this);							//将指定的XML 资源内容添加到容器view中
		postHeader = (TextView) findViewById(R.id.postHeader);
		postTitle = (TextView) findViewById(R.id.postTitle);
		postDate = (TextView) findViewById(R.id.postDate);
		postImageContainer = (RelativeLayout) findViewById(R.id.postImageContainer);
		postImage = (ResizableImageView) findViewById(R.id.postImage);
		
		setButtonActions();
		
		// Options for every image this row loads; they are read once per row.
		displayImgOptions=Options.getListOptions();
		
	}
	
	public void setTitle(String title) {
		postTitle.setText(title);
		
		// Reads the cached font choice each time; with no cached value the base size stays at 17.
		ACache aCache = ACache.get(_context);
		String titleFontSize = aCache.getAsString("title_font_size");							// 标题设置
		float standardFont = 17;
		if(titleFontSize != null) {
			// The checks run in order and each later match overrides the value. Any unknown string
			// is caught by the first line and gives 17. Example: "size3" gives 20, so the text
			// size becomes 19.5.
			standardFont = titleFontSize.equals("size0") ? 15 : 17;
			standardFont = titleFontSize.equals("size1") ? 16 : standardFont;
			standardFont = titleFontSize.equals("size2") ? 17 : standardFont;
			standardFont = titleFontSize.equals("size3") ? 20 : standardFont;
			standardFont = titleFontSize.equals("size4") ? 23 : standardFont;
		}
		postTitle.setTextSize((float) (standardFont - 0.5));
	}

	public void setHeader(String header) {
		
		// Only a blank, non-null header removes the padding; a null header takes the padded branch
		// and then sets null text.
		if(header != null && header.trim().equals("")) {																	// no header style set
			postHeader.setPadding(0, 0, 0, 0);
		} else {																								// 顶悬文字风格设置
			DisplayMetrics dm = getResources().getDisplayMetrics();
	        float density  = dm.density;
			// Converts dp to pixels with rounding, e.g. density 2.0 gives 15 * 2 + 0.5 = 30.5, so
			// 30 px.
			int paddingVertical = (int)(15 * density + 0.5f);
			int paddingLeft = (int)(1 * density + 0.5f);
			int paddingRight = (int)(5 * density + 0.5f);
			postHeader.setPadding(paddingLeft, paddingVertical, paddingRight, paddingVertical);
		}
		postHeader.setText(header);
	}

	public void setDate(String date) {
		postDate.setText(date);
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
	public void setImage(String url, int width, int height) {
		// 将16转成px
		DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        float density  = dm.density;
		// Converts 16 dp to pixels; this amount is removed from the screen width before the image
		// is sized.
		int nMarginPx = (int)(16 * density + 0.5f);
	
		int imageWidth = MyConfig.getInstance().getScreenWidth() - nMarginPx;	
		// Keeps the source aspect ratio, so width must be non-zero. Example: a 1080 px screen at
		// density 3 gives 1080 - 48 = 1032; a 500x300 image then gives 1032 / 500 * 300 = 619.2,
		// so 619.
		int imageHeight = Math.round(((float) imageWidth / width) * height);
		// The container is made visible only here, so rows without an image depend on the layout's
		// default visibility.
		postImageContainer.setVisibility(View.VISIBLE);
		postImageContainer.getLayoutParams().width = imageWidth;
		postImageContainer.getLayoutParams().height = imageHeight;
		
		// download image
		imageLoader.displayImage(url, postImage, displayImgOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		// The image view gets the same size as its container; the listener callbacks are empty, so
		// nothing reacts to load progress.
		postImage.getLayoutParams().width = imageWidth;
		postImage.getLayoutParams().height = imageHeight;
	}

	// Button container
	private void setButtonActions() {
		// One listener serves both buttons; it tells them apart by the tag strings set below.
		OnButtonClickListener onButtonClickListener = new OnButtonClickListener();
		
		// delete button
		LinearLayout buttonFavoriteContainer = (LinearLayout) findViewById(R.id.buttonFavoriteContainer);
		// The listener compares tags with ==, which matches because the same string literals are
		// used in both places.
		buttonFavoriteContainer.setTag("delete");
		buttonFavoriteContainer.setOnClickListener(onButtonClickListener);
		
		// jump-to-tag button
		LinearLayout buttonShareContainer = (LinearLayout) findViewById(R.id.buttonShareContainer);
		buttonShareContainer.setTag("tag");
		buttonShareContainer.setOnClickListener(onButtonClickListener);

	}
	
	protected class OnButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Any exception, such as a null parent or host, is caught below and printed, so a
			// click never crashes the row.
			try {
				
				// delete
				if(v.getTag() == "delete") {
					// delete bookmark
					Posts.getInstance().deleteTag(category, postId);
					// reload
					Posts.getInstance().getTag(category);
					// The adapter's list is taken from the singleton after getTag is called, and
					// the adapter is then redrawn.
					parent.posts = Posts.getInstance().posts;
					parent.notifyDataSetChanged();
					
					Toast toast = Toast.makeText(_context, "书签已经删除", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					// The empty tip is shown only when the refreshed list is null; an empty list
					// does not trigger it.
					if(parent.posts == null) {
						host.showNoDataTip();
					}
				} else if(v.getTag() =="tag") {
					// The redirect flag and the tag id are set before finishing, so the singleton
					// holds them once the host closes.
					Posts.getInstance().redirectTag = true;
					Posts.getInstance().currentTag = postId;
					host.finish();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}			
	}

}
