/*
 * Records download tasks in the download table, one row per task, and looks them up by url.
 * toContentValues and fromCursor map a DownloadTask to and from a row. replace and updateStatus
 * change the rows whose url matches, queryByUrl reads one task, and queryAllStatuses turns the
 * stored status codes into DownLoadStatus values keyed by url. The table has no unique constraint
 * on url, so nothing here stops two rows from holding the same url.
 */
package com.mivinex.pingke.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mivinex.pingke.model.type.DownLoadStatus;
import com.mivinex.pingke.model.vo.DownloadTask;

import java.util.HashMap;

public class DownloadTable extends BaseTableHelper {

	public DownloadTable(Context context) {
		super(context, "DownloadTableHelper", "download");
	}

	public static String createTableSql() {

		StringBuilder sbSql = new StringBuilder();

		sbSql.append("CREATE TABLE IF NOT EXISTS ").append("download").append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("url")
				.append(" TEXT,").append("local_path").append(" TEXT,").append("size")
				.append(" INTEGER,").append("down_load_size").append(" INTEGER,")
				.append("create_time").append(" INTEGER,").append("edit_time").append(" INTEGER,")
				.append("status").append(" INTEGER,").append("md5_code").append(" TEXT);");

		return sbSql.toString();
	}

	/**
	 * 计算数据表的总数
	 */
	public int count() {
		// Returns -1 without a database. An empty table gives 0, because rawQuery keeps empty
		// cursors.
		if (database != null) {
			Cursor cursor = database.rawQuery(String.format("SELECT %s FROM %s", "_id", "download"));
			if (cursor != null) {
				int size = cursor.getCount();

				if (!cursor.isClosed()) {
					cursor.close();
				}

				return size;
			}
		}

		return -1;
	}

	@Override
	public ContentValues toContentValues(Object info) {

		// Null for anything that is not a DownloadTask. _id is never set, so SQLite assigns it on
		// insert.
		ContentValues cv = null;

		if (info instanceof DownloadTask) {
			DownloadTask simple = (DownloadTask) info;
			cv = new ContentValues();

			cv.put("url", simple.url);
			cv.put("local_path", simple.localPath);
			cv.put("size", simple.size);
			cv.put("down_load_size", simple.downloadSize);
			cv.put("create_time", simple.createTime);
			cv.put("edit_time", simple.editTime);
			cv.put("status", simple.status);
			cv.put("md5_code", simple.md5);

		}

		return cv;
	}

	/**
	 * Reads the current row without moving or closing the cursor.
	 */
	public DownloadTask fromCursor(Cursor cursor) {

		if (cursor == null) {
			return null;
		}

		DownloadTask simple = new DownloadTask();

		simple.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
		simple.downloadSize = cursor.getLong(cursor.getColumnIndex("down_load_size"));
		simple.localPath = cursor.getString(cursor.getColumnIndex("local_path"));
		simple.editTime = cursor.getLong(cursor.getColumnIndex("edit_time"));
		simple.size = cursor.getLong(cursor.getColumnIndex("size"));
		simple.status = cursor.getInt(cursor.getColumnIndex("status"));
		simple.url = cursor.getString(cursor.getColumnIndex("url"));
		simple.md5 = cursor.getString(cursor.getColumnIndex("md5_code"));

		return simple;
	}

	/**
	 * 根据 url获取数据库中对应的数据
	 */
	public DownloadTask queryByUrl(String url) {

		if (database != null) {

			DownloadTask simples = null;

			// When several rows share the url, only the first row the query returns is read, and
			// with no ORDER BY which row comes first is not fixed. The result is null when there
			// is no database or no row matches.
			String selection = "url=?";
			Cursor cursor = database
					.query("download", null, selection, new String[] { url }, null, null, null, null);

			if (cursor != null) {
				simples = fromCursor(cursor);

				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

			return simples;
		}

		return null;
	}

	public void replace(DownloadTask simple) {
		if (this.database != null) {
			ContentValues values = toContentValues(simple);
			// Only updates; a task whose url is not stored is not added. Every column is
			// overwritten, status and sizes included. A null url becomes the text "null" through
			// String.valueOf and matches only rows holding that text.
			update(values, "url=?", new String[] { String.valueOf(simple.url) });
		}
	}

	public void updateStatus(String url, int status) {

		if (this.database != null) {
			ContentValues values = new ContentValues();
			values.put("status", status);
			this.database.update("download", values, "url=?", new String[] { String.valueOf(url) });
		}
	}

	/**
	 * 获取所有内容下载状态
	 */
	public HashMap<String, DownLoadStatus> queryAllStatuses() {
		// Null when there is no database or the table is empty, never an empty map.
		HashMap<String, DownLoadStatus> ret = null;

		if (database != null) {
			Cursor cursor = database.query("download", null, null, null, null, null, null, null);

			if (cursor != null) {
				ret = new HashMap<String, DownLoadStatus>();
				do {

					String url = cursor.getString(cursor.getColumnIndex("url"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));

					// Codes 0 to 4 map as listed, and any other code stays ERROR; for example, a
					// stored 7 is read as ERROR.
					DownLoadStatus downLoadStatus = DownLoadStatus.ERROR;
					switch (status) {
						case 0:
							downLoadStatus = DownLoadStatus.DOWNLOADING;
							break;
						case 1:
							downLoadStatus = DownLoadStatus.STOP;
							break;
						case 2:
							downLoadStatus = DownLoadStatus.FINISH;
							break;
						case 3:
							downLoadStatus = DownLoadStatus.ERROR;
							break;
						case 4:
							downLoadStatus = DownLoadStatus.DELETE;
							break;
						default:
							break;
					}

					// Rows with a null or empty url are left out. For a repeated url, the row read
					// last wins.
					if (!TextUtils.isEmpty(url)) {
						ret.put(url, downLoadStatus);
					}
				} while (cursor.moveToNext());

				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return ret;
	}

}
