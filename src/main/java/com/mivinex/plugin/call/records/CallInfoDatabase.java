/*
 * Keeps a single SQLite database file on external storage with one table of packets, app ids,
 * insert times and text priorities, and uses it to decide whether CallPlugin's show switch is on.
 * getInstance builds the one instance, and its constructor opens the file only when the SD card is
 * mounted. insertAndRenice, deleteApp and reniceApp change rows and then call reorderByPriority,
 * which ranks the packets and turns the switch on or off. Any method that finds no open database
 * sets the singleton to null and clears initialized, so the next getInstance builds a fresh
 * instance and tries to open the file again. adjustPriority refreshes one packet's priority from
 * PictureManager at most once per timeout window and then broadcasts an order-change intent.
 */
package com.mivinex.plugin.call.records;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.mivinex.plugin.call.CallPlugin;
import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.picture.PictureManager;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.common.util.AppUtil;
import com.mivinex.plugin.call.model.vo.ShowPriorityInfo;

import java.io.File;

public class CallInfoDatabase {

	private static final String logTag = CallInfoDatabase.class.getName();

	private static CallInfoDatabase instance = null;
	private static Object lock = new Object();

	/**
	 * Set to true only when openDatabase gets through without an exception; after that,
	 * openDatabase returns the open handle without touching the file again.
	 */
	public boolean initialized = false;
	private String dbDir = "";
	private String dbPath = "";
	private File dbDirFile = null;
	private File dbFile = null;
	private SQLiteDatabase database = null;
	private Context context = null;

	/**
	 * When the card is not mounted, database stays null, so every later call takes its null branch
	 * and returns a default value.
	 */
	private CallInfoDatabase(Context context) {
		initialized = false;

		boolean isSdCardMounted = AppUtil.isSdCardMounted();

		if (!this.initialized && isSdCardMounted) {
			this.openDatabase();
		}

		this.context = context;
	}

	/**
	 * Creation happens under the static lock, so only one instance exists; only the Context passed
	 * on the first call is kept, and later contexts are ignored.
	 */
	public static CallInfoDatabase getInstance(Context context) {
		synchronized (lock) {
			long nowTime = System.currentTimeMillis();

			Logger.debug(logTag, "getInstance, time==>" + nowTime);

			if (instance == null) {
				instance = new CallInfoDatabase(context);
			}

			Logger.debug(logTag,
					"getInstance, time==>" + (nowTime - System.currentTimeMillis()));

			return instance;
		}
	}

	/**
	 * The UNIQUE constraint with ON CONFLICT IGNORE makes a second insert for the same packet a
	 * no-op, so the row keeps its first time and priority.
	 */
	private synchronized void createTable() {
		if(this.database == null) {
			instance = null;
			this.initialized = false;
			return;
		}

		String sql = "Create table if not exists "
				+ "CallPluginInfo"
				+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"appid text,"
				+"packet text,"
				+ "time datatime,"
				+ "priority text,"
				+ "column1 text, "
				+ "column2 text,"
				+"UNIQUE (packet ) ON CONFLICT IGNORE"
				+");";
		this.database.execSQL(sql);
	}

	/**
	 * Walks the stored packets by priority; the first one still installed decides
	 * whether the show switch is turned on (it is the given packet) or off.
	 * Packets that are no longer installed are removed on the way.
	 */
	private void reorderByPriority(String packet) {

		Cursor cur = null;
		try {
			if(database==null){
				instance = null;
				this.initialized = false;
				return;
			}
			if (!hasPacket(packet)) {
				return;
			}
			// Priority is cast to real so that numbers order by value: "10.0" ranks above "9.5",
			// which text order would reverse; equal priorities fall back to the newest time.
			cur = database.query("CallPluginInfo", null, null, null, null, null,
					"cast(priority as real) desc,time desc");
			Logger.debug(logTag, "renice cursor==>" + cur.getCount());
			if (cur == null || !cur.moveToFirst()) {
				return;
			}
			do {
				String pck = cur.getString(cur.getColumnIndex("packet"));
					// Uninstalled packets ahead of the first installed one are deleted and the
					// loop goes on. For example, with B (8, uninstalled) and A (5, installed) and
					// packet A, B is removed and the switch opens; if no packet is installed, the
					// switch is left alone.
					if (AppUtil.isAppInstalled(context, pck) ) {
						if (!pck.equalsIgnoreCase(packet)) {
							Logger.debug(logTag, "renice close pcck==>" + packet);
							CallPlugin.getInstance(context).setShowSwitch(false, false);
							break;
						} else {
							Logger.debug(logTag, "renice open pcck==>" + packet);
							CallPlugin.getInstance(context).setShowSwitch(true, true);
							break;
						}
					} else {
						String where="packet=?";
						database.delete("CallPluginInfo", where, new String[]{pck});
						Logger.debug(logTag, "renice delete pcck==>" + pck);
					}
			} while (cur.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cur!=null && !cur.isClosed()){
				cur.close();
			}
		}
	}

	/**
	 * Returns -1 for an empty packet or no database, otherwise the count of deleted rows. The
	 * re-ranking runs for pckname, which can differ from the deleted packet, and it does nothing
	 * if pckname is not stored.
	 */
	public synchronized long deleteApp(String packet,  String pckname){
		if (TextUtils.isEmpty(packet) || database == null) {
			return -1;
		}
		int row = -1;
		try {
			if(database==null){
				instance = null;
				this.initialized = false;
				return row;
			}
			String where="packet=?";
			row = database.delete("CallPluginInfo",where,new String[]{packet});

			Logger.debug(logTag, "CheckRemovedApp delete selection==>" + where);
			Logger.debug(logTag, "CheckRemovedApp delete rows==>" + row);

			reorderByPriority(pckname);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return row;

	}
	/**
	 * The float is stored as its string form (2.5f becomes "2.5") with the current time. Returns
	 * 0, not -1, when there is no database, and it inserts nothing in that case.
	 */
	public synchronized long insertApp(String id, String packet, float priority) {
		long row = 0;

		try {
			Logger.warn(logTag, "insert mCommonSQL==>" + database);
			if (database!=null) {
				ContentValues values = new ContentValues();
				values.put("appid", id);
				values.put("packet", packet);
				values.put("time", System.currentTimeMillis());
				values.put("priority", priority + "");
				row = database.insert("CallPluginInfo",null, values);
			}else{
				instance = null;
				this.initialized = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return row;
	}

	/**
	 * Version 0 or 1 leads to the table being created if it is missing, so reopening an existing
	 * file keeps its rows. An exception leaves initialized false and returns whatever handle was
	 * set, possibly null.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		try {
			if (this.initialized) {
				return this.database;
			}

			this.dbDir = Environment.getExternalStorageDirectory()
					+ "/SZCallShow/database/";
			this.dbPath = this.dbDir + "appcommon.db";

			this.dbDirFile = new File(this.dbDir);
			this.dbFile = new File(this.dbPath);

			if (!this.dbDirFile.exists() && !this.dbDirFile.isDirectory()) {
				this.dbDirFile.mkdirs();
			}

			if (!this.dbFile.exists()) {
				this.dbFile.createNewFile();
			}

			this.database = SQLiteDatabase.openOrCreateDatabase(this.dbFile,
					null);
			if ((this.database.getVersion() == 0)
					|| (1 == this.database.getVersion())) {
				this.database.setVersion(1);
				this.createTable();
			}
			if (this.database.needUpgrade(1)) {
				this.database.setVersion(1);
				this.dropTable("CallPluginInfo");
				this.createTable();
			}

			this.initialized = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return this.database;
	}

	public synchronized void dropTable(String tableName) {
		if (this.database != null) {
			this.database.execSQL("DROP TABLE IF EXISTS " + tableName);
		}
	}

	/**
	 * Clearing the singleton too means the next getInstance builds a new instance that reopens the
	 * file.
	 */
	public synchronized void close() {

		if (this.database != null) {
			this.database.close();
			this.database = null;
		}
		instance = null;
		this.initialized = false;
	}

	public synchronized void reniceApp(String pck){
		reorderByPriority(pck);
	}
	public synchronized void insertAndRenice(String id, String packet, float priority){
		try {
			long rows = insertApp(id, packet, priority);
			Logger.info(logTag, "selectCallShow, row==>" + rows);

			// The database check is needed because insertApp returns 0, which passes the -1 test,
			// even when nothing was inserted.
			if (rows > -1 && database!=null) {
				reorderByPriority(packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Any matching row gives true. A missing database or any query exception gives false.
	 */
	public  boolean hasPacket(String packet){
		Cursor cur = null;
		try {
			if(database==null){
				instance = null;
				this.initialized = false;
				return false;
			}
			String select="packet=?";
			cur = database.query("CallPluginInfo", null,
					select, new String[]{packet}, null, null, null);
			if (cur != null &&cur.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cur!=null && !cur.isClosed()){
				cur.close();
			}
		}
		return false;
	}
	public synchronized void adjustPriority( String packet) {

		Cursor cur = null;
		try {
			// Returns at once unless AppUtil.isTimeout reports that three hours (3*60*60*1000 ms)
			// have passed since the stored last adjust time.
			if(!AppUtil.isTimeout(CallSettings.getInstance(context).getLastAdjustTime(),3*60*60*1000)){
				return;
			}
			ShowPriorityInfo info=PictureManager.getInstance(context).getPriorityInfo(packet);
			if(info!=null && database!=null){
				// The timestamp moves forward only when PictureManager has info for the packet and
				// the database is open, so a failed lookup does not hold off the next attempt.
				CallSettings.getInstance(context).setLastAdjustTime(System.currentTimeMillis());
				String query="packet=?";
				String[] queryArgs = new String[]{packet};
				cur = database.query("CallPluginInfo", null,
						query, queryArgs, null, null, null);
				if(cur!=null){
					if (cur.moveToFirst()) {
						String priority = cur.getString(cur.getColumnIndex("priority"));
						if(!priority.equals(info.appPriority)){
							ContentValues values = new ContentValues();
							values.put("priority", info.appPriority+"");
							database.update("CallPluginInfo", values, query, queryArgs);
						}
					}
				}
			}
			// The broadcast is sent on every call that gets past the timeout check, even when no
			// info was found or the stored priority already matched.
			Intent intent=new Intent("com.mivinex.action.ADJUST_ORDER");
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur!=null && !cur.isClosed()){
				cur.close();
			}
		}
	}

}
