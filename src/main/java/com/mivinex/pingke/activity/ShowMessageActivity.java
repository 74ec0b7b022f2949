/*
 * Shows a message carried by the launching intent as a dialog-style screen. The int extra "type"
 * chooses an Advertise (1) or a Notification (0) read from the "data" extra, and that object's
 * fields fill the title, the content text and the two button labels. The left button runs the
 * action picked by the object's dShowType and then closes the screen; the right button only closes
 * it. readExtras also submits readyCallback to ThreadPoolManager. MessageHandler holds the
 * activity weakly and, on message 1, sets the shared bitmap as the center layout's background.
 * loadImage takes the bitmap from a file under AppPaths.imgDir when one exists; otherwise it
 * downloads it and saves it as JPEG.
 */
package com.mivinex.pingke.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirara.call.R;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.util.BitmapUtils;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.IntentHelper;
import com.mivinex.pingke.common.util.ThreadPoolManager;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.model.vo.Advertise;
import com.mivinex.pingke.model.vo.Notification;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 显示消息对话框
 */
public class ShowMessageActivity extends BaseTitleActivity implements View.OnClickListener {

	/** 消息类型 */
	private int messageType = -1;
	private Button leftButton = null;
	private Button rightButton = null;
	private TextView contentText = null;
	private LinearLayout centerLayout = null;

	/**
	 * Created in setUp. It is the only place where bitmap is applied to centerLayout.
	 */
	MessageHandler handler = null;
	Advertise advertise = null;
	Notification notification = null;
	/**
	 * loadImage writes this field, and MessageHandler reads it when message 1 arrives.
	 */
	private Bitmap bitmap = null;

	/**
	 * 构造函数
	 */
	public ShowMessageActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		setUp();
	}

	@Override
	public void onClick(View v) {
		// The content text also sends its clicks here, but its id falls through to default, so
		// tapping it does nothing.
		switch (v.getId()) {
		case R.id.left:
			performAction(this);
			finish();
			break;
		case R.id.right:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化
	 */
	private void setUp() {
		handler = new MessageHandler(this);
		// Must run before initViews, which reads the advertise or notification object set here.
		readExtras();// 获取消息参数
		initViews();
	}

	/**
	 * Field initializers run when the activity is constructed, so this runnable already exists
	 * when readExtras submits it.
	 */
	private Runnable readyCallback = new ShowMessageRunnable(this);


	/**
	 * 执行操作
	 * 
	 * @param context
	 */
	private void performAction(Context context) {
		// Both message kinds map dShowType the same way: 2 opens an activity by name, 3 opens a
		// theme detail, 4 opens the wap URL and 1 opens the download URL. Any other value does
		// nothing. For example, a notification with dShowType 4 opens notification.dWapUrl.
		switch (messageType) {
		case 1: // 广告
			switch (advertise.dShowType) {
			case 2:
				IntentHelper.openActivityByName(context, advertise.dHomeUrl);
				break;
			case 3:
				IntentHelper.openThemeDetail(context, advertise.dThemeId);
				break;
			case 4:
				IntentHelper.openUrl(context, advertise.dWapUrl);
				break;
			case 1:
				IntentHelper.openUrl(context, advertise.dDownloadUrl);
				break;
			default:
				break;
			}
			break;
		case 0: // 通知
			switch (notification.dShowType) {
			case 2:
				IntentHelper.openActivityByName(context, notification.dHomeUrl);
				break;
			case 3:
				IntentHelper.openThemeDetail(context, notification.dThemeId);
				break;
			case 4:
				IntentHelper.openUrl(context, notification.dWapUrl);
				break;
			case 1:
				IntentHelper.openUrl(context, notification.dDownloadUrl);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	void loadImage(String url) {
		bitmap = CommonUtils.downloadBitmap(url);
		// The name is the text after the last File.separator, so "a/b/c.jpg" gives "c.jpg".
		String fileName = url.substring(url.lastIndexOf(File.separator) + 1);
		boolean isExistImage = (new File(AppPaths.imgDir + fileName)).exists();
		if (isExistImage) {
			// When a cached file exists, its scaled decode replaces the bitmap downloaded above.
			bitmap = BitmapUtils.loadScaledBitmap(AppPaths.imgDir + fileName, 1, 360, 360);
		} else {
			bitmap = CommonUtils.downloadBitmap(url);
			try {
				// A failed save is only printed, and bitmap keeps the downloaded image.
				saveBitmap(bitmap, url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取参数
	 */
	private void readExtras() {
		Intent intent = getIntent();
		// With no "type" extra, messageType stays -1 and neither message object is read.
		if (intent.hasExtra("type")) {
			messageType = intent.getIntExtra("type", -1);
		}

		switch (messageType) {
		case 1: // 广告
			advertise = (Advertise) intent.getSerializableExtra("data");
			break;
		case 0: // 通知
			notification = (Notification) intent.getSerializableExtra("data");
			break;
		default:
			break;
		}
		// Submitted after the message object is read but before the views are set up.
		ThreadPoolManager.getInstance().executeCached(readyCallback );

	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		centerLayout = (LinearLayout) this.findViewById(R.id.center_lay_out);
		contentText = (TextView) this.findViewById(R.id.content_txt);
		contentText.setOnClickListener(this);
		leftButton = (Button) this.findViewById(R.id.left);
		leftButton.setOnClickListener(this);
		rightButton = (Button) this.findViewById(R.id.right);
		rightButton.setOnClickListener(this);
		// 显示消息数据
		if (advertise != null) {
			title.setTitleText(advertise.aName);
			contentText.setText(advertise.dShowContent);
			leftButton.setText(advertise.dLeftTxt);
			rightButton.setText(advertise.dRightTxt);
		} else {
			title.setTitleText(notification.aName);
			contentText.setText(notification.dShowContent);
			leftButton.setText(notification.dLeftTxt);
			rightButton.setText(notification.dRightTxt);
		}
		// This screen has no submit action. Back closes it through ShowMessageCloseListener.
		submitButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new ShowMessageCloseListener(this));
	}

	public void saveBitmap(Bitmap bitmap, String url) throws IOException {
		// A null bitmap is only logged, and no file is created.
		if (bitmap == null) {
			Logger.d("error", "save file is null");
		} else {
			File file = new File(AppPaths.imgDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			// FileOutputStream truncates an existing file, so a previous image with this name is
			// overwritten.
			file = new File(AppPaths.imgDir + CommonUtils.getFileName(url));
			if (!file.exists()) {
				file.createNewFile();
			}
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			// Written as JPEG at quality 80, whatever the URL's extension.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		}
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive. Once the activity is collected, messages are ignored.
	 */
	static final class MessageHandler extends Handler {

		WeakReference<ShowMessageActivity> activityRef = null;

		public MessageHandler(ShowMessageActivity activity) {
			this.activityRef = new WeakReference<ShowMessageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ShowMessageActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case 1:
					// Uses whatever bitmap holds at the moment the message is handled.
					activity.centerLayout.setBackgroundDrawable(new BitmapDrawable(activity.bitmap));
					break;
				default:
					break;
				}
			}
		}
	};

}
