/*
 * Reads and writes individual app settings in the default SharedPreferences of the application
 * context, one key per method pair. Every write goes through commit(), which writes to disk on the
 * calling thread before returning, and its boolean result is dropped. Reads supply their own
 * defaults, so an absent key reads as -1 for MID, 0 for versions and counters, true for every
 * boolean flag, an empty string for currStyleId and null for the camera path. clearAll removes
 * every key, returning all of these to their defaults.
 */
package com.mivinex.pingke.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PreferenceHelper {

    /**
     * Writes "old_code_ver"; getVer reads the separate "cur_code_ver" key stored by
     * saveCurCodeVersion.
     */
    public static void saveOldCodeVersion(int ver, Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit()
                .putInt("old_code_ver", ver).commit();
    }
    
    public static void saveCurCodeVersion(int ver, Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit()
                .putInt("cur_code_ver", ver).commit();
    }

    /**
     * Wipes every key in the default preferences file, not only those named in this class.
     */
    public static void clearAll(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().clear().commit();
    }

    /**
     * MID is stored as a long; getMid returns -1 until this has run.
     */
    public static void setMid(Context ctx, long mid) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putLong("MID", mid).commit();
    }

    public static long getMid(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getLong("MID", -1);
    }

    public static void setMaxVer(Context ctx, long maxVer) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putLong("MAXVER", maxVer).commit();
    }

    /**
     * MAXVER, a_max_ver and n_max_ver are three separate keys, each reading 0 until set.
     */
    public static long getMaxVer(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getLong("MAXVER", 0);
    }

    public static void setAMaxVer(Context ctx, long aMaxVer) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putLong("a_max_ver", aMaxVer).commit();
    }

    public static long getAMaxVer(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getLong("a_max_ver", 0);
    }

    public static void setNMaxVer(Context ctx, long nMaxVer) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putLong("n_max_ver", nMaxVer).commit();
    }

    public static long getNMaxVer(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getLong("n_max_ver", 0);
    }

    /**
     * Returns the value saved by saveCurCodeVersion, or 0 if none.
     */
    public static int getVer(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getInt("cur_code_ver", 0);
    }

    /**
     * Empties the stored image path and sign text, then records styleId as the local image id,
     * each in its own commit.
     */
    public static void resetLocalImage(Context ctx, String styleId) {
        setLocalImagePath(ctx, "");
        setLocalSignContent(ctx, "");
        setLocalImageId(ctx, styleId);
    }

    public static void setLocalImagePath(Context ctx, String path) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext())
                .edit()
                .putString("local_image_path", path)
                .commit();
    }

    public static void setLocalSignContent(Context ctx, String sign) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext())
                .edit()
                .putString("local_sign_content", sign)
                .commit();
    }

    public static void setLocalImageId(Context ctx, String imageId) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext())
                .edit()
                .putString("local_image_id", imageId)
                .commit();
    }

    /**
     * getCameraPath returns null until this has stored a path.
     */
    public static void setCameraPath(Context ctx, String path) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext())
                .edit()
                .putString("camera_path", path)
                .commit();
    }

    public static String getCameraPath(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getString("camera_path", null);
    }

    public static void setCurrStyleId(Context ctx, String styleId) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putString("currStyleId", styleId).commit();
    }

    /**
     * An empty string, not null, means no style has been saved.
     */
    public static String getCurrStyleId(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getString("currStyleId", "");
    }

    /**
     * True until markNotFirst runs, and again after clearAll.
     */
    public static boolean isFirst(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getBoolean("isFirst", true);
    }

    public static void markNotFirst(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putBoolean("isFirst", false).commit();
    }

    /**
     * Independent of isFirst: tracked under its own "isDetailFirst" key.
     */
    public static boolean isDetailFirst(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getBoolean("isDetailFirst", true);
    }

    public static void markDetailNotFirst(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putBoolean("isDetailFirst", false).commit();
    }

    /**
     * Passing null here is treated by SharedPreferences as removing the key.
     */
    public static void setOriginalEmotionsUrl(Context ctx, String url) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putString("original_emotions_url", url).commit();
    }

    /**
     * Stores the value as given, replacing any previous one; nothing here adds to it.
     */
    public static void setCharmIncrement(Context ctx, int incre) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putInt("charm_increment", incre).commit();
    }

    public static int getCharmIncrement(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getInt("charm_increment", 0);
    }

    /**
     * Like the charm value, a plain overwrite under its own key; reads 0 until set.
     */
    public static void setCallCountIncrement(Context ctx, int incre) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putInt("call_count_increment", incre).commit();
    }

    public static int getCallCountIncrement(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getInt("call_count_increment", 0);
    }

    /**
     * The two button status flags, xm_remind and dianle_show all read true until set to false.
     */
    public static void setChargeBtnStatus(Context ctx, boolean status) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putBoolean("charge_btn_status", status).commit();
    }

    public static boolean isChargeBtnStatus(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getBoolean("charge_btn_status", true);
    }

    public static void setSoftwareBtnStatus(Context ctx, boolean status) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putBoolean("software_btn_status", status).commit();
    }

    public static boolean isSoftwareBtnStatus(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getBoolean("software_btn_status", true);
    }

    public static void setXmRemind(Context ctx, boolean status) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putBoolean("xm_remind", status).commit();
    }

    public static boolean isXmRemind(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getBoolean("xm_remind", true);
    }

    public static void setDianleShow(Context ctx, boolean status) {
        PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).edit().putBoolean("dianle_show", status).commit();
    }

    public static boolean isDianleShow(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getBoolean("dianle_show", true);
    }

    /**
     * Writes the sign text before the path, each in its own commit; unlike resetLocalImage it
     * leaves the image id unchanged.
     */
    public static void saveLocalData(Context ctx, String path, String signContent) {
        setLocalSignContent(ctx, signContent);
        setLocalImagePath(ctx, path);
    }
}
