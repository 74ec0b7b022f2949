/*
 * Stores downloadable style records in style_detail, identified by server_id. toContentValues
 * writes every field and cursorToStyleDetail reads them back by column name. Lookups by server_id
 * or zipUrl splice an escaped, quoted value into SQL_CONDITION_STR. listByBuyType left-joins
 * style_order to sort by its order_index. listOtherStyles builds on queryPurchased and the current
 * style id kept in preferences. saveAll appends rows through a bulk insert, and deleteAll empties
 * the table.
 */
package com.mivinex.pingke.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.model.vo.StyleDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 风格下载表，记录风格详细信息
 * 
 */
public class StyleDetailTableHelper extends BaseTableHelper {

	public StyleDetailTableHelper(Context context) {
		super(context, "StyleDetailTableHelper", "style_detail");
	}

	/**
	 * buyTime and expiredTime default to 0, but toContentValues always supplies both values
	 * anyway.
	 */
	public static String createTableSql() {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("CREATE TABLE IF NOT EXISTS ")
				.append("style_detail")
				.append(" (")
				.append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("server_id")
				.append(" TEXT,")
				.append("title")
				.append(" TEXT,")
				.append("type")
				.append(" INTEGER,")
				.append("buyType")
				.append(" INTEGER,")
				.append("level")
				.append(" INTEGER,")
				.append("price")
				.append(" INTEGER,")
				.append("optType")
				.append(" INTEGER,")
				.append("status")
				.append(" INTEGER,")
				.append("freeTime")
				.append(" INTEGER,")
				.append("minCharisma")
				.append(" INTEGER,")
				.append("rewardCharisma")
				.append(" INTEGER,")
				.append("dcount")
				.append(" INTEGER,")
				.append("picture_url")
				.append(" TEXT,")
				.append("zipUrl")
				.append(" TEXT,")
				.append("preview_url")
				.append(" TEXT,")
				.append("theme_md5_code")
				.append(" TEXT,")
				.append("theme_zip_size")
				.append(" INTEGER,")
				.append("buyTime")
				.append(" INTEGER DEFAULT 0,")
				.append("expiredTime")
				.append(" INTEGER DEFAULT 0);");
		return sbSql.toString();
	}

	/** StyleDetail转换成ContentValues */
	@Override
	public ContentValues toContentValues(Object bean) {
		// Unlike the person table, every field is written, zeros and nulls included, so an update
		// by server_id overwrites the whole row. Returns null for anything that is not a
		// StyleDetail.
		ContentValues values = null;
		if (bean instanceof StyleDetail) {
			StyleDetail styleDetail = (StyleDetail) bean;
			values = new ContentValues();
			values.put("picture_url",
					styleDetail.pictureUrl);
			values.put("title", styleDetail.title);
			values.put("freeTime", styleDetail.freeTime);
			values.put("level", styleDetail.level);
			values.put("minCharisma",
					styleDetail.minCharisma);
			values.put("price", styleDetail.price);
			values.put("rewardCharisma",
					styleDetail.rewardCharisma);
			values.put("server_id", styleDetail.serverId);
			values.put("status", styleDetail.status);
			values.put("type", styleDetail.type);
			values.put("buyType", styleDetail.buyType);
			values.put("dcount",
					styleDetail.dcount);
			values.put("zipUrl", styleDetail.zipUrl);
			values.put("expiredTime",
					styleDetail.expiredTime);
			values.put("optType", styleDetail.optType);
			values.put("buyTime", styleDetail.buyTime);
			values.put("preview_url",
					styleDetail.previewUrl);
			values.put("theme_md5_code",
					styleDetail.themeMd5Code);
			values.put("theme_zip_size",
					styleDetail.themeZipSize);
		}
		return values;
	}

	/** 风格总数 */
	public int count() {
		// Counts by loading every row into a cursor. Returns 0 when there is no database or the
		// cursor is null.
		int count = 0;
		if (null == database) {
			return count;
		}

		Cursor cursor = database.query("style_detail", null, null,
				null, null, null, null, null);
		if (null != cursor) {
			count = cursor.getCount();
		}
		return count;
	}

	/** 根据服务器id更新风格 */
	public long updateByServerId(StyleDetail styleDetail) {
		// Matches on serverId bound as an argument, and writes all columns from toContentValues.
		// Returns the update count, or -1 with no database.
		long rowNum = -1;
		ContentValues values = (ContentValues) toContentValues(styleDetail);
		if (null != database) {
			rowNum = database.update("style_detail", values,
					"server_id" + "=?",
					new String[] { String.valueOf(styleDetail.serverId) });

		}
		return rowNum;
	}

	/** Cursor resolve StyleDetail对象 */
	public StyleDetail cursorToStyleDetail(Cursor cursor) {
		// Reads the current row without moving the cursor. listByBuyType steps the cursor itself
		// and calls this once per row.
		StyleDetail styleDetail = null;

		if (null != cursor) {
			styleDetail = new StyleDetail();
			styleDetail.freeTime = cursor.getInt(cursor
					.getColumnIndex("freeTime"));
			styleDetail.level = cursor.getInt(cursor
					.getColumnIndex("level"));
			styleDetail.minCharisma = cursor.getLong(cursor
					.getColumnIndex("minCharisma"));
			styleDetail.pictureUrl = cursor.getString(cursor
					.getColumnIndex("picture_url"));
			styleDetail.price = cursor.getLong(cursor
					.getColumnIndex("price"));
			styleDetail.rewardCharisma = cursor.getLong(cursor
					.getColumnIndex("rewardCharisma"));
			styleDetail.serverId = cursor.getString(cursor
					.getColumnIndex("server_id"));
			styleDetail.status = cursor.getInt(cursor
					.getColumnIndex("status"));
			styleDetail.title = cursor.getString(cursor
					.getColumnIndex("title"));
			styleDetail.type = cursor.getInt(cursor
					.getColumnIndex("type"));
			styleDetail.buyType = cursor.getInt(cursor
					.getColumnIndex("buyType"));
			styleDetail.dcount = cursor.getInt(cursor
					.getColumnIndex("dcount"));
			styleDetail.zipUrl = cursor.getString(cursor
					.getColumnIndex("zipUrl"));
			styleDetail.expiredTime = cursor.getLong(cursor
					.getColumnIndex("expiredTime"));
			styleDetail.optType = cursor.getInt(cursor
					.getColumnIndex("optType"));
			styleDetail.buyTime = cursor.getLong(cursor
					.getColumnIndex("buyTime"));
			styleDetail.previewUrl = cursor.getString(cursor
					.getColumnIndex("preview_url"));
			styleDetail.themeMd5Code = cursor.getString(cursor
					.getColumnIndex("theme_md5_code"));
			styleDetail.themeZipSize = cursor.getInt(cursor
					.getColumnIndex("theme_zip_size"));
		}

		return styleDetail;
	}

	/** 通过serverId查询风格 */
	public StyleDetail findByServerId(String serverId) {
		StyleDetail detail = null;
		if (null != database) {
			// sqlEscapeString wraps the id in single quotes and doubles any quote inside it. For
			// example, ab'c becomes 'ab''c', giving the clause server_id = 'ab''c'. The cursor is
			// closed before the bean is returned.
			Cursor cursor = database.query("style_detail", null,
					String.format(SQL_CONDITION_STR, "server_id",
							DatabaseUtils.sqlEscapeString(String.valueOf(serverId))),
					null, null, null, null, null);
			if (null != cursor) {
				detail = cursorToStyleDetail(cursor);
			}

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return detail;
	}

	/**
	 * Selects every column that cursorToStyleDetail reads, prefixed with sd because both tables
	 * have server_id and type. Because of the LEFT JOIN, styles with no order row are still
	 * listed; their order_index is NULL, which SQLite sorts first in ascending order.
	 */
	private static final String SQL_LIST_STYLE_WITH_ORDER = "SELECT sd.server_id, sd.title, sd.type, sd.buyType, sd.level, sd.price, sd.optType, sd.status, sd.freeTime, sd.minCharisma, sd.rewardCharisma, sd.dcount, sd.picture_url, sd.zipUrl, sd.preview_url, sd.theme_md5_code, sd.theme_zip_size, sd.buyTime, sd.expiredTime  FROM style_detail sd LEFT JOIN style_order so  ON ((sd.server_id = so.server_id) AND (so.type = %d))  WHERE %s & %d = %d  ORDER BY so.order_index ";

	public List<StyleDetail> listByBuyType(int buyType) {
		List<StyleDetail> detailList = null;
		if (null != database) {
			// The first buyType picks order rows of the same type. The last two build the bit test
			// buyType & n = n, so a row passes when it has all of n's bits. With n = 2, buyType 3
			// passes (3 & 2 = 2) and buyType 1 does not.
			String sql = String.format(SQL_LIST_STYLE_WITH_ORDER, buyType,
					"buyType", buyType, buyType);
			
			Cursor cursor = database.rawQuery(sql);
			if (null != cursor) {
				// Returns null, not an empty list, when no row matches or no query ran.
				if (cursor.moveToFirst()) {
					detailList = new ArrayList<StyleDetail>();
					do {
						detailList.add(cursorToStyleDetail(cursor));
					} while (cursor.moveToNext());
				}
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return detailList;
	}

	/** value is passed already escaped and quoted */
	private static final String SQL_CONDITION_STR = "%s = %s";

	/** status为1的风格列表, 当前风格排在首位 */
	public List<StyleDetail> listOtherStyles(Context context) {
		// Walks the rows with status 1, holding back the one whose server_id equals the current
		// style id. If several rows match, the last one read is kept and the earlier ones are
		// dropped.
		StyleDetail currDS = null;
		Cursor adCursor = queryPurchased();
		List<StyleDetail> otherDSList = new ArrayList<StyleDetail>();
		if (null != adCursor) {
			Logger.log(tag, "query ad success, cursor count:"
					+ adCursor.getCount());
			String currServerId = PreferenceHelper.getCurrStyleId(context);
			adCursor.moveToFirst();
			while (!adCursor.isAfterLast()) {
				StyleDetail willAddDS = new StyleDetail();
				willAddDS = cursorToStyleDetail(adCursor);
				if (willAddDS.serverId.equals(currServerId)) {
					currDS = willAddDS;
				} else {
					otherDSList.add(willAddDS);
				}
				adCursor.moveToNext();
			}

			if (null != adCursor && !adCursor.isClosed()) {
				adCursor.close();
			}

			// Putting the current style at index 0 keeps the rest in the buyTime-descending order
			// from queryPurchased. For example, rows A, B, C with B current give B, A, C.
			if (null != currDS) {
				otherDSList.add(0, currDS);
			}
			return otherDSList;
		}
		// Reached only when queryPurchased gives no cursor. An empty result still returns an empty
		// list.
		return null;
	}

	/** 保存风格列表 */
	public boolean saveAll(List<StyleDetail> list) {
		// Only inserts, with no delete or match on server_id, so the same server_id can end up
		// stored more than once. A null list returns false without touching the table.
		if (null != list) {
			List<ContentValues> valuesList = new ArrayList<ContentValues>();
			for (StyleDetail item : list) {
				valuesList.add((ContentValues) toContentValues(item));
			}
			return insertAll(valuesList);
		}
		return false;
	}

	/** 查询status为1的记录, 按buyTime倒序 */
	public Cursor queryPurchased() {
		// Returns the cursor open, ordered by buyTime descending. listOtherStyles moves it to the
		// first row and closes it.
		Cursor cursor = null;
		if (null != database) {
			Cursor c = database.query("style_detail", null,
					"status" + "=?",
					new String[] { String.valueOf(1) }, null, null,
					"buyTime" + " DESC", null);
			if (null != c) {
				cursor = c;
			}
		}
		return cursor;
	}

	/** 通过zipUrl查询风格 */
	public StyleDetail findByZipUrl(String zipUrl) {
		StyleDetail detail = null;
		if (null != database) {
			// Uses the same escaping as findByServerId. A null zipUrl becomes the quoted text
			// null.
			Cursor cursor = database.query(
					"style_detail",
					null,
					String.format(SQL_CONDITION_STR, "zipUrl",
							DatabaseUtils.sqlEscapeString(String.valueOf(zipUrl))),
					null, null, null, null, null);
			if (null != cursor) {
				detail = cursorToStyleDetail(cursor);
			}

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return detail;
	}

	/** 删除StyleDetail记录 */
	public long deleteAll() {
		long rowNum = -1;
		if (null != database) {
			// A null where clause matches every row. Returns the count from delete, or -1 with no
			// database.
			rowNum = database.delete("style_detail", null, null);
		}
		return rowNum;
	}

	/** 通过serverId查询风格, 并返回theme_md5_code字段 */
	public String findThemeMd5ByServerId(String serverId) {
		String numNCText = null;
		if (null != database) {
			// Uses the same quoted server_id clause as findByServerId, but reads only the
			// theme_md5_code column.
			Cursor cursor = database.query(
					"style_detail",
					null,
					String.format(SQL_CONDITION_STR, "server_id",
							DatabaseUtils.sqlEscapeString(String.valueOf(serverId))),
					null, null, null, null, null);
			if (null != cursor) {
				numNCText = cursor.getString(cursor
						.getColumnIndex("theme_md5_code"));
			}

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return numNCText;
	}
}
