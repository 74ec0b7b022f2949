/*
 * Shows app update dialogs and drives the APK download, as a lazily created singleton. init must
 * run first, because it stores the Context and the LogRecord whose fields fill every dialog. The
 * optional dialog's update button opens the progress dialog, which starts a daemon thread running
 * ApkDownloadTask. UpdateHandler turns numbered messages into UI actions: progress, install,
 * failure toast, close, or the no-storage alert. Messages 2, 3 and 4 call the static
 * UpdateCallback and then clear it.
 */
package com.mivinex.pingke.statistics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.call.R;
import com.mivinex.pingke.PingKeApp;
import com.mivinex.pingke.statistics.common.DeviceInfo;
import com.mivinex.pingke.statistics.upload.model.LogRecord;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;

/**
 * 管理更新提示界面和下载新包
 */
public class UpdateManager {

	private static UpdateManager instance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance; the first call also
	 * creates the Handler, which binds to the calling thread's Looper.
	 */
	public static synchronized UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * External storage root with a trailing slash, read once when the class loads; init builds
	 * apkDir from it.
	 */
	private static final String storageDir = Environment
			.getExternalStorageDirectory().getPath() + "/";
	public Context context = null;
	private Dialog dialog = null;
	String apkDir = null;
	String apkPath = null;
	/**
	 * Starts at -1; message 1 copies it into the bar and the percentage text.
	 */
	int progress = -1;
	/**
	 * Static, so it outlives any dialog; messages 2, 3 and 4 call onFinished and then null it, so
	 * each registration fires at most once.
	 */
	private static StatisticsAgent.UpdateCallback listener;

	private Thread downloadThread = null;
	boolean cancelled = false;
	/**
	 * Set by init; key, title, tag, type and description fill the dialogs. type is divided into
	 * megabytes, and a description of exactly "false" marks an optional update.
	 */
	LogRecord updateInfo = null;
	private String errorHtml = null;

	UpdateHandler handler = null;

	/**
	 * Runs message codes 1 to 5 on the thread whose Looper it was created on, reaching the manager
	 * through a WeakReference.
	 */
	static class UpdateHandler extends Handler {

		WeakReference<UpdateManager> owner;

		public UpdateHandler(UpdateManager owner) {
			super();
			this.owner = new WeakReference<UpdateManager>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UpdateManager manager = owner.get();
			switch (msg.what) {
			case 1: // 更改进度
				// Acts only once showForceUpdateDialog has set progressBar; e.g. progress 42 sets
				// the bar to 42 and appends "42%" to the prompt text.
				if (null != manager.progressBar) {
					manager.progressBar.setProgress(manager.progress);
					manager.messageView.setText(manager.context
							.getString(R.string.update_prompt)
							+ (manager.progress) + "%");
				}
				break;

			case 2: // 下载结束
				// installApk exits the process when the file exists, so the callback below runs
				// only when the APK is missing.
				manager.installApk();
				if (listener != null) {
					listener.onFinished();
					listener = null;
				}
				break;

			case 3: // 下载失败
				manager.dismissDialog();
				if (listener != null) {
					listener.onFinished();
					listener = null;
				}
				Toast.makeText(manager.context, R.string.update_fail_tip,
						Toast.LENGTH_SHORT).show();
				break;

			case 4: // 关闭更新界面
				if (listener != null) {
					listener.onFinished();
					listener = null;
				}
				break;

			case 5: // 未检测到sd卡
				// Uses the context stored by init, not the context of a dialog.
				manager.showNoStorageDialog(manager.context);
				break;
			}
		}
	}

	private ProgressBar progressBar = null;
	private TextView messageView = null;

	/**
	 * The same Runnable instance is reused by every thread that startDownload creates.
	 */
	private Runnable downloadTask = new ApkDownloadTask(this);

	private UpdateManager() {
		handler = new UpdateHandler(this);
	}

	/**
	 * 创建强制升级界面
	 */
	final void showForceUpdateDialog(final Context context) {
		// Any dialog already shown, such as the optional one, is closed first so only one dialog
		// is tracked.
		dismissDialog();
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// The layout is set after show() so the AlertDialog's own content, installed when it is
		// first shown, does not replace it.
		dialog.setContentView(R.layout.dialog_update);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView version_no = (TextView) dialog.findViewById(R.id.version_no);
		version_no.setText(context.getString(R.string.update_version)
				+ updateInfo.key);

		TextView update_time = (TextView) dialog.findViewById(R.id.update_time);
		update_time.setText(context.getString(R.string.update_time)
				+ updateInfo.title);

		TextView update_description = (TextView) dialog
				.findViewById(R.id.update_description);

		update_description.setText(updateInfo.tag);
		TextView apk_size = (TextView) dialog
				.findViewById(R.id.update_apk_size);
		// Converts bytes to megabytes, rounding up to two decimals: 5000000 / 1048576 = 4.768...,
		// shown as "4.77MB".
		double size = new BigDecimal(Double.toString(updateInfo.type))
				.divide(new BigDecimal(Double.toString(1024 * 1024)), 2,
						BigDecimal.ROUND_UP).doubleValue();
		apk_size.setText(context.getString(R.string.update_size) + size + "MB");

		// 下载进度
		progressBar = (ProgressBar) dialog.findViewById(R.id.update_progress);
		progressBar.setVisibility(View.VISIBLE);
		messageView = (TextView) dialog.findViewById(R.id.update_message);
		// The colour is resolved through the context stored by init, so init must have run.
		messageView.setTextColor(this.context.getResources().getColor(
				R.color.u_download_progress));
		Button cancelBtn = (Button) dialog
				.findViewById(R.id.update_download_cancel);
		// "true" relabels the button with the force text; any other value keeps the cancel text,
		// and only exactly "false" leaves it enabled.
		if (updateInfo.description.equals("true")) {
			cancelBtn.setText(context.getString(R.string.update_download_force));
		} else {
			cancelBtn.setText(context.getString(R.string.update_download_cancel));
		}

		// 只有可选升级才允许用户取消下载
		if (!updateInfo.description.equals("false")) {
			cancelBtn.setEnabled(false);
		}

		cancelBtn.setOnClickListener(new ForceCancelClickListener(this));

		LinearLayout common_lay = (LinearLayout) dialog
				.findViewById(R.id.common_update_lay);
		// Both dialogs share one layout; hiding the common section and showing the force section
		// switches it to the progress view.
		common_lay.setVisibility(View.GONE);

		LinearLayout force_lay = (LinearLayout) dialog
				.findViewById(R.id.force_update_lay);
		force_lay.setVisibility(View.VISIBLE);

		// The download starts as soon as this dialog is visible, with no further confirmation.
		startDownload();
	}

	/**
	 * 销毁界面并释放资源
	 */
	final void dismissDialog() {
		// Dismisses only a dialog that is showing and whose context is not restricted.
		if (dialog != null && dialog.isShowing()
				&& !dialog.getContext().isRestricted()) {
			dialog.dismiss();
			dialog = null;
		}

		// The reference is dropped in every case, including when the dialog was not dismissed
		// above.
		dialog = null;
	}

	/**
	 * 下载更新APK
	 */
	private void startDownload() {
		// A new thread is created on every call; as a daemon it does not keep the process alive on
		// its own.
		downloadThread = new Thread(downloadTask);
		downloadThread.setName("vendor download thread");
		downloadThread.setDaemon(true);
		downloadThread.start();
	}

	/**
	 * 安装更新
	 */
	private void installApk() {
		// apkPath must hold the downloaded file's path by this point; nothing in this class
		// assigns it.
		File file = new File(apkPath);
		if (file.exists()) {
			Intent i = new Intent();
			i.setAction("android.intent.action.VIEW");
			// NEW_TASK lets the installer screen start from a non-Activity context.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(new File(apkPath)),
					"application/vnd.android.package-archive");
			context.startActivity(i);
			// Exits right after handing off to the installer; if the file is missing nothing
			// happens and the dialog stays open.
			System.exit(0);
		}
	}

	/**
	 * 建创普通升级界面
	 */
	public void showOptionalUpdateDialog(final Context context) {
		dismissDialog();

		dialog = new AlertDialog.Builder(context).create();
		dialog.show();

		dialog.setContentView(R.layout.dialog_update);

		// Back key and outside touches are ignored, so the user must choose one of the buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView version_no = (TextView) dialog.findViewById(R.id.version_no);
		version_no.setText(context.getString(R.string.update_version)
				+ updateInfo.key);

		TextView update_time = (TextView) dialog.findViewById(R.id.update_time);
		update_time.setText(context.getString(R.string.update_time)
				+ updateInfo.title);

		TextView update_description = (TextView) dialog
				.findViewById(R.id.update_description);

		update_description.setText(updateInfo.tag);
		TextView apk_size = (TextView) dialog
				.findViewById(R.id.update_apk_size);
		double size = new BigDecimal(Double.toString(updateInfo.type))
				.divide(new BigDecimal(Double.toString(1024 * 1024)), 2,
						BigDecimal.ROUND_UP).doubleValue();

		apk_size.setText(context.getString(R.string.update_size) + size + "MB");

		Button ok = (Button) dialog.findViewById(R.id.update_ok);
		// Passes this method's context on, so the progress dialog opens on the same context.
		ok.setOnClickListener(new ForceUpdateClickListener(this, context));

		Button cancel = (Button) dialog.findViewById(R.id.update_cancel);

		// 可选升级允许退出
		if (updateInfo.description.equals("false")) {
			cancel.setOnClickListener(new CancelClickListener(this));
			cancel.setVisibility(View.VISIBLE);
		}

		// 添加退出按钮
		else {
			// Any description other than "false" turns the second button into an exit that ends
			// the process.
			cancel.setText(context.getString(R.string.exit));
			cancel.setOnClickListener(new ExitClickListener(this));
			cancel.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 初始化
	 */
	public void init(Context context, LogRecord record) {
		// Must run before any dialog method, since they all read context and updateInfo.
		this.context = context;
		this.updateInfo = record;

		String downloadPath = null;

		// The download link is chosen by the running package name; any other package leaves it
		// null.
		if (PingKeApp.getAppContext().getPackageName()
				.equals("com.mivinex.pingke")) {
			downloadPath = "http://www.vendor.example/download";
		} else if (PingKeApp.getAppContext().getPackageName()
				.equals("com.prirara.call")) {
			downloadPath = "http://res.vendor.example/res/magiccall/upload/call_magic.apk";
		}

		// Builds an HTML fragment: the left string resource, a coloured link to downloadPath, then
		// the right string resource.
		StringBuilder mStrBuilder = new StringBuilder(
				this.context.getString(R.string.update_error_left));
		mStrBuilder.append(" <font color=\"#FC3B07\"><a href=\"")
				.append(downloadPath).append("\">下载</a></font> ")
				.append(context.getString(R.string.update_error_right));
		errorHtml = mStrBuilder.toString();
		// Hidden ".Android/apk/" folder under the external storage root.
		apkDir = storageDir + ".Android/apk/";
	}

	public void setListener(StatisticsAgent.UpdateCallback listener) {

		// Replaces any earlier callback; it is cleared after the next message 2, 3 or 4.
		UpdateManager.listener = listener;
	}

	/**
	 * 生成升级包名字
	 */
	public String buildFileName() {

		// Fixed to Asia/Shanghai, so the name follows that zone's calendar date whatever the
		// device zone.
		Time t = new Time("Asia/Shanghai");
		t.setToNow(); // 取得系统时间。

		// Year_month_day followed by DeviceInfo.randomCode(), with no extension added here.
		return t.format("%Y_%m_%d") + DeviceInfo.randomCode();
	}

	/**
	 * 强制升级时未检测到sd卡
	 */
	public void showNoStorageDialog(Context context) {
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.dialog_title_tip));
		builder.setMessage(context.getString(R.string.not_sd_remind));
		builder.setNegativeButton(context.getString(R.string.dialog_confirm),
				new ExitDialogListener(this));
		// Kept in dialog so a later dismissDialog closes it; its only button ends the process.
		dialog = builder.create();
		dialog.show();
	}

}
