/*
 * Keeps a table of downloadable images, one row per imgId, and moves each row through download,
 * display and deletion. insertImage adds a row with URL, MD5 and length but no path, which
 * getPendingDownloads reports as waiting, and updateImagePath then records the local file and
 * download time. pickImageToShow reads rows that have a path, least shown and then newest first,
 * and raises the show count of the image it returns with a path. hasEnoughUnshownImages counts
 * downloaded rows never shown, while trimOldImages and clearAllImages delete files and rows
 * through deleteByImgId.
 */
package com.mivinex.plugin.call.records;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.model.vo.ImageInfo;
import com.mivinex.plugin.call.model.vo.ImageRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LazyInfoDao extends BaseDao {

	public static final String TAG = LazyInfoDao.class.getName();

	protected static final String TABLE_NAME = "lazy_info";//表名

	//图片唯一id
	public static final String INFO_ID = "imgId";

	//URL
	public static final String INFO_URL = "imgUrl";

	// 图片路径
	public static final String INFO_PATH = "imgPath";

	//图片MD5
	public static final String INFO_MD5 = "imgMd5";
	
	//图片大小
	public static final String INFO_LEN = "imgLength";
	
	// 下载时间
	public static final String INFO_TIME = "downloadTime";
	
	// 显示次数
	public static final String INFO_COUNT = "showCount";

	public LazyInfoDao(Context context) {
		super(context, TAG, TABLE_NAME);
	}
	
	/**
	 * 创建表的SQL脚本
	 * @return SQL脚本
	 */
	public static String buildCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		// The UNIQUE constraint on imgId with ON CONFLICT REPLACE means inserting an existing
		// imgId replaces the whole row, dropping its path and resetting showCount to 0.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (")
				.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(INFO_ID).append(" text,")
				.append(INFO_URL).append(" TEXT,")
				.append(INFO_PATH).append(" TEXT,")
				.append(INFO_MD5).append(" TEXT,")
				.append(INFO_LEN).append(" TEXT,")
				.append(INFO_TIME).append(" TEXT,")
				.append(INFO_COUNT).append(" INTEGER DEFAULT 0,")
				.append("UNIQUE (").append(INFO_ID).append(") ON CONFLICT REPLACE);");
		return sb.toString();

	}
	
	/**
	 * 更新图片本地路径及下载时间
	 * @param pid
	 * @param path
	 * @return
	 */
	public int updateImagePath(long pid,String path){
		int result = -1;
		try {
			if (null == database)
			{
				return result;
			}
			ContentValues values = new ContentValues();
			// imgId is written again alongside the path, and the download time is stored as epoch
			// milliseconds in a TEXT column.
			values.put(INFO_ID, pid);
			values.put(INFO_PATH, path);
			values.put(INFO_TIME, System.currentTimeMillis());
			
			// The id is matched as a quoted string. A null path puts the row back among those that
			// getPendingDownloads returns.
			String whereClause = INFO_ID + "=" + "'" + pid + "'";
			
			result = database.updateRows(TABLE_NAME, values, whereClause, null);
			// A negative result triggers one retry with the same values; any exception gives -1.
			if (result < 0) {
				result = database.updateRows(TABLE_NAME, values, whereClause, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}
	
	/**
	 * 删除表数据
	 * @param imgId
	 * @return
	 */
	public int deleteByImgId(String imgId){
		int result = -1;
		try {
			if (null == database)
			{
				return result;
			}
			String whereClause = INFO_ID + "=" + "'" + imgId + "'";
			result = database.deleteRows(TABLE_NAME, whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 插入数据
	 * @param imgId
	 * @param url
	 * @return
	 */
	public long insertImage(long imgId,String url,String md5,String len){
		long result = -1;
		try {
			if (null == database)
			{
				return result;
			}
			// A null or empty URL returns -1 without touching the table, so every row written here
			// has a URL.
			if (TextUtils.isEmpty(url)) {
				return result;
			}
			ContentValues values = new ContentValues();
			values.put(INFO_ID, imgId);
			values.put(INFO_URL, url);
			values.put(INFO_MD5, md5);
			values.put(INFO_LEN, len);
			
			result = database.insertRow(TABLE_NAME, values);
			if (result < 0) {
				// 没插入成功,再插一次
				result = database.insertRow(TABLE_NAME, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}
	
	/**
	 * 返回当前需要显示的图片
	 * @return
	 */
	public ImageInfo pickImageToShow()
	{
		ImageInfo image = null;
		Cursor cursor = null;
		try {
			if (null == database) {
				Logger.log(TAG, "database object is null");
				return image;
			}
			//待显示列表
			cursor = database.queryRows(TABLE_NAME, null, INFO_PATH + " "+"is not null and imgPath!=''", null, null, null, INFO_COUNT+" "+"ASC,"+INFO_TIME+" "+"DESC", null);
			if (cursor != null) {
				image = new ImageInfo();
				int showCount = 0;
				// At most two rows are tried. A row whose file is gone has its path cleared in the
				// table and the next row is read. If no tried row has a file, the returned
				// ImageInfo has a null imgPath, so callers must check it.
				for (int i = 0; i < 2; i++) {
					image.imgPath = cursor.getString(cursor.getColumnIndex(INFO_PATH));
					long imgId = cursor.getLong(cursor.getColumnIndex(INFO_ID));
					image.pid = String.valueOf(imgId);
					showCount = cursor.getInt(cursor.getColumnIndex(INFO_COUNT));
					if (!TextUtils.isEmpty(image.imgPath)) {
						File file = new File(image.imgPath);
						if (file.exists()) {
							break;
						}
						//本地图片不存在，清除数据库中的路径
						updateImagePath(imgId,null);
						image.imgPath = null;
					}
					if (!cursor.moveToNext()) {
						break;
					}
				}
				//更新图片显示数
				if (!TextUtils.isEmpty(image.imgPath)) {
					// The show count read from the chosen row plus one is written back (3 becomes
					// 4), which moves that image later in the next pick's ordering.
					String whereClause = INFO_ID + "=" + "'" + image.pid + "'";
					
					ContentValues values = new ContentValues();
					values.put(INFO_COUNT, showCount+1);
					//更新显示字段数
					database.updateRows(TABLE_NAME, values, whereClause, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			image = null;
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return image;
	}
	
	/**
	 * 获取待下载的图片
	 * @return
	 */
	public List<ImageRecord> getPendingDownloads()
	{
		List<ImageRecord> images = new ArrayList<ImageRecord>();
		if (null == database) {
			return images;
		}
		//待下载列表
		Cursor cursor = database.queryRows(TABLE_NAME, null, INFO_PATH + " "+"is null or "+INFO_PATH+"="+"''", null, null, null, null, null);
		if (cursor != null) {
			do {
				ImageRecord image = new ImageRecord();
				image.time = cursor.getLong(cursor.getColumnIndex(INFO_ID));
				image.name = cursor.getString(cursor.getColumnIndex(INFO_URL));
				images.add(image);
			} while (cursor.moveToNext());
			
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return images;
	}
	
	/**
	 * 清除所有图片数据
	 * @return
	 */
	public int clearAllImages(){
		try {
			if (null == database)
			{
				return -1;
			}
			//全部图片列表
			Cursor cursor = database.queryRows(TABLE_NAME, null, null, null, null, null, null, null);
			if (cursor != null) {
				do {
					String path = cursor.getString(cursor.getColumnIndex(INFO_PATH));
					String imgid = cursor.getString(cursor.getColumnIndex(INFO_ID));
					// a row still waiting for its download has no path and no file
					File file = path == null ? null : new File(path);
					if (file != null && file.exists()) {
						file.delete();
					}
					
					// Rows are removed one by one by imgId while the cursor is still open.
					deleteByImgId(imgid);
				} while (cursor.moveToNext());
			}
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns -1 whether or not anything was deleted.
		return -1;
	}
	
	
	/**
	 * 清除过老的图片
	 * @return
	 */
	public int trimOldImages(){
		// Keeps at most 20 downloaded images. Rows with a path are sorted oldest download first,
		// and the first count minus 20 are deleted along with their files: 26 rows lose the 6
		// oldest, while 20 or fewer lose none. Returns -1 in every case.
		int presize = 20;
		try {
			if (null == database)
			{
				return -1;
			}
			//待显示列表
			Cursor cursor = database.queryRows(TABLE_NAME, null, INFO_PATH + " "+"is not null and imgPath!=''", null, null, null, INFO_TIME+" "+"ASC", null);
			
			if (cursor != null && cursor.getCount() > presize) {
				int delSize = cursor.getCount() - presize;
				for (int i = 0; i < delSize; i++) {
					String path = cursor.getString(cursor.getColumnIndex(INFO_PATH));
					String imgid = cursor.getString(cursor.getColumnIndex(INFO_ID));
					File file = new File(path);
					if (file != null && file.exists()) {
						file.delete();
					}
					
					deleteByImgId(imgid);
					
					cursor.moveToNext();
				}
			}
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public boolean hasEnoughUnshownImages()
	{
		if (null == database) {
			return false;
		}
		int result = 0;
		//未显示过的列表
		Cursor cursor = database.queryRows(TABLE_NAME, null, INFO_COUNT+"="+"0"+" "+"and"+" "+INFO_PATH+" "+"is not null and imgPath!=''", null, null, null, null, null);
		if (cursor != null) {
			result = cursor.getCount();
			if (!cursor.isClosed()) {
				cursor.close();
			}
			// Five or more downloaded images with showCount 0 count as enough; a null database or
			// cursor gives false.
			if (result >= 5) {
				return true;
			}
		}
		return false;
	}
}
