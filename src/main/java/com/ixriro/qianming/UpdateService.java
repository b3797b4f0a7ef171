/*
 * Takes a download URL from the start intent, saves the file under DiskCache's update folder with
 * xUtils, then opens the package installer on it. DiskCache is initialised here when its update
 * path is still null. A missing URL or path ends in the failure toast and stopSelf. The service
 * also stops itself in onFinished once the request is over.
 */
package com.ixriro.qianming;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.ixriro.qianming.network.DiskCache;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Downloads the new version from the extra update_down_url into the update folder, opens the
 * package installer for it and stops.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String downUrl = intent != null ? intent.getStringExtra("update_down_url") : null;

        DiskCache diskCache = DiskCache.getInstance();
        // init runs only when the path is unset, and the test below also catches a path that is
        // still null after init.
        if (diskCache.updateFilePath == null) {
            diskCache.init();
        }
        if (downUrl == null || downUrl.length() == 0 || diskCache.updateFilePath == null) {
            Toast.makeText(this, "下载失败!", Toast.LENGTH_SHORT).show();
            stopSelf();
            return START_NOT_STICKY;
        }

        // The file keeps the URL's last path segment, e.g. ".../app/v2.apk" saves as "v2.apk"; a
        // URL with no path gets "update.apk".
        String fileName = Uri.parse(downUrl).getLastPathSegment();
        if (fileName == null || fileName.length() == 0) {
            fileName = "update.apk";
        }
        File dir = new File(diskCache.updateFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String savePath = new File(dir, fileName).getPath();

        Toast.makeText(this, "开始下载新版本...", Toast.LENGTH_SHORT).show();

        RequestParams params = new RequestParams(downUrl);
        params.setSaveFilePath(savePath);
        // No resume and no renaming: each start downloads from the beginning into exactly
        // savePath.
        params.setAutoResume(false);
        params.setAutoRename(false);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(UpdateService.this, "下载失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                stopSelf();
            }
        });

        // With START_NOT_STICKY, a killed process does not get this service restarted to repeat
        // the download.
        return START_NOT_STICKY;
    }
}
