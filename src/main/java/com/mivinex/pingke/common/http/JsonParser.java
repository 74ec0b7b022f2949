/*
 * Turns server JSON replies into app values and builds the JSON bodies for outgoing requests, all
 * through stateless static methods. Parsers read the SUCCESS flag and the INFO object of a reply,
 * return sentinel values (-1, 1, null) when content is empty or unparseable, and catch
 * JSONException instead of throwing it. Several parsers call HttpManager.getInstance().init() when
 * the server returns 6666. Side effects go to PreferenceHelper, PingKeApp.lastCallTime, the style
 * order and style detail tables, and cached files under AppPaths.styleDir. Builders check their
 * arguments first, then fill a new JSONObject.
 */
package com.mivinex.pingke.common.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mivinex.pingke.PingKeApp;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.Md5Util;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.database.StyleOrderTableHelper;
import com.mivinex.pingke.model.vo.Advertise;
import com.mivinex.pingke.model.vo.AdvertiseList;
import com.mivinex.pingke.model.vo.KeyValue;
import com.mivinex.pingke.model.vo.Notification;
import com.mivinex.pingke.model.vo.NotificationList;
import com.mivinex.pingke.model.vo.Person;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.mivinex.pingke.model.vo.StyleOrder;
import com.mivinex.pingke.model.vo.UsageStats;
import com.mivinex.pingke.statistics.common.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state, so every method can be called from any class that holds the needed
 * Context.
 */
public class JsonParser {
    /**
     * Returns 0 when SUCCESS is true and the server MID matches the stored one, 20002 when the MID
     * differs, 20001 when the failure code is 20001, and 1 in every other case. That includes
     * empty input, malformed JSON, a missing SUCCESS key and code 6666.
     */
    public static int parseMidStatus(String content, Context context) {
        int result = 1;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject root = new JSONObject(content);
                if (root.getBoolean("SUCCESS")) {
                    long saveMid = PreferenceHelper.getMid(context);
                    // A reply without MID counts as a match, so the result is 0. For example, a
                    // stored MID of 10 and a server MID of 12 return 20002.
                    if (root.has("MID") && saveMid != root.getLong("MID")) {
                        long serverMid = root.getLong("MID");
                        // MID不同
                        result = 20002;
                        // Keeps the server MID in the static PingKeApp.lastCallTime before the
                        // early return, so the value outlives this call.
                        PingKeApp.lastCallTime = serverMid;
                        return result;
                    }
                    result = 0;
                } else {
                    // getInt throws if the key is absent or not numeric. The catch then leaves the
                    // result at 1.
                    int code = root.getInt("");
                    if (code == 20001) {
                        result = 20001;
                    } else if (code == 6666) {
                        // An init failure is only printed, and the method still returns 1 for code
                        // 6666.
                        try {
                            HttpManager.getInstance().init();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the registered MID, or -1 for empty content, a SUCCESS flag that is false, or any
     * JSON error.
     */
    public static long parseRegisterMid(String content) {
        long mid = -1;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject root = new JSONObject(content);
                // INFO is fetched before SUCCESS is checked, so a reply without INFO returns -1
                // through the catch even if it would have failed anyway.
                JSONObject info = root.getJSONObject("INFO");
                if (root.getBoolean("SUCCESS")) {
                    mid = info.getLong("MID");
                    Logger.log("JsonParser", "register success");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mid;
    }

    /**
     * 构建带类型的数量添加请求
     *
     * @param addNumType 增加类型
     * @param mid        用户mid
     * @param value      增加数量
     */
    public static JSONObject buildTypedAddRequest(int addNumType, long mid, long value) throws Exception {
        if (addNumType < 0 || mid <= 0 || value < 0) {
            throw new IllegalArgumentException();
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("MID", mid);
            json.put("TYPE", addNumType);
            json.put("ADD_NUM", value);
            // The same timestamp string goes into DATE and into the VERIFY hash, so both must come
            // from this one call.
            String date = CommonUtils.currentTimestamp();
            json.put("DATE", date);
            // VERIFY is the MD5 of the decimal MID followed by the date string. For example, mid
            // 42 and date string d hash the text "42" + d.
            json.put("VERIFY", Md5Util.md5(mid + "" + date));
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * 构建购买请求json
     *
     * @param channel  购买类型
     * @param mid      用户mid
     * @param callCode 购买代码
     */
    public static JSONObject buildBuyRequest(int channel, long mid, String callCode) throws Exception {
        if (channel < 0 || mid <= 0 || TextUtils.isEmpty(callCode)) {
            throw new IllegalArgumentException();
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("MID", mid);
            json.put("BUY_TYPE", channel);
            json.put("CODE", callCode);
            // EAPID comes from the application context, not a caller-supplied one, so this works
            // without passing a Context.
            json.put("EAPID", DeviceInfo.getChannelId(PingKeApp.getAppContext()));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception();
        }
        return json;
    }

    /**
     * 构建mid与数值参数json
     *
     * @param mid mid
     * @param v2  数值
     */
    public static JSONObject buildMidTypeRequest(long mid, int v2) {
        if (v2 < 0 || mid <= 0) {
            throw new IllegalArgumentException();
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("", v2);
            json.put("MID", mid);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Only the MID is range-checked. Any long, negative included, is accepted for v.
     */
    public static JSONObject buildMidValueRequest(long v, long mid) throws Exception {
        if (mid <= 0) {
            throw new IllegalArgumentException();
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("MID", mid);
            json.put("", v);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * 构建更新时间请求参数
     *
     * @param editTime 更新时间
     */
    public static JSONObject buildEditTimeRequest(Context context, long editTime) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("EDITTIME", editTime);
            json.put("IMSI", DeviceInfo.getSubscriberId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null for a null Person, without throwing. Person fields are copied as they stand,
     * with no range checks.
     */
    public static JSONObject buildProfileJson(Person person) {
        JSONObject json = null;
        if (person != null) {
            try {
                json = new JSONObject();
                // verCode is the value parseProfile fills from CSVER, so a profile read from the
                // server can be sent back with the same version.
                json.put("", person.verCode);
                json.put("MID", person.mid);
                json.put("BIRTH", person.birthday);
                json.put("CONSTELLATION", person.constellation);
                json.put("FCOLOR", person.favoriteColor);
                json.put("GENDER", person.gender);
                json.put("SIGN", person.signContent);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
        }
        return json;
    }


    /**
     * 构建添加设备参数
     *
     * @param keyValue imsi值，mac地址
     */
    public static JSONObject buildDeviceJson(KeyValue keyValue) {
        // A null KeyValue throws. Its key is sent as IMSI and its value as MAC.
        if (keyValue == null) {
            throw new IllegalArgumentException();
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("IMSI", keyValue.key);
            json.put("MAC", keyValue.value);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Requires a non-empty comment and a positive MID. The rest of the object is device data read
     * through DeviceInfo, CommonUtils and Build.MODEL.
     */
    public static JSONObject buildCommentRequest(String comment, long mid, Context context) throws Exception {
        if (TextUtils.isEmpty(comment) || mid <= 0) {
            throw new IllegalArgumentException();
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("MID", mid);
            json.put("COMMENT", comment);
            json.put("MAC", DeviceInfo.getMacAddress(context));
            // The IMSI here comes from CommonUtils, while buildEditTimeRequest takes it from
            // DeviceInfo.getSubscriberId.
            json.put("IMSI", CommonUtils.getSubscriberId(context));
            json.put("SYSTEM", "Android");
            json.put("SYSTEM_VERSION", DeviceInfo.getOsVersion(context));
            json.put("CLIENT_VERSION", DeviceInfo.getVersionName(context));
            json.put("ADDITIONAL", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Only phone and code are checked. The MID sent is the one stored in preferences, whatever its
     * value.
     */
    public static JSONObject buildPhoneVerifyRequest(String phone, Context context, String code) throws Exception {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            throw new IllegalArgumentException();
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("PHONE", phone);
            json.put("IMSI", CommonUtils.getSubscriberId(context));
            json.put("MAC", CommonUtils.getMacAddress(context));
            // If no MID has been saved yet, whatever PreferenceHelper.getMid returns for that case
            // is sent.
            json.put("MID", PreferenceHelper.getMid(context));
            json.put("CODE", code);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Has no argument checks. On JSONObject, putting a null value removes the key, so a null eapid
     * leaves EAPID out of the request.
     */
    public static JSONObject buildEapidRequest(String type, String eapid) throws Exception {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("", type);
            json.put("EAPID", eapid);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Returns null for empty content, a false SUCCESS or any JSONException. It returns an empty
     * list when SUCCESS is true but THEMELIST is absent. Along the way it rewrites style order
     * rows and may delete outdated theme archives.
     */
    public static List<StyleDetail> parseStyleDetails(String content, Context context) {
        List<StyleDetail> styleDetailList = null;
        if (TextUtils.isEmpty(content)) {
            return styleDetailList;
        }
        try {
            JSONObject root = new JSONObject(content);
            if (root.getBoolean("SUCCESS")) {
                styleDetailList = new ArrayList<StyleDetail>();

                JSONObject info = root.getJSONObject("INFO");
                // MAXVER is saved before any theme is parsed, so it is kept even if a later step
                // throws.
                if (info.has("MAXVER")) {
                    PreferenceHelper.setMaxVer(context, info.getLong("MAXVER"));
                }

                StyleOrderTableHelper styleOrderTableDao = new StyleOrderTableHelper(context.getApplicationContext());
                // 热门主题解析
                JSONArray hotArray = null;
                if (info.has("HOTCODES")) {
                    hotArray = info.getJSONArray("HOTCODES");
                }
                StyleOrder styleOrder;
                Map<String, Byte> hotMap = new HashMap<String, Byte>();
                if (hotArray != null && hotArray.length() > 0) {
                    List<StyleOrder> styleArrayList = new ArrayList<StyleOrder>();
                    for (int i = 0; i < hotArray.length(); i++) {
                        styleOrder = new StyleOrder();
                        // orderIndex is 1-based. For example, the third code in HOTCODES gets
                        // orderIndex 3.
                        styleOrder.orderIndex = i + 1;
                        styleOrder.serverId = hotArray.getString(i);
                        // The type values 16, 8, 2, 4 and 1 are the same bits later ORed into
                        // StyleDetail.buyType for membership in each list.
                        styleOrder.type = 16;
                        styleArrayList.add(styleOrder);
                        hotMap.put(styleOrder.serverId, (byte) 1);
                    }
                    // A missing or empty array skips replaceAll, so rows of that type are left
                    // untouched instead of being cleared.
                    styleOrderTableDao.replaceAll(styleArrayList);
                }

                JSONArray xhArray = null;
                if (info.has("XHCODES")) {
                    xhArray = info.getJSONArray("XHCODES");
                }

                Map<String, Byte> xhMap = new HashMap<String, Byte>();
                if (xhArray != null && xhArray.length() > 0) {
                    List<StyleOrder> styleArrayList = new ArrayList<StyleOrder>();
                    for (int i = 0; i < xhArray.length(); i++) {
                        styleOrder = new StyleOrder();
                        styleOrder.orderIndex = i + 1;
                        styleOrder.serverId = xhArray.getString(i);
                        styleOrder.type = 8;
                        styleArrayList.add(styleOrder);
                        xhMap.put(xhArray.getString(i), (byte) 1);
                    }
                    styleOrderTableDao.replaceAll(styleArrayList);
                }

                JSONArray jeArray = null;
                if (info.has("JPCODES")) {
                    jeArray = info.getJSONArray("JPCODES");
                }

                Map<String, Byte> jeMap = new HashMap<String, Byte>();
                if (jeArray != null && jeArray.length() > 0) {
                    List<StyleOrder> styleArrayList = new ArrayList<StyleOrder>();
                    for (int i = 0; i < jeArray.length(); i++) {
                        styleOrder = new StyleOrder();
                        styleOrder.orderIndex = i + 1;
                        styleOrder.serverId = jeArray.getString(i);
                        styleOrder.type = 2;
                        styleArrayList.add(styleOrder);
                        jeMap.put(jeArray.getString(i), (byte) 1);
                    }
                    styleOrderTableDao.replaceAll(styleArrayList);
                }

                JSONArray tjArray = null;
                if (info.has("TJCODES")) {
                    tjArray = info.getJSONArray("TJCODES");
                }

                Map<String, Byte> tjMap = new HashMap<String, Byte>();
                if (tjArray != null && tjArray.length() > 0) {
                    List<StyleOrder> styleArrayList = new ArrayList<StyleOrder>();
                    for (int i = 0; i < tjArray.length(); i++) {
                        styleOrder = new StyleOrder();
                        styleOrder.orderIndex = i + 1;
                        styleOrder.serverId = tjArray.getString(i);
                        styleOrder.type = 4;
                        styleArrayList.add(styleOrder);
                        tjMap.put(tjArray.getString(i), (byte) 1);
                    }
                    styleOrderTableDao.replaceAll(styleArrayList);
                }

                JSONArray xianmianArray = null;
                if (info.has("XIANMIANCODES")) {
                    xianmianArray = info.getJSONArray("XIANMIANCODES");
                }

                // XIANMIANCODES only updates the order table. It builds no map and adds no buyType
                // bit.
                if (xianmianArray != null && xianmianArray.length() > 0) {
                    List<StyleOrder> styleArrayList = new ArrayList<StyleOrder>();
                    for (int i = 0; i < xianmianArray.length(); i++) {
                        styleOrder = new StyleOrder();
                        styleOrder.orderIndex = i + 1;
                        styleOrder.serverId = xianmianArray.getString(i);
                        styleOrder.type = 1;
                        styleArrayList.add(styleOrder);
                    }
                    styleOrderTableDao.replaceAll(styleArrayList);
                }

                JSONArray styleLstArray = null;
                if (info.has("THEMELIST")) {
                    styleLstArray = info.getJSONArray("THEMELIST");

                    JSONObject itemObj = null;
                    StyleDetail styleDtl = null;
                    for (int i = 0; i < styleLstArray.length(); i++) {
                        itemObj = styleLstArray.getJSONObject(i);

                        styleDtl = new StyleDetail();
                        // Keys read with opt* default to 0 or an empty string when absent, while
                        // EXPIREDTIME and ZIPLENS are only assigned when present, so the
                        // StyleDetail defaults stay otherwise.
                        if (itemObj.has("EXPIREDTIME")) {
                            styleDtl.expiredTime = itemObj.getLong("EXPIREDTIME");
                        }
                        styleDtl.title = itemObj.optString("TITLE");
                        styleDtl.serverId = itemObj.optString("CODE");
                        styleDtl.minCharisma = itemObj.optLong("MINCHARM");
                        styleDtl.price = itemObj.optLong("COST");
                        styleDtl.freeTime = itemObj.optInt("FREEDAYS");
                        styleDtl.type = itemObj.optInt("TYPE");
                        styleDtl.optType = itemObj.optInt("OPT_TYPE");
                        // Bit 1 comes from the TYPE value. Bits 2, 4, 8 and 0x10 are added from
                        // the code maps. For example, TYPE 1 with the code listed in JPCODES and
                        // HOTCODES gives 1 | 2 | 16 = 19.
                        styleDtl.buyType = itemObj.optInt("TYPE") == 1 ? 1 : 0;
                        styleDtl.previewUrl = itemObj.optString("");
                        if (itemObj.has("ZIPLENS")) {
                            styleDtl.themeZipSize = itemObj.optInt("ZIPLENS");
                        }

                        if (jeMap.get(styleDtl.serverId) != null) {
                            styleDtl.buyType = styleDtl.buyType | 2;
                        }
                        if (tjMap.get(styleDtl.serverId) != null) {
                            styleDtl.buyType = styleDtl.buyType | 4;
                        }

                        if (xhMap.get(styleDtl.serverId) != null) {
                            styleDtl.buyType = styleDtl.buyType | 8;
                        }
                        if (hotMap.get(styleDtl.serverId) != null) {
                            styleDtl.buyType = styleDtl.buyType | 0x10;
                        }
                        if (itemObj.has("IMAGES")) {
                            // The IMAGES array is stored as its JSON text, not parsed into
                            // separate URLs.
                            styleDtl.pictureUrl = itemObj.getJSONArray("IMAGES").toString();
                        }

                        styleDtl.dcount = itemObj.optInt("DCOUNT");

                        styleDtl.rewardCharisma = itemObj.optInt("GIVECHARMS");
                        styleDtl.status = itemObj.optInt("ISBUY");
                        styleDtl.level = itemObj.optInt("STAR");
                        styleDtl.zipUrl = itemObj.optString("");
                        styleDtl.themeMd5Code = itemObj.optString("");

                        // 检查是否主题包更新，根据当前主题MD5与记录的MD5比较是否相同，以及主题ID判断
                        StyleDetailTableHelper styleHelper = new StyleDetailTableHelper(context);
                        String md5 = styleHelper.findThemeMd5ByServerId(styleDtl.serverId);
                        // The cached archive is deleted only when both MD5 values are non-empty
                        // and differ. A theme never stored before, or a reply without an MD5,
                        // keeps any existing file.
                        if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(styleDtl.themeMd5Code)
                                && !md5.equals(styleDtl.themeMd5Code)) {
                            if (!TextUtils.isEmpty(styleDtl.zipUrl)) {
                                // The file name comes from the zip URL through
                                // CommonUtils.getFileName, so it only matches a download saved
                                // under that same name in AppPaths.styleDir.
                                File dtlFile = new File(
                                        AppPaths.styleDir,
                                        CommonUtils
                                                .getFileName(styleDtl.zipUrl));
                                if (dtlFile.exists()) {
                                    dtlFile.delete();
                                }
                            }
                        }
                        styleDetailList.add(styleDtl);
                    }
                }
            }
        } catch (JSONException e) {
            // Returning null here does not undo replaceAll calls or file deletions already made
            // for earlier arrays or items.
            e.printStackTrace();
            styleDetailList = null;
        }
        return styleDetailList;
    }

    /**
     * 构建数量添加请求
     *
     * @param mid   用户mid
     * @param value 增加数量
     */
    public static JSONObject buildAddNumRequest(long mid, long value) throws Exception {
        if (mid <= 0 || value < 0) {
            throw new IllegalArgumentException();
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("MID", mid);
            json.put("ADD_NUM", value);
            String date = CommonUtils.currentTimestamp();
            json.put("DATE", date);
            json.put("VERIFY", Md5Util.md5(mid + "" + date));
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * 构建手机请求json
     */
    public static JSONObject buildPhoneRequest(String phoneNum) throws Exception {
        if (TextUtils.isEmpty(phoneNum)) {
            throw new IllegalArgumentException();
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("PHONE", phoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Has no argument checks. As with buildEapidRequest, a null appName drops the EAPID key.
     */
    public static JSONObject buildEapidOnlyRequest(String txCode, String appName) throws Exception {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("", txCode);
            json.put("EAPID", appName);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Returns 0 on success and 1 for empty or unparseable content. Otherwise it returns the
     * server's integer as is, for example 6666 after HttpManager is reinitialised.
     */
    public static int parseCodeResult(String content) {
        int result = 1;
        if (TextUtils.isEmpty(content)) {
            return result;
        }
        try {
            JSONObject root = new JSONObject(content);
            if (root.getBoolean("SUCCESS")) {
                result = 0;
            } else {
                // If that integer is missing, the catch keeps the default of 1.
                result = root.getInt("");
                if (result == 6666) {
                    try {
                        HttpManager.getInstance().init();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets the charge button flag from AUDIT and the Dianle flag from DIANLE. Empty input counts
     * as not audited. Parse errors are rethrown as a plain Exception that carries only the
     * message.
     */
    public static void applyAuditSettings(String result, Context context) throws Exception {
        if (TextUtils.isEmpty(result)) {    // 当返回null时也显示充值
            PreferenceHelper.setChargeBtnStatus(context, true);
            return;
        }
        try {
            JSONObject root = new JSONObject(result);
            if (root == null) {
                return;
            }

            // optString turns a JSON boolean true into "true" as well, so either form hides the
            // charge button. Any other value or a missing key shows it.
            if ("true".equals(root.optString("AUDIT"))) {
                PreferenceHelper.setChargeBtnStatus(context, false);
            } else {
                PreferenceHelper.setChargeBtnStatus(context, true);
            }

            // The Dianle flag is the inverse of DIANLE. A missing key or false shows it.
            if (root.optBoolean("DIANLE", false)) {
                PreferenceHelper.setDianleShow(context, false);
            } else {
                PreferenceHelper.setDianleShow(context, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Returns -1 for empty content, a false SUCCESS, a missing INFO or a missing value. Like
     * parseRegisterMid, it needs INFO even when the request failed.
     */
    public static int parseIntInfo(String content) {
        int result = -1;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject root = new JSONObject(content);
                JSONObject info = root.getJSONObject("INFO");
                if (root.getBoolean("SUCCESS")) {
                    result = info.getInt("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same rule as applyAuditSettings, but it only sets the software button flag and ignores
     * DIANLE.
     */
    public static void applyAuditFlag(String result, Context context) throws Exception {
        if (TextUtils.isEmpty(result)) {
            PreferenceHelper.setSoftwareBtnStatus(context, true);
            return;
        }
        try {
            JSONObject root = new JSONObject(result);
            if (root == null) {
                return;
            }

            if ("true".equals(root.optString("AUDIT"))){
                PreferenceHelper.setSoftwareBtnStatus(context, false);
            } else {
                PreferenceHelper.setSoftwareBtnStatus(context, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }


    /**
     * Returns null for empty content, a missing INFO, a false SUCCESS, or a JSON error before the
     * Person is created.
     */
    public static Person parseProfile(String content) {
        Person person = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject root = new JSONObject(content);
                if (root.has("INFO")) {
                    JSONObject info = root.getJSONObject("INFO");
                    if (root.getBoolean("SUCCESS")) {
                        person = new Person();
                        // CHARM, GOLD, CSVER, CALL_COUNT and THEME_COUNT are read with get*. If
                        // one is missing, the exception is caught after the Person exists, so a
                        // partly filled Person is returned, not null.
                        person.uCharisma = info.getLong("CHARM");
                        person.goldCoin = info.getLong("GOLD");
                        person.verCode = info.getInt("CSVER");
                        person.callCount = info.getInt("CALL_COUNT");
                        person.styleCount = info.getInt("THEME_COUNT");
                        if (info.has("GENDER")) {
                            // GENDER arrives as a number and is stored as its decimal string, for
                            // example 1 becomes "1".
                            person.gender = String.valueOf(info.getInt("GENDER"));
                        }

                        if (info.has("IMGID")) {
                            person.pid = info.getString("IMGID");
                        }

                        if (info.has("")) {
                            person.utel = info.getString("");
                        }
                        if (info.has("BIRTH")) {
                            person.birthday = info.getLong("BIRTH");
                        }
                        if (info.has("")) {
                            person.pictureUrl = info.getString("");
                        }
                        if (info.has("CONSTELLATION")) {
                            person.constellation = info.getString("CONSTELLATION");
                        }
                        if (info.has("SIGN")) {
                            person.signContent = info.getString("SIGN");
                        }

                        String favoriteColor = info.optString("FCOLOR");

                        // An empty or missing FCOLOR keeps the Person's existing favoriteColor
                        // value.
                        if (!TextUtils.isEmpty(favoriteColor)) {
                            person.favoriteColor = favoriteColor;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return person;
    }

    /**
     * 解析余额请求参数
     *
     * @param content
     */
    public static UsageStats parseBalance(String content) {
        UsageStats balanceInfo = null;
        if (!TextUtils.isEmpty(content)) {
            balanceInfo = new UsageStats();
            try {
                JSONObject root = new JSONObject(content);
                // INFO and SUCCESS must both be present even for a failure reply. Otherwise the
                // catch returns null instead of a status.
                JSONObject info = root.getJSONObject("INFO");
                boolean isSuccess = root.getBoolean("SUCCESS");
                int appKeyChangeStatus = 0;
                // The status integer is read only when present, so a failure reply without it
                // gives count 1.
                if (root.has("")) {
                    appKeyChangeStatus = root.getInt("");
                }
                if (isSuccess) {
                    balanceInfo.totalTime = info.getLong("GOLD");
                    balanceInfo.lastTime = info.getLong("CHARM");
                    if (info.has("EXPIREDTIME")) {
                        balanceInfo.firstTime = info.getLong("EXPIREDTIME");
                    }
                    balanceInfo.count = 0;
                } else {
                    if (appKeyChangeStatus == 6666) {
                        balanceInfo.count = 6666;
                        try {
                            HttpManager.getInstance().init();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        balanceInfo.count = 1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                balanceInfo = null;
            }
        }
        return balanceInfo;
    }


    /**
     * Returns CHARM from INFO, or -1 on empty content, a false SUCCESS or any JSON error.
     */
    public static long parseCharm(String content) {
        long charm = -1L;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject root = new JSONObject(content);
                JSONObject info = root.getJSONObject("INFO");
                if (root.getBoolean("SUCCESS")) {
                    charm = info.getLong("CHARM");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return charm;
    }

    /**
     * Works the same way as parseCharm, reading CALL_COUNT instead.
     */
    public static long parseCallCount(String content) {
        long count = -1L;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject root = new JSONObject(content);
                JSONObject info = root.getJSONObject("INFO");
                if (root.getBoolean("SUCCESS")) {
                    count = info.getLong("CALL_COUNT");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Returns null for empty content or a reply without INFO. Otherwise it returns a
     * NotificationList even when SUCCESS is false, since SUCCESS is never read.
     */
    public static NotificationList parseNotifications(String content) {
        NotificationList result = null;
        // Logs the whole raw reply before any check.
        Logger.log("JsonParser", "JsonParser->parseNotificationRet, jsonStr : " + content);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject rootObj = new JSONObject(content);
            if (rootObj == null) {
                return result;
            }
            if (!rootObj.has("INFO")) {
                return result;
            }
            JSONObject infoObj = rootObj.getJSONObject("INFO");
            result = new NotificationList();
            if (infoObj.has("DATALIST")) {
                List<Notification> notificationArray = new ArrayList<Notification>();
                JSONArray dataArray = infoObj.getJSONArray("DATALIST");
                // Each DATALIST element must be a JSON object. The cast throws ClassCastException
                // otherwise, which the JSONException catch does not handle.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObj = (JSONObject) dataArray.get(i);
                    Notification notificationObj = new Notification();

                    notificationObj.aContent = dataObj
                            .optString("content");
                    notificationObj.aId = dataObj.optLong("");
                    notificationObj.aImgUrl = dataObj.optString("imgUrl");
                    notificationObj.aName = dataObj.optString("name");
                    notificationObj.aOrder = dataObj.optInt("orderNum");
                    notificationObj.aThemeId = dataObj.optString("themeId");
                    notificationObj.aType = dataObj.optInt("clickShowType");
                    notificationObj.aWapUrl = dataObj.optString("");
                    notificationObj.dBackPic = dataObj
                            .optString("dialogBackPic");

                    notificationObj.aDownloadUrl = dataObj
                            .optString("downloadUrl");
                    notificationObj.dLeftTxt = dataObj
                            .optString("dialogLeftButton");
                    notificationObj.dRightTxt = dataObj
                            .optString("dialogRightButton");
                    notificationObj.dShowContent = dataObj
                            .optString("dialogContent");
                    notificationObj.dShowType = dataObj
                            .optInt("dialogClickShowType");
                    notificationObj.dThemeId = dataObj
                            .optString("dialogThemeId");
                    notificationObj.editTime = dataObj.optString("editTime");
                    notificationObj.dWapUrl = dataObj.optString("dialogWapUrl");
                    notificationObj.dHomeUrl = dataObj
                            .optString("dialogHomeUrl");
                    notificationObj.dDownloadUrl = dataObj
                            .optString("dialogDownloadUrl");

                    notificationArray.add(notificationObj);
                }
                // The list is attached only after the loop ends. A JSONException mid-loop returns
                // the result without notifications and without updateTime.
                result.notifications = notificationArray;
            }

            // MAXVER is the list's version, stored as updateTime for the caller.
            if (infoObj.has("MAXVER")) {
                result.updateTime = infoObj.getLong("MAXVER");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns -1 for empty content, 0 when SUCCESS is true, and 1 for false, missing or
     * unparseable SUCCESS. Unlike parseCodeResult, it never reads a failure code.
     */
    public static int parseResultCode(String content) {
        int result = -1;
        if (TextUtils.isEmpty(content)) {
            return result;
        }
        try {
            result = 1;
            JSONObject root = new JSONObject(content);
            if (root.getBoolean("SUCCESS")) {
                result = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 解析广告请求参数
     */
    public static AdvertiseList parseAdvertises(String content) {
        AdvertiseList result = null;
        Logger.log("JsonParser", "JsonParser->parseAdvertiseRet, jsonStr : " + content);
        if (content == null) {
            return null;
        }
        try {
            JSONObject rootObj = new JSONObject(content);
            if (rootObj == null) {
                return result;
            }
            if (!rootObj.has("INFO")) {
                return result;
            }
            JSONObject infoObj = rootObj.getJSONObject("INFO");
            result = new AdvertiseList();
            if (infoObj.has("DATALIST")) {
                List<Advertise> advertiseArray = new ArrayList<Advertise>();
                JSONArray dataArray = infoObj.getJSONArray("DATALIST");
                for (int i = 0; i < dataArray.length(); i++) {
                    // Each DATALIST element must be a JSON object. The cast throws
                    // ClassCastException otherwise, and that is not caught here.
                    JSONObject dataObj = (JSONObject) dataArray.get(i);
                    Advertise advertiseObj = new Advertise();

                    advertiseObj.aContent = dataObj.optString("content");
                    advertiseObj.aId = dataObj.optLong("");
                    advertiseObj.aImgUrl = dataObj.optString("imgUrl");
                    advertiseObj.aName = dataObj.optString("name");
                    advertiseObj.aOrder = dataObj.optInt("orderNum");
                    advertiseObj.aThemeId = dataObj.optString("themeId");
                    advertiseObj.aType = dataObj.optInt("clickShowType");
                    advertiseObj.aWapUrl = dataObj.optString("");
                    advertiseObj.dBackPic = dataObj.optString("dialogBackPic");

                    advertiseObj.aDownloadUrl = dataObj.optString("downloadUrl");
                    advertiseObj.dLeftTxt = dataObj.optString("dialogLeftButton");
                    advertiseObj.dRightTxt = dataObj.optString("dialogRightButton");
                    advertiseObj.dShowContent = dataObj.optString("dialogContent");
                    advertiseObj.dShowType = dataObj.optInt("dialogClickShowType");
                    advertiseObj.dThemeId = dataObj.optString("dialogThemeId");
                    advertiseObj.editTime = dataObj.optString("editTime");
                    advertiseObj.dWapUrl = dataObj.optString("dialogWapUrl");
                    advertiseObj.dHomeUrl = dataObj.optString("dialogHomeUrl");
                    advertiseObj.dDownloadUrl = dataObj.optString("dialogDownloadUrl");

                    advertiseArray.add(advertiseObj);
                }
                // As in parseNotifications, a JSONException inside the loop leaves advertises and
                // updateTime unset on the returned result.
                result.advertises = advertiseArray;
            }

            if (infoObj.has("MAXVER")) {
                result.updateTime = infoObj.getLong("MAXVER");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
