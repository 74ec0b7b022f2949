/*
 * Maps Person beans to rows of the person table, looked up by mid. toContentValues and
 * cursorToPerson convert between bean and row, so they must use the same column names as
 * createTableSql. The query, update and count methods bind mid as an argument. The single-column
 * updaters build the whole UPDATE statement as text and run it through execSQL. Every method falls
 * back to null, -1 or a no-op when no database helper is held.
 */
package com.mivinex.pingke.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.model.vo.Person;

/**
 * 
 * 用户信息存取帮助类
 * 
 */
public class PersonTableHelper extends BaseTableHelper {
	
	public PersonTableHelper(Context context) {
		super(context, "PersonDBHelper", "person");
	}

	/**
	 * Static, so the schema can be read without a helper instance. It is built from the same
	 * column-name literals used by the converters below.
	 */
	public static String createTableSql() {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("CREATE TABLE IF NOT EXISTS ").append("person") .append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("pkid").append(" INTEGER,")
				.append("mid").append(" INTEGER NOT NULL,")
				.append("utel").append(" TEXT,")
				.append("gold_coin").append(" INTEGER,")
				.append("u_charisma").append(" TEXT,")
				.append("style_count").append(" INTEGER,")
				.append("call_count").append(" INTEGER DEFAULT 0,")
				.append("gender").append(" TEXT,")
				.append("birthday").append(" INTEGER,")
				.append("constellation").append(" TEXT,")
				.append("sign_id").append(" INTEGER,")
				.append("sign_content").append(" TEXT,")
				.append("favoriteColor").append(" TEXT,")
				.append("pid").append(" TEXT,")
				.append("ver_code").append(" INTEGER,")
				.append("picture_url").append(" TEXT);");
		return sbSql.toString();
	}

	@Override
	public ContentValues toContentValues(Object bean) {
		ContentValues values = null;
		if (bean instanceof Person) {
			Person person = (Person) bean;
			values = new ContentValues();
			if (person.birthday >= 0) {
				values.put("birthday", person.birthday);
			}
			if (!TextUtils.isEmpty(person.constellation)) {
				values.put("constellation", person.constellation);
			}
			if (!TextUtils.isEmpty(person.favoriteColor)) {
				values.put("favoriteColor", person.favoriteColor);
			}
			if (!TextUtils.isEmpty(person.gender)) {
				values.put("gender", person.gender);
			}
			if (!TextUtils.isEmpty(person.pictureUrl)) {
				values.put("picture_url", person.pictureUrl);
			}
			// sign_content is put even when null or empty, so an update can clear the signature.
			values.put("sign_content", person.signContent);
			if (!TextUtils.isEmpty(person.utel)) {
				values.put("utel", person.utel);
			}
			if (person.callCount >= 0) {
				values.put("call_count", person.callCount);
			}
			if (person.goldCoin >= 0) {
				values.put("gold_coin", person.goldCoin);
			}
			if (!TextUtils.isEmpty(person.pid)) {
				values.put("pid", person.pid);
			}
			if (person.pkid >= 0) {
				values.put("pkid", person.pkid);
			}
			if (person.signId >= 0) {
				values.put("sign_id", person.signId);
			}
			if (person.styleCount >= 0) {
				values.put("style_count", person.styleCount);
			}
			if (person.uCharisma >= 0) {
				values.put("u_charisma", person.uCharisma);
			}
			if (person.mid >= 0) {
				values.put("mid", person.mid);
			}
			if (person.verCode >= 0) {
				values.put("ver_code", person.verCode);
			}
		}
		return values;
	}

	/** 根据mid查询用户记录 */
	public Cursor queryByMid(long mid) {
		// The cursor is returned open. The caller must close it, as findByMid does.
		Cursor cursor = null;
		if (null != database) {
			Cursor c = database.query("person", null,
					"mid" + "=?",
					new String[] { String.valueOf(mid) }, null, null, null,
					null);
			if (null != c) {
				cursor = c;
			}
		}
		return cursor;
	}

	/** 根据mid, 更新用户记录 */
	public long updateByMid(ContentValues cv, long mid) {
		long rowNum = -1;
		if (null != database) {
			rowNum = database.update("person", cv,
					"mid" + "=?",
					new String[] { String.valueOf(mid) });
		}
		return rowNum;
	}

	/** 根据mid, 查询Person对象 */
	public Person findByMid(long mid) {
		// Converts whatever row the cursor is on, then closes the cursor, so the returned Person
		// holds no link to it.
		Cursor cursor = queryByMid(mid);
		Person person = null;
		if (null != cursor) {
			person = cursorToPerson(cursor);
		}

		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}

		return person;
	}

	/** 更新用户记录 */
	public long updatePerson(Person person) {
		// The row is matched on person.mid, and only the fields kept by toContentValues are
		// written. Returns the count from update, or -1 with no database.
		ContentValues uCV = (ContentValues) toContentValues(person);
		long rowNum = -1;
		if (null != database) {
			rowNum = database.update("person", uCV,
					"mid" + "=?",
					new String[] { String.valueOf(person.mid) });
		}
		return rowNum;
	}

	/** Person对象 resolve 游标 */
	public Person cursorToPerson(Cursor cursor) {
		// Reads at the cursor's current position and never moves it, so the caller controls which
		// row is read. Each column is found by name, matching createTableSql.
		Person person = null;

		if (null != cursor) {
			person = new Person();
			person.birthday = cursor.getLong(cursor
					.getColumnIndex("birthday"));
			person.callCount = cursor.getInt(cursor
					.getColumnIndex("call_count"));
			person.constellation = cursor.getString(cursor
					.getColumnIndex("constellation"));
			person.favoriteColor = cursor.getString(cursor
					.getColumnIndex("favoriteColor"));
			person.gender = cursor.getString(cursor
					.getColumnIndex("gender"));
			person.goldCoin = cursor.getLong(cursor
					.getColumnIndex("gold_coin"));
			person.pictureUrl = cursor.getString(cursor
					.getColumnIndex("picture_url"));
			person.pid = cursor.getString(cursor
					.getColumnIndex("pid"));
			person.pkid = cursor.getLong(cursor
					.getColumnIndex("pkid"));
			person.signContent = cursor.getString(cursor
					.getColumnIndex("sign_content"));
			person.signId = cursor.getLong(cursor
					.getColumnIndex("sign_id"));
			person.styleCount = cursor.getInt(cursor
					.getColumnIndex("style_count"));
			person.uCharisma = cursor.getLong(cursor
					.getColumnIndex("u_charisma"));
			person.mid = cursor.getLong(cursor
					.getColumnIndex("mid"));
			person.utel = cursor.getString(cursor
					.getColumnIndex("utel"));
			person.verCode = cursor.getInt(cursor
					.getColumnIndex("ver_code"));
		}

		return person;
	}

	/** 更新通话次数 */
	public void updateCallCount(long mid, long count) {
		if (null != database) {
			// Both values are longs formatted with %d, so the statement holds only digits and
			// needs no quoting. For example, count 3 and mid 42 give UPDATE person SET call_count
			// = 3 WHERE mid = 42.
			String sql = String
					.format("UPDATE %s SET %s = %d WHERE %s = %d",
							"person",
							"call_count", count,
							"mid", mid);
			Logger.log(tag, "updateCallCount, sql : " + sql);
			database.execSQL(sql);
		}
	}

	/** 更新头像地址 */
	public void updatePictureUrl(String url, long mid) {
		// String.valueOf turns a null url into the text null, which is then quoted and stored as
		// that word. mid stays a bare number.
		if (null != database) {
			// the value is escaped and quoted by sqlEscapeString
			String sql = String.format(
					"UPDATE %s SET %s = %s WHERE %s = %d",
					"person", "picture_url",
					DatabaseUtils.sqlEscapeString(String.valueOf(url)),
					"mid", mid);
			database.execSQL(sql);
		}
	}

	/** 查询本地mid的用户记录数 */
	public int countByMid(long mid) {
		// -1 means no query ran (no database or a null cursor), which is distinct from 0 matching
		// rows. The cursor is closed before returning.
		int count = -1;
		if (null != database) {
			Cursor cursor = database.query("person", null,
					"mid" + "=?",
					new String[] { String.valueOf(mid) }, null, null, null,
					null);
			if (null != cursor) {
				count = cursor.getCount();
			}
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	/** 更新魅力值 */
	public void updateCharm(long mid, long charism) {
		if (null != database) {
			// Same digits-only statement as updateCallCount, writing the value into u_charisma.
			String sql = String.format("UPDATE %s SET %s = %d WHERE %s = %d",
					"person", "u_charisma", charism,
					"mid", mid);
			Logger.log(tag, "updateCharm, sql : " + sql);
			database.execSQL(sql);
		}
	}

	/** 手机号更新 */
	public void updateUtel(String utel, long mid) {
		// Mirrors updatePictureUrl: the phone number is escaped and quoted before being spliced
		// into the statement.
		if (null != database) {
			// the value is escaped and quoted by sqlEscapeString
			String sql = String.format(
					"UPDATE %s SET %s = %s WHERE %s = %d",
					"person", "utel",
					DatabaseUtils.sqlEscapeString(String.valueOf(utel)),
					"mid", mid);
			database.execSQL(sql);
		}
	}
}
