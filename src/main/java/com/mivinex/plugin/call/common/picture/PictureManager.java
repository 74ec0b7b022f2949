/*
 * Every request is built as a RequestParseInfo and handed to a protocol treaty class, whose parsed
 * reply decides what lands in CallShowInfoStore, LazyInfoDao or CallSettings. The own picture
 * follows a fixed order: an optional upload, then the set request, then a local save, with a
 * picture-info read when the upload gave no new address. Number pictures are stored as rows first
 * and downloaded afterwards, so a failed download leaves a row that the next callShowDownload
 * tries again. The singleton keeps the first Context it is given.
 */
package com.mivinex.plugin.call.common.picture;

import android.content.Context;
import android.text.TextUtils;

import com.mivinex.plugin.call.common.UrlConfig;
import com.mivinex.plugin.call.common.http.HttpManager;
import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.common.protocol.AppOrderTreaty;
import com.mivinex.plugin.call.common.protocol.ImageListTreaty;
import com.mivinex.plugin.call.common.protocol.InfoTreaty;
import com.mivinex.plugin.call.common.protocol.PicInfoTreaty;
import com.mivinex.plugin.call.common.protocol.SetPicTreaty;
import com.mivinex.plugin.call.common.protocol.UploadPicTreaty;
import com.mivinex.plugin.call.common.util.AppUtil;
import com.mivinex.plugin.call.common.util.CallInfoProvider;
import com.mivinex.plugin.call.model.vo.AppEntry;
import com.mivinex.plugin.call.model.vo.CallShowData;
import com.mivinex.plugin.call.model.vo.CallShowDataInfo;
import com.mivinex.plugin.call.model.vo.ImageInfo;
import com.mivinex.plugin.call.model.vo.ImageRecord;
import com.mivinex.plugin.call.model.vo.RequestParseInfo;
import com.mivinex.plugin.call.model.vo.ShowPriorityInfo;
import com.mivinex.plugin.call.records.CallShowInfoStore;
import com.mivinex.plugin.call.records.LazyInfoDao;

import java.util.List;

/**
 * The plug-in's server work around pictures: the app's priority among sibling apps, the user's own
 * picture and sign (upload, then set), the call-show picture of a number (info, then download) and
 * the lazy-mode image pack. Every method blocks; callers run them off the main thread.
 */
public class PictureManager {
	private static final String TAG = PictureManager.class.getName();
	/** User key type of the requests: the key is the member id. */
	private static final int UKT_MID = 1;

	private static PictureManager instance = null;
	private Context context;

	private PictureManager(Context context) {
		this.context = context;
	}

	/**
	 * The first Context passed is kept for the life of the process; Contexts passed on later calls
	 * are ignored.
	 */
	public static synchronized PictureManager getInstance(Context context) {
		if (instance == null) {
			instance = new PictureManager(context);
		}
		return instance;
	}

	/** The priority of package pkg among the sibling call-show apps, or null when not known. */
	public ShowPriorityInfo getPictureInfo(String pkg) {
		// Only the package name is filled in; the treaty's reply is returned as it is, null
		// included.
		RequestParseInfo info = new RequestParseInfo();
		info.appPack = pkg;
		return new AppOrderTreaty().fetchAppOrder(info);
	}

	/**
	 * Alias of getPictureInfo; both send the same request.
	 */
	public ShowPriorityInfo getPriorityInfo(String pkg) {
		return getPictureInfo(pkg);
	}

	/**
	 * Sets the user's own call-show picture and sign on the server and keeps them as the own row; when
	 * only the sign changes, the picture's address is read back from the server.
	 * 
	 * @param appId
	 *            member id (the user key)
	 * @param rev
	 *            id of the picture already on the server ("" when a new one is given)
	 * @param priority
	 *            the sign
	 * @param callInfo
	 *            local path of a new picture to upload, or null to keep the picture
	 * @return the picture id, or null when the upload or the setting failed
	 */
	public String setPicture(String appId, String rev, String priority, String callInfo) {
		// Without a new file, the id the caller passed goes to the server unchanged and the
		// address stays empty.
		String imgId = rev;
		String imgUrl = "";
		if (!TextUtils.isEmpty(callInfo)) {
			RequestParseInfo upload = new RequestParseInfo();
			upload.mId = appId;
			upload.imgPath = callInfo;
			// The upload reply reuses AppEntry: a sortOrder of 0 marks success, packageName holds
			// the new picture id and label its address.
			AppEntry entry = new UploadPicTreaty().fetchUploadPic(upload);
			Logger.info(TAG, "upload==>" + (entry == null ? null : entry.packageName));
			// A failed upload ends the call before anything is set, so the old picture stays both
			// on the server and locally.
			if (entry == null || entry.sortOrder != 0 || TextUtils.isEmpty(entry.packageName)) {
				return null;
			}
			imgId = entry.packageName;
			imgUrl = entry.label;
		}
		RequestParseInfo set = new RequestParseInfo();
		set.uk = appId;
		set.ukt = UKT_MID;
		// Nulls become empty strings so the request never carries null; set.txt is also the sign
		// saved locally below.
		set.imgId = imgId == null ? "" : imgId;
		set.txt = priority == null ? "" : priority;
		set.imgUrl = imgUrl;
		CallShowData data = new SetPicTreaty().submit(set);
		Logger.info(TAG, "setPicture==>" + data);
		// A missing reply or a non-zero code returns null and leaves the own row untouched.
		if (data == null || data.getResponseCode() != 0) {
			return null;
		}
		// The version comes from the first returned info, or "0" when the reply lists none.
		String ver = data.getInfos().isEmpty() ? "0" : data.getInfos().get(0).getVersion();
		CallShowInfoStore store = new CallShowInfoStore(context);
		// Without a new file the own row's current local path is kept, so the picture file shown
		// does not change.
		String path = callInfo;
		if (TextUtils.isEmpty(path)) {
			ImageInfo mine = store.getMyShowInfo();
			path = mine == null ? null : mine.imgPath;
		}
		// imgUrl is empty here when no upload ran or when the upload's label was empty.
		if (TextUtils.isEmpty(imgUrl)) {
			// the picture stays: its address is the one the server holds for this user
			RequestParseInfo own = new RequestParseInfo();
			own.uk = appId;
			// The version is read before saveMyImage below replaces it, so the request carries the
			// previously stored one.
			own.ver = store.getMyPicVer();
			CallShowData info = new PicInfoTreaty().fetchPicInfo(own);
			// If this lookup fails, the empty address is saved as it is.
			if (info != null && info.getResponseCode() == 0 && !info.getInfos().isEmpty()) {
				imgUrl = info.getInfos().get(0).getImgUrl();
			}
		}
		// The own row is written last, only after the server accepted the set request.
		store.saveMyImage(imgId, imgUrl, path, set.txt, ver, "");
		return imgId;
	}

	/**
	 * As setPicture for the stored app id; a non-empty bigJsonPath is the address of the lazy
	 * image list, which is then loaded.
	 */
	public String settingPicture(String rev, String priority, String callInfo, String bigJsonPath, String osVer) {
		Logger.info(TAG, "settingPicture osVer==>" + osVer);
		// The address goes into the global UrlConfig.suitImgUrl before the list is loaded, and it
		// stays there even when updateLazyImages returns at once because lazy mode is off.
		if (!TextUtils.isEmpty(bigJsonPath)) {
			UrlConfig.suitImgUrl = bigJsonPath;
			updateLazyImages();
		}
		// The member id stored in CallSettings is the user key; it is "" when none has been set.
		return setPicture(CallSettings.getInstance(context).getMid(), rev, priority, callInfo);
	}

	/**
	 * Asks the server for the call-show picture and sign of number; a newer version is stored and
	 * every stored picture not yet on the device is downloaded.
	 */
	public void callShowDownload(String number) {
		CallShowInfoStore store = new CallShowInfoStore(context);
		String localVer = store.getPicVer(number);
		RequestParseInfo req = new RequestParseInfo();
		req.uk = CallSettings.getInstance(context).getMid();
		req.ukt = UKT_MID;
		req.oph = number;
		// A number with nothing stored is asked for with version "0".
		req.ver = localVer == null ? "0" : localVer;
		// res is the portrait screen size, for example "1080*1920".
		req.res = CallInfoProvider.getScale(context);
		CallShowData data = new InfoTreaty().fetchResult(req);
		Logger.info(TAG, "callShowDownload==>" + data);
		if (data != null && data.getResponseCode() == 0 && !data.getInfos().isEmpty()) {
			CallShowDataInfo info = data.getInfos().get(0);
			// Stored only when the reply has an address and a different version: local "3" with
			// server "3" stores nothing, while server "4" replaces the row.
			if (!TextUtils.isEmpty(info.getImgUrl()) && !TextUtils.equals(info.getVersion(), localVer)) {
				store.saveShowInfo(info.getImgId(), info.getImgUrl(), info.getTxt(), number, info.getExtraPhone(),
						info.getExtraUrl(), info.getVersion(), info.getMd5());
			}
		}
		// Runs even when the request failed, so rows that earlier calls left without a file are
		// retried every time.
		downloadUnsetImages(store);
	}

	private void downloadUnsetImages(CallShowInfoStore store) {
		List<CallShowDataInfo> unset = store.listUnsetImages();
		String dir = AppUtil.getCallShowDir(context, true);
		for (CallShowDataInfo info : unset) {
			// The image address is the download URL; an empty path means failure, and the row
			// stays unset for the next attempt.
			String path = HttpManager.getInstance().downloadFile(info.getImgUrl(), dir);
			Logger.debug(TAG, "download " + info.getImgUrl() + "==>" + path);
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			// Rows under MY_NUMBER are the user's own picture and take the own-row path update.
			if (CallShowInfoStore.MY_NUMBER.equals(info.getPhone())) {
				store.updateMyImagePath(path);
			} else {
				store.updateImagePath(info.getPhone(), path);
			}
		}
	}

	/**
	 * In lazy mode: fetches the image pack list when fewer than 5 unshown images are left, downloads
	 * the pending images and keeps the newest 20.
	 */
	public void updateLazyImages() {
		// The lazy model time defaults to -1, so lazy mode counts as off until a positive time is
		// stored; 0 also counts as off.
		if (CallSettings.getInstance(context).getLazyModelTime() <= 0) {
			return;
		}
		LazyInfoDao dao = new LazyInfoDao(context);
		// The image list is fetched only when the DAO reports too few unshown images.
		if (!dao.hasEnoughUnshownImages()) {
			List<ImageRecord> list = new ImageListTreaty(context).fetchList(new RequestParseInfo());
			// A failed fetch (null) leaves the update time as it was; an empty list still moves it
			// forward.
			if (list != null) {
				for (ImageRecord record : list) {
					// Each row is keyed by record.time, which updateImagePath below uses to attach
					// the downloaded file.
					dao.insertImage(record.time, record.name, record.hash, null);
				}
				CallSettings.getInstance(context).setUpdateTime(System.currentTimeMillis());
			}
		}
		String dir = AppUtil.getLazyBigImgDir(context);
		for (ImageRecord record : dao.getPendingDownloads()) {
			// record.name is the download URL here.
			String path = HttpManager.getInstance().downloadFile(record.name, dir);
			if (!TextUtils.isEmpty(path)) {
				dao.updateImagePath(record.time, path);
			}
		}
		// Trimming comes after the downloads, so it works on the rows as they now stand.
		dao.trimOldImages();
	}
}
