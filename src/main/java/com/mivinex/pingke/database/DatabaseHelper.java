/*
 * Keeps one SQLiteOpenHelper for the call_desk.db file and routes the tables' reads and writes
 * through it. Each data method takes the shared LOCK, fetches the writable database and makes one
 * call, so calls from different threads run one at a time. onCreate runs the six table scripts for
 * a new install, and onUpgrade adds the download table to a version 1 database.
 */
package com.mivinex.pingke.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.PreferenceHelper;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Public so other code can synchronize on the same object; it guards both singleton creation
	 * and every data method here.
	 */
	public static final Object LOCK = new Object();

	/**
	 * volatile so that a thread seeing a non-null instance outside the lock also sees it fully
	 * built.
	 */
	private static volatile DatabaseHelper instance = null;

	private Context context = null;

	private DatabaseHelper(Context context) {
		// Version 2: an existing file at version 1 triggers onUpgrade when the database is first
		// opened, and a missing file triggers onCreate.
		super(context, "call_desk.db", null, 2);
		this.context = context;
	}

	/**
	 * 保证数据库只能被打开一次，使用构造函数私有化 来实现单一实例
	 */
	public static DatabaseHelper getInstance(Context context) {
		// Only the context from the first call is kept; contexts passed in later calls are
		// ignored.
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new DatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		synchronized (LOCK) {
			SQLiteDatabase database = getWritableDatabase();
			return database.update(table, values, whereClause, whereArgs);
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		synchronized (LOCK) {
			SQLiteDatabase database = getWritableDatabase();
			return database.delete(table, whereClause, whereArgs);
		}
	}

	public long insert(String table, ContentValues values) {
		synchronized (LOCK) {
			SQLiteDatabase database = getWritableDatabase();
			return database.insert(table, null, values);
		}
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		synchronized (LOCK) {
			SQLiteDatabase database = getWritableDatabase();
			Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy, limit);

			// Returns null for an empty result, closing its cursor first, and otherwise returns a
			// cursor already on its first row, so callers test for null and read with do-while.
			// The caller reads the cursor after the lock has been released.
			if (cursor == null) {
				return null;
			} else if (!cursor.moveToFirst()) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
				cursor = null;
			}

			return cursor;
		}
	}

	public void execSQL(String sql) {
		Logger.log("DBHelper", "DBHelper-execSQL, sql : " + sql);

		synchronized (LOCK) {
			SQLiteDatabase database = getWritableDatabase();
			database.execSQL(sql);
		}
	}

	public boolean bulkInsert(String table, List<ContentValues> values) {
		synchronized (LOCK) {
			SQLiteDatabase database = getWritableDatabase();
			try {
				database.beginTransaction();
				// An exception from any insert leaves setTransactionSuccessful uncalled, so
				// endTransaction rolls back the whole batch. SQLiteDatabase.insert reports most
				// row failures by returning -1 instead of throwing, and those results are not
				// checked, so true does not mean every row was stored.
				for (ContentValues cv : values) {
					database.insert(table, null, cv);
				}
				database.setTransactionSuccessful();
				return true;
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Unlike query, the cursor is not moved and may be empty; the caller must close it.
	 */
	public Cursor rawQuery(String sql) {
		Logger.log("DBHelper", "DBHelper-rawQuery, sql : " + sql);
		synchronized (LOCK) {
			SQLiteDatabase database = getWritableDatabase();
			return database.rawQuery(sql, null);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(PersonTableHelper.createTableSql());
		db.execSQL(NotificationTable.createTableSql());
		db.execSQL(StyleDetailTableHelper.createTableSql());
		db.execSQL(AdvertiseTable.createTableSql());
		db.execSQL(DownloadTable.createTableSql());
		db.execSQL(StyleOrderTableHelper.createTableSql());
	}

	/**
	 * Only the step from 1 to 2 is handled, and other version pairs change nothing. The download
	 * SQL here repeats DownloadTable.createTableSql, so the two must be kept the same.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 数据库版本1 > 2时， 是为了加入下载记录
		if (oldVersion == 1 && newVersion == 2) {
			PreferenceHelper.setMaxVer(context, 0L);

			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE IF NOT EXISTS ").append("download").append(" (")
					.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("url")
					.append(" TEXT,").append("local_path").append(" TEXT,").append("size")
					.append(" INTEGER,").append("down_load_size").append(" INTEGER,")
					.append("create_time").append(" INTEGER,").append("edit_time")
					.append(" INTEGER,").append("status").append(" INTEGER,").append("md5_code")
					.append(" TEXT);");

			Logger.log("DBHelper", "DBHelper->onUpgrade, sql : " + builder.toString());

			db.execSQL(builder.toString());

		}
	}
}
