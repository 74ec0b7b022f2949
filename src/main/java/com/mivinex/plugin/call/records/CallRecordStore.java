/*
 * Keeps at most one row per phone number in the callRecords table, holding a version string and
 * the insert time in epoch milliseconds. addRecord writes rows and loadRecords reads the newest
 * ones back as a phone-to-version map, both through the database handle inherited from BaseDao. A
 * missing handle or a thrown exception becomes a sentinel return value rather than propagating.
 */
package com.mivinex.plugin.call.records;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class CallRecordStore extends BaseDao {

    public static final String TAG = CallRecordStore.class.getName();
    private Context context;

	public static final String RECORD_NAME = "callRecords";
	public static final String RECORD_UNIQUE = "phone";
	public static final String RECORD_COLUMN_PHONE = "phone";
    public static final String RECORD_COLUMN_VER = "version";
    public static final String RECORD_COLUMN_TIME = "time";

	public CallRecordStore(Context context) {
        super(context, TAG, RECORD_NAME);
        this.context = context;
    }

	
	/**
	 * The unique phone constraint with ON CONFLICT REPLACE makes a second insert for the same
	 * number delete the old row and write the new one.
	 */
	public static String createTableSql(){
		 StringBuilder sb = new StringBuilder();
	        sb.append("CREATE TABLE IF NOT EXISTS ").append(RECORD_NAME).append(" (")
	                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
	                .append(RECORD_COLUMN_PHONE).append(" TEXT not null,")
                    .append(RECORD_COLUMN_VER).append(" TEXT,")
	                .append(RECORD_COLUMN_TIME).append(" TEXT not null,")
	                .append("UNIQUE (").append(RECORD_UNIQUE).append(") ON CONFLICT REPLACE);");

	        return sb.toString();
	}
	
	/**
	 * Returns the row id from insertRow, or -1 when there is no database handle or the insert
	 * throws.
	 */
	public long addRecord(String phone,String imgver) {
        long id = -1;
        try {
            if (null != database) {
                ContentValues con = new ContentValues();
                con.put(RECORD_COLUMN_PHONE, phone);
                con.put(RECORD_COLUMN_VER,imgver);
                con.put(RECORD_COLUMN_TIME, System.currentTimeMillis());
                id = database.insertRow(RECORD_NAME, con);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }


	 // Returns at most the 10 most recent records, phone -> version
	 public Map<String, String> loadRecords() { 
		 
		 Cursor rec = null;
		 Map<String, String> map = null;
		 try{
		     if (null == database) {
	            return null;
	          }
			 
			 // Returns null only when the handle is missing; if the query returns no cursor or
			 // throws, the map comes back empty.
			 map = new HashMap<String, String> ();
			 String orderBy = "time desc";
			 rec = database.queryRows(RECORD_NAME, null, null, null, null, null, orderBy, null);
			 
			 if(null != rec){
				 int i = 0;
				 // Reads the current row before advancing, so a non-null cursor must already be on
				 // its first row. With 15 rows, i reaches 10 after ten puts and the loop stops.
				 // The HashMap does not keep recency order.
				 do{
					 if(i>9){
						 break;
					 }
					 map.put(rec.getString(rec.getColumnIndex(RECORD_COLUMN_PHONE)), rec.getString(rec.getColumnIndex(RECORD_COLUMN_VER)));
					 i++;
				 }while(rec.moveToNext());
			 }
		 }catch(Exception e){
			 e.printStackTrace();
		 } finally {
				if (rec != null && !rec.isClosed()) {
					rec.close();
				}
			}
		return map; 
      }
	
	
}
