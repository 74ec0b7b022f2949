/*
 * Stores the ad list in the advertise table and reads it back sorted by a_order. createTableSql
 * gives the schema that DatabaseHelper.onCreate runs. toContentValues and fromCursor turn an
 * Advertise into a row and back using the same column names, so a column added to one of the three
 * must be added to the other two. replaceAll empties the table with clear and then hands the
 * converted rows to insertAll, and queryAdvertises reads up to a given number of them back.
 */
package com.mivinex.pingke.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.model.vo.Advertise;

import java.util.ArrayList;
import java.util.List;

/**
 * Advertise数据存取
 */
public class AdvertiseTable extends BaseTableHelper {

	public AdvertiseTable(Context context) {
		super(context, "AdvertiseTableHelper", "advertise");
	}

	public static String createTableSql() {

		StringBuilder sbSql = new StringBuilder();

		// UNIQUE (a_id) ON CONFLICT REPLACE means an insert whose a_id is already stored deletes
		// the old row and inserts the new one. A list with repeated a_id values therefore keeps
		// only the last of them.
		sbSql.append("CREATE TABLE IF NOT EXISTS ").append("advertise").append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("a_id").append(" INTEGER,").append("a_type").append(" INTEGER,")
				.append("a_content").append(" TEXT,").append("a_name").append(" TEXT,")
				.append("d_back_pic").append(" TEXT,").append("d_show_type").append(" INTEGER,")
				.append("d_show_content").append(" TEXT,").append("d_theme_id").append(" TEXT,")
				.append("a_download_url").append(" TEXT,").append("d_download_url").append(" TEXT,")
				.append("a_img_url").append(" TEXT,").append("a_order").append(" INTEGER,")
				.append("a_theme_id").append(" TEXT,").append("a_wap_url").append(" TEXT,")
				.append("d_left_txt").append(" TEXT,").append("s_edit_time").append(" TEXT,")
				.append("d_wap_url").append(" TEXT,").append("d_home_url").append(" TEXT,")
				.append("d_right_txt").append(" TEXT,").append("UNIQUE (a_id ) ON CONFLICT REPLACE);");

		return sbSql.toString();
	}

	@Override
	public ContentValues toContentValues(Object info) {

		// Stays null for anything that is not an Advertise, null included, and that null is
		// returned as is.
		ContentValues cv = null;

		if (info instanceof Advertise) {
			Advertise simple = (Advertise) info;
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
		}

		return cv;
	}

	/**
	 * Reads the row the cursor is on without moving or closing it; the caller positions the cursor
	 * and closes it. Every column is looked up by name, so the cursor must come from a query that
	 * selects all columns, as queryAdvertises does with a null column list.
	 */
	public Advertise fromCursor(Cursor cursor) {

		if (cursor == null) {
			return null;
		}

		Advertise simple = new Advertise();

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

		return simple;
	}

	public List<Advertise> queryAdvertises(int size) {

		// Stays null when there is no database or no row matches, so callers get null rather than
		// an empty list. With size 0 the limit is "0, 0", no row can match, and the result is
		// null.
		List<Advertise> simples = null;

		if (database != null) {
			// The limit "0, %d" means offset 0 and at most size rows, e.g. size 5 gives "0, 5".
			// query returns null when there are no rows and otherwise leaves the cursor on the
			// first row, so the do-while reads without calling moveToFirst.
			Cursor cursor = database.query("advertise", null, null, null, null, null,
					String.format("%s ASC", "a_order"), String.format("0, %d", size));

			if (cursor != null) {
				Logger.log("AdvertiseTableHelper", "queryAllAdvertise, cursor size : " + cursor.getCount());
				simples = new ArrayList<Advertise>();
				do {
					simples.add(fromCursor(cursor));
				} while (cursor.moveToNext());

				Logger.log("AdvertiseTableHelper", "queryAllAdvertise, result size : " + simples.size());

				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return simples;
	}

	public void clear() {
		if (this.database != null) {
			// Deletes every row in one statement; nothing happens when there is no database.
			this.database.execSQL(String.format("DELETE FROM %s", "advertise"));
		}
	}

	/**
	 * 删除原有的数据，再用新的内容更新
	 */
	public boolean replaceAll(List<Advertise> simples) {

		// The table is emptied even when simples is null, so a null list leaves it empty and
		// returns false. The delete and the later inserts are separate calls, so a reader running
		// in between sees an empty table.
		clear();

		if (simples != null) {
			List<ContentValues> list = new ArrayList<ContentValues>();
			for (Advertise simple : simples) {
				list.add(toContentValues(simple));
			}

			return insertAll(list);
		}

		return false;
	}

}
