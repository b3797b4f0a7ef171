/*
 * Renders one post from a JSON row as a list cell: the title, the date, a picture scaled to the
 * screen width, and favorite, bookmark and share buttons. It also handles the actions that those
 * buttons and long presses start. A caller sets rowInfo, postId, index and category, then calls
 * doViews. doViews binds the child views through a ViewHolder kept as a view tag and copies the
 * title and picture URL into shareTitle and sharePicUrl for later actions. Favorite and bookmark
 * taps toggle local state through Posts, and favorites also post a counter request and a per-user
 * sync request with xUtils. Sharing opens a OnekeyShare panel whose extra entries copy the title,
 * download the picture to a folder on external storage, or draw a card or poster bitmap that is
 * written to card.jpg before CardActivity starts.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.ixriro.qianming.CardActivity;
import com.ixriro.qianming.R;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A LinearLayout that inflates view_post_container into itself. The view_has_holder flag of
 * doViews lets the same instance be bound again to a different row without looking up its children
 * a second time.
 */
public class FunnyPicPostContainerView extends LinearLayout {

    /**
     * JSON row for the post. doViews reads title, pic, pic_w, pic_h and timeStr from it, and
     * favoWeibo reads more keys for the sync request, so it must be set before either runs.
     */
    public JSONObject rowInfo;
    /**
     * Position passed to Posts.saveToFavorite and Posts.saveTag, while the exists and delete calls
     * use postId instead; both must describe the same post for the toggles to stay consistent.
     */
    public int index = 0;
    /**
     * Category passed to every Posts call and used in the share link, where values above 100
     * become cid = category - 100 and all others become cid 17.
     */
    public int category = 0;
    /**
     * Post id used for the Posts lookups and deletes, for the counter requests and for the share
     * link.
     */
    public String postId = null;
    /**
     * Context from the constructor. The permission requests cast it to Activity, so those paths
     * need the view to be created with an Activity.
     */
    protected Context _context = null;
    /**
     * Holder of the child views for the current bind; the card and poster builders read the
     * picture bitmap through it.
     */
    ViewHolder viewHolder;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * List display options from Options.getListOptions, set once in init and reused for every
     * picture load.
     */
    DisplayImageOptions displayImgOptions;

    AnimationDrawable spinner = null;
    /**
     * True once the shown picture has finished loading. doViews clears it at bind time, and the
     * card and poster checks refuse to draw while it is false because they read the bitmap from
     * the image view.
     */
    boolean imgLoadComplete = true;
    /**
     * Title and picture URL copied from rowInfo during doViews and read at click time by the copy,
     * share, save and card actions, so these always follow the most recent bind.
     */
    String shareTitle;
    String sharePicUrl;
    /**
     * When true, doViews hides the bookmark container and skips the bookmark state lookup.
     */
    public boolean notShowBookmark = false;


    /**
     * Folder under the external storage root where downloaded pictures and card.jpg are written;
     * its name is also shown in the save-success toast.
     */
    String saveImgPathName = "001_QM";

    /**
     * Prefix of the public share link; showShare appends postId and a cid parameter to it.
     */
    protected static final String kShareUrl = "https://share.app-host.example/c.php?id=";
    /**
     * Rebuilt on each showShare call and then handed to OnekeyShare as both the title link and the
     * content link.
     */
    String shareUrl;



    /**
     * Endpoints for the favorite counter, the share counter and the per-user favorite sync. Each
     * one is posted with xUtils, and the callbacks only log the result.
     */
    protected static final String kSendQmFavoIncUrl = "http://api.app-host.example/index.php/NewApi399/favoNumInc";
    protected static final String kSendQmShareIncUrl = "http://api.app-host.example/index.php/NewApi399/shareNumInc";
    protected static final String kFavoSyncUrl = "http://sync.app-host.example/qm_favo/sync.php";

    /**
     * Caches the child views of one inflated cell. It is stored under the tag_home_cell tag so
     * that a rebind can skip the findViewById lookups.
     */
    public class ViewHolder {
        TextView postTitle;
        TextView postDate;
        RelativeLayout postImageContainer;
        ImageView postImage;
        Button buttonFavo;
        Button buttonTag;
        LinearLayout llFavo;
        LinearLayout llTag;
        LinearLayout llShare;
    }

    /**
     * Both constructors keep the context and inflate the layout through init, so that findViewById
     * in doViews finds the children.
     */
    public FunnyPicPostContainerView(Context context) {
        super(context);
        _context = context;
        init(context);
    }

    public FunnyPicPostContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        init(context);
    }

    /**
     * Inflates with this view as the root, so the views of the layout become children of this
     * LinearLayout.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_post_container, this);
        displayImgOptions = Options.getListOptions();
    }

    public void setPostId(String postId){
        this.postId = postId;
    }

    public void setIndex(int index){
        this.index = index;
    }
    public void setCategory(int category){
        this.category = category;
    }

    /**
     * Binds rowInfo to the child views. With view_has_holder false it looks up every child once
     * and stores the holder under tag_home_cell. With true it reads that tag back, which needs an
     * earlier call with false on the same instance. A missing JSON key throws JSONException, which
     * is printed and ends the bind early, so later steps such as attaching the click listeners are
     * skipped.
     */
    public void doViews(Boolean view_has_holder) {
        try {
            if (view_has_holder) {
                LogUtil.d("qmcell old viewHolder");
                viewHolder = (ViewHolder) getTag(R.id.tag_home_cell);
            } else {
                LogUtil.d("qmcell new viewHolder");
                viewHolder = new ViewHolder();

                viewHolder.postTitle = (TextView) findViewById(R.id.postTitle);
                viewHolder.postDate = (TextView) findViewById(R.id.postDate);
                viewHolder.postImageContainer = (RelativeLayout) findViewById(R.id.postImageContainer);
                viewHolder.postImage = (ImageView) findViewById(R.id.postImage);
                viewHolder.buttonFavo = (Button) findViewById(R.id.buttonFavorite);
                viewHolder.buttonTag = (Button)findViewById(R.id.buttonSaveToTag);
                viewHolder.llFavo = (LinearLayout) findViewById(R.id.buttonFavoriteContainer);
                viewHolder.llTag = (LinearLayout) findViewById(R.id.buttonTagContainer);
                viewHolder.llShare = (LinearLayout) findViewById(R.id.buttonShareContainer);

                setTag(R.id.tag_home_cell, viewHolder);
            }
            String title = rowInfo.getString("title");
            viewHolder.postTitle.setText(title);

            // Title size in sp is chosen from the cached title_font_size setting; 17 is used when
            // nothing is cached or the value is unknown. The size applied is 0.5 smaller, so size3
            // gives 19.5 and size0 gives 14.5.
            float titleFontSize = 17;
            ACache mCache = ACache.get(_context);
            String title_font_size = mCache.getAsString("title_font_size");
            if(title_font_size!=null) {
                if (title_font_size.equals("size0")) {
                    titleFontSize = 15;
                }
                if (title_font_size.equals("size1")) {
                    titleFontSize = 16;
                }
                if (title_font_size.equals("size2")) {
                    titleFontSize = 17;
                }
                if (title_font_size.equals("size3")) {
                    titleFontSize = 20;
                }
                if (title_font_size.equals("size4")) {
                    titleFontSize = 23;
                }
            }
            viewHolder.postTitle.setTextSize(titleFontSize - 0.5f);

            String imagePath = rowInfo.getString("pic");
            int imageWidth = rowInfo.getInt("pic_w");
            int imageHeight = rowInfo.getInt("pic_h");

            float displayDensity = _context.getResources().getDisplayMetrics().density;
            // The picture fills the screen width and keeps its aspect ratio. A 600 x 400 picture
            // on a 1080-pixel screen gets 1080 / 600 * 400 = 720 pixels of height.
            int newImageWidth = MyConfig.getInstance().getScreenWidth() - 0;
            int newImageHeight = Math.round((float) newImageWidth / imageWidth * imageHeight);

            // The container is made visible first because an earlier bind may have hidden it
            // through the toggle below.
            viewHolder.postImageContainer.setVisibility(VISIBLE);
            viewHolder.postImageContainer.getLayoutParams().width = newImageWidth;
            viewHolder.postImageContainer.getLayoutParams().height = newImageHeight;

            // With display_img_toggle set to off, the picture container is hidden, but the sizing
            // and loading steps below still run.
            String display_img_toggle = mCache.getAsString("display_img_toggle");
            if(display_img_toggle!=null && display_img_toggle.equalsIgnoreCase("off")){
                viewHolder.postImageContainer.setVisibility(GONE);
            }

            // Cleared before the load decision so that the card and poster actions wait for the
            // new picture; the else branch below sets it back at once when the view already shows
            // this URL.
            imgLoadComplete = false;
            String container_img_path = (String)viewHolder.postImage.getTag();
            // The image view's tag holds the URL of the last image that finished loading. It is
            // set only in onLoadingComplete and cleared when another load starts, so a failed or
            // cancelled load leaves it empty and the next bind retries. A recycled cell already
            // showing this URL skips the reload.
            if(container_img_path==null || !container_img_path.equals(imagePath)){
                viewHolder.postImage.setTag(null);
                // The listener captures imagePath from this bind and writes the shared viewHolder
                // field. Only onLoadingComplete acts, so a failed or cancelled load leaves
                // imgLoadComplete false.
                imageLoader.displayImage(imagePath, viewHolder.postImage, displayImgOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }
                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }
                    @Override
                    public void onLoadingComplete(String img_path, View view, Bitmap bitmap) {
                        imgLoadComplete = true;
                        viewHolder.postImage.setTag(imagePath);
                    }
                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            else if(container_img_path.equals(imagePath)){
                imgLoadComplete = true;
            }

            // The image view gets the same computed size as its container, so the layout does not
            // wait for the bitmap to size itself.
            viewHolder.postImage.getLayoutParams().width = newImageWidth;
            viewHolder.postImage.getLayoutParams().height = newImageHeight;

            String postDateStr = rowInfo.getString("timeStr");
            viewHolder.postDate.setText(postDateStr);

            if(notShowBookmark){
                viewHolder.llTag.setVisibility(View.GONE);
            }
            else{
                viewHolder.llTag.setVisibility(View.VISIBLE);
                // Both button states are read from Posts for this category and postId, so a cell
                // that is bound again shows the state of the new post, not the previous one.
                if (Posts.getInstance().tagExists(category, postId)) {
                    viewHolder.buttonTag.setBackgroundResource(R.drawable.feed_bookmark_sel);
                } else {
                    viewHolder.buttonTag.setBackgroundResource(R.drawable.feed_bookmark);
                }
            }


            if (Posts.getInstance().favoriteExists(category, postId)) {
                viewHolder.buttonFavo.setBackgroundResource(R.drawable.feed_favo_sel);
            } else {
                viewHolder.buttonFavo.setBackgroundResource(R.drawable.feed_favo);
            }

            // Each container gets a string tag that OnButtonClickListener uses to choose the
            // action. A single listener instance serves all three containers.
            OnButtonClickListener btnListener = new OnButtonClickListener();
            viewHolder.llTag.setTag("tag");
            viewHolder.llTag.setOnClickListener(btnListener);
            viewHolder.llFavo.setTag("favorite");
            viewHolder.llFavo.setOnClickListener(btnListener);
            viewHolder.llShare.setTag("share");
            viewHolder.llShare.setOnClickListener(btnListener);

            shareTitle = title;
            //长按标题复制文字
            viewHolder.postTitle.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                    builder.setItems(new String[]{"复制文字"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardManager clipboardManager = (ClipboardManager)
                                    _context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Reads shareTitle when the item is chosen, so the text copied is the
                            // title of the post most recently bound to this view.
                            ClipData mClipData = ClipData.newPlainText(null, shareTitle);
                            clipboardManager.setPrimaryClip(mClipData);
                            Toast.makeText(_context, "复制文字成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.show();
                    return true;
                }
            });


            // Same URL as imagePath. It is what the save-to-album path downloads and what the
            // share panel sends as the image.
            sharePicUrl = rowInfo.getString("pic");

            // 长按图像保存图片
            viewHolder.postImage.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                    builder.setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Goes through the permission check rather than downloading directly.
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


    /**
     * Dispatches on the tag string set in doViews. Any exception from the chosen action is caught
     * and printed, so the click handler itself never throws.
     */
    protected class OnButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                if (v.getTag()=="favorite") {
                    favoWeibo();
                } else if(v.getTag()=="tag"){
                    tagWeibo();
                } else if(v.getTag()=="share"){
                    // Opens the panel in silent mode with no fixed platform and without view
                    // capture.
                    showShare(true, null, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Toggles the favorite for this post. An existing favorite is deleted; otherwise the row at
     * index is saved. The outcome is the syncType del, add or error. Every outcome is sent to the
     * counter endpoint, but the per-user sync is sent only for add and del, and only when a
     * user_uuid is cached.
     */
    private void favoWeibo() {
        // Looks up the button directly rather than through viewHolder; the two refer to the same
        // child.
        Button buttonFavo = (Button) findViewById(R.id.buttonFavorite);
        LogUtil.d("favoWeibo category "+category);
        String err = "";
        String syncType = null;
        if (Posts.getInstance().favoriteExists(category, postId)) {
            Posts.getInstance().deleteFavorite(category, postId);
            buttonFavo.setBackgroundResource(R.drawable.feed_favo);
            syncType = "del";
        } else {
            // A nonzero code from saveToFavorite counts as failure: the icon stays unselected and
            // the user sees the error toast.
            int errCode = Posts.getInstance().saveToFavorite(category, index);
            if (errCode != 0) {
                err = "抱歉发生错误，你可以反馈给我们";
                syncType = "error";
            } else {
                buttonFavo.setBackgroundResource(R.drawable.feed_favo_sel);
                syncType = "add";
            }
        }
        if(!err.equalsIgnoreCase("")) {
            Toast toast = Toast.makeText(_context, err, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // Sent before the sync checks, so even the error case reaches the counter endpoint, with
        // type error.
        qmFavoNumInc(syncType);

        // sync to user
        if(syncType.equalsIgnoreCase("error")) return;
        try {
            RequestParams params = new RequestParams(kFavoSyncUrl);
            LogUtil.d("favo rowInfo "+rowInfo);
            String userUuid = ACacheFiles.get(_context).getAsString("user_uuid");
            LogUtil.d("favo userUuid "+userUuid);
            // Without a cached user_uuid there is no account to sync to, so the method ends after
            // the counter request.
            if(userUuid==null) return;
            params.addBodyParameter("user_uuid", userUuid);
            params.addBodyParameter("sync_type", syncType);
            String news_id = rowInfo.getString("id");
            params.addBodyParameter("news_id", news_id);
            // An add carries the whole row so that the server can store the favorite, while a del
            // needs only news_id. getString turns numeric fields such as pic_w into text, and a
            // missing key throws JSONException, which skips the request.
            if(syncType.equalsIgnoreCase("add")){
                params.addBodyParameter("title", rowInfo.getString("title"));
                params.addBodyParameter("pic", rowInfo.getString("pic"));
                params.addBodyParameter("pic_w", rowInfo.getString("pic_w"));
                params.addBodyParameter("pic_h", rowInfo.getString("pic_h"));
                params.addBodyParameter("pic_t", rowInfo.getString("pic_t"));
                params.addBodyParameter("cate_id", rowInfo.getString("cate_id"));
                params.addBodyParameter("uname", rowInfo.getString("uname"));
                params.addBodyParameter("upic", rowInfo.getString("upic"));
                params.addBodyParameter("uid", rowInfo.getString("uid"));
                params.addBodyParameter("downUrl", rowInfo.getString("downUrl"));
                params.addBodyParameter("cTime", rowInfo.getString("cTime"));
                params.addBodyParameter("timeStr", rowInfo.getString("timeStr"));
            }
            // The post is asynchronous. Its result is only logged, and the local favorite is not
            // rolled back if the request fails.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d("favo sync web onSuccess");
                    LogUtil.d("favo sync result "+result);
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
            });
        } catch (JSONException je){
            LogUtil.d("favoWeibo JSONException e "+je.getMessage());
        }
    }

    /**
     * Toggles the bookmark the same way favoWeibo toggles the favorite, but only locally, with no
     * network request. Both branches set a toast message, so err is never empty here.
     */
    private void tagWeibo() {
        Button buttonTag = (Button) findViewById(R.id.buttonSaveToTag);
        String err = "";
        if (!Posts.getInstance().tagExists(category, postId)) {
            Posts.getInstance().saveTag(category, index);
            buttonTag.setBackgroundResource(R.drawable.feed_bookmark_sel);
            err = "书签添加成功";
        } else {
            Posts.getInstance().deleteTag(category, "" + postId);
            buttonTag.setBackgroundResource(R.drawable.feed_bookmark);
            err = "取消书签";
        }

        if(!err.equalsIgnoreCase("")) {
            Toast toast = Toast.makeText(_context, err, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    /**
     * Builds the share link, configures OnekeyShare with per-platform changes and three custom
     * entries, then shows the panel. For example, postId 42 with category 105 appends 42&cid=5 to
     * kShareUrl, while category 3 appends 42&cid=17.
     */
    private void showShare(boolean silent, String platform, final boolean captureView) {
        shareUrl = kShareUrl  + postId + "&cid="+ ( (category>100) ? (category-100) : 17 );

        // is use mobile user domain name ?
        ACache mCache = ACache.get(_context);
        // When domain_t_39 is mine, every occurrence of app-host.example in the link is replaced
        // by the cached domain_u_39, or by sinaapp.com when that value is missing or empty.
        String domain_toggle = mCache.getAsString("domain_t_39");
        if(domain_toggle!=null && domain_toggle.equalsIgnoreCase("mine")){
            String domain_url = mCache.getAsString("domain_u_39");
            if(domain_url!=null && !domain_url.isEmpty()){
                shareUrl = shareUrl.replace("app-host.example", domain_url);
            }
            else{
                shareUrl = shareUrl.replace("app-host.example", "sinaapp.com");
            }
        }
        LogUtil.d("shareUrl: "+shareUrl);
        // Title, text, image and link all come from fields set in doViews, so showShare relies on
        // an earlier bind.
        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle(shareTitle);
        oks.setTitleUrl(shareUrl);
        oks.setText(shareTitle);
        oks.setImageUrl(sharePicUrl);
        oks.setUrl(shareUrl);

        oks.setSilent(silent);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 需要指定平台时调用
        if (platform != null) {
            oks.setPlatform(platform);
        }

        //添加补充分享内容的回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                MyTool.qianmingTongji("share_home_social");
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText(shareTitle);
                    paramsToShare.setTitleUrl("");
                    paramsToShare.setUrl("");
                }
                if ("Wechat".equals(platform.getName())) {
                    paramsToShare.setText("分享自「一句心情签名」APP");
                }
                if ("QQ".equals(platform.getName())) {
                    paramsToShare.setText("分享自「一句心情签名」APP");
                }
            }
        });

        // Shows success, failure and cancel toasts; only success posts the share counter.
        oks.setCallback(new OneKeyShareCallback());
        Resources resources = _context.getResources();

        // Each custom entry pairs a bundled icon and a label with a click action. This one copies
        // shareTitle as plain text, like the long press on the title.
        oks.setCustomerLogo(BitmapFactory.decodeResource(resources, R.drawable.share_icon_copy), "复制文字", new OnClickListener() {
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager)
                        _context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText(null, shareTitle);
                clipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(_context, R.string.copy_success, Toast.LENGTH_SHORT).show();
            }
        });
        oks.setCustomerLogo(BitmapFactory.decodeResource(resources, R.drawable.share_icon_album), "保存图片", new OnClickListener() {
            public void onClick(View v) {
                // Only this panel entry checks that storage is mounted; the long-press path calls
                // saveImgToAlbumCheck directly.
                if(!isExternalStorageWritable()){
                    Toast.makeText(_context, R.string.external_storage_not_writable, Toast.LENGTH_SHORT).show();
                    return;
                }
                saveImgToAlbumCheck();
            }
        });
        // Offers the card or poster choice, which later needs the picture to have finished
        // loading.
        oks.setCustomerLogo(BitmapFactory.decodeResource(resources, R.drawable.share_icon_card), "心情卡片", new OnClickListener() {
            public void onClick(View v) {
                goCardPageChoose();
            }
        });

        // WechatFavorite is left out of the platforms offered in the panel.
        oks.addHiddenPlatform(WechatFavorite.NAME);
        oks.show(_context);

        // Calls MyTool.qianmingTongji with share_home_total each time the panel opens, whether or
        // not anything is shared.
        MyTool.qianmingTongji("share_home_total");
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable; a read-only mount or missing storage returns
        // false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * From Android 6.0 on, without WRITE_EXTERNAL_STORAGE, it caches the picture URL under
     * share_img_url and asks for the permission with request code 100, then returns without
     * downloading. Older versions, and devices where the permission is already granted, download
     * at once.
     */
    private void saveImgToAlbumCheck(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ACache mCache = ACache.get(_context);
                mCache.put("share_img_url", sharePicUrl);
                // The cast requires the context of this view to be an Activity.
                ActivityCompat.requestPermissions((Activity) _context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
            else{
                saveImgToAlbum(sharePicUrl);
            }
        }
        else{
            saveImgToAlbum(sharePicUrl);
        }
    }
    /**
     * Downloads imgUrl with xUtils straight into a new file named after the current time in
     * milliseconds, so repeated saves do not overwrite each other. Success asks the media scanner
     * to index the file so that it shows in the gallery.
     */
    public void saveImgToAlbum(String imgUrl){
        String fileName = System.currentTimeMillis() + ".jpg";
        File dirFile = new File(Environment.getExternalStorageDirectory(), saveImgPathName);
        if (!dirFile.exists()) {
            // mkdir creates only the last folder level; its parent is the storage root, which must
            // already exist.
            dirFile.mkdir();
        }
        String tmpFilePath = dirFile.getPath()+"/"+fileName;
        LogUtil.d("tmpFilePath "+tmpFilePath);
        RequestParams params = new RequestParams(imgUrl);
        params.setSaveFilePath(tmpFilePath);
        // Resume and rename are off, so the download is written to exactly tmpFilePath instead of
        // continuing a partial file or choosing another name.
        params.setAutoResume(false);
        params.setAutoRename(false);

        Toast.makeText(_context, "正在保存图片...", Toast.LENGTH_SHORT).show();
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Log.d("down", "downloaded path:"+result.getPath());
                //通知图库更新
                _context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + result.getPath())));
                Toast.makeText(_context, "保存成功!请在相册的"+saveImgPathName+"目录下查看!", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(Throwable ex, boolean isManual) {
                // Any download error only shows a toast; a partly written file is not removed
                // here.
                Toast.makeText(_context, "图片保存失败", Toast.LENGTH_SHORT).show();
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
     * Resolves a content Uri to a file path through the MediaStore DATA column. It returns null
     * for a null Uri or when the query does not give exactly one row, and throws
     * IllegalArgumentException when the resolver returns no cursor. The finally block closes the
     * cursor once it has been obtained.
     */
    private static String getFilePathByContentResolver(Context context, Uri uri) {
        if( null == uri ) {
            return null;
        }
        Cursor c = context.getContentResolver().query(uri, null, null, null, null );
        String filePath  = null;
        if( null == c ) {
            throw new IllegalArgumentException(
                    "Query on " + uri + " returns null result.");
        }
        try {
            if( ( c.getCount() != 1 ) || !c.moveToFirst() ) {
            } else {
                filePath = c.getString(
                        c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA ) );
            }
        } finally {
            c.close();
        }
        return filePath;
    }


    /**
     * Item 0 leads to the card and item 1 to the poster; dismissing the dialog does nothing.
     */
    private void goCardPageChoose(){
        final CharSequence[] items = {"卡片", "海报"};
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setTitle("请选择卡片的样式");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    goCardPageCheck();
                }
                if(which==1){
                    goPosterPageCheck();
                }
            }
        });
        builder.show();
    }

    /**
     * Refuses while the picture is still loading, because goCardPage reads the bitmap from the
     * image view. On Android 6.0 and later without the storage permission, it asks with request
     * code 10 and returns without building the card.
     */
    private void goCardPageCheck(){
        if(!imgLoadComplete){
            Toast.makeText(_context, "等待图片加载完成，请稍后再试~", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) _context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10);
            }
            else{
                goCardPage();
            }
        }
        else{
            goCardPage();
        }
    }

    /**
     * Draws a white card with the picture scaled to the screen width at the top, the title wrapped
     * within side padding below it, and a centered credit line at the bottom. It saves the card to
     * card.jpg and then opens CardActivity with type card.
     */
    private void goCardPage(){
        float displayDensity = _context.getResources().getDisplayMetrics().density;
        DisplayMetrics dm = _context.getApplicationContext().getResources().getDisplayMetrics();
        //创建一个空的Bitmap
        Bitmap resultBitmap;
        //在这个Bitmap上面绘图
        Canvas canvas;
        // Assumes that the image view holds a BitmapDrawable, which the imgLoadComplete check in
        // goCardPageCheck guards.
        Bitmap imgBitmap = ((BitmapDrawable) viewHolder.postImage.getDrawable()).getBitmap();
        Bitmap logoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_card);
        int titleColor = Color.rgb(0x32, 0x46, 0x56);//50, 70, 86
        int syColor = Color.rgb(188, 188, 188);
        TextPaint textPaint = new TextPaint();//标题的画笔
        Paint paint = new Paint(); //图片画笔
        TextPaint syPaint = new TextPaint();
        // The padding constants are in dp and converted with the display density. At density 3 the
        // side padding is 90 px, the gap above the credit line is 135 px, and the gap below it is
        // 45 px.
        int padding = 30; //dp //图片之间与外边框的距离
        int text_padding_top = (int) (45 * displayDensity);
        int text_padding_bottom = (int) (15 * displayDensity);
        int paddingPx = (int) (padding * displayDensity);
        int imgBitmapWidth = imgBitmap.getWidth();
        int imgBitmapHeight = imgBitmap.getHeight();

        int logoBitmapWidth = logoBitmap.getWidth();
        int logoBitmapHeight = logoBitmap.getHeight();

        int newImgWidth = MyConfig.getInstance().getScreenWidth();
        // The picture keeps its aspect ratio at the screen width, the same calculation doViews
        // uses for the cell.
        int newImgHeight = Math.round((float) newImgWidth / imgBitmapWidth * imgBitmapHeight);
        int newBitmapWidth = newImgWidth;
        // The title and credit lines wrap within the card width minus the padding on both sides.
        int newTextWidth = newBitmapWidth - paddingPx*2;

        float titleTextSize = 0;
        ACache mCache = ACache.get(_context);
        String title_font_size = mCache.getAsString("title_font_size");
        if(title_font_size!=null){
            // The title's font size before scaling. An unknown setting keeps 28, the same as size2.
            titleTextSize = 28;
            if(title_font_size.equals("size0")) titleTextSize = 23;
            if(title_font_size.equals("size1")) titleTextSize = 26;
            if(title_font_size.equals("size2")) titleTextSize = 28;
            if(title_font_size.equals("size3")) titleTextSize = 33;
            if(title_font_size.equals("size4")) titleTextSize = 38;
        }
        else{
            titleTextSize = 28;
        }

        // Font sizes are set for a 580-pixel-wide image and scaled to the screen. On a 1080-pixel
        // screen the scale is about 1.862, so a title size of 28 rounds to 52 and the credit size
        // of 15 rounds to 28.
        float fontScale = newImgWidth / 580f;
        titleTextSize = Math.round(titleTextSize * fontScale);
        float syFontSize = Math.round(15 * fontScale);
        textPaint.setTextSize(titleTextSize);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);
        // Wraps the title with 1.2 line spacing; the height of the layout decides how much room
        // the card gives the text.
        StaticLayout staticLayout = new StaticLayout(shareTitle,
                textPaint,
                newTextWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.2f,
                0f,
                true);
        int titleTextHeight = staticLayout.getHeight();

        // sylayout
        syPaint.setTextSize(syFontSize);
        syPaint.setTypeface(Typeface.DEFAULT);
        syPaint.setAntiAlias(true);
        String syTextStr = "分享自『一句心情签名』App";
        StaticLayout syStaticLayout = new StaticLayout(syTextStr,
                syPaint, newTextWidth,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
        // StaticLayout.getWidth returns the width it was given, newTextWidth, so sy_x works out to
        // the side padding, and ALIGN_CENTER centers the credit within that span.
        int syTextWidth = syStaticLayout.getWidth();
        int syTextHeight = syStaticLayout.getHeight();
        float sy_x = (newImgWidth - syTextWidth) / 2;

        LogUtil.d("gocard bitmapWidth "+newImgWidth);
        LogUtil.d("gocard syTextWidth "+syTextWidth + " sy_x " + sy_x);

        // 总高度
        int text_y = newImgHeight+paddingPx; //padding图片与文字的空距离
        // The height is the sum of all the stacked parts. At density 3, with a 720-px picture, a
        // 140-px title and a 40-px credit, it is 720 + 90 + 140 + 135 + 40 + 45 = 1170.
        int newBitmapHeight = text_y + titleTextHeight + text_padding_top + syTextHeight + text_padding_bottom;

        LogUtil.d("newBitmapWidth "+newBitmapWidth + " newBitmapHeight " + newBitmapHeight);
        resultBitmap = Bitmap.createBitmap(newBitmapWidth, newBitmapHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(resultBitmap);


        textPaint.setColor(Color.WHITE);
        // The background is filled white with textPaint before its color is switched to the title
        // color.
        canvas.drawRect(0, 0, newBitmapWidth, newBitmapHeight, textPaint);

        Rect rectSrc = new Rect(0, 0, imgBitmapWidth, imgBitmapHeight);    //图片的矩形区域
        Rect rectDst = new Rect(0, 0, newImgWidth, newImgHeight);    //绘图的矩形区域
        canvas.drawBitmap(imgBitmap, rectSrc, rectDst, paint);    //bm（图片）绘制到new（画布）上的dst（矩形）

        // text_left would center one unwrapped line over the display width, but it never goes
        // below the side padding, so a title wider than that range starts at the padding.
        float textWidth = textPaint.measureText(shareTitle);
        float text_left = (dm.widthPixels - textWidth) / 2;
        if(text_left<paddingPx) {
            text_left = paddingPx;
        }

        textPaint.setColor(titleColor);
        // Translations add up. The title is drawn at (text_left, text_y); undoing text_left and
        // then moving down by the title height plus the gap puts the credit at (sy_x, text_y +
        // titleTextHeight + text_padding_top).
        canvas.translate(text_left, text_y);
        staticLayout.draw(canvas);

        // sy text
        syPaint.setColor(syColor);
        canvas.translate(-text_left, 0);
        canvas.translate(sy_x, titleTextHeight + text_padding_top);
        syStaticLayout.draw(canvas);
        canvas.save();
        canvas.restore();

        //取出来 存到手机里
        if (!saveBitmapToAlbumTmp(resultBitmap)) return;


        // Only the title and type go into the extras; the bitmap itself is written to card.jpg
        // rather than passed in the Intent.
        Intent intent = new Intent(_context.getApplicationContext(),
                CardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("shareTitle", shareTitle);
        bundle.putString("type", "card");
        intent.putExtras(bundle);
        _context.startActivity(intent);

        MyTool.qianmingTongji("share_home_card");
    }


    /**
     * Same gate as goCardPageCheck, but for the poster, with permission request code 20.
     */
    private void goPosterPageCheck(){
        if(!imgLoadComplete){
            Toast.makeText(_context, "等待图片加载完成，请稍后再试~", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) _context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        20);
            }
            else{
                goPosterPage();
            }
        }
        else{
            goPosterPage();
        }

    }

    /**
     * Draws a poster the size of the picture scaled to the display width. The picture fills the
     * bitmap, a half-transparent black layer darkens it, the title is drawn in white around the
     * middle, and the credit is drawn near the bottom. It then saves the poster to card.jpg and
     * opens CardActivity with type poster.
     */
    private void goPosterPage(){
        float displayDensity = _context.getResources().getDisplayMetrics().density;
        DisplayMetrics dm = _context.getApplicationContext().getResources().getDisplayMetrics();
        int newBitmapWidth = dm.widthPixels;
        //创建一个空的Bitmap
        Bitmap resultBitmap;
        //在这个Bitmap上面绘图
        Canvas canvas;
        Bitmap imgBitmap = ((BitmapDrawable) viewHolder.postImage.getDrawable()).getBitmap();
        int syColor = Color.rgb(188, 188, 188);
        TextPaint textPaint = new TextPaint();//标题的画笔
        Paint paint = new Paint(); //图片画笔
        TextPaint syPaint = new TextPaint();
        int padding = 30; //dp //图片之间与外边距的距离
        int paddingPx = (int)(padding*displayDensity);
        int imgBitmapWidth = imgBitmap.getWidth();
        int imgBitmapHeight = imgBitmap.getHeight();

        int newImgWidth = dm.widthPixels;
        int newImgHeight = Math.round((float) newImgWidth / imgBitmapWidth * imgBitmapHeight);
        float titleTextSize = 0;
        ACache mCache = ACache.get(_context);
        String title_font_size = mCache.getAsString("title_font_size");
        if(title_font_size!=null){
            titleTextSize = 28;
            if(title_font_size.equals("size0")) titleTextSize = 23;
            if(title_font_size.equals("size1")) titleTextSize = 26;
            if(title_font_size.equals("size2")) titleTextSize = 28;
            if(title_font_size.equals("size3")) titleTextSize = 33;
            if(title_font_size.equals("size4")) titleTextSize = 38;
        }
        else{
            titleTextSize = 28;
        }

        // Uses the same 580-pixel base scale as the card; the title layout uses 1.3 line spacing.
        float fontScale = newImgWidth / 580f;
        titleTextSize = Math.round(titleTextSize * fontScale);
        float syFontSize = Math.round(15 * fontScale);

        textPaint.setTextSize(titleTextSize);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);
        StaticLayout titleStaticLayout = new StaticLayout(shareTitle,
                textPaint,
                newBitmapWidth - paddingPx*2,
                Layout.Alignment.ALIGN_NORMAL,
                1.3f, 0f, true);
        int titleTextHeight = titleStaticLayout.getHeight();

        // sylayout
        syPaint.setTextSize(syFontSize);
        syPaint.setTypeface(Typeface.DEFAULT);
        syPaint.setAntiAlias(true);
        String syTextStr = "分享自『一句心情签名』App";
        StaticLayout syStaticLayout = new StaticLayout(syTextStr,
                syPaint, newBitmapWidth - paddingPx*2,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
        int syTextWidth = syStaticLayout.getWidth();
        int syTextHeight = syStaticLayout.getHeight();

        LogUtil.d("goPosterPage syTextWidth "+syTextWidth +" syTextHeight "+syTextHeight);

        // No extra room is added for text: the poster is exactly as tall as the scaled picture, so
        // all text is drawn over the image.
        int newBitmapHeight = newImgHeight;

        LogUtil.d("goPosterPage newBitmapWidth "+newBitmapWidth + " newBitmapHeight " + newBitmapHeight);
        resultBitmap = Bitmap.createBitmap(newBitmapWidth, newBitmapHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(resultBitmap);
        // The draw filter adds antialiasing and bitmap filtering to every draw on this canvas,
        // which smooths the scaled picture.
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);

        textPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, newBitmapWidth, newBitmapHeight, textPaint);

        Rect rectSrc = new Rect(0, 0, imgBitmapWidth, imgBitmapHeight);    //图片的矩形区域
        Rect rectDst = new Rect(0, 0, newBitmapWidth, newBitmapHeight);    //绘图的矩形区域
        canvas.drawBitmap(imgBitmap, rectSrc, rectDst, paint);    //bm（图片）绘制到new（画布）上的dst（矩形）

        // Alpha 128 is about half opacity, enough to darken the picture so that white text stays
        // readable.
        textPaint.setColor(Color.BLACK);
        textPaint.setAlpha(128);
        canvas.drawRect(0, 0, newBitmapWidth, newBitmapHeight, textPaint);
        textPaint.setAlpha(255);

        float textWidth = textPaint.measureText(shareTitle);
        LogUtil.d("goPosterPage textWidth "+textWidth);
        float text_x = newBitmapWidth/2;
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The vertical start that centers the title block. A 1920-px poster with a 200-px title
        // starts at (1920 - 200) / 2 = 860.
        float text_y = (newBitmapHeight-titleTextHeight)/2;
        LogUtil.d("goPosterPage text_x "+text_x+" text_y "+text_y);
        textPaint.setColor(Color.WHITE);
        canvas.translate(text_x, text_y);
        titleStaticLayout.draw(canvas);

        float sy_x = (newBitmapWidth - syTextWidth) / 2;
        // Places the credit 15 dp above the bottom edge. At density 3, with a 1920-px poster and a
        // 40-px credit, sy_y = 1920 - 40 - 45 = 1835.
        float sy_y = newBitmapHeight - syTextHeight - displayDensity * 15;
        LogUtil.d("goposter newBitmapWidth "+newBitmapWidth);
        LogUtil.d("goposter syTextWidth "+syTextWidth + " sy_x " + sy_x);
        LogUtil.d("goPosterPage sy_x "+sy_x+" sy_y "+sy_y);
        //sy text
        syPaint.setColor(syColor);
        // Fully undoes the title translation, so the credit position below is measured from the
        // top-left corner of the bitmap.
        canvas.translate(-text_x, -text_y);
        canvas.translate(sy_x, sy_y);
        syStaticLayout.draw(canvas);
        canvas.save();
        canvas.restore();

        //取出来 存到手机里
        if (!saveBitmapToAlbumTmp(resultBitmap)) return;


        Intent intent = new Intent(_context.getApplicationContext(),
                CardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "poster");
        bundle.putString("shareTitle",shareTitle);
        intent.putExtras(bundle);
        _context.startActivity(intent);

        MyTool.qianmingTongji("share_home_poster");
    }


    /**
     * A write failure shows the failure toast and returns false, so the card screen is not opened.
     */
    private boolean saveBitmapToAlbumTmp(Bitmap bitmap) {
        // Writes to the fixed name card.jpg, so each new card or poster replaces the previous one.
        // JPEG quality is 100.
        File dirFile = new File(Environment.getExternalStorageDirectory(), saveImgPathName);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        String tmpFilePath = dirFile.getPath()+"/card.jpg";
        LogUtil.d("tmpFilePath "+tmpFilePath);
        File file = new File(dirFile, "card.jpg");
        // try-with-resources closes the stream on both the success and the failure paths.
        try  (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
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
     * Posts postId with the favorite outcome (add, del or error) to the counter endpoint; the
     * callbacks only log.
     */
    protected void qmFavoNumInc(final String type) {
        RequestParams params = new RequestParams(kSendQmFavoIncUrl);
        params.addBodyParameter("news_id", postId);
        params.addBodyParameter("type", type);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("qm favo_num inc web onSuccess");
                LogUtil.d("qm favo_num inc result "+result);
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
        });
    }
    /**
     * Called only from OneKeyShareCallback.onComplete, so failed or cancelled shares are not
     * counted.
     */
    protected void qmShareNumInc() {
        RequestParams params = new RequestParams(kSendQmShareIncUrl);
        params.addBodyParameter("news_id", postId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("qm share_num inc web onSuccess");
                LogUtil.d("qm share_num inc result "+result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d("qm share_num inc web onFailure");
            }
            @Override
            public void onCancelled(CancelledException cex) {
                LogUtil.d("qm share_num inc web onCancelled");
            }
            @Override
            public void onFinished() {
                LogUtil.d("qm share_num inc web onFinished");
            }
        });
    }


    /**
     * Receives the OnekeyShare result for the chosen platform and shows a toast for each outcome.
     */
    public class OneKeyShareCallback implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            qmShareNumInc();
            Toast.makeText(_context, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Toast.makeText(_context, "分享失败", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onCancel(Platform platform, int i) {
            Toast.makeText(_context, "分享已取消", Toast.LENGTH_SHORT).show();
        }
    }


}
