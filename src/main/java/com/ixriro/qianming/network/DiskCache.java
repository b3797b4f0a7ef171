/*
 * Keeps the app's files on external storage through one shared instance, whose init() creates
 * folders for cached pictures, avatars, favorites, offline sets, updates and user-saved pictures
 * and stores their paths in fields the other methods read. Pictures enter by HTTP download or from
 * a Bitmap, are read back with a bounds-first decode that picks a sample size from the pixel
 * count, and can be copied into favorites or removed by the cleanup methods. init() must run with
 * writable storage first; until then the paths are null, and only save, getFromServer and
 * saveBitmap return early on that. A type of "user" sends cache reads and writes to the avatar
 * folder.
 */
package com.ixriro.qianming.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DiskCache {

    /**
     * Created on the first getInstance call; every caller shares the directory paths below through
     * it.
     */
    private static DiskCache _instance = null;

    /**
     * Both flags are rewritten on each isExternalStorageAvailable call and reflect the last
     * storage state read.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    /**
     * This and the paths below stay null until init runs with writable storage; each one except
     * savedImageDir ends with "/", so callers append a file name directly.
     */
    public String root = null;
    protected String imageFilePath = null;
    public String updateFilePath = null;
    public String userFilePath = null;
    public String favoriteFilePath = null;
    public String offlineFilePath = null;
    /**
     * Set by makeOfflineFolder, even when that folder already existed.
     */
    public String offlineCurrentFolder = null;

    /**
     * Lies outside the app's data folder and has no trailing slash, so savePicture joins it with
     * File.separator.
     */
    public String savedImageDir = null;

    private DiskCache() {

    }

    /**
     * Only creates the object; init() is a separate call callers must make before using any path.
     */
    public static DiskCache getInstance() {

        if (_instance == null) {
            _instance = new DiskCache();
        }
        return _instance;
    }

    /**
     * Returns true only for MEDIA_MOUNTED; a read-only mount sets mExternalStorageAvailable but
     * still yields false, so init creates nothing on a read-only card.
     */
    public boolean isExternalStorageAvailable() {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        }
        else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        if (mExternalStorageAvailable && mExternalStorageWriteable) {
            return true;
        }
        return false;
    }

    //初始化缓存相关目录
    public void init() {
        // With storage missing or read-only nothing is created and every path field stays null.
        if (isExternalStorageAvailable() == true) {
            File file;
            root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            //初始化图片缓存目录
            imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ixriro.qianming/files/";
            file = new File(imageFilePath);
            // mkdirs also builds missing parents such as Android/data; its result is not checked.
            if (file != null && file.exists() == false) {
                file.mkdirs();
            }
            //初始化应用升级目录
            updateFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ixriro.qianming/update/";
            file = new File(updateFilePath);
            if (file != null && file.exists() == false) {
                file.mkdirs();
            }
            //初始化用户头像保存目录
            userFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ixriro.qianming/user/";
            file = new File(userFilePath);
            if (file != null && file.exists() == false) {
                file.mkdirs();
            }
            //初始化收藏签名保存目录
            favoriteFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ixriro.qianming/favorite/";
            file = new File(favoriteFilePath);
            if (file != null && file.exists() == false) {
                file.mkdirs();
            }
            //初始化离线缓存目录
            offlineFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ixriro.qianming/offline/";
            file = new File(offlineFilePath);
            if (file != null && file.exists() == false) {
                file.mkdirs();
            }
            //初始化保存图片路径
            savedImageDir = Environment.getExternalStorageDirectory() + "/ixriro.com/qianming";
            file = new File(savedImageDir);
            if (file != null && file.exists() == false) {
                file.mkdirs();
            }
        }
    }

    public String getImagePath() {
        return imageFilePath;
    }

    /**
     * Trims the picture cache once it holds 200 entries, walking from the end of a listing whose
     * order File.listFiles does not define. The 100th entry visited ends the walk, so at most 99
     * are removed, and directories and a deviceToken file among them are kept. Example: with 250
     * entries, entries 249 down to 151 go to deleteDirectoryOnlyFile.
     */
    public void clean() {
        try {
            File file = new File(imageFilePath);
            if (file != null && file.isDirectory() == true) {
                File[] files = file.listFiles();
                if (files != null && files.length >= 200) {
                    int count = 0;
                    for (int i = files.length - 1; i >= 0; i--) {
                        File f = files[i];
                        count++;
                        if (count >= 100) {
                            return;
                        }
                        else {
                            deleteDirectoryOnlyFile(f);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes every entry of the picture cache to deleteDirectoryOnlyFile, so subfolders and
     * deviceToken survive; any exception is only logged.
     */
    public void cleanAllCache() {
        try {
            File file = new File(imageFilePath);
            if (file != null && file.isDirectory() == true) {
                File[] files = file.listFiles();
                for (int i = (files.length - 1); i >= 0; i--) {
                    deleteDirectoryOnlyFile(files[i]);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    //保存图片到缓存
    public void save(String url, String filename, String type) {
        // Downloads url into the picture cache, or the avatar folder for type "user", under
        // filename; the request is skipped when the file already exists, so a cached name is never
        // refreshed.
        InputStream is = null;
        OutputStream os = null;

        if (imageFilePath == null) {
            return;
        }
        String path = imageFilePath;
        if (type != null && type.equals("user")) {
            path = userFilePath;
        }
        File file = new File(path, filename);
        if (file.exists()) {
            return;
        }
        try {
            URL uri = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
            // Connect and read each time out after 5000 ms, and a timeout lands in the catch
            // below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setAllowUserInteraction(false);
            conn.setDoInput(true);
            conn.connect();

            is = conn.getInputStream();
            os = new FileOutputStream(file, true);
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 only at end of stream, so the loop copies every byte.
            while ((len = is.read(buffer, 0, 1024)) >= 0) {
                os.write(buffer, 0, len);
            }
            os.flush();
            os.close();
            // Nulling the streams after a normal close keeps finally from closing them again;
            // after a failure they stay set and finally closes them.
            os = null;
            is.close();
            is = null;
        }
        catch (Exception e) {
            e.printStackTrace();
            // A part-written picture would be kept for good, since a file once there is never
            // downloaded again.
            file.delete();
        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.flush();
                    os.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //从缓存中取图片, type = user 表示取头像
    public Bitmap get(String filename, String type) {

        // Reads a cached picture in RGB_565, two bytes per pixel, with a sample size chosen from
        // the bytes it would take at full size.
        String path = imageFilePath;
        if (type != null && type.equals("user")) {
            path = userFilePath;
        }
        path += filename;
        try {
            BitmapFactory.Options computeOptions = new BitmapFactory.Options();
            computeOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds this decode returns null and only fills outWidth and
            // outHeight. For a missing file they stay -1, so sizeRatio becomes 0 and the second
            // decode returns null.
            BitmapFactory.decodeFile(path, computeOptions);

            int picheight = computeOptions.outHeight;
            int picwidth = computeOptions.outWidth;
            computeOptions.inSampleSize = 1;
            computeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            // Example: 2000x3000 gives 12,000,000 / 8,000,000 = 1, so inSampleSize 2; 4000x4000
            // gives 32,000,000 / 8,000,000 = 4, so 3; a ratio of 6 or more gives 4.
            int sizeRatio = picwidth * picheight * 2 / 8000000;

            if (sizeRatio >= 1) {
                computeOptions.inSampleSize = 2;
            }
            if (sizeRatio >= 4) {
                computeOptions.inSampleSize = 3;
            }
            if (sizeRatio >= 6) {
                computeOptions.inSampleSize = 4;
            }
            // Avatars always use inSampleSize 2, replacing the size-based choice.
            if (type != null && type.equals("user")) {
                computeOptions.inSampleSize = 2;
            }

            // Must be reset, or the second decode would again fill only the bounds.
            computeOptions.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(path, computeOptions);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //直接从服务器获取图片不保存在缓存中
    public Bitmap getFromServer(String url, String filename, String type) {

        // Fetches and decodes the picture without writing it; null comes back when init has not
        // set paths, when filename is already cached (callers then read it with get), or on any
        // network or decode error.
        if (imageFilePath == null) {
            return null;
        }
        String path = imageFilePath;
        if (type != null && type.equals("user")) {
            path = userFilePath;
        }
        File file = new File(path, filename);
        if (file.exists()) {
            return null;
        }
        InputStream is = null;
        try {

            URL uri = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setAllowUserInteraction(false);
            conn.setDoInput(true);

            conn.connect();

            // The inner finally closes the stream even if decodeStream throws; the outer catch
            // then yields null.
            try {
                is = conn.getInputStream();
                return BitmapFactory.decodeStream(is);
            }
            finally {
                if (is != null) {
                    is.close();
                    is = null;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //保存一个bitmap到缓存中
    public void saveBitmap(Bitmap bitmap, String filename, String type) {
        // Writes bitmap as JPEG at quality 50 whatever extension filename has; an existing file is
        // left untouched.
        OutputStream os = null;
        if (imageFilePath == null) {
            return;
        }
        String path = imageFilePath;
        if (type != null && type.equals("user")) {
            path = userFilePath;
        }
        File file = new File(path, filename);
        if (file.exists()) {
            return;
        }
        try {
            // The file was checked missing just above, so append mode writes a new file.
            os = new FileOutputStream(file, true);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
            os.flush();
            os.close();
            os = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //图片缓存中是否存在图片
    public boolean fileExists(String filename, String type) {

        // Only looks on disk, in the picture cache or, for type "user", the avatar folder.
        String path = imageFilePath;
        if (type != null && type.equals("user")) {
            path = userFilePath;
        }
        File file = new File(path, filename);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    //从url中获取文件扩展名
    public String getFileExtension(String url) {

        // Callers always get a non-null string; a null from MimeTypeMap becomes "".
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null) {
            return "";
        }
        return extension;
    }

    //收藏一个签名, 返回值
    //0 - 成功
    //1 - 该签名不在签名缓存中
    //2 - 该签名已经存在
    //-1 - 其他错误
    public int saveFavorite(String filename, String type) {
        // Copies from the picture cache, never the avatar folder since fileExists gets a null
        // type, into favorites with ".png" added to the name whatever the real format.
        InputStream is = null;
        OutputStream os = null;
        File favorite = new File(favoriteFilePath, filename + ".png");
        // Checked before the favorite, so a missing source reports 1 even if a favorite of that
        // name exists.
        if (fileExists(filename, null) == false) {
            return 1;
        }
        if (favorite.exists()) {
            return 2;
        }
        try {
            File file = new File(imageFilePath, filename);
            is = new FileInputStream(file);
            os = new FileOutputStream(favorite, true);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer, 0, 1024)) >= 0) {
                os.write(buffer, 0, len);
            }
            is.close();
            is = null;
            os.flush();
            os.close();
            os = null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        finally {
            // Streams are still open here only after an error; a failure closing them returns -1,
            // which takes the place of any earlier result.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.flush();
                    os.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }

    //获得一个收藏的签名图片
    public Bitmap getFavorite(String filename, String type) {
        // Same bounds-first decode as get but in favoriteFilePath, with filename used as given, so
        // callers pass the name with ".png".
        String p = favoriteFilePath + filename;
        try {
            BitmapFactory.Options computeOptions = new BitmapFactory.Options();
            computeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(p, computeOptions);

            int picheight = computeOptions.outHeight;
            int picwidth = computeOptions.outWidth;
            computeOptions.inSampleSize = 1;
            computeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            // Example: 1000x1500 gives 3,000,000 / 3,000,000 = 1, so inSampleSize 2; a ratio of 4
            // or more gives 3, with no step to 4 here.
            int sizeRatio = picwidth * picheight * 2 / 3000000;
            if (sizeRatio >= 1) {
                computeOptions.inSampleSize = 2;
            }
            if (sizeRatio >= 4) {
                computeOptions.inSampleSize = 3;
            }
            if (type != null && type.equals("user")) {
                // Scales width to about 50 pixels: 200 pixels wide gives 200 / 50 = 4, while a
                // width under 50 gives 0, which BitmapFactory treats as 1.
                computeOptions.inSampleSize = picwidth / 50;
            }
            computeOptions.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(p, computeOptions);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //当前收藏目录下是否有签名收藏
    public boolean hasFavorite() {
        // True once any entry's name ends in "png", matched by case-sensitive suffix with no dot
        // required.
        File file = new File(favoriteFilePath);
        //已经存在
        if (file != null && file.isDirectory() == true) {
            String[] list = file.list();
            if (list.length <= 0) {
                return false;
            }
            for (int i = 0; i < list.length; i++) {
                file = new File(file, list[i]);
                if (file.getName().endsWith("png") == true) {
                    return true;
                }
            }
        }
        return false;
    }

    //获取收藏签名列表
    public ArrayList<String> getFavoriteList() {
        // An empty or missing folder gives null, while entries with no "png" name give an empty
        // list, so callers must handle both.
        File file = new File(favoriteFilePath);
        //已经存在
        ArrayList<String> result = new ArrayList<String>();
        if (file != null && file.isDirectory() == true) {
            String[] list = file.list();
            if (list.length <= 0) {
                return null;
            }
            for (int i = 0; i < list.length; i++) {
                file = new File(file, list[i]);
                if (file.getName().endsWith("png") == true) {
                    result.add(list[i]);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * filename must include the extension, as names from getFavoriteList do.
     */
    public void deleteFavorite(String filename) {
        File file = new File(favoriteFilePath, filename);
        if (file != null && file.exists() == true) {
            file.delete();
        }
    }

    //收藏的签名图片中是否存在图片
    public boolean favoriteFileExists(String filename, String type) {
        // filename is used as given, so it needs the ".png" that saveFavorite adds.
        File file = new File(favoriteFilePath, filename);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    //创建离线缓存目录
    public boolean makeOfflineFolder(String name) {
        // offlineCurrentFolder changes before the existence check, so it names this folder even
        // when false is returned for an existing one; false also comes back when mkdirs fails.
        offlineCurrentFolder = offlineFilePath + name;
        File file = new File(offlineCurrentFolder);
        if (file.exists()) {
            return false;
        }
        return file.mkdirs();
    }

    //获取离线签名图片
    public Bitmap getOffline(String filename, String offline) {
        // Reads offlineFilePath/offline/filename with the 3,000,000 threshold, stepping
        // inSampleSize to 2, 3 and 4 at ratios 1, 4 and 6.
        String p = offlineFilePath + offline + "/" + filename;
        try {
            BitmapFactory.Options computeOptions = new BitmapFactory.Options();
            computeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(p, computeOptions);

            int picheight = computeOptions.outHeight;
            int picwidth = computeOptions.outWidth;
            computeOptions.inSampleSize = 1;
            computeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            int sizeRatio = picwidth * picheight * 2 / 3000000;
            if (sizeRatio >= 1) {
                computeOptions.inSampleSize = 2;
            }
            if (sizeRatio >= 4) {
                computeOptions.inSampleSize = 3;
            }
            if (sizeRatio >= 6) {
                computeOptions.inSampleSize = 4;
            }

            computeOptions.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(p, computeOptions);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //判断离线文件夹是否存在
    public boolean offlineDirectoryExist(String directory) {

        // Matches only direct subfolders of the offline root; a plain file with that name does not
        // count.
        if (offlineFilePath == null || offlineFilePath.trim().equals("")) {
            return false;
        }
        File file = new File(offlineFilePath);
        File[] list = file.listFiles();
        boolean exist = false;
        for (File f : list) {
            if (f.isDirectory() == true) {
                if (f.getName().equals(directory) == true) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    //获取文件夹中的签名文件列表
    public ArrayList<String> getOfflineList(String offline) {
        // Picture names are matched by case-sensitive suffix png, jpg, jpeg or gif; a missing
        // folder gives null rather than an empty list.
        String p = offlineFilePath + offline;
        File file = new File(p);
        ArrayList<String> result = new ArrayList<String>();
        if (file != null && file.isDirectory() == true) {
            File[] list = file.listFiles();
            for (File f : list) {
                if (f.getName().endsWith("png") == true
                        || f.getName().endsWith("jpg") == true
                        || f.getName().endsWith("jpeg") == true
                        || f.getName().endsWith("gif") == true) {
                    result.add(f.getName());
                }
            }
            return result;
        }
        return null;
    }

    //获取全部离线签名列表
    public ArrayList<File> getOfflineFolderList() {
        // Lists offline folders while tidying them: folders nested inside one are emptied through
        // deleteDirectory, and a folder that lists no entries is deleted and left out; any error
        // gives null.
        String p = offlineFilePath;
        try {
            File file = new File(p);
            ArrayList<File> result = new ArrayList<File>();
            if (file != null && file.exists() == true) {
                File[] list = file.listFiles();
                for (File f : list) {
                    if (f.isDirectory() == true) {
                        File[] content = f.listFiles();
                        for (File c : content) {
                            if (c.isDirectory()) {
                                deleteDirectory(c);
                            }
                        }
                        content = f.listFiles();
                        if (content.length <= 0) {
                            f.delete();
                        }
                        else {
                            result.add(f);
                        }
                    }
                }
                return result;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //删除文件
    public void deleteFile(String path) {
        // Removes a single plain file; directories and a null path are ignored.
        if (path == null) {
            return;
        }
        try {
            File file = new File(path);
            if (file.isDirectory() == false) {
                if (file.exists() == true) {
                    file.delete();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除目录下的内容, 不是目录时删除该文件
    public void deleteDirectory(File path) {
        // Removes everything under a directory recursively but keeps the directory itself; a
        // non-directory path is deleted outright.
        Log.d("xxx", "deleteDirectory");
        if (path == null) {
            return;
        }
        if (path.isDirectory()) {
            String[] files = path.list();
            if (files.length > 0) {
                for (int j = 0; j < files.length; j++) {
                    File file = new File(path, files[j]);
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                        // Children go first because File.delete removes only an empty directory.
                        file.delete();
                    }
                    else {
                        file.delete();
                    }
                }
            }
        }
        else {
            path.delete();
        }
    }

    //只删除文件, 保留deviceToken
    public void deleteDirectoryOnlyFile(File path) {
        // Deletes path only when it is a plain file not named deviceToken, in any case;
        // directories are left alone, which clean and cleanAllCache depend on.
        Log.d("xxx", "deleteDirectoryOnlyFile");
        if (path == null) {
            return;
        }
        if (path.isDirectory() == false) {
            Log.d("xxx", "deleteDirectoryOnlyFile filePath " + path.getAbsolutePath());
            Log.d("xxx", "deleteDirectoryOnlyFile file " + path.getName());
            if (!path.getName().equalsIgnoreCase("deviceToken")) {
                path.delete();
            }
        }
    }

    //删除所有离线缓存
    public boolean deleteOfflineFolders() {
        // Removes files one level inside each offline folder, then tries to delete each top-level
        // entry, keeping the root; true whenever the root exists, without checking any delete
        // result.
        boolean result = false;
        String p = offlineFilePath;
        try {
            File file = new File(p);
            if (file != null && file.exists() == true) {
                File[] list = file.listFiles();
                for (File f : list) {
                    if (f.isDirectory() == true) {
                        String[] files = f.list();
                        for (int j = 0; j < files.length; j++) {
                            File file2 = new File(f, files[j]);
                            file2.delete();
                        }
                    }
                }
                // Runs after the inner loop because a folder can be deleted only once empty; one
                // holding a non-empty nested folder stays.
                for (File f : list) {
                    f.delete();
                }
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //删除离线缓存
    public boolean deleteOfflineFolder(String folder) {
        // Same two-level removal as deleteOfflineFolders for one folder, then the folder itself;
        // true whenever it existed.
        boolean result = false;
        if (folder == null || folder.trim().equals("")) {
            return result;
        }
        // The blank-name check above matters because a blank name would make this path the offline
        // root itself.
        String p = offlineFilePath + folder;
        try {
            File file = new File(p);
            if (file != null && file.exists() == true) {
                File[] list = file.listFiles();
                for (File f : list) {
                    if (f.isDirectory() == true) {
                        String[] files = f.list();
                        for (int j = 0; j < files.length; j++) {
                            File file2 = new File(f, files[j]);
                            file2.delete();
                        }
                    }
                }
                for (File f : list) {
                    f.delete();
                }
                file.delete();
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存图片
     */
    public boolean savePicture(Context context, Bitmap bitmap, String filename, String type) {

        // Saves bitmap at full quality into savedImageDir in the format named by filename's
        // extension, then broadcasts to the media scanner, the only use of context; false on an
        // unsupported extension or IOException.
        FileOutputStream os = null;
        try {
            File file = new File(savedImageDir + File.separator + filename);
            // The file is made before the format check, hence the delete when no format matches;
            // an existing file is overwritten.
            file.createNewFile();
            Bitmap.CompressFormat format = getImageFormat(filename);
            if (format == null) {
                file.delete();
                return false;
            }
            os = new FileOutputStream(file);
            bitmap.compress(format, 100, os);
            os.flush();
            os.close();

            // Show the saved photo immediately
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);

            return true;
        }
        catch (IOException e) {
            try {
                if (os != null) {
                    os.close();
                }
            }
            catch (IOException e2) {
            }
            return false;
        }
    }

    /**
     * The extension match ignores case, and any extension other than jpg, jpeg or png yields
     * null. With no dot, the whole name is treated as the extension.
     */
    private Bitmap.CompressFormat getImageFormat(String imageName) {
        Bitmap.CompressFormat format = null;
        // Example: "photo.JPG" gives "jpg" and so JPEG, while "a.gif" gives null.
        String ext = imageName.substring(imageName.lastIndexOf('.') + 1).toLowerCase();
        if ("jpeg".equals(ext) || "jpg".equals(ext)) {
            format = Bitmap.CompressFormat.JPEG;
        }
        else if ("png".equals(ext)) {
            format = Bitmap.CompressFormat.PNG;
        }
        return format;
    }
}
