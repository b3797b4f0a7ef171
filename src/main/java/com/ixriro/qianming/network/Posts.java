/*
 * Holds the app's in-memory post lists in one shared instance and stores posts in three SQLite
 * tables: a per-category home cache, favorites and tags. Home cache rows keep the raw response
 * text, while favorite and tag rows keep one post's JSON with its category and postid. Every
 * database method builds a new MyDBOpenHelper on the application context, opens the database, and
 * closes it before returning on each normal path. Readers put their results either into posts0 to
 * posts3 or into the shared posts field, and report the outcome as an int code, a boolean or a
 * nullable array.
 */
package com.ixriro.qianming.network;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixriro.qianming.MyApplication;
import com.ixriro.qianming.model.MyDBOpenHelper;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class Posts
{
	/**
	 * Created on the first getInstance call and shared by all callers afterwards.
	 */
	private static Posts _instance;
	/**
	 * Result list of the favorite and tag readers; each of them clears it first, so callers read
	 * it right after a successful call.
	 */
	public JSONArray posts;
	/**
	 * posts0 to posts3 hold one list per category; saveToFavorite and saveTag look posts up in
	 * them by position, and getHomeCacheData fills only posts1 to posts3.
	 */
	public JSONArray posts0;
	public JSONArray posts1;
	public JSONArray posts2;
	public JSONArray posts3;
	public int category = 0;
	public boolean redirectTag = false; // 重定向tag标签列表入口文章列表
	public String currentTag = null; // 当前选中的标签
	public String videoUrl = null; // 视频播放地址
	// 待更新提示信息
	public boolean updateInfoSet = false;
	public String updateInfo = "";
	public int fromCategory = 0;
	
	public static final String DATABASE_TABLE_POSTS = "posts";
	public static final String DATABASE_TABLE_FAVORITES = "favorites";
	public static final String DATABASE_TABLE_TAGS = "tags";

	/**
	 * 构造器
	 * 
	 */
	private Posts()
	{

	}

	/**
	 * 获取当前实例
	 */
	public static Posts getInstance()
	{
		if ( _instance == null ) {
			_instance = new Posts();
		}

		return _instance;
	}
	
	/**
	 * 设置更新时间
	 * 
	 */
	public void setUpdateInfo()
	{
		// Uses the default locale and time zone. updateInfoSet marks that updateInfo holds a new
		// value.
		CharSequence sysTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis()));
		this.updateInfo = "最近更新 " + sysTimeStr;
		this.updateInfoSet = true;
	}
	
	/**
	 * Deleting before inserting keeps a single cache row per category, as long as only this method
	 * writes that table. If the writable database cannot be opened, nothing is saved and no error
	 * is reported.
	 */
	public void saveHomeCacheData(int category, String data)
	{
		MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
		
		// 打开可写数据库
		SQLiteDatabase db = dbOpen.openDb2Write();
		if ( db != null ) {
			String [] whereArgs = {"" + category };
			db.delete(DATABASE_TABLE_POSTS, "category=?", whereArgs);

			ContentValues values = new ContentValues();
			values.put("category", category);
			values.put("content", data);
			db.insert(DATABASE_TABLE_POSTS, null, values);
			db.close();
		}
	}
	
	/**
	 * Loads the cached response for a category and puts its "rows" array into posts1, posts2 or
	 * posts3. Returns 0 when loaded, 1 when the query gives a null cursor, and 2 when no row
	 * exists or anything throws. Category 0 and values above 3 touch no list field but still
	 * return 0 if a row is found.
	 */
	public int getHomeCacheData(int category)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
			
			// 打开只读数据库
			db = dbOpen.openDb2Read();
			String content = "";
			
			// The category is an int, so concatenating it into the selection builds a plain
			// numeric comparison such as "category=2".
			cursor = db.query(DATABASE_TABLE_POSTS, new String[]{"category", "content"}, "category=" + category, null, null, null, null);
			if ( cursor ==null){
				
				db.close();
				if (category == 1)
					posts1 = null;
				if (category == 2)
					posts2 = null;
				if (category == 3)
					posts3 = null;
				
				return 1;
			}
			
			if (!cursor.moveToFirst()) {
				cursor.close();
				
				// 关闭数据库连接
				db.close();
				// Clearing the list on a cache miss keeps a previous category's data from being
				// shown as cached.
				if (category == 1)
					posts1 = null;
				if (category == 2)
					posts2 = null;
				if (category == 3)
					posts3 = null;
				return 2;
			}
			
			// If several rows match, each one overwrites the list, so the last row read wins.
			do {
				content = cursor.getString(1);
				JSONObject post = new JSONObject(content);
				if (category == 1)
					posts1 = post.getJSONArray("rows");
				if (category == 2)
					posts2 = post.getJSONArray("rows");
				if (category == 3)
					posts3 = post.getJSONArray("rows");
			}while (cursor.moveToNext());
			
			cursor.close();
			
			// 关闭数据库连接
			db.close();
			

		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) cursor.close();
			if (db != null) db.close();
			return 2;
		}
		
		return 0;
	}
	
	/**
	 * Copies one in-memory post into the favorites table. Returns 0 when saved, 1 when a row with
	 * the same category and post id exists, and 2 for any failure. Categories above 100 read from
	 * posts1 but are stored under their own number, so 150 is saved as category 150. For any other
	 * category outside 0 to 3, post stays null and the put below throws, which is caught and gives
	 * 2.
	 */
	public int saveToFavorite(int category, int pos)
	{
		try {
			JSONObject post = null;
			if ( category == 0 ) {
				post = (JSONObject) posts0.get(pos);
			}
			if ( category == 1 || category > 100) {
				post = (JSONObject) posts1.get(pos);
			}
			if ( category == 2 ) {
				post = (JSONObject) posts2.get(pos);
			}
			if ( category == 3 ) {
				post = (JSONObject) posts3.get(pos);
			}
			
			// This overwrites timeStr on the shared in-memory post as well, so the list item also
			// shows today's date afterward.
			post.put("timeStr", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
			MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
			
			// 打开可写数据库
			SQLiteDatabase db = dbOpen.openDb2Write();
			if ( db != null ) {
				int postid = post.getInt("id");
				
				// The duplicate check runs before the insert so the same post saved twice under
				// one category yields 1 rather than a second row.
				Cursor cursor = db.query(DATABASE_TABLE_FAVORITES, new String[]{"postid"}, "category=" + category + " AND postid=" + postid, null, null, null, null);
				if ( cursor ==null){
					// 关闭数据库连接
					db.close();
					return 2;// 保存失败
				}
				
				
				if (cursor.moveToFirst()) {
					// 关闭游标
					cursor.close();
					
					// 关闭数据库连接
					db.close();
					return 1;// 已存在
				}
				cursor.close();
				
				ContentValues values = new ContentValues();
				values.put("category", category);
				values.put("content", post.toString());
				values.put("postid", post.getInt("id"));
				db.insert(DATABASE_TABLE_FAVORITES, null, values);
				db.close();
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 2;
	}
	
	/**
	 * Reads every favorite of one category, highest id first, into posts and tags each post with
	 * that category. Returns 0 on success, 1 for a null cursor, 2 when there are none and 3 on an
	 * exception. posts is null after codes 1 and 2, but after an exception it can hold the rows
	 * parsed up to the failure.
	 */
	public int getFavoriteByCategory(int category)
	{
		try {
			posts = null;
			MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
			
			// 打开只读数据库
			SQLiteDatabase db = dbOpen.openDb2Read();
			String content = "";
			
			Cursor cursor = db.query(DATABASE_TABLE_FAVORITES, new String[]{"category", "content"}, "category=" + category, null, null, null, "id DESC");
			if ( cursor ==null){
				
				db.close();
				return 1;
			}
			
			if (!cursor.moveToFirst()) {
				cursor.close();
				
				// 关闭数据库连接
				db.close();
				return 2;
			}
			
			posts = null;
			posts = new JSONArray();
			int i = 0;
			do {
				content = cursor.getString(1);
				JSONObject post = new JSONObject(content);
				post.put("category", category);
				posts.put(i, post);
				i++;
			}while (cursor.moveToNext());
			
			cursor.close();
			
			// 关闭数据库连接
			db.close();
			

		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		}
		
		return 0;
	}
	
	/**
	 * Returns one page of favorites from all categories, also stored in posts, with each post's
	 * category taken from its row. It returns null for an empty page, a null cursor or any
	 * exception.
	 */
	public JSONArray getFavoritesByPage(int page)
	{
		// page is zero-based with 100 rows per page. For example, page
		// 2 gives "200,100", which is rows 201 to 300 counting from the newest.
		int offset = page * 100;
		try {
			posts = null;
			MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
			
			// 打开只读数据库
			SQLiteDatabase db = dbOpen.openDb2Read();
			String content = "";
			
			Cursor cursor = db.query(DATABASE_TABLE_FAVORITES, new String[]{"category", "content"}, "1=1", null, null, null, "id DESC", offset + ",100");
			if ( cursor ==null){
				
				db.close();
				return null;
			}
			
			if (!cursor.moveToFirst()) {
				cursor.close();
				
				// 关闭数据库连接
				db.close();
				return null;
			}
			
			posts = new JSONArray();
			int i = 0;
			do {
				content = cursor.getString(1);
				JSONObject post = new JSONObject(content);
				post.put("category", cursor.getInt(0));
				posts.put(i, post);
				i++;
			}while (cursor.moveToNext());
			
			cursor.close();
			
			// 关闭数据库连接
			db.close();
			
			return posts;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns up to num favorites with the lowest ids first, without adding a category field, and
	 * also leaves them in posts. For example, num 5 gives the limit "0,5"; num 0 finds no rows and
	 * so returns null.
	 */
	public JSONArray getFavoritesByNum(int num)
	{
		try {
			posts = null;
			MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
			
			// 打开只读数据库
			SQLiteDatabase db = dbOpen.openDb2Read();
			String content = "";
			
			Cursor cursor = db.query(DATABASE_TABLE_FAVORITES, new String[]{"category", "content"}, "1=1", null, null, null, "id ASC", "0," + num);
			if ( cursor ==null){
				
				db.close();
				return null;
			}
			
			if (!cursor.moveToFirst()) {
				cursor.close();
				
				// 关闭数据库连接
				db.close();
				return null;
			}
			
			posts = new JSONArray();
			int i = 0;
			do {
				content = cursor.getString(1);
				JSONObject post = new JSONObject(content);
				posts.put(i, post);
				i++;
			}while (cursor.moveToNext());
			
			cursor.close();
			
			// 关闭数据库连接
			db.close();
			
			return posts;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Like getFavoriteByCategory but over all categories, with each post's category read from its
	 * own row; it uses the same 0 to 3 return codes.
	 */
	public int getAllFavorites()
	{
		try {
			posts = null;
			MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
			
			// 打开只读数据库
			SQLiteDatabase db = dbOpen.openDb2Read();
			String content = "";
			
			Cursor cursor = db.query(DATABASE_TABLE_FAVORITES, new String[]{"category", "content"}, "1=1", null, null, null, "id DESC");
			if ( cursor ==null){
				
				db.close();
				return 1;
			}
			
			if (!cursor.moveToFirst()) {
				cursor.close();
				
				// 关闭数据库连接
				db.close();
				return 2;
			}
			
			posts = new JSONArray();
			int i = 0;
			do {
				content = cursor.getString(1);
				JSONObject post = new JSONObject(content);
				post.put("category", cursor.getInt(0));
				posts.put(i, post);
				i++;
			}while (cursor.moveToNext());
			
			cursor.close();
			
			// 关闭数据库连接
			db.close();
			

		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		}
		
		return 0;
	}
	
	/**
	 * The bound arguments follow the placeholder order, postid first and then category. Failures
	 * are only printed, so the caller cannot tell whether a row was removed.
	 */
	public void deleteFavorite(int category, String postid)
	{
		try {
			MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
			
			// 打开可写数据库
			SQLiteDatabase db = dbOpen.openDb2Write();
			if ( db != null ) {
				String [] whereArgs = {postid, category + ""};
				db.delete(DATABASE_TABLE_FAVORITES, "postid=? AND category=?", whereArgs);
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports whether a favorite exists for this category and post id; a null database, a null
	 * cursor and any exception all give false.
	 */
	public boolean favoriteExists(int category, String postid)
	{
		try {
			MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
			
			// 打开可写数据库
			SQLiteDatabase db = dbOpen.openDb2Write();
			if ( db != null ) {
				
				Cursor cursor = db.query(DATABASE_TABLE_FAVORITES, new String[]{"postid"}, "category=? AND postid=?", new String[]{"" + category, postid}, null, null, null);
				if ( cursor ==null){
					// 关闭数据库连接
					db.close();
					return false;
				}
				
				
				if (cursor.moveToFirst()) {
					// 关闭游标
					cursor.close();
					
					// 关闭数据库连接
					db.close();
					return true;// 已存在
				}
				
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	//*********TAG
	public int saveTag(int category, int pos)
	{
		try {
			JSONObject post = null;
			if ( category == 0 ) {
				post = (JSONObject) posts0.get(pos);
			}
			if ( category == 1 ) {
				post = (JSONObject) posts1.get(pos);
			}
			if ( category == 2 ) {
				post = (JSONObject) posts2.get(pos);
			}
			if ( category == 3 ) {
				post = (JSONObject) posts3.get(pos);
			}
			
			post.put("timeStr", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
			MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
			
			// 打开可写数据库
			SQLiteDatabase db = dbOpen.openDb2Write();
			if ( db != null ) {
				int postid = post.getInt("id");
				
				Cursor cursor = db.query(DATABASE_TABLE_TAGS, new String[]{"postid"}, "category=" + category + " AND postid=" + postid, null, null, null, null);
				if ( cursor ==null){
					// 关闭数据库连接
					db.close();
					return 2;// 保存失败
				}
				
				
				if (cursor.moveToFirst()) {
					// 关闭游标
					cursor.close();
					
					// 关闭数据库连接
					db.close();
					return 1;// 已存在
				}
				cursor.close();
				
				ContentValues values = new ContentValues();
				values.put("category", category);
				values.put("content", post.toString());
				values.put("postid", post.getInt("id"));
				db.insert(DATABASE_TABLE_TAGS, null, values);
				db.close();
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 2;
	}
	
	
	/**
	 * Reads one category's tag rows, highest id first, into posts without adding a category field.
	 * The return codes match getFavoriteByCategory, but an exception here also sets posts back to
	 * null, so a partly read list is never left behind.
	 */
	public int getTag(int category)
	{
		try {
			posts = null;
			MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
			
			// 打开只读数据库
			SQLiteDatabase db = dbOpen.openDb2Read();
			String content = "";

			// 查询数据
			Cursor cursor = db.query(DATABASE_TABLE_TAGS, new String[]{"category", "content"}, "category=" + category, null, null, null, "id DESC");
			if ( cursor ==null){
				
				db.close();
				return 1;
			}
			
			if (!cursor.moveToFirst()) {
				// 关闭游标
				cursor.close();
				
				// 关闭数据库连接
				db.close();
				return 2;
			}
			
			posts = null;
			posts = new JSONArray();
			int i = 0;
			do {
				content = cursor.getString(1);
				JSONObject post = new JSONObject(content);
				posts.put(i, post);
				i++;
			}while (cursor.moveToNext());
			
			cursor.close();
			
			// 关闭数据库连接
			db.close();
			

		} catch (Exception e) {
			e.printStackTrace();
			posts = null;
			return 3;
		}
		
		return 0;
	}
	
	/**
	 * The arguments bind postid then category, matching the placeholder order; errors are only
	 * printed.
	 */
	public void deleteTag(int category, String postid)
	{
		try {
			MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
			
			// 打开可写数据库
			SQLiteDatabase db = dbOpen.openDb2Write();
			if ( db != null ) {
				String [] whereArgs = {postid, category + ""};
				db.delete(DATABASE_TABLE_TAGS, "postid=? AND category=?", whereArgs);
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when at least one tag row matches the category and post id, and false for no
	 * match, a null cursor or an exception.
	 */
	public boolean tagExists(int category, String postid)
	{
		try {
			MyDBOpenHelper dbOpen = new MyDBOpenHelper(MyApplication.getAppContext());
			
			// 打开只读数据库
			SQLiteDatabase db = dbOpen.openDb2Read();
			// 查询数据
			Cursor cursor = db.query(DATABASE_TABLE_TAGS, new String[]{"category", "content"}, "category=? AND postid=?", new String[]{"" + category, postid}, null, null, null);
			if ( cursor ==null){
				
				db.close();
				return false;
			}
			
			if (!cursor.moveToFirst()) {
				// 关闭游标
				cursor.close();
				
				// 关闭数据库连接
				db.close();
				return false;
			}
			
			cursor.close();
			
			// 关闭数据库连接
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
}
