/*
 * Keeps a per-type ordering of styles as rows of server_id, type and order_index.
 * StyleDetailTableHelper.listByBuyType joins these rows to sort its list. replaceAll swaps the
 * whole set for one type by calling deleteByType and then bulk-inserting the new rows.
 */
package com.mivinex.pingke.database;

import android.content.ContentValues;
import android.content.Context;

import com.mivinex.pingke.model.vo.StyleOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 风格排序表
 * 
 */
public class StyleOrderTableHelper extends BaseTableHelper {

	public StyleOrderTableHelper(Context context) {
		super(context, "StyleOrderTableHelper", "style_order");
	}

	public static String createTableSql() {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("CREATE TABLE IF NOT EXISTS ")
				.append("style_order")
				.append(" (")
				.append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("server_id")
				.append(" TEXT,")
				.append("type")
				.append(" INTEGER,")
				.append("order_index")
				.append(" INTEGER);");
		return sbSql.toString();
	}

	/** 转换成ContentValues */
	@Override
	public ContentValues toContentValues(Object bean) {
		ContentValues values = null;
		if (bean instanceof StyleOrder) {
			StyleOrder order = (StyleOrder) bean;
			values = new ContentValues();
			values.put("server_id", order.serverId);
			values.put("type", order.type);
			values.put("order_index", order.orderIndex);
		}
		return values;
	}

	public boolean deleteByType(int type) {
		// type is an int formatted with %d, so only digits reach the statement. Returns true
		// whenever execSQL returns without throwing.
		String sql = String.format(SQL_DELETE_STYLE_RECOMMAND, "style_order",
				"type", type);
		database.execSQL(sql);
		return true;
	}

	private static final String SQL_DELETE_STYLE_RECOMMAND = "DELETE FROM %s WHERE %s = %d";

	/** 先删除type相同记录, 再统一插入 */
	public boolean replaceAll(List<StyleOrder> list) {
		// A null or empty list returns false before anything is deleted, so the stored order for
		// every type is left as it was.
		if (null == list || list.size() <= 0) {
			return false;
		}

		// Only rows with the first element's type are removed, so the list should hold a single
		// type. The delete runs before the insert so old and new rows for that type never coexist.
		deleteByType(list.get(0).type);

		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		for (StyleOrder item : list) {
			valuesList.add((ContentValues) toContentValues(item));
		}

		return insertAll(valuesList);
	}
}
