/*
 * Keeps the notification list in the notification table, which has the advertise columns plus
 * a_status for the read state. toContentValues and fromCursor convert between a Notification and a
 * row. replaceAll deletes every row and inserts the new list through insertAll, and
 * queryNotifications reads rows by a_order. markRead sets a_status to 1 for one a_id, and
 * deleteByIds removes rows by a_id.
 */
package com.mivinex.pingke.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.model.vo.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationTable extends BaseTableHelper {

	public NotificationTable(Context context) {
		super(context, "NotificationTableHelper", "notification");
	}

	public static String createTableSql() {

		StringBuilder sbSql = new StringBuilder();

		// A second row with the same a_id replaces the first, because of the UNIQUE ... ON
		// CONFLICT REPLACE clause.
		sbSql.append("CREATE TABLE IF NOT EXISTS ").append("notification").append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("a_id")
				.append(" INTEGER,").append("a_type").append(" INTEGER,").append("a_content")
				.append(" TEXT,").append("a_name").append(" TEXT,").append("d_back_pic")
				.append(" TEXT,").append("d_show_type").append(" INTEGER,")
				.append("d_show_content").append(" TEXT,").append("d_theme_id").append(" TEXT,")
				.append("a_download_url").append(" TEXT,").append("d_download_url")
				.append(" TEXT,").append("a_img_url").append(" TEXT,").append("a_order")
				.append(" INTEGER,").append("a_theme_id").append(" TEXT,").append("a_wap_url")
				.append(" TEXT,").append("d_left_txt").append(" TEXT,").append("s_edit_time")
				.append(" TEXT,").append("d_wap_url").append(" TEXT,").append("d_home_url")
				.append(" TEXT,").append("d_right_txt").append(" TEXT,").append("a_status")
				.append(" INTEGER,").append("UNIQUE (a_id ) ON CONFLICT REPLACE);");

		return sbSql.toString();
	}

	/**
	 * 清空表中所有记录
	 * */
	public long deleteAll() {
		// -1 means there is no database. Otherwise the value comes from a delete with no where
		// clause, which removes every row.
		if (database == null) {
			return -1;
		}
		return database.delete("notification", null, null);
	}

	@Override
	public ContentValues toContentValues(Object info) {

		// Null for anything that is not a Notification. a_status is copied from the object, so a
		// row written by replaceAll holds only the read state that object carries.
		ContentValues cv = null;

		if (info instanceof Notification) {
			Notification simple = (Notification) info;
			cv = new ContentValues();

			cv.put("a_id", simple.aId);
			cv.put("a_type", simple.aType);
			cv.put("a_content", simple.aContent);
			cv.put("a_name", simple.aName);
			cv.put("d_back_pic", simple.dBackPic);
			cv.put("d_show_type", simple.dShowType);
			cv.put("d_show_content", simple.dShowContent);
			cv.put("d_theme_id", simple.dThemeId);
			cv.put("a_download_url", simple.aDownloadUrl);
			cv.put("d_download_url", simple.dDownloadUrl);
			cv.put("a_img_url", simple.aImgUrl);
			cv.put("a_order", simple.aOrder);
			cv.put("a_theme_id", simple.aThemeId);
			cv.put("a_wap_url", simple.aWapUrl);
			cv.put("d_left_txt", simple.dLeftTxt);
			cv.put("d_right_txt", simple.dRightTxt);
			cv.put("s_edit_time", simple.editTime);
			cv.put("d_wap_url", simple.dWapUrl);
			cv.put("d_home_url", simple.dHomeUrl);
			cv.put("a_status", simple.aStatus);
		}

		return cv;
	}

	/**
	 * Reads the current row without moving or closing the cursor; the query must select all
	 * columns, as a null column list does.
	 */
	public Notification fromCursor(Cursor cursor) {

		if (cursor == null) {
			return null;
		}

		Notification simple = new Notification();

		simple.aContent = cursor.getString(cursor.getColumnIndex("a_content"));
		simple.aId = cursor.getLong(cursor.getColumnIndex("a_id"));
		simple.aImgUrl = cursor.getString(cursor.getColumnIndex("a_img_url"));
		simple.aName = cursor.getString(cursor.getColumnIndex("a_name"));
		simple.aOrder = cursor.getInt(cursor.getColumnIndex("a_order"));
		simple.aThemeId = cursor.getString(cursor.getColumnIndex("a_theme_id"));
		simple.aType = cursor.getInt(cursor.getColumnIndex("a_type"));
		simple.aWapUrl = cursor.getString(cursor.getColumnIndex("a_wap_url"));

		simple.dBackPic = cursor.getString(cursor.getColumnIndex("d_back_pic"));
		simple.aDownloadUrl = cursor.getString(cursor.getColumnIndex("a_download_url"));
		simple.dDownloadUrl = cursor.getString(cursor.getColumnIndex("d_download_url"));
		simple.dLeftTxt = cursor.getString(cursor.getColumnIndex("d_left_txt"));
		simple.dRightTxt = cursor.getString(cursor.getColumnIndex("d_right_txt"));
		simple.dShowContent = cursor.getString(cursor.getColumnIndex("d_show_content"));
		simple.dShowType = cursor.getInt(cursor.getColumnIndex("d_show_type"));
		simple.dThemeId = cursor.getString(cursor.getColumnIndex("d_theme_id"));
		simple.editTime = cursor.getString(cursor.getColumnIndex("s_edit_time"));
		simple.dWapUrl = cursor.getString(cursor.getColumnIndex("d_wap_url"));
		simple.dHomeUrl = cursor.getString(cursor.getColumnIndex("d_home_url"));
		simple.aStatus = cursor.getInt(cursor.getColumnIndex("a_status"));

		return simple;
	}

	/**
	 * 查询notification下size条数据
	 */
	public List<Notification> queryNotifications(int size) {

		List<Notification> simples = null;

		if (database != null) {
			// " 1 = 1 " matches every row, so only the a_order sort and the "0, size" limit pick
			// the rows. The result is null when there is no database or no row, and size 0 gives
			// null too.
			Cursor cursor = database.query("notification", null, " 1 = 1 ", null, null, null, "a_order ASC",
					String.format("0, %d", size));

			if (cursor != null) {
				Logger.log("NotificationTableHelper", "queryAllNotification, cursor size : " + cursor.getCount());
				simples = new ArrayList<Notification>();
				do {
					simples.add(fromCursor(cursor));
				} while (cursor.moveToNext());

				Logger.log("NotificationTableHelper", "queryAllNotification, result size : " + simples.size());

				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return simples;
	}

	/**
	 * 将数据的status字段置为1即已读
	 * */
	public boolean markRead(long id) {
		if (database != null) {
			// For example, id 42 gives "UPDATE notification SET a_status = 1 WHERE a_id = 42". The
			// id is a long formatted with %d, so only digits and a sign reach the SQL.
			String sql = String.format("UPDATE %s SET %s = %d WHERE %s = %d", "notification", "a_status",
					1, "a_id", id);
			this.database.execSQL(sql);
			// True whenever a database exists, whether or not a row with that a_id was changed.
			return true;
		}

		return false;
	}

	/**
	 * 删除原有的数据，再用新的内容更新
	 */
	public boolean replaceAll(List<Notification> simples) {

		// The rows are deleted even when simples is null, which leaves the table empty and returns
		// false.
		deleteAll();

		if (simples != null) {
			List<ContentValues> list = new ArrayList<ContentValues>();
			for (Notification simple : simples) {
				list.add(toContentValues(simple));
			}

			return insertAll(list);
		}

		return false;
	}

	/**
	 * 根据aId删除notification表中的多条记录
	 */
	public long deleteByIds(List<Long> ids) {

		if (database == null) {
			return -1;
		}

		String whereClause = null;

		String strId = null;
		// For example, ids [3, 7] build "3,7,", and the substring drops the last comma to give
		// "a_id in (3,7)". A null element is written as null, which matches no row.
		if (ids != null && ids.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (Long id : ids) {
				buffer.append(id);
				buffer.append(",");
			}

			strId = buffer.substring(0, buffer.length() - 1);
		}

		if (!TextUtils.isEmpty(strId)) {
			whereClause = String.format("%s in (%s)", "a_id", strId);
		} else {
			// A null or empty list deletes nothing and returns -1, the same value as a missing
			// database.
			return -1;
		}
		return database.delete("notification", whereClause, null);
	}
}
