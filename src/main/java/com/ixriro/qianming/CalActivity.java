/*
 * Shows a daily calendar card (日签) inside the menu activity. onViewCreated sets up the title bar
 * and the image, and calls getInfoList to fetch the day's JSON when the device date differs from
 * the date of the last rendered card. displayCalImg turns that JSON into a bitmap: it measures
 * each text block, sums the heights into the canvas size, then draws the blocks from top to bottom
 * by translating the canvas step by step. The fields calInfoObj and serverTodayYmd keep the last
 * response and its date while views are recreated. Sharing renders the card again with room for an
 * icon and passes it to OnekeyShare; for QQ/QZone and for the save-to-album button it also writes
 * JPEG copies to the 001_QM folder on external storage, asking for storage permission first on
 * Android 6.0 and later.
 */
package com.ixriro.qianming;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.ixriro.qianming.tool.MyTool;
import com.ixriro.qianming.tool.Options;
import com.special.ResideMenu.ResideMenu;
import com.wangchen.simplehud.SimpleHUD;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Extends the support Fragment; the host must be a MenuActivity, because onViewCreated casts
 * getActivity() to that type and reads its title bar views.
 */
public class CalActivity extends Fragment {
    /**
     * Inflated once and kept for the fragment's lifetime, so returning to this fragment reuses the
     * same view tree.
     */
    private View rootView;
    protected static final String kGetCalUrl = "http://api.example/index.php/NewApi399/getToday";
    /**
     * Last parsed server response; null until a request succeeds. The statistics call in
     * onViewCreated and showShare both check it.
     */
    JSONObject calInfoObj;
    protected static final String kNavName = "日签";
    TextView navTitleTextView;
    ImageView calImageView;
    /**
     * The ymd value of the last rendered card, set as a side effect of displayCalImg.
     * onViewCreated compares it with the device date to decide whether to reload.
     */
    String serverTodayYmd;
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_cal, null);
        }
        // The cached view may still be attached to the container from an earlier onCreateView. It
        // is detached here because adding a view that already has a parent throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        LogUtil.d("article onViewCreated");
        // The title bar and menu belong to the host activity, so they are looked up there and set
        // up again each time this view is created: both bookmark buttons hidden, the share button
        // shown, and right swipe of the ResideMenu disabled.
        MenuActivity menuActivity = (MenuActivity)getActivity();
        navTitleTextView = (TextView)menuActivity.findViewById(R.id.nav_title);
        navTitleTextView.setText(kNavName);
        menuActivity.getResideMenu().setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        Button titleBarRightBookmarkButton = (Button)menuActivity.findViewById(R.id.title_bar_right_bookmark);
        titleBarRightBookmarkButton.setVisibility(View.GONE);
        Button titleBarRightBookmarkButton2 = (Button)menuActivity.findViewById(R.id.title_bar_right_bookmark2);
        titleBarRightBookmarkButton2.setVisibility(View.GONE);
        Button titleBarRightShareButton = (Button)menuActivity.findViewById(R.id.title_bar_right_share);
        titleBarRightShareButton.setVisibility(View.VISIBLE);
        // Both the title bar share button and a tap on the card open the share panel in silent
        // mode with no preset platform.
        titleBarRightShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(true, null, false);
            }
        });

        calImageView = (ImageView)getActivity().findViewById(R.id.cal_pic);
        calImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(true, null, false);
            }
        });

        //日签mtj
        if (calInfoObj == null) {
            // Counted whenever calInfoObj is null, which means before the first successful load; a
            // later visit after a successful load is not counted again.
            MyTool.qianmingTongji("open_cal");
        }

        //判断是否需要重新载入
        Calendar calendar = Calendar.getInstance();
        // Builds year/month/day without zero padding (month 3, day 7 ends in "/3/7"), so the
        // reload is skipped only when the server's ymd uses the same unpadded form. Before any
        // card is rendered serverTodayYmd is null, equalsIgnoreCase returns false, and a request
        // is made.
        String localTodayYmd = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
        LogUtil.d("cal day localTodayYmd " + localTodayYmd);
        LogUtil.d("cal day serverTodayYmd " + serverTodayYmd);
        if (!localTodayYmd.equalsIgnoreCase(serverTodayYmd)) {
            getInfoList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void hideNetLoading() {
        SimpleHUD.dismiss();
    }

    /**
     * Fetches the day's card JSON with the app's User-Agent and a 5 second connect timeout,
     * showing a loading HUD that onSuccess and onError both dismiss.
     */
    private void getInfoList() {
        String userAgent = Options.getAppUserAgent();
        RequestParams params = new RequestParams(kGetCalUrl);
        params.setHeader("User-Agent", userAgent);
        params.setConnectTimeout(5000);
        SimpleHUD.showLoadingMessage(getActivity(), "日签载入中...", true);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("cal web onSuccess " + result);
                hideNetLoading();
                try {
                    // The object is stored before rendering. If a required key is missing,
                    // displayCalImg returns null and the image is cleared; later share taps then
                    // return early because rendering fails again. Only a body that is not valid
                    // JSON reaches the toast.
                    calInfoObj = new JSONObject(result);
                    LogUtil.d("cal json " + calInfoObj.toString());
                    Bitmap bm = displayCalImg(calInfoObj, false);
                    calImageView.setImageBitmap(bm);
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "服务器维护中,请稍后再试!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d("cal web onFailure");
                hideNetLoading();
                // Connection failures only toast; the previous card and serverTodayYmd stay, so
                // the next onViewCreated retries if the date still differs.
                Toast.makeText(getActivity(), "网络连接失败!", Toast.LENGTH_SHORT).show();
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
     * Renders the card in two passes. First each text block is laid out with StaticLayout or
     * measured to learn its size; then the heights are summed into the bitmap size and the blocks
     * are drawn in order by moving the canvas origin down. Any missing key makes getString or
     * getInt throw, and the method returns null. isForShare adds a strip below the frame for the
     * share icon.
     */
    private Bitmap displayCalImg(JSONObject calInfoObj, boolean isForShare) {
        try {
            String lunar = calInfoObj.getString("lunar");
            String month = calInfoObj.getString("month");
            String month_en = calInfoObj.getString("month_en");
            String week = calInfoObj.getString("week");
            String day = calInfoObj.getString("day");
            String should = calInfoObj.getString("should");
            String content = calInfoObj.getString("title");
            // Side effect: records the card's date for the reload check in onViewCreated, on every
            // render including share renders.
            serverTodayYmd = calInfoObj.getString("ymd");
            int month_num = calInfoObj.getInt("month_num");
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            float density = metric.density;
            int displayWidth = metric.widthPixels;
            //目标静态地方标准宽度500px
            float scale  = displayWidth/500f;
            int textColor = Color.rgb(50, 70, 86);
            int accentColor = Color.rgb(0, 149, 157);
            int whiteColor = Color.WHITE;
            int greyColor = Color.rgb(188, 188, 188);

            Bitmap newBitmap = null;
            TextPaint backgroundPaint = new TextPaint();
            //背景&相框间隔
            int bgMargin = (int) (20 * density);
            //相框&框内文字间隔
            int edgeMargin = (int) (30 * density);
            //微信分享icon和相框间隔
            int shareMargin = (int) (10 * density);
            //图片距离左右外边框的距离
            int leftRight = bgMargin + (int) (70 * density);
            //月份竖排后相邻月份字间距
            int textMargin;
            // Two-digit months get tighter spacing between the stacked month characters: at
            // density 3 that is 6px instead of 9px.
            if (month_num > 9) {
                textMargin = (int) (density * 2f);
            } else {
                textMargin = (int) (density * 3f);
            }
            //标题距离上部外边框的距离
            int topMargin = (int) (40 * density);
            // At density 3 the margins above are bgMargin 60, edgeMargin 90 and shareMargin 30px,
            // with leftRight 270px and topMargin 120px; the share icon sizes stay 0 unless
            // isForShare is set.
            int shareIcon_height = 0;
            int shareIcon_margin = 0;
            int fontSizeCal1M = (int) (20 * scale);
            int fontSizeMonthEn = (int) (23 * scale);
            int fontSizeMonth = (int) (16 * scale);
            int fontSizeDay = (int) (218 * scale);
            int fontSizeShould = (int) (36 * scale);
            int fontSizeCal3S = (int) (12 * scale);

            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/jiangxizhuokai-Regular.ttf");
            //外边线 宽度pt
            Paint borderPaint = new Paint();
            borderPaint.setColor(Color.BLACK);
            borderPaint.setStrokeWidth(6f);

            Paint rulePaint = new Paint();
            rulePaint.setColor(Color.BLACK);
            rulePaint.setStrokeWidth(5f);

            //阴历顶部
            int cal1Y = 0;
            TextPaint bitmapCalTextPaint = new TextPaint();

            bitmapCalTextPaint.setColor(textColor);
            bitmapCalTextPaint.setTextSize(fontSizeCal1M);
            bitmapCalTextPaint.setTypeface(typeface);
            StaticLayout calLabel1 = new StaticLayout(lunar, bitmapCalTextPaint, displayWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
            cal1Y = calLabel1.getHeight();

            int monthHeight;
            TextPaint paintMonth = new TextPaint();
            paintMonth.setColor(textColor);
            paintMonth.setTextSize(fontSizeMonth);
            paintMonth.setTypeface(typeface);
            //月单个文字宽度
            monthHeight = (int)paintMonth.measureText("月");

            int dayHeight = 0;
            bitmapCalTextPaint = new TextPaint();
            bitmapCalTextPaint.setColor(accentColor);
            bitmapCalTextPaint.setTextSize(fontSizeDay);
            bitmapCalTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            bitmapCalTextPaint.setTypeface(typeface);
            StaticLayout dayLabel = new StaticLayout(day, bitmapCalTextPaint, displayWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
            dayHeight = dayLabel.getHeight();

            int monthEnHeight;
            int monthEnWidth;
            TextPaint paintMonthEn = new TextPaint();
            paintMonthEn.setColor(textColor);
            paintMonthEn.setTextSize(fontSizeMonthEn);
            paintMonthEn.setTypeface(typeface);
            monthEnWidth = (int)paintMonthEn.measureText(month_en);
            //monthEn单个文字宽度
            monthEnHeight = (int)paintMonthEn.measureText("A");

            //几月几号 &几行字总高度
            int dayShouldHeight = 0;
            bitmapCalTextPaint = new TextPaint();
            bitmapCalTextPaint.setColor(textColor);
            bitmapCalTextPaint.setTextSize(fontSizeShould);
            bitmapCalTextPaint.setTypeface(typeface);
            StaticLayout dayShouldText = new StaticLayout(should, bitmapCalTextPaint, displayWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
            dayShouldHeight = dayShouldText.getHeight();

            int contentHeight = 0;
            TextPaint paintContent = new TextPaint();
            paintContent.setColor(textColor);
            paintContent.setTextSize(fontSizeMonthEn);
            paintContent.setTypeface(typeface);
            // Wraps the main text to the screen width minus four bgMargins (1080 - 240 = 840px at
            // density 3), with 1.3 line spacing, leaving room for the frame on both sides.
            StaticLayout dayContent = new StaticLayout(content, paintContent, (displayWidth - bgMargin * 2) - bgMargin * 2, Layout.Alignment.ALIGN_NORMAL, 1.3F, 0.0F, true);
            contentHeight = dayContent.getHeight();

            bitmapCalTextPaint = new TextPaint();
            bitmapCalTextPaint.setColor(greyColor);
            bitmapCalTextPaint.setTextSize(fontSizeCal3S);
            bitmapCalTextPaint.setTypeface(typeface);
            StaticLayout bottomLabel = new StaticLayout("分享自『一句心情签名』App", bitmapCalTextPaint, displayWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);

            if (isForShare) {
                shareIcon_height = (int) (50 * density);
                // Extra height added under the frame for the icon: 30 + 150 - 15 = 165px at
                // density 3.
                shareIcon_margin = shareMargin + shareIcon_height - (int) (5 * density);
            }

            // Height reserved for the vertical month column: two glyphs plus one gap, plus half a
            // glyph and a gap more for two-digit months. With monthHeight 35 that is 70 + 9 = 79
            // for month 5, and 70 + 6 + 41/2 = 96 for month 11.
            int monthContent = monthHeight * 2 + textMargin;
            if (month_num > 9) {
                monthContent = monthContent + ((monthHeight+textMargin)/2);
            }
            int newBitmapWidth = displayWidth;
            // Sums the margins and block heights that the translations below move through. The
            // frame is drawn inside this height, and the share icon strip is added only to the
            // bitmap height.
            int newBitmapHeight = bgMargin * 4 + edgeMargin * 3 + topMargin + shareMargin  * 2 + cal1Y + monthContent + dayHeight + contentHeight + dayShouldHeight;
            LogUtil.d("newBitmapWidth " + newBitmapWidth + " newBitmapHeight " + newBitmapHeight);

            //分享时底部留出icon的位置
            int bitmapHeight = shareIcon_margin + newBitmapHeight;
            newBitmap = Bitmap.createBitmap(newBitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            // The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
            // canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
            //背景
            backgroundPaint.setColor(whiteColor);
            canvas.drawRect(0, 0, displayWidth, bitmapHeight, backgroundPaint);

            //边框
            int startX = bgMargin;
            int startY = bgMargin;
            // The frame corners sit bgMargin inside each edge: endX is newBitmapWidth - bgMargin
            // and endY is newBitmapHeight - bgMargin, so the icon strip stays outside the frame.
            int endX = startX + newBitmapWidth - bgMargin * 2;
            int endY = startY + newBitmapHeight - bgMargin * 2;
            canvas.drawLine(startX, startY, endX, startY, borderPaint);
            canvas.drawLine(endX, startY, endX, endY, borderPaint);
            canvas.drawLine(endX, endY, startX, endY, borderPaint);
            canvas.drawLine(startX, endY, startX, startY, borderPaint);

            //阴历顶部
            canvas.translate(0, bgMargin + shareMargin);
            calLabel1.draw(canvas);
            //阴历顶部下划线
            canvas.translate(0, bgMargin + shareMargin);
            int lineY = 0;
            canvas.drawLine(startX, lineY, endX, lineY, rulePaint);

            //月左右两边
            char[] monthChars = month.toCharArray();
            LogUtil.d("monthCharHeight " + monthHeight);
            // drawText takes a baseline y, so the first character's baseline is topMargin below
            // the rule, and each next one is monthHeight + textMargin lower, in a column leftRight
            // from the left edge.
            for (int i = 0, y = 0; i < monthChars.length; i++) {
                canvas.drawText(String.valueOf(monthChars[i]), leftRight, topMargin+y, paintMonth);
                y += monthHeight + textMargin;
            }
            //星期右边
            char[] weekChars = week.toCharArray();
            for (int i = 0, y = 0; i < weekChars.length; i++) {
                // The week column mirrors the month column: its left edge is leftRight +
                // monthHeight from the right edge, for example 1080 - (270 + 35) = 775.
                canvas.drawText(String.valueOf(weekChars[i]), newBitmapWidth - (leftRight + monthHeight), topMargin+y, paintMonth);
                y += monthHeight + textMargin;
            }

            //英文月份
            int monthEnX = (newBitmapWidth - monthEnWidth) / 2;
            // Baseline that centers the English month vertically in the month column. For
            // two-digit months the column spans three glyphs and two gaps, so that span is used
            // instead of monthContent.
            int monthEnY = (monthContent - monthEnHeight) / 2;
            if (month_num > 9) {
                monthEnY = (monthHeight*3+2*textMargin-monthEnHeight)/2;
            }
            // The origin moves down by topMargin so month_en lines up with the first characters of
            // the columns.
            canvas.translate(0, topMargin);
            canvas.drawText(month_en, monthEnX, monthEnY, paintMonthEn);

            //具体哪天
            canvas.translate(0, monthEnY+edgeMargin);
            dayLabel.draw(canvas);

            //应该xx
            canvas.translate(0, dayHeight+bgMargin);
            dayShouldText.draw(canvas);

            //下划线
            canvas.translate(0, dayShouldHeight+edgeMargin);
            canvas.drawLine(startX, lineY, endX, lineY, rulePaint);

            //正文
            float textWidth = paintContent.measureText(content);
            float contentLeft = bgMargin + bgMargin;
            float centerX = (displayWidth-textWidth)/2;
            if (centerX>contentLeft) {
                contentLeft = centerX;
            }
            canvas.translate(contentLeft, edgeMargin);
            dayContent.draw(canvas);

            if (isForShare) {
                // Undoes the horizontal shift and moves below the text, so the icon's x is
                // measured from the bitmap's left edge.
                canvas.translate(-contentLeft, contentHeight+edgeMargin);
                Bitmap cal_share_icon = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.cal_share_icon);
                Bitmap scaledIcon;
                int width = cal_share_icon.getWidth();
                int height = cal_share_icon.getHeight();
                Paint paint = new Paint();

                // Scales the icon to shareIcon_height while keeping its aspect ratio, then centers
                // it: a 200x100 icon with target height 150 becomes 300x150 at x (1080 - 300) / 2
                // = 390.
                float rate = (float) shareIcon_height / height;
                int scaledWidth = Math.round(rate * width);
                int centerLeft = (newBitmapWidth - scaledWidth) / 2;

                Matrix matrix = new Matrix();
                matrix.postScale(scaledWidth / (float) width, rate);   //长和宽放大缩小的比例
                scaledIcon = Bitmap.createBitmap(cal_share_icon, 0, 0, width, height, matrix, true);
                canvas.drawBitmap(scaledIcon, centerLeft, shareMargin, paint);
            }
            return newBitmap;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Renders a share version of the card, with the icon strip, and hands it to the OnekeyShare
     * panel; silent and a non-null platform are passed on unchanged.
     */
    private void showShare(boolean silent, String platform, final boolean showContentEdit) {
        // No card yet (still loading, or its request failed or was malformed): nothing to share.
        Bitmap bm = calInfoObj == null ? null : displayCalImg(calInfoObj, true);
        if (bm == null) {
            return;
        }
        final Context context = getActivity();

        final OnekeyShare oks = new OnekeyShare();
        oks.setImageData(bm);
        oks.setSilent(silent);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // QQ and QZone receive the image through a file path, which saveCalImgForQQ has
                // just written. If permission is still being requested, or the file could not be
                // written, no path is set; only QZone shows a toast.
                if ("QQ".equals(platform.getName()) || "QZone".equals(platform.getName())) {
                    if (saveCalImgForQQCheck()) {
                        String tmpFilePath = new File(Environment.getExternalStorageDirectory(), "001_QM").getPath() + "/" + "cal.jpg";
                        paramsToShare.setImagePath(tmpFilePath);
                    } else {
                        if ("QZone".equals(platform.getName())) {
                            Toast.makeText(getActivity(), "需要同意存储权限才能分享到QZone哦~", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Adds a custom save button to the panel; it first checks that storage is mounted, then
        // goes through the permission check before writing.
        oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.share_icon_album), "保存图片",  new View.OnClickListener() {
            public void onClick(View v) {
                if (!isExternalStorageWritable()) {
                    Toast.makeText(getActivity(), R.string.external_storage_not_writable, Toast.LENGTH_SHORT).show();
                    return;
                }
                saveImgToAlbumCheck();
            }
        });
        // WeChat Favorites and SMS are hidden from the platform list.
        oks.addHiddenPlatform(WechatFavorite.NAME);
        oks.addHiddenPlatform(ShortMessage.NAME);
        oks.show(context);

        // The share statistics event is sent once the panel is shown, whether or not the user goes
        // on to share.
        MyTool.qianmingTongji("share_cal");
    }

    /**
     * On Android 6.0 and later without storage permission, this only starts the runtime request
     * (code 31) and returns false, so the current share goes out with no image path and the user
     * must share again after granting. Earlier versions grant the permission at install time and
     * write directly.
     */
    private boolean saveCalImgForQQCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        31);
                return false;
            } else {
                return saveCalImgForQQ();
            }
        } else {
            return saveCalImgForQQ();
        }
    }

    //暂时亦存储日签到sd卡 供QQ分享调用
    private boolean saveCalImgForQQ() {
        // This method and saveImgToAlbum use the same folder in the external storage root; mkdir
        // creates only this one level.
        File appDir = new File(Environment.getExternalStorageDirectory(), "001_QM");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // A fixed name, so each QQ share overwrites the previous copy; onShare builds the same
        // path and must stay in step with it.
        String fileName = "cal.jpg";
        String tmpFilePath = appDir.getPath() + "/" + fileName;
        LogUtil.d("tmpFilePath " + tmpFilePath);
        File file = new File(appDir, fileName);
        try {
            // Renders a new share bitmap instead of reusing the one given to OnekeyShare, and
            // writes it as JPEG at quality 100.
            Bitmap bm = displayCalImg(calInfoObj, true);
            FileOutputStream fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts; a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Same permission flow as saveCalImgForQQCheck, but with request code 30; when permission is
     * missing, nothing is saved on this tap.
     */
    private void saveImgToAlbumCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        30);
            } else {
                saveImgToAlbum();
            }
        } else {
            saveImgToAlbum();
        }
    }

    private void saveImgToAlbum() {
        Bitmap bm = displayCalImg(calInfoObj, true);
        // Naming each file by timestamp keeps every saved card instead of overwriting the last
        // one.
        String fileName = System.currentTimeMillis()+".jpg";
        File appDir = new File(Environment.getExternalStorageDirectory(), "001_QM");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String tmpFilePath = appDir.getPath() + "/" + fileName;
        LogUtil.d("tmpFilePath " + tmpFilePath);
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Failures toast and return before the scanner broadcast, so no scan is requested for
            // a file that was not written.
            Toast.makeText(getActivity(), R.string.save_image_failure, Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.save_image_failure, Toast.LENGTH_SHORT).show();
            return;
        }

        //扫描下，	可以立即从相册中看到
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + tmpFilePath)));
        Toast.makeText(getActivity(), "保存成功!请在相册的" +"001_QM"+"目录下查看!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps a content Uri to a file path through the MediaStore DATA column. It returns null for a
     * null Uri or when the query gives anything other than exactly one row, and throws
     * IllegalArgumentException when the resolver returns no cursor.
     */
    private static String getFilePathByContentResolver(Context context, Uri uri) {

        String filePath = null;

        if (null == uri) {
            return null;
        }

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (null == cursor) {
            // can not deal with, maybe thrown exception.
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }

        try {
            if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
                ;
            } else {
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            // The cursor is closed in finally, also when getColumnIndexOrThrow throws because the
            // DATA column is missing.
            cursor.close();
        }

        return filePath;
    }
}
