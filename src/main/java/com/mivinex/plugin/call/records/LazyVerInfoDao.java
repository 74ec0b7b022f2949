/*
 * Stores TimeRange values in the lazy_ver_info table, in rows keyed by lazyId with a min and a max
 * version. insertVersion writes range.start as lazyId, range.end as minVer and range.duration as
 * maxVer, and cursorToVersion reads them back in the same pairing, so a stored range comes back
 * with the same fields. updateVersion rewrites minVer and maxVer for a given lazyId without going
 * through TimeRange.
 */
package com.mivinex.plugin.call.records;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.mivinex.plugin.call.model.vo.TimeRange;

public class LazyVerInfoDao extends BaseDao {

	public static final String TAG = LazyVerInfoDao.class.getName();

	protected static final String TABLE_NAME = "lazy_ver_info";//表名

	//唯一id
	public static final String LAZY_ID = "lazyId";

	// 最大版本
	public static final String LAZY_MAX_VER = "maxVer";
	
	// 最小版本
	public static final String LAZY_MIN_VER = "minVer";

	public LazyVerInfoDao(Context context) {
		super(context, TAG, TABLE_NAME);
	}
	
	/**
	 * 创建表的SQL脚本
	 * @return SQL脚本
	 */
	public static String buildCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		// lazyId has no unique constraint, so inserting the same id twice leaves two rows, and
		// updateVersion then rewrites both of them.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (")
				.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(LAZY_ID).append(" text,")
				.append(LAZY_MIN_VER).append(" TEXT,")
				.append(LAZY_MAX_VER).append(" TEXT);");
				
		return sb.toString();

	}
	
	/**
	 * 更新版本数据
	 * @param lazyId
	 * @param minVer
	 * @param maxVer
	 * @return
	 */
	public int updateVersion(long lazyId,long minVer,long maxVer){
		int result = -1;
		try {
			if (null == database)
			{
				return result;
			}
			String whereClause = LAZY_ID + "=" + "'" + lazyId + "'";
			ContentValues values = new ContentValues();
			values.put(LAZY_MAX_VER, maxVer);
			values.put(LAZY_MIN_VER, minVer);
			
			// Returns the helper's result, or -1 if the database is missing or the update throws.
			result = database.updateRows(TABLE_NAME, values, whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 插入版本数据
	 * @param range
	 * @return
	 */
	public long insertVersion(TimeRange range){
		long result = -1;
		try {
			if (null == database)
			{
				return result;
			}
			
			ContentValues values = new ContentValues();
			// The field-to-column pairing here must match cursorToVersion, or ranges read back
			// will have their fields swapped.
			values.put(LAZY_ID, range.start);
			values.put(LAZY_MIN_VER, range.end);
			values.put(LAZY_MAX_VER, range.duration);
			
			result = database.insertRow(TABLE_NAME, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询版本数据
	 * @param lazyId
	 * @return
	 */
	public TimeRange queryVersion(long lazyId){
		TimeRange verInfo = null;
		try {
			if (null == database)
			{
				return verInfo;
			}
			String whereClause = LAZY_ID + "=" + "'" + lazyId + "'";
			// Gives null when there is no database, no cursor or an exception; otherwise gives the
			// range built from the cursor's current row.
			Cursor cursor = database.queryRows(TABLE_NAME, null, whereClause, null, null, null, null, null);
			
			if (cursor != null) {
				verInfo = cursorToVersion(cursor);
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return verInfo;		
	}
	
	private TimeRange cursorToVersion(Cursor c)
	{
		TimeRange range = new TimeRange();
		// Columns are looked up by name, so their order in the table does not matter; the
		// text-typed lazyId is read back with getLong.
		range.start = c.getLong(c.getColumnIndex(LAZY_ID));
		range.duration = c.getLong(c.getColumnIndex(LAZY_MAX_VER));
		range.end = c.getLong(c.getColumnIndex(LAZY_MIN_VER));
		
		return range;
	}
}
