/*
 * Keeps accounts that have logged in on this device in one SQLite table keyed by uid, mapping rows
 * to UserInfo and back. Every caller shares one instance and passes a Context on each call; db
 * opens the helper lazily and reopens it when the application context changes. Reads come back
 * newest login first or by uid, and a write with an existing uid replaces that row instead of
 * adding a second one.
 */
package com.dh.loginsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dh.loginsdk.db.entities.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录账号记录 (SQLite), 按登录时间倒序, 同一uid只存一条
 */
public class DBUserHelper {
	private static final String TABLE = "dh_login_user";
	private static DBUserHelper instance;

	private Context appContext;
	private SQLiteOpenHelper openHelper;

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized DBUserHelper getIntance() {
		if (instance == null) {
			instance = new DBUserHelper();
		}
		return instance;
	}

	private synchronized SQLiteDatabase db(Context context) {
		// Compares application contexts, so different activities of the same app reuse one helper
		// rather than opening a new one.
		if (openHelper == null || appContext != context.getApplicationContext()) {
			appContext = context.getApplicationContext();
			openHelper = new SQLiteOpenHelper(appContext, "dh_login_user.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE " + TABLE
							+ " (uid TEXT PRIMARY KEY, uname TEXT, token TEXT, time INTEGER, userinfo TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// Reads also take the writable database; onUpgrade is empty, so the schema stays as
		// created at version 1.
		return openHelper.getWritableDatabase();
	}

	public List<UserInfo> find(Context context) {
		List<UserInfo> users = new ArrayList<UserInfo>();
		Cursor c = db(context).query(TABLE, null, null, null, null, null, "time DESC");
		try {
			while (c.moveToNext()) {
				users.add(read(c));
			}
		} finally {
			c.close();
		}
		return users;
	}

	public UserInfo findUserById(Context context, String uid) {
		Cursor c = db(context).query(TABLE, null, "uid = ?", new String[] { uid }, null, null, null);
		try {
			// Null when no row has this uid.
			return c.moveToFirst() ? read(c) : null;
		} finally {
			c.close();
		}
	}

	public boolean add(Context context, UserInfo user) {
		ContentValues values = new ContentValues();
		values.put("uid", user.getUid());
		values.put("uname", user.getUname());
		values.put("token", user.getToken());
		values.put("time", user.getTime());
		values.put("userinfo", user.getUserinfo());
		// CONFLICT_REPLACE drops the row with the same uid and inserts the new one, so logging in
		// again updates token and time; -1 means the insert failed.
		return db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public void delete(Context context, String uid) {
		db(context).delete(TABLE, "uid = ?", new String[] { uid });
	}

	public void deleteAll(Context context) {
		db(context).delete(TABLE, null, null);
	}

	private static UserInfo read(Cursor c) {
		UserInfo u = new UserInfo();
		u.setUid(c.getString(c.getColumnIndexOrThrow("uid")));
		u.setUname(c.getString(c.getColumnIndexOrThrow("uname")));
		u.setToken(c.getString(c.getColumnIndexOrThrow("token")));
		u.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
		u.setUserinfo(c.getString(c.getColumnIndexOrThrow("userinfo")));
		return u;
	}
}
