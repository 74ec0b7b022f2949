/*
 * Sends each app request to the server as a JSON POST over the shared single-connection client and
 * turns the reply into a value. Every request method follows the same steps. A JsonParser builder
 * makes the request body, and a null body ends the call at once with a sentinel and no network
 * traffic. The URL is AppPaths.apiUrl plus a fixed path, HttpHelper turns the response into a
 * string, and a JsonParser method turns that string into the result. Because responseToString
 * gives null for any status other than 200, the parsers also receive null for failed requests.
 * Network and I/O errors are not caught here and reach the caller.
 */
package com.mivinex.pingke.common.http;

import android.content.Context;

import com.mivinex.pingke.PingKeApp;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.model.vo.AdvertiseList;
import com.mivinex.pingke.model.vo.KeyValue;
import com.mivinex.pingke.model.vo.Person;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.mivinex.pingke.model.vo.UsageStats;
import com.mivinex.pingke.module.dianle.DianleSdk;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 联网管理器
 */
public final class HttpManager {

	private static HttpManager instance = null;

	/** 联网管理类 **/
	private HttpClientManager clientManager = null;

	private HttpManager() {
		clientManager = HttpClientManager.getInstance();
	}

	/**
	 * Checks instance again inside the lock so that two threads racing past the first check create
	 * only one manager.
	 */
	public static HttpManager getInstance() {
		if (instance == null) {
			synchronized (HttpManager.class) {
				if (instance == null) {
					instance = new HttpManager();
				}
			}
		}
		return instance;
	}

	/** 详细档案 **/
	public int upUserSetting(Person entity) throws Exception {
		// -1 is what the caller gets when no request body could be built; otherwise the parsed
		// server value is returned.
		int ret = -1;

		JSONObject jsonRequest = JsonParser.buildProfileJson(entity);
		if (jsonRequest == null) {
			return ret;
		}
		String url = AppPaths.apiUrl + "/doc/service/up/user_setting.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String jsonString = HttpHelper.responseToString(clientManager
				.executePost(post));
		ret = JsonParser.parseIntInfo(jsonString);
		return ret;
	}

	/** 发送手机验证码 **/
	public int genSmsCode(String phoneNo) throws Exception {
		// Unlike the -1 sentinels of upUserSetting, upCharm, upCallCount and init, this method,
		// addFeedback and bindPhone return 1 when no request body was built.
		int ret = 1;

		JSONObject jsonRequest = JsonParser.buildPhoneRequest(phoneNo);
		if (jsonRequest == null) {
			return ret;
		}
		String url = AppPaths.apiUrl + "/doc/service/up/genSMSCode.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String jsonString = HttpHelper.responseToString(clientManager
				.executePost(post));
		ret = JsonParser.parseCodeResult(jsonString);
		return ret;
	}

	/** 提交意见或者问题 **/
	public int addFeedback(String content, long mid, Context context)
			throws Exception {
		int ret = 1;
		JSONObject jsonRequest = JsonParser.buildCommentRequest(content, mid,
				context);
		if (jsonRequest == null) {
			return ret;
		}
		String url = AppPaths.apiUrl + "/doc/service/up/addFeedback.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String jsonString = HttpHelper.responseToString(clientManager
				.executePost(post));
		ret = JsonParser.parseResultCode(jsonString);
		return ret;
	}

	/** 绑定手机号码 **/
	public int bindPhone(String phoneNo, Context context, String captchas)
			throws Exception {
		int ret = 1;

		JSONObject jsonRequest = JsonParser.buildPhoneVerifyRequest(phoneNo,
				context, captchas);
		if (jsonRequest == null) {
			return ret;
		}
		String url = AppPaths.apiUrl + "/doc/service/up/bind_phone.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String jsonString = HttpHelper.responseToString(clientManager
				.executePost(post));
		ret = JsonParser.parseMidStatus(jsonString, context);
		return ret;
	}

	/** 上传魅力值 **/
	public long upCharm(int themeType, long mid, long inCharm)
			throws Exception {
		Logger.verbose("HttpManager","HttpManager->upCharm, inCharm : " + inCharm);
		// ret is only the early-return value; on success the parsed charm total is returned
		// instead.
		long ret = -1L;
		JSONObject jsonRequest = JsonParser.buildTypedAddRequest(themeType,
				mid, inCharm);
		if (jsonRequest == null) {
			return ret;
		}
		String url = AppPaths.apiUrl + "/doc/service/up/add_charm.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String jsonStr = HttpHelper.responseToString(clientManager
				.executePost(post));
		long charmCount = JsonParser.parseCharm(jsonStr);
		Logger.verbose("HttpManager","HttpManager->upCharm, jsonStr : " + jsonStr + ", charmCount : " + charmCount);
		return charmCount;
	}

	/** 上传通话次数 **/
	public long upCallCount(long mid, long callCount) throws Exception {
		Logger.verbose("HttpManager","HttpManager->upCallCount, callCount : " + callCount);
		long ret = -1L;
		JSONObject jsonRequest = JsonParser.buildAddNumRequest(mid, callCount);
		if (jsonRequest == null) {
			return ret;
		}
		String url = AppPaths.apiUrl + "/doc/service/up/add_call_count.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String jsonStr = HttpHelper.responseToString(clientManager
				.executePost(post));
		// Mirrors upCharm: -1 only when the body was not built, otherwise the total parsed from
		// the reply.
		long totalCallCount = JsonParser.parseCallCount(jsonStr);
		Logger.verbose("HttpManager","HttpManager->upCallCount, jsonStr : " + jsonStr
				+ ", totalCallCount : " + totalCallCount);
		return totalCallCount;
	}

	/** 获取广告内容 **/
	public AdvertiseList getAdvertInfo(Context context, long mid)
			throws Exception {
		AdvertiseList ret = null;
		JSONObject jsonRequest = JsonParser.buildEditTimeRequest(context, mid);
		if (jsonRequest == null) {
			return ret;
		}
		// The result is whatever parseAdvertises makes of the reply, including the null string
		// that follows a non-200 status.
		String url = AppPaths.apiUrl + "/doc/service/down/advertInfo.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String jsonString = HttpHelper.responseToString(clientManager
				.executePost(post));
		ret = JsonParser.parseAdvertises(jsonString);
		return ret;
	}

	/** 购买主题 **/
	public UsageStats buyTheme(int type, long mid, String themeId)
			throws Exception {
		UsageStats ret = null;
		JSONObject jsonRequest = JsonParser.buildBuyRequest(type, mid, themeId);
		if (jsonRequest == null) {
			return ret;
		}
		String url = AppPaths.apiUrl + "/doc/service/down/theme_buy.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String jsonStr = HttpHelper.responseToString(clientManager
				.executePost(post));
		ret = JsonParser.parseBalance(jsonStr);
		// The balance is pushed to DianleSdk.syncMoney only when the parsed count is 0. The (int)
		// cast keeps the low 32 bits, so a totalTime above 2147483647 wraps; for example,
		// 2147483648 becomes -2147483648.
		if ( ret != null && ret.count == 0 ) {
			DianleSdk.syncMoney(PingKeApp.getAppContext(),
					(int) ret.totalTime);
		}
		return ret;
	}

	/** 获取个人档案 **/
	public Person getPersonal(long mid, int msgTotalCount) throws Exception {
		Person ret = null;
		Logger.verbose("HttpManager","HttpManager->getPersonal, verCode : " + msgTotalCount);
		JSONObject jsonRequest = JsonParser
				.buildMidTypeRequest(mid, msgTotalCount);
		if (jsonRequest == null) {
			return ret;
		}
		String url = AppPaths.apiUrl + "/doc/service/down/user_info.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String jsonStr = HttpHelper.responseToString(clientManager
				.executePost(post));
		Logger.verbose("HttpManager","HttpManager->getPersonal, jsonStr : " + jsonStr);
		ret = JsonParser.parseProfile(jsonStr);
		
		// Every successfully parsed profile syncs its goldCoin, cast to int like the balance in
		// buyTheme.
		if (ret != null) {
			DianleSdk.syncMoney(PingKeApp.getAppContext(),
					(int) ret.goldCoin);
		}
		
		return ret;
	}

	/** 获取主题列表 **/
	public List<StyleDetail> getThemeList(long mid, long eclipseSeconds,
			Context context) throws Exception {
		List<StyleDetail> ret = null;
		JSONObject jsonRequest = JsonParser.buildMidValueRequest(mid,
				eclipseSeconds);
		if (jsonRequest == null) {
			return ret;
		}
		String url = AppPaths.apiUrl + "/doc/service/down/theme_list.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String jsonStr = HttpHelper.responseToString(clientManager
				.executePost(post));
		ret = JsonParser.parseStyleDetails(jsonStr, context);
		return ret;
	}

	/** 审计 **/
	public void audit(Context context, String eapIds, String rType)
			throws Exception {
		// The reply string and the context go to applyAuditSettings, so this method's whole effect
		// is what that parser does with them; nothing is returned.
		JSONObject jsonRequest = JsonParser.buildEapidRequest(eapIds, rType);
		if (jsonRequest == null) {
			return;
		}
		String url = AppPaths.apiUrl + "/doc/service/down/audit.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String jsonStr = HttpHelper.responseToString(clientManager
				.executePost(post));
		JsonParser.applyAuditSettings(jsonStr, context);
	}

	/** 入库 **/
	public long init() throws Exception {
		// key holds the value from getSubscriberId and value holds the MAC address, both sent in
		// the device JSON.
		KeyValue keyValue = new KeyValue();
		// Both values are read through the application context, so this call does not depend on
		// the Context of any screen.
		String subscriberId = CommonUtils.getSubscriberId(PingKeApp
				.getAppContext());
		String macAddress = CommonUtils.getMacAddress(PingKeApp
				.getAppContext());
		keyValue.key = subscriberId;
		keyValue.value = macAddress;

		JSONObject jsonRequest = JsonParser.buildDeviceJson(keyValue);
		long ret = -1L;
		if (jsonRequest == null) {
			return ret;
		}
		String url = AppPaths.apiUrl + "/doc/service/up/init.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String jsonStr = HttpHelper.responseToString(clientManager
				.executePost(post));
		ret = JsonParser.parseRegisterMid(jsonStr);

		// Only a positive mid is saved to preferences and passed as a string to
		// DianleSdk.showOffer; 0 or a negative value leaves the stored mid unchanged.
		if (ret > 0) {
			Logger.info("HttpManager","mid==>" + ret);
			PreferenceHelper.setMid(PingKeApp
					.getAppContext(), ret);
			DianleSdk.showOffer(PingKeApp
					.getAppContext(), String.valueOf(ret));
		}
		return ret;
	}

	/**
	 * Unlike the POST methods, this returns the raw response. With only one pooled connection, the
	 * caller must read or consume its entity before the next request. An empty URL makes buildGet
	 * return null, which the client manager's executeGet rejects with IllegalAccessException.
	 */
	public HttpResponse executeGet(final String url)
			throws ClientProtocolException, IOException, IllegalAccessException {
		HttpGet get = HttpHelper.buildGet(url);
		return clientManager.executeGet(get);
	}

	/** 审计(jpsoft) **/
	public void auditJpsoft(Context context, String eapIds, String rType)
			throws Exception {
		// Uses buildEapidOnlyRequest and applyAuditFlag where audit uses buildEapidRequest and
		// applyAuditSettings; both builders receive eapIds and rType.
		JSONObject jsonRequest = JsonParser.buildEapidOnlyRequest(eapIds, rType);
		if (jsonRequest == null) {
			return;
		}
		String url = AppPaths.apiUrl + "/doc/service/down/audit_jpsoft.json";
		HttpPost post = HttpHelper.buildPost(url, null, jsonRequest);
		String resultCode = HttpHelper.responseToString(clientManager
				.executePost(post));
		JsonParser.applyAuditFlag(resultCode, context);
	}

}
