/*
 * Stores call-show entries per phone number in the callShowInfo table: image id, URL, local path,
 * sign text, version, extra numbers and URLs, and a hash. A fixed MY_NUMBER key in the phone
 * column marks the own entry. Writers either insert whole rows, which the unique phone column
 * replaces on conflict, or patch imgPath by update, and each retries once on a negative result.
 * getShowInfo chooses what to display for a number, falling back to a LazyInfoDao pick or the own
 * entry depending on CallSettings. listUnsetImages reports rows still lacking a path. Every method
 * except listUnsetImages catches exceptions and returns -1, null or "0".
 */
package com.mivinex.plugin.call.records;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.model.vo.CallShowDataInfo;
import com.mivinex.plugin.call.model.vo.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class CallShowInfoStore extends BaseDao {

    public static final String TAG = CallShowInfoStore.class.getName();
    private Context context;


    public static final String INFO_NAME = "callShowInfo";
    public static final String INFO_COLUMN_IMGID = "imgId";
    public static final String INFO_COLUMN_URL = "imgUrl";
    public static final String INFO_COLUMN_PHONE = "phoneNum";
    public static final String INFO_COLUMN_SIGN = "sign";
    public static final String INFO_COLUMN_IMG_PATH = "imgPath";
    public static final String INFO_COLUMN_EXTRA_NUMS = "extraPhone";
    public static final String INFO_COLUMN_EXTRA_URLS = "extraUrl";
    public static final String INFO_COLUMN_VER = "picVer";
    public static final String INFO_COLUMN_MD5 = "imgMd5";
    public static final String INFO_COLUMN_LENGTH = "imgLength";
    /**
     * The queries for the own row embed this value as a quoted literal in the where clause instead
     * of a bound argument.
     */
    public static final String MY_NUMBER = "myphone";

    public CallShowInfoStore(Context context) {
        super(context, TAG, INFO_NAME);
        this.context = context;
    }


    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(INFO_NAME).append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(INFO_COLUMN_IMGID).append(" text,")
                .append(INFO_COLUMN_URL).append(" TEXT,")
                .append(INFO_COLUMN_PHONE).append(" TEXT,")
                .append(INFO_COLUMN_SIGN).append(" TEXT,")
                .append(INFO_COLUMN_IMG_PATH).append(" TEXT,")
                .append(INFO_COLUMN_EXTRA_NUMS).append(" TEXT,")
                .append(INFO_COLUMN_EXTRA_URLS).append(" TEXT,")
                .append(INFO_COLUMN_VER).append(" TEXT,")
                .append(INFO_COLUMN_MD5).append(" TEXT,")
                .append(INFO_COLUMN_LENGTH).append(" TEXT,")
                .append("UNIQUE (").append(INFO_COLUMN_PHONE).append(") ON CONFLICT REPLACE);");

        return sb.toString();
    }

    /**
     * Returns the count from updateRows. A count of 0, when no own row exists, is returned as is.
     * Only a negative result triggers one identical retry, and an exception yields -1.
     */
    public int updateMyImagePath(String path) {
        int i = -1;
        try {
            if (null == database) {
                return i;
            }
            ContentValues con = new ContentValues();
            con.put(INFO_COLUMN_PHONE, MY_NUMBER);
            con.put(INFO_COLUMN_IMG_PATH, path);

            // Writing the phone column with its current value leaves the row's unique key
            // unchanged.
            i = database.updateRows(INFO_NAME, con, INFO_COLUMN_PHONE + "='" + MY_NUMBER + "'", null);

            // retry once on failure
            if (i < 0) {
                i = database.updateRows(INFO_NAME, con, INFO_COLUMN_PHONE + "='" + MY_NUMBER + "'", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = -1;
        }
        return i;
    }

    /**
     * Same as updateMyImagePath, but for a given number bound through a ? argument. Writing a
     * non-null path here removes that row from what listUnsetImages returns.
     */
    public int updateImagePath(String phone, String path) {
        int i = -1;
        try {
            if (null == database) {
                return i;
            }
            ContentValues con = new ContentValues();
            con.put(INFO_COLUMN_PHONE, phone);
            con.put(INFO_COLUMN_IMG_PATH, path);

            i = database.updateRows(INFO_NAME, con, INFO_COLUMN_PHONE + "=?", new String[]{String.valueOf(phone)});

            if (i < 0) {
                i = database.updateRows(INFO_NAME, con, INFO_COLUMN_PHONE + "=?", new String[]{String.valueOf(phone)});
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = -1;
        }
        return i;
    }


    /**
     * Rejects the call only when both url and path are empty. The insert replaces any existing
     * MY_NUMBER row, so columns not put here (extra numbers, extra URLs, length) become null on
     * each save.
     */
    public long saveMyImage(String id, String url, String path, String sign, String ver, String md5) {
        long rowId = -1;
        try {
            if (null == database) {
                return rowId;
            }
            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(path)) {
                return rowId;
            }
            ContentValues con = new ContentValues();
            con.put(INFO_COLUMN_IMGID, id);
            con.put(INFO_COLUMN_URL, url);
            con.put(INFO_COLUMN_IMG_PATH, path);
            con.put(INFO_COLUMN_PHONE, MY_NUMBER);
            con.put(INFO_COLUMN_SIGN, sign);
            con.put(INFO_COLUMN_VER, ver);
            con.put(INFO_COLUMN_MD5, md5);

            rowId = database.insertRow(INFO_NAME, con);

            if (rowId < 0) {
                rowId = database.insertRow(INFO_NAME, con);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rowId = -1;
        }
        return rowId;
    }

    /**
     * Requires a non-empty url. imgPath is not put, so replacing an existing row for the same
     * phone resets its path to null, and the row appears in listUnsetImages again until
     * updateImagePath sets it.
     */
    public long saveShowInfo(String id, String url, String sign, String phone, String extraPhone, String extraUrl, String ver, String md5) {
        long rowId = -1;
        try {
            if (null == database) {
                return rowId;
            }
            if (TextUtils.isEmpty(url)) {
                return rowId;
            }
            ContentValues con = new ContentValues();
            con.put(INFO_COLUMN_IMGID, id);
            con.put(INFO_COLUMN_URL, url);
            con.put(INFO_COLUMN_PHONE, phone);
            con.put(INFO_COLUMN_SIGN, sign);
            con.put(INFO_COLUMN_VER, ver);
            con.put(INFO_COLUMN_EXTRA_NUMS, extraPhone);
            con.put(INFO_COLUMN_EXTRA_URLS, extraUrl);
            con.put(INFO_COLUMN_MD5, md5);

            rowId = database.insertRow(INFO_NAME, con);
            if (rowId < 0) {
                rowId = database.insertRow(INFO_NAME, con);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rowId = -1;
        }
        return rowId;
    }


    /**
     * Returns the stored fields for phone, or a substitute when the row is missing or has no
     * imgPath. Returns null when there is no database handle or anything throws.
     */
    public ImageInfo getShowInfo(String phone, boolean isTest) {
        Cursor rec = null;
        ImageInfo info = null;
        try {
            try {
                if (null == database) {
                    Logger.info(TAG, "database object is null");
                    return null;
                }
                String where = INFO_COLUMN_PHONE + "=?";
                String orderBy = null;
                rec = database.queryRows(INFO_NAME, null, where, new String[]{String.valueOf(phone)}, null, null, orderBy, null);
                if (null != rec) {
                    info = new ImageInfo();
                    // The unique phone column allows at most one matching row, so this fills info
                    // once. It reads before moveToNext, so a non-null cursor must already sit on a
                    // row.
                    do {
                        info.extraPhone = rec.getString(rec.getColumnIndex(INFO_COLUMN_EXTRA_NUMS));
                        info.extraUrl = rec.getString(rec.getColumnIndex(INFO_COLUMN_EXTRA_URLS));
                        info.imgPath = rec.getString(rec.getColumnIndex(INFO_COLUMN_IMG_PATH));
                        info.pid = rec.getString(rec.getColumnIndex(INFO_COLUMN_IMGID));
                        info.sign = rec.getString(rec.getColumnIndex(INFO_COLUMN_SIGN));
                    } while (rec.moveToNext());
                    // This branch applies when at least one update has happened (getUpdateTime() >
                    // 0). Outside test mode it tries a LazyInfoDao pick, then the own entry if the
                    // pick has no path. In test mode info stays as read, with its empty path.
                    // Before any update, the own entry is used directly.
                    if (TextUtils.isEmpty(info.imgPath)) {
                        Logger.info(TAG, "imgPath is null ,get my pic");
                        if (CallSettings
                                .getInstance(context)
                                .getUpdateTime() > 0) {//需要排除未更新时的问题
                            if (!isTest) {
                                info = new LazyInfoDao(context).pickImageToShow();
                                if (info == null || TextUtils.isEmpty(info.imgPath)) {
                                    info = getMyShowInfo();//随机未找到，则显示个人头像
                                }
                            }
                        } else {
                            info = getMyShowInfo();   //未更新时，显示为自己
                        }
                    }
                } else {
                    // No row for the number: the same rules as above apply, except that in test
                    // mode after an update, info stays null.
                    Logger.info(TAG, "info is null ,get my pic。" + isTest);
                    if (CallSettings
                            .getInstance(context)
                            .getUpdateTime() > 0) {
                        if (!isTest) {
                            info = new LazyInfoDao(context).pickImageToShow();
                            if (info == null || TextUtils.isEmpty(info.imgPath)) {
                                info = getMyShowInfo();//随机未找到，则显示个人头像 
                            }
                        }

                    } else {
                        info = getMyShowInfo();
                    }
                }
                // Both debug lines run after any fallback, so they log the substituted info, not
                // only the row read.
                Logger.debug(TAG, "select==>" + where);
                Logger.debug(TAG, "info==>" + info);
            } finally {
                if (rec != null && !rec.isClosed()) {
                    rec.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }


    /**
     * Returns the MY_NUMBER entry, or null when debug logging is on, showing is disabled or not
     * enabled, no row exists, or an error is thrown. imgUrl is read only for the emptiness check
     * below and is not copied into info.
     */
    public ImageInfo getMyShowInfo() {
        ImageInfo info = null;
        Cursor rec = null;
        try {
            try {
                if (Logger.debugEnabled
                        || CallSettings
                        .getInstance(context)
                        .isShowDisabled()
                        || !CallSettings
                        .getInstance(context)
                        .isShowEnabled()) {//如果处于禁止来电Show的状态 
                    return null;
                }

                String where = INFO_COLUMN_PHONE + "='" + MY_NUMBER + "'";
                String orderBy = null;

                rec = database.queryRows(INFO_NAME, null, where, null, null, null, orderBy, null);

                String imgUrl = null;
                if (null != rec) {
                    info = new ImageInfo();
                    do {
                        imgUrl = rec.getString(rec.getColumnIndex(INFO_COLUMN_URL));
                        info.extraPhone = rec.getString(rec.getColumnIndex(INFO_COLUMN_EXTRA_NUMS));
                        info.extraUrl = rec.getString(rec.getColumnIndex(INFO_COLUMN_EXTRA_URLS));
                        info.imgPath = rec.getString(rec.getColumnIndex(INFO_COLUMN_IMG_PATH));
                        info.pid = rec.getString(rec.getColumnIndex(INFO_COLUMN_IMGID));
                        info.sign = rec.getString(rec.getColumnIndex(INFO_COLUMN_SIGN));
                    } while (rec.moveToNext());
                }

                Logger.info(TAG, "imgUrl==>" + imgUrl);
                // An own row holding neither a local path nor a URL is deleted before null is
                // returned, so the next call finds no row at all.
                if (info != null && TextUtils.isEmpty(info.imgPath) && TextUtils.isEmpty(imgUrl)) {
                    database.deleteRows(INFO_NAME, INFO_COLUMN_PHONE + "='" + MY_NUMBER + "'", null);
                    return null;
                }
            } finally {
                if (rec != null && !rec.isClosed()) {
                    rec.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    /**
     * Returns the stored picVer for phone, or "0" when there is no database handle, no row, or an
     * exception. A row whose version column is null yields null.
     */
    public String getPicVer(String phone) {
        Cursor rec = null;
        String ret = "0";
        try {
            try {
                if (null == database) {
                    return ret;
                }
                String where = INFO_COLUMN_PHONE + "=?";
                String orderBy = null;
                rec = database.queryRows(INFO_NAME, null, where, new String[]{String.valueOf(phone)}, null, null, orderBy, null);
                if (null != rec) {
                    ret = rec.getString(rec.getColumnIndex(INFO_COLUMN_VER));
                } else {
                    ret = "0";
                }
            } finally {
                if (rec != null && !rec.isClosed()) {
                    rec.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Same lookup as getPicVer, for the MY_NUMBER row.
     */
    public String getMyPicVer() {
        Cursor rec = null;
        String ret = "0";
        try {
            try {
                if (null == database) {
                    return ret;
                }
                String where = INFO_COLUMN_PHONE + "='" + MY_NUMBER + "'";
                String orderBy = null;
                rec = database.queryRows(INFO_NAME, null, where, null, null, null, orderBy, null);
                if (null != rec) {
                    ret = rec.getString(rec.getColumnIndex(INFO_COLUMN_VER));
                } else {
                    ret = "0";
                }
            } finally {
                if (rec != null && !rec.isClosed()) {
                    rec.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Collects every row whose imgPath is SQL NULL (an empty string does not match) into
     * CallShowDataInfo objects, mapping sign to txt and picVer to version. Returns an empty list
     * when there is no database handle or no cursor.
     */
    public List<CallShowDataInfo> listUnsetImages() {
        List<CallShowDataInfo> infos = new ArrayList<CallShowDataInfo>();
        if (null == database) {
            return infos;
        }
        String where = INFO_COLUMN_IMG_PATH + " is null";
        String orderBy = null;
        Cursor cursor = database.queryRows(INFO_NAME, null, where, null, null, null, orderBy, null);
        CallShowDataInfo info = null;
        if (null != cursor) {
            do {
                info = new CallShowDataInfo();
                info.setImgId(cursor.getString(cursor.getColumnIndex(INFO_COLUMN_IMGID)));
                info.setImgUrl(cursor.getString(cursor.getColumnIndex(INFO_COLUMN_URL)));
                info.setTxt(cursor.getString(cursor.getColumnIndex(INFO_COLUMN_SIGN)));
                info.setVersion((cursor.getString(cursor.getColumnIndex(INFO_COLUMN_VER))));
                info.setExtraPhone(cursor.getString(cursor.getColumnIndex(INFO_COLUMN_EXTRA_NUMS)));
                info.setExtraUrl(cursor.getString(cursor.getColumnIndex(INFO_COLUMN_EXTRA_URLS)));
                info.setPhone(cursor.getString(cursor.getColumnIndex(INFO_COLUMN_PHONE)));
                infos.add(info);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return infos;
    }


}
