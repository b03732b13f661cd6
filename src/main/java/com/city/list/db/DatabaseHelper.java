package com.city.list.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

/**
 * The app's one database file, DB_NAME, whichever way it is opened: getInstance shares one helper,
 * and a helper made with the constructor, whatever name it is given, works through the shared
 * helper's connection. device_set keeps one row per tag, detail_record the recorded positions
 * (type "0" lost, "1" key press).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "smartkey.db";
	private static DatabaseHelper mInstance = null;
	private Context context;

	/**
	 * One shared helper per application (a test host may start a new application per test).
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (mInstance == null || mInstance.context != context.getApplicationContext()) {
			mInstance = new DatabaseHelper(context.getApplicationContext(), null, null, 1);
		}
		return mInstance;
	}

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, DB_NAME, factory, version);
		this.context = context;
	}

	private SQLiteDatabase database() {
		return getInstance(context).getWritableDatabase();
	}

	/**
	 * The numbers are read back with getString and Integer.valueOf, so each has a default. State 1
	 * is "not connected"; alarm_str "2" is the widest alarm distance; tones 1 is the first ring.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE device_set (id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT, name TEXT, image_url TEXT,"
				+ " state INTEGER DEFAULT 1, connected INTEGER DEFAULT 0, mBatteryLevel INTEGER DEFAULT 0,"
				+ " mBatteryScale INTEGER DEFAULT 100, alarm_distance INTEGER DEFAULT 0, alarm_str TEXT DEFAULT '2',"
				+ " losting INTEGER DEFAULT 0, anti_lost INTEGER DEFAULT 0, light_alarm INTEGER DEFAULT 0, tones INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE detail_record (id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, name TEXT, time TEXT,"
				+ " location TEXT, image_url TEXT, mac TEXT, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor select(String table) {
		return database().query(table, null, null, null, null, null, null);
	}

	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return database().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public long insert(String table, Map<String, String> map) {
		return database().insert(table, null, toValues(map));
	}

	public int update(String table, String keyColumn, String keyValue, Map<String, String> map) {
		return database().update(table, toValues(map), keyColumn + " = ?", new String[] { keyValue });
	}

	public int delete(String table, String keyColumn, String keyValue) {
		return database().delete(table, keyColumn + " = ?", new String[] { keyValue });
	}

	/**
	 * Leaves the shared connection open: the service and the screens use it at the same time, some
	 * from worker threads, and a cursor of theirs may still be open.
	 */
	@Override
	public synchronized void close() {
	}

	private static ContentValues toValues(Map<String, String> map) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			values.put(entry.getKey(), entry.getValue());
		}
		return values;
	}
}
