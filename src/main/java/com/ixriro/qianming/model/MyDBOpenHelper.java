/*
 * Opens the SQLite database "main" at schema version 1. The first time the file is created, it
 * builds the posts, favorites and tags tables; favorites and tags share the same columns. The two
 * open methods just return the framework's writable or readable handle, and the first such call on
 * a new install triggers onCreate.
 */
package com.ixriro.qianming.model;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "main";
	
	private static final String DATABASE_TABLE_POSTS_CREATE = "CREATE TABLE \"posts\"(\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,\"category\" INTEGER, \"postid\" INTEGER, \"date\" INTEGER, \"content\" TEXT, \"total\" INTEGER)";
	/**
	 * "index" is quoted because INDEX is an SQL keyword.
	 */
	private static final String DATABASE_TABLE_FAVORITES_CREATE = "CREATE TABLE \"favorites\"(\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"category\" INTEGER, \"postid\" INTEGER, \"index\" INTEGER,\"content\" TEXT, \"total\" INTEGER, \"date\" INTEGER, \"url\" TEXT)";
	private static final String DATABASE_TABLE_TAGS_CREATE = "CREATE TABLE \"tags\"(\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"category\" INTEGER, \"postid\" INTEGER, \"index\" INTEGER,\"content\" TEXT, \"total\" INTEGER, \"date\" INTEGER, \"url\" TEXT)";
		
	public MyDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_TABLE_POSTS_CREATE);
		db.execSQL(DATABASE_TABLE_FAVORITES_CREATE);
		db.execSQL(DATABASE_TABLE_TAGS_CREATE);
	}

	/**
	 * Runs only when DATABASE_VERSION is raised above the version stored in the file; with an
	 * empty body the existing tables stay as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public SQLiteDatabase openDb2Write() throws SQLException {
        return getWritableDatabase();
    }
	
	/**
	 * getReadableDatabase normally returns the same writable handle and falls back to read-only
	 * only if opening for writing fails.
	 */
	public SQLiteDatabase openDb2Read() throws SQLException {
        return getReadableDatabase();
    }

}
