/*
 * Shows one post as a list row with header, title and date text, plus bookmark, favorite and share
 * controls inflated from a layout. Callers set category, postId and index before calling setTag or
 * setFavorite, which paint each control from what the Posts singleton already holds. A shared
 * click listener tells the controls apart by their tag strings, toggles the bookmark or favorite
 * in Posts, updates the control and shows a centered toast. Existence checks and deletes use
 * postId while saves use index, so both must describe the same post.
 */
package com.ixriro.qianming.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixriro.qianming.R;
import com.ixriro.qianming.network.Posts;

public class JokePostContainerView extends LinearLayout  {

	// Message holder
	public int index 		= 0; 
	/**
	 * category goes with every Posts call; index above is what Posts receives when saving, while
	 * postId below is used for existence checks and deletes.
	 */
	public int category 	= 0; 
	public TextView postHeader = null;
	public TextView postTitle  = null;
	public TextView postDate   = null;

	// Member variables
	public String postId	= null;
	
	/**
	 * Kept for the toasts shown by the click listener.
	 */
	protected Context _context = null;

	// Required
	public JokePostContainerView(Context context) {
		super(context);
		_context = context;
		init(context);
	}

	// Required
	public JokePostContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init(context);
	}


	// Initialization
	private void init(Context context) {
		// Initialize content from XML
		LayoutInflater inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views to this LinearLayout, so the
		// findViewById calls below find them.
		inflater.inflate(R.layout.view_post_container, this);

		postHeader = (TextView)findViewById(R.id.postHeader);
		postTitle  = (TextView)findViewById(R.id.postTitle);
		postDate   = (TextView)findViewById(R.id.postDate);

		// Page actions (button clicks, etc
		setButtonActions();
	}

	public void setTitle(String title) {
		// A blank or whitespace-only title removes all padding so the empty text takes no extra
		// space; a null title still gets the padding.
		if(title != null && title.trim().equals("")) {
			postTitle.setPadding(0, 0, 0, 0);
		} else {
			float scale = getResources().getDisplayMetrics().density;
			int padding_1 = 1;
			int padding_2 = 15;
			int padding_3 = 5;
			int padding_4 = 15;
			// Converts dp to pixels, rounding to the nearest: at density 2.0, 15 becomes (int)(30
			// + 0.5) = 30 and 1 becomes (int)(2 + 0.5) = 2.
			padding_1 = (int) (padding_1 * scale + 0.5f);
			padding_2 = (int) (padding_2 * scale + 0.5f);
			padding_3 = (int) (padding_3 * scale + 0.5f);
			padding_4 = (int) (padding_4 * scale + 0.5f);
			postTitle.setPadding(padding_1, padding_2, padding_3, padding_4);
		}
		postTitle.setText(title);
	}

	public void setHeader(String title) {
		// Same rule as setTitle: blank text clears the padding, and anything else, null included,
		// gets the scaled 1, 15, 5, 15 dp padding.
		if(title != null && title.trim().equals("")) {
			postHeader.setPadding(0, 0, 0, 0);
		} else {
			float scale = getResources().getDisplayMetrics().density;
			int padding_1 = 1;
			int padding_2 = 15;
			int padding_3 = 5;
			int padding_4 = 15;
			padding_1 = (int) (padding_1 * scale + 0.5f);
			padding_2 = (int) (padding_2 * scale + 0.5f);
			padding_3 = (int) (padding_3 * scale + 0.5f);
			padding_4 = (int) (padding_4 * scale + 0.5f);
			postHeader.setPadding(padding_1, padding_2, padding_3, padding_4);
		}
		postHeader.setText(title);
	}

	public void setDate(String date) {
		postDate.setText(date);
	}

	public void setPostId(String _postId) {
		postId = _postId;
	}

	public void setIndex(int _index) {
		index = _index;
	}

	public void setCategory(int _category) {
		category = _category;
	}
	
	/**
	 * Takes no argument, so it overloads View.setTag(Object) rather than replacing it; it repaints
	 * the bookmark button from Posts using category and postId.
	 */
	public void setTag() {
		Button button = (Button)findViewById(R.id.buttonSaveToTag);
		//首先清空背景
		button.setBackgroundDrawable(null);
		if(Posts.getInstance().tagExists(category, postId)) {
			button.setBackgroundResource(R.drawable.button_bookmark2);
		} else {
			button.setBackgroundResource(R.drawable.button_bookmark);
		}
		
	}
	
	public void setFavorite() {
		TextView text = (TextView)findViewById(R.id.textFavorite);
		
		if(Posts.getInstance().favoriteExists(category, postId)) {
			text.setTextColor(Color.BLUE);
			text.setText("已收藏");
		} else {
			text.setTextColor(Color.BLACK);
			text.setText("收藏");
		}
	}
	private void setButtonActions() {
		OnButtonClickListener listener = new OnButtonClickListener();
		Button button = (Button)findViewById(R.id.buttonSaveToTag);
		// These tag strings are the same literals the listener compares against with ==, which is
		// why the reference comparison matches.
		button.setTag("tag");
		button.setOnClickListener(listener);

		LinearLayout ll = (LinearLayout)findViewById(R.id.buttonFavoriteContainer);
		ll.setTag("favorite");
		ll.setOnClickListener(listener);

		ll = (LinearLayout)findViewById(R.id.buttonShareContainer);
		ll.setTag("share");
		ll.setOnClickListener(listener);
	}


	protected class OnButtonClickListener implements OnClickListener {

		public void onClick(View v) {
			try {
				
				if (v.getTag() == "favorite") {
					String message;
					if(Posts.getInstance().favoriteExists(category, postId)) {
						message = "移出收藏";
						Posts.getInstance().deleteFavorite(category, postId);
						
						TextView text = (TextView)findViewById(R.id.textFavorite);
						text.setTextColor(Color.BLACK);
						text.setText("收藏");
					} else {
						// A return of 0 means success; any other value shows the error message and
						// leaves the text as not favorited.
						int res = Posts.getInstance().saveToFavorite(category, index);
						if (res == 0) {
							message = "收藏成功";
							TextView text = (TextView)findViewById(R.id.textFavorite);
							text.setTextColor(Color.BLUE);
							text.setText("已收藏");
						} else {
							message = "抱歉发生错误，你可以反馈给我们";
						}
					}
					
					Toast t = Toast.makeText(_context,  
							message, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);  
					t.show();
				} else if (v.getTag() == "tag") {
					//先改变图标
					Button button = (Button)v;
					//首先清空背景
					button.setBackgroundDrawable(null);
					String message ;
					if(Posts.getInstance().tagExists(category, postId)) {
						Posts.getInstance().deleteTag(category, postId+"");
						button.setBackgroundResource(R.drawable.button_bookmark);
						message = "标签已经移出";
					} else {
						int res = Posts.getInstance().saveTag(category, index);
						if(res == 0) {
							message = "书签已经保存";
						} else {
							message = "抱歉发生错误，你可以反馈给我们";
						}
						// After a failed save the unbookmarked icon goes back, since the
						// background was cleared above.
						button.setBackgroundResource(res == 0 ? R.drawable.button_bookmark2 : R.drawable.button_bookmark);
					}
					Toast t = Toast.makeText(_context,  
							message, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);  
					t.show();
				}
			}
			catch(Exception e) {
				// Any exception from Posts or the views is only printed, so the toast and the icon
				// change for that click may not happen.
				e.printStackTrace();
			}
		}

	}
	
}
