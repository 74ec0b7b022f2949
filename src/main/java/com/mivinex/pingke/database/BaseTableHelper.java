/*
 * Wraps one table of the app database. Each subclass passes a log tag and its table name. The
 * update, insert and insertAll calls forward to the DatabaseHelper with that name, and return 0,
 * -1 or false when no helper is held.
 */
package com.mivinex.pingke.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

class BaseTableHelper {

	protected DatabaseHelper database;

	public String tableName;
	public String tag;

	public BaseTableHelper(Context context, String tag, String tableName) {
		this.tag = tag;
		this.tableName = tableName;
		database = DatabaseHelper.getInstance(context.getApplicationContext());
	}

	/** 更新记录 */
	public int update(ContentValues uCV, String whereClause,
			String[] whereArgs) {
		int rowNum = 0;
		if (null != database) {
			rowNum = database.update(tableName, uCV, whereClause, whereArgs);
		}
		return rowNum;
	}

	/** 插入记录 */
	public long insert(ContentValues cv) {
		long rowNum = -1;
		if (null != database) {
			rowNum = database.insert(tableName, cv);
		}
		return rowNum;
	}

	/** 批量插入记录 */
	public boolean insertAll(List<ContentValues> values) {
		boolean isInserted = false;
		if (null != database) {
			isInserted = database.bulkInsert(tableName, values);
		}
		return isInserted;
	}

	/**
	 * Returns null here. Each table subclass overrides it to turn its own bean type into column
	 * values for insert and update, and returns null for any other type.
	 */
	public ContentValues toContentValues(Object bean) {
		return null;
	}
}
