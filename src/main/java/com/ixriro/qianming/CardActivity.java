/*
 * Shows a card image read from 001_QM/card.jpg on external storage, lets the user save a
 * timestamped JPEG copy into the same folder, and opens a share panel for the file. init reads the
 * intent's "type" extra to pick the title, decodes the file into newBitmap and keeps its path in
 * tmpFilePath. savePic re-encodes newBitmap, while showShare hands the path itself to the share
 * kit. The card file is deleted in onDestroy, so saving and sharing use it only while this screen
 * is open.
 */
package com.ixriro.qianming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.util.LogUtil;

public class CardActivity extends Activity {

	/**
	 * Decoded card image. It is null when the file is missing or cannot be decoded, which savePic
	 * checks before writing.
	 */
	Bitmap newBitmap;
	/**
	 * Path of the card file, set in init and deleted in onDestroy.
	 */
	String tmpFilePath;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_card);
		init();
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the card file when the screen closes; copies made by savePic keep their own
		// timestamped names and stay.
		File file = new File(tmpFilePath);
		file.delete();
		LogUtil.d("tmpFile delete");
	}

	public void init() {
		/**
		 * 返回
		 */
		Button buttonBackCard = (Button)findViewById(R.id.buttonBackCard);
		buttonBackCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				CardActivity.this.finish();
			}
		});


		/**
		 * 标题
		 */
		Intent intent = this.getIntent();
		Bundle bundle  = intent.getExtras();
		// The type is matched case-insensitively; any other value leaves the layout's default
		// title.
		String type = bundle.getString("type");
		TextView navTitle = (TextView)findViewById(R.id.navTitle);
		if (type.equalsIgnoreCase("card")) {
			navTitle.setText("心情卡片");
		}
		if (type.equalsIgnoreCase("poster")) {
			navTitle.setText("签名海报");
		}

		/**
		 *  初始化背景图片
		 */
		String dir_path = new File(Environment.getExternalStorageDirectory(), "001_QM").getPath();
		tmpFilePath = dir_path + "/" + "card.jpg";
		newBitmap = BitmapFactory.decodeFile(tmpFilePath);
		ImageView yulan_pic = (ImageView)findViewById(R.id.yulan_pic);
		yulan_pic.setImageBitmap(newBitmap);

		/**
		 * 按钮
		 */
		OnButtonClickListener onButtonClickListener = new OnButtonClickListener();
		Button save_pic_btn = (Button)findViewById(R.id.save_pic);
		save_pic_btn.setTag("save_pic");
		save_pic_btn.setOnClickListener(onButtonClickListener);
		Button share_pic_btn = (Button)findViewById(R.id.share_pic);
		share_pic_btn.setTag("share_pic");
		share_pic_btn.setOnClickListener(onButtonClickListener);
	}


	/**
	 * 	保存图片，加入到手机相册
	 */
	private void savePic() {
		// No card picture was decoded (card.jpg missing or unreadable): nothing to save.
		if (newBitmap == null) {
			Toast.makeText(this, R.string.save_image_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		// A millisecond timestamp names each copy, e.g. 1700000000000.jpg, so saves made at
		// different moments get distinct names and never reuse card.jpg.
		String file_name = System.currentTimeMillis() + ".jpg";
		File dir_file = new File(Environment.getExternalStorageDirectory(), "001_QM");
		// If the folder cannot be created, opening the stream below fails and the failure toast is
		// shown.
		if (!dir_file.exists()) {
			dir_file.mkdir();
		}
		String dir_path = dir_file.getPath();
		String savedFilePath = dir_path + "/" + file_name;
		LogUtil.d("tmpFilePath" + " " + savedFilePath);
		File savedFile = new File(dir_file, file_name);
		// 存储为jpeg格式
		try (FileOutputStream out = new FileOutputStream(savedFile)) {
			// Quality 100 is the highest JPEG setting; the decoded bitmap is re-encoded rather
			// than the card file copied byte for byte.
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.save_image_failure, Toast.LENGTH_SHORT).show();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.save_image_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		// 发送广播，通知刷新图库的显示
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savedFilePath)));
		Toast toast = Toast.makeText(this, "保存成功!请在相册的" + "001_QM" + "目录下查看!", Toast.LENGTH_SHORT);
		toast.show();
	}


	/**
	 * 	将uri（content://media/external/images/media/33680）转换成对应的image的完整路径
	 */
	private static String getFilePathByContentResolver(Context context, Uri uri) {
		// A null uri gives a null path without querying.
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null,
				null, null, null);
		String filePath = null;
		if (null == c) {
			throw new IllegalArgumentException(
					"Query on " + uri + " returns null result.");
		}
		try {
			// Anything other than exactly one row yields null; a result without the DATA column
			// throws from getColumnIndexOrThrow.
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
	 * 	分享
 	 */
    private void showShare(boolean silent, String platform, boolean
			captureView) {
		final OnekeyShare oks = new OnekeyShare();
		// 通过OneKeyShare实例设置分享的内容属性
		oks.setImagePath(tmpFilePath);
		oks.setSilent(silent);
		oks.setTheme(OnekeyShareTheme.CLASSIC);

		// A platform is set only when one is given; init's share button passes null.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 去除微信收藏
		oks.addHiddenPlatform(WechatFavorite.NAME);
		// 去除短信
		oks.addHiddenPlatform(ShortMessage.NAME);
		oks.show(this);
	}

	/**
	 * 	按钮点击事件
	 */
	protected class OnButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// The tag is compared by reference; it matches because init set the same string
				// literal, which Java interns.
				if (v.getTag() == "save_pic") {
					CardActivity.this.savePic();
				}
				if (v.getTag() == "share_pic") {
					CardActivity.this.showShare(true, null, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
