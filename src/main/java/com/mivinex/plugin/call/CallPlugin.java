/*
 * Serves as the single entry point that host code calls to drive the call-display plugin. Most
 * methods read or write the settings store, the theme store or the display manager synchronously.
 * Work that unzips style packages, or runs at start-up or for lazy mode, goes to TaskExecutor as
 * SetStyleTask, PreviewStyleTask, LazyModelTask or InitTask. Previews come back through
 * PreviewCallback, either at once or through previewHandler, and phone-state codes go to one
 * registered IPhoneStateListener. Turning lazy mode on switches cycling off and clears stored
 * themes, and turning cycling on first calls offLazyModel.
 */
package com.mivinex.plugin.call;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.mivinex.plugin.call.callshow.CallShowManager;
import com.mivinex.plugin.call.callshow.ThemeStore;
import com.mivinex.plugin.call.common.UrlConfig;
import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.picture.PictureManager;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.common.util.AppUtil;
import com.mivinex.plugin.call.common.util.TaskExecutor;
import com.mivinex.plugin.call.model.vo.CallInfo;
import com.mivinex.plugin.call.records.CallShowInfoStore;

public class CallPlugin {

	public interface PreviewCallback {
		void onViewReady(View view);
	}

	public interface IPhoneStateListener {
		public void outgoing();

		public void ringing();

		public void offHook();

		public void endCallDownloadStart();

		public void endCallDownloadFinish();

		public void endCall();
		
		public void styleException();
	}
	
	/**
	 * Set by the first getInstance call; SetStyleTask also synchronizes on it, so it must exist
	 * before any style task runs.
	 */
	static CallPlugin instance = null;
	final String className = CallPlugin.class.getName();
	/**
	 * Only the context passed by the first getInstance caller is kept for the life of the
	 * singleton; later callers' contexts are ignored.
	 */
	Context context = null;
	private IPhoneStateListener stateListener = null;

	/**
	 * Built on the thread that creates the singleton, so that thread needs a Looper, and preview
	 * callbacks posted by PreviewStyleTask run on it.
	 */
	Handler previewHandler = new PreviewHandler(this);

	private CallPlugin(Context context) {
		this.context = context;
	}

	private void initializeAsync() {
		TaskExecutor.getInstance().executeSerial(new InitTask(this));
	}

	/**
	 * 获取来电秀单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized CallPlugin getInstance(Context context) {
		// The method is synchronized on the class, so two threads making the first call cannot
		// both create an instance.
		if (instance == null) {
			instance = new CallPlugin(context);
		}
		return instance;
	}

	/**
	 * 注销/执行风格（同步）
	 * 
	 * @param themeTag
	 *            指定注销风格
	 */
	public boolean cancelTheme(String themeTag) {
		return ThemeStore.getInstance(context).removeTheme(themeTag);
	}

	/**
	 * 清除当前正显示的风格（同步）
	 */
	public void clearThemeObject() {
		CallShowManager.getInstance(context).dismiss(true);
	}

	/**
	 * 获取拍照设置开关
	 * 
	 * @return
	 */
	public boolean getPhotoEnable() {
		return CallSettings.getInstance(context).isPhotoEnabled();
	}

	/**
	 * 根据风格改变时的布局和图片改变
	 * 
	 * @param zipPath
	 * @param imgpath
	 * @param callback
	 */
	public void getPreviewStyle(String zipPath, String imgpath, PreviewCallback callback) {
		// The brand info is marked as a preview and given the caller's image path before either
		// branch uses it.
		CallInfo info = AppUtil.getBrandInfo(context);
		info.picturePath = imgpath;
		info.preview = true;
		// With no zip, the view is built and passed to the callback on the caller's thread;
		// otherwise the zip is unpacked in the background and the callback fires later from
		// previewHandler.
		if (TextUtils.isEmpty(zipPath)) {
			View view = CallShowManager.getInstance(context).createView(info, null);
			callback.onViewReady(view);
		} else {
			TaskExecutor.getInstance().executeParallel(new PreviewStyleTask(this, zipPath, info, callback));
		}
	}

	/**
	 * 初始化插件APi
	 */
	public void initPlugin() {
		initializeAsync();
	}

	/**
	 * 判断某一指定风格是否正在使用
	 * 
	 * @param themeTag
	 * @return
	 */
	public boolean isUseTheme(String themeTag) {
		return ThemeStore.getInstance(context).hasTheme(themeTag);
	}

	/**
	 * 根据状态码通知电话状态监听器
	 */
	public void notifyState(int state) {
		// With no registered listener, every code is dropped.
		if (stateListener == null) {
			return;
		}
		// Codes: 1 outgoing, 2 endCall, 3 offHook, 4 and 5 download start and finish, 6 style
		// exception, 7 ringing; other codes are ignored.
		switch (state) {
		case 1:
			stateListener.outgoing();
			break;
		case 2:
			stateListener.endCall();
			break;
		case 3:
			stateListener.offHook();
			break;
		case 4:
			stateListener.endCallDownloadStart();
			break;
		case 5:
			stateListener.endCallDownloadFinish();
			break;
		case 6:
		    stateListener.styleException();
		    break;
		case 7:
			stateListener.ringing();
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭惰性模式（同步）
	 */
	public void offLazyModel() {
		// A positive lazy time marks lazy mode as active; switching it off resets the time to -1
		// and clears the app id and all stored themes, and does nothing when the mode is already
		// off.
		if (CallSettings.getInstance(context).getLazyModelTime() > 0) {
			CallSettings.getInstance(context).setAppId(null);
			CallSettings.getInstance(context).setLazyModelTime(-1l);
			ThemeStore.getInstance(context).clearThemes();
		}
	}

	/**
	 * 关闭多风格轮询
	 */
	public void offThemeCycle() {
		// Acts only while cycling is on, so a repeated call leaves stored themes alone.
		if (CallSettings.getInstance(context).isThemeCycle()) {
			CallSettings.getInstance(context).setThemeCycle(false);
			ThemeStore.getInstance(context).clearThemes();
		}
	}

	/**
	 * 开启惰性模式（同步）
	 * 
	 * @param themeTag
	 *            指定风格的唯一标识
	 * @param zipPath
	 *            指定风格的zip路径
	 */
	public void onLazyModel(String brandName, long lazyModelTime, String themeTag, String zipPath) {
		// TextUtils.isEmpty is used, so an empty string throws the NullPointerException just as
		// null does.
		if (TextUtils.isEmpty(themeTag) || TextUtils.isEmpty(zipPath)) {
			throw new NullPointerException("themeTag and themePath cannot be null");
		}
		// These settings are written before setStyle queues its task, so the queued SetStyleTask
		// reads cycling as off and uses slot index 0.
		CallSettings.getInstance(context).setAppId(brandName);
		CallSettings.getInstance(context).setThemeCycle(false);
		ThemeStore.getInstance(context).clearThemes();
		setStyle(themeTag, zipPath);
		// LazyModelTask compares this time with the stored one to decide whether to clear old
		// image records.
		TaskExecutor.getInstance().executeParallel(new LazyModelTask(this, lazyModelTime));
	}

	/**
	 * 开启多风格轮询
	 */
	public void onThemeCycle() {
		// offLazyModel runs first so that lazy mode does not stay active alongside cycling.
		offLazyModel();
		CallSettings.getInstance(context).setThemeCycle(true);
	}

	/**
	 * 仅根据appid极其版本号获取图片
	 * 
	 * @param appID
	 * @param rev
	 * @param priority
	 * @param callInfo
	 */
	public String setCallShow(String appID, String rev, String priority, String callInfo) {
		CallSettings.getInstance(context).setAppId(appID);
		return PictureManager.getInstance(context).setPicture(appID, rev, priority, callInfo);
	}

	/**
	 * appid初始版本priority appconfig内容
	 * 
	 * @param appID
	 * @param rev
	 * @param priority
	 * @param callInfo
	 * @param bigJsonPath
	 * @param osVer
	 */
	public String setCallShow(String appID, String rev, String priority, String callInfo,
			String bigJsonPath, String osVer) {
		// Like the other overload, it stores the app id before delegating and returns whatever
		// PictureManager yields.
		CallSettings.getInstance(context).setAppId(appID);
		return PictureManager.getInstance(context).settingPicture(rev, priority, callInfo,
				bigJsonPath, osVer);
	}

	/**
	 * 
	 * 接口注明：测试用接口
	 */
	public void setDebugMode(boolean isdebug, boolean isCallDebug) {
		// Both are static flags that affect every user of Logger and UrlConfig; initUrls runs
		// after the flag is set, so it sees the new value.
		Logger.enabled = isdebug;
		UrlConfig.debug = isCallDebug;
		UrlConfig.initUrls(context);
	}

	/**
	 * 设置我的图库（同步）
	 * 
	 * @param building
	 * @param floor
	 * @param room
	 * @param location
	 * @param category
	 * @param photoPath
	 * @return 是否成功
	 */
	public boolean setMyPhotobooth(String building, String floor, String room, String location,
			String category, String photoPath) {
		CallShowInfoStore store = new CallShowInfoStore(context);
		// A result of 0 or more counts as success; -1 or less returns false.
		if (store.saveMyImage(building, floor, room, location, category, photoPath) > -1) {
			return true;
		}
		return false;
	}

	public void setPhoneStateListener(IPhoneStateListener listener) {
		stateListener = listener;
	}

	/**
	 * 设置拍照的总开关
	 * 
	 * @param photoEnable
	 */
	public void setPhotoEnable(boolean photoEnable) {
		CallSettings.getInstance(context).setPhotoEnabled(photoEnable);
	}

	/**
	 * 填充来电秀预览的图片（同步）
	 * 
	 * @param imagePath
	 *            指定的替换图片路径
	 */
	public boolean setPreviewImg(String imagePath) {
		return CallShowManager.getInstance(context).updatePicture(imagePath);
	}

	/**
	 * 设置来电秀总开关
	 * 
	 * @param phoneOn
	 * @param idleOn
	 */
	public void setShowSwitch(boolean phoneOn, boolean idleOn) {
		// The switches are stored as 1 for on and 0 for off.
		CallSettings.getInstance(context).setPhoneShowSwitch(phoneOn ? 1 : 0);
		CallSettings.getInstance(context).setIdleShowSwitch(idleOn ? 1 : 0);
	}

	/**
	 * 使用指定来电秀风格
	 * 
	 * @param themeTag
	 *            指定风格的唯一标识
	 * @param zipPath
	 *            指定风格的zip文件（绝对）路径
	 */
	public void setStyle(String themeTag, String zipPath) {
		// Returns at once; the unzip and theme registration happen later in SetStyleTask, so the
		// caller gets no result.
		TaskExecutor.getInstance().executeParallel(new SetStyleTask(this, zipPath, themeTag));
	}

	/**
	 * 设置免打扰模式
	 * 
	 * @param isOnlyDnd
	 */
	public void setToDnd(boolean isOnlyDnd) {
		CallSettings.getInstance(context).setDnd(isOnlyDnd);
	}

}
