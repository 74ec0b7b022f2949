/*
 * Each start request is handled and returned from without keeping the service alive. Showing
 * happens on the main thread, while the post-call work is queued on TaskExecutor's serial queue
 * because PictureManager blocks on the network. The show path uses local data only and leaves the
 * server refresh to the download path, which runs after the call so that the next call from the
 * number finds the new picture. CallActionObserver maps window codes to CallEndHelper or
 * CallShowManager calls.
 */
package com.mivinex.plugin.call.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.mivinex.plugin.call.CallPlugin;
import com.mivinex.plugin.call.callshow.CallShowManager;
import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.picture.PictureManager;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.common.util.InfoLoader;
import com.mivinex.plugin.call.common.util.PhoneAreaLookup;
import com.mivinex.plugin.call.common.util.ProductIds;
import com.mivinex.plugin.call.common.util.TaskExecutor;
import com.mivinex.plugin.call.hangup.CallEndHelper;
import com.mivinex.plugin.call.model.vo.CallInfo;
import com.mivinex.plugin.call.model.vo.ImageInfo;
import com.mivinex.plugin.call.records.CallRecordStore;
import com.mivinex.plugin.call.records.CallShowInfoStore;
import com.mivinex.plugin.call.records.ContactNameResolver;

import java.util.Observable;
import java.util.Observer;

/**
 * Started by PhoneStateReceiver. A show intent (extras PhoneNumber, IsIncoming) builds the
 * CallInfo of the number (contact name, place, stored picture and sign), shows the call-show
 * window and acts on the window's codes (1 answer, 2 hang up, 3 close, 6/7 dialling); a
 * "DownloadAction" intent after the call (extras PhoneInfo, InOrOutFlag) records the call and
 * refreshes the number's picture in the background.
 */
public class CallService extends Service {
	private static final String TAG = CallService.class.getName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no request, so nothing is done.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		Logger.debug(TAG, "action==>" + intent.getAction());
		// Any action other than the download action, null included, is taken as a show request.
		if (ProductIds.KEY_DOWNLOAD_ACTION.equals(intent.getAction())) {
			String phone = intent.getStringExtra(ProductIds.KEY_PHONE_INFO);
			if (!TextUtils.isEmpty(phone)) {
				// Queued serially off the main thread; an empty PhoneInfo extra queues nothing.
				TaskExecutor.getInstance().executeSerial(new DownloadTask(getApplicationContext(), phone));
			}
		} else {
			String number = intent.getStringExtra(ProductIds.KEY_PHONE_NUMBER);
			boolean incoming = intent.getBooleanExtra(ProductIds.KEY_IS_INCOMING, false);
			// An empty number shows nothing.
			if (!TextUtils.isEmpty(number)) {
				showCall(number, incoming);
			}
		}
		// The system does not restart the service if it is killed.
		return START_NOT_STICKY;
	}

	private void showCall(String number, boolean incoming) {
		Context context = getApplicationContext();
		// The number is handed on so that the post-call download finds it when the call ends.
		if (!incoming) {
			CallSettings.getInstance(context).setOutgoingNumber(number);
		}
		CallInfo info = new CallInfo();
		info.phoneNumber = number;
		// An incoming call starts as ringing; an outgoing call never does.
		info.ringing = incoming;
		info.contactName = ContactNameResolver.resolveName(context, number);
		info.location = PhoneAreaLookup.getInstance(context).getLocation(number);
		ImageInfo image = new CallShowInfoStore(context).getShowInfo(number, false);
		// Without a stored row, the picture fields keep their CallInfo defaults and picturePath
		// stays null.
		if (image != null) {
			info.picturePath = image.imgPath;
			info.pictureId = image.pid;
			info.sign = image.sign;
			info.extraUrl = image.extraUrl;
			info.extraPhone = image.extraPhone;
		}
		Logger.info(TAG, "show==>" + info);
		// A new observer is made for each show, holding the application Context.
		CallShowManager.getInstance(context).showWindow(info, new CallActionObserver(context));
		// Loaded after the window is up, so showing does not wait for it.
		InfoLoader.getInstance().loadInfo(context, number);
	}

	/** Carries out what the user did on the call-show window. */
	static class CallActionObserver implements Observer {
		private final Context context;

		CallActionObserver(Context context) {
			this.context = context;
		}

		@Override
		public void update(Observable observable, Object data) {
			// Anything other than an Integer becomes -1 and falls through to the no-op default.
			int code = data instanceof Integer ? ((Integer) data).intValue() : -1;
			Logger.info(TAG, "call action==>" + code);
			switch (code) {
			// Code 1 goes through CallEndHelper.endCallViaAction and code 2 through
			// endCallViaHandler.
			case 1:
				CallEndHelper.endCallViaAction(context);
				break;
			case 2:
				CallEndHelper.endCallViaHandler(context);
				break;
			// Codes 3, 6 and 7 only dismiss the window, through dismiss(true).
			case 3:
			case 6:
			case 7:
				CallShowManager.getInstance(context).dismiss(true);
				break;
			default:
				break;
			}
		}
	}

	/** After a call: keeps the call record and brings the number's picture up to date. */
	static class DownloadTask implements Runnable {
		private final Context context;
		private final String phone;

		DownloadTask(Context context, String phone) {
			this.context = context;
			this.phone = phone;
		}

		@Override
		public void run() {
			// State 4 is sent before the work and state 5 after it; the catch below swallows
			// failures, so 5 always follows 4.
			CallPlugin.getInstance(context).notifyState(4);
			try {
				// The record takes the version stored before callShowDownload may replace it.
				new CallRecordStore(context).addRecord(phone, new CallShowInfoStore(context).getPicVer(phone));
				PictureManager.getInstance(context).callShowDownload(phone);
				// Runs after the number's download in the same task, and returns at once when lazy
				// mode is off.
				PictureManager.getInstance(context).updateLazyImages();
			} catch (Exception e) {
				e.printStackTrace();
			}
			CallPlugin.getInstance(context).notifyState(5);
		}
	}
}
