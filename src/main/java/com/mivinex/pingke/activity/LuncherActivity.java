/*
 * Startup screen. With external storage mounted, onCreate enables the phone state receiver,
 * creates the handler and reads the first-launch flag. With network, it runs loadData when a mid
 * is stored, or the registration task when none is. Either way it also posts launch report and
 * retry tasks to a cached thread pool. Background tasks reach the UI only through sendToHandler,
 * and EMPTY_MESSAGE opens MainTabsPage and finishes. Without network, a first launch shows an
 * exit/settings dialog and a later one proceeds after one second. onDestroy drops pending messages
 * and nulls the handler so late task results are ignored.
 */
package com.mivinex.pingke.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.fragment.MainTabsPage;
import com.mivinex.pingke.common.image.ImageLoader;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.common.util.ThreadPoolManager;
import com.mivinex.pingke.database.AdvertiseTable;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.Advertise;
import com.mivinex.pingke.model.vo.Person;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.mivinex.pingke.module.dianle.DianleSdk;
import com.mivinex.pingke.statistics.StatisticsAgent;

import java.util.Calendar;
import java.util.List;

/**
 *@description:启动界面
 */
public class LuncherActivity extends BaseActivity implements  View.OnClickListener {

	static final String TAG = LuncherActivity.class.getName();
	/**
	 * start task runnables
	 */
	Runnable startupTask;
	Runnable themeCheckTask;
	Runnable themeExpireTask;
	LauncherHandler handler;
	
	/**
	 * first time app launching
	 */
	private boolean firstLaunch = true;
	
	
	Person themeData = null;
	
	
	
	/**
	 * Read by the LOAD_AD_IMG case, so it must be set before that message is sent.
	 */
	List<Advertise> advertises = null;
	AdvertiseTable adLoader = null;
	/**
	 * task settings====start====
	 */
	private Runnable themeStartTask;
	private Runnable advertiseTask;
	private Runnable adLoadTask;
	
	/*
	 * task settings ====
	 * end====
	 */
	public LuncherActivity() {
		// Each task is built once per activity instance and holds this activity. themeCheckTask
		// runs LoadStylesRunnable, themeExpireTask runs DownloadPersonalPhotoTask, themeStartTask
		// runs LaunchReportTask, and advertiseTask runs LaunchReportRetryTask.
		startupTask = new LuncherRegisterRunnable(this);
		themeCheckTask = new LoadStylesRunnable(this);
		themeExpireTask = new DownloadPersonalPhotoTask(this);
		
		themeStartTask = new LaunchReportTask(this);
		advertiseTask = new LaunchReportRetryTask(this);
		adLoadTask = new FetchAdvertiseListTask(this);
	}

	private void showExpireNotification(StyleDetail style){
		NotificationManager notifyMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(style.expiredTime);
		int year = c.get(Calendar.YEAR);
		// Calendar months are zero-based
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH); 
		// Builds the tip from the expiry date; for example, an expiredTime that falls on the 5th
		// of March gives year, 3 and 5 between the string resources.
		String tip = getString(R.string.your_limited_theme)+style.title+getString(R.string.have)+year+getString(R.string.year)+month+getString(R.string.month)+day+getString(R.string.day_limit)+getString(R.string.click_continue_use);
		Notification n = new Notification(R.drawable.logo, tip, System.currentTimeMillis());
		Intent outIntent = new Intent(this, ThemeDetailActivity.class);
		outIntent.putExtra("styleDetailId", style.serverId);
		// FLAG_ONE_SHOT lets this pending intent be used only once.
		n.contentIntent = PendingIntent.getActivity(this, 10000, outIntent, PendingIntent.FLAG_ONE_SHOT);
		
		RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.remoteview);
		contentView.setImageViewResource(R.id.image, R.drawable.logo);
		contentView.setTextViewText(R.id.text, tip);
		n.contentView = contentView;
		// Always id 0, so a later expiry notification replaces one still showing.
		notifyMgr.notify(0, n);
	}

	/**
	 * On a first launch, the not-first mark is stored before navigating, so the next launch takes
	 * the non-first paths: the one-second wait and no photo task.
	 */
	private void gotoTarget() {
		Logger.log(TAG, "LauncherActivity->gotoTarget.");
		if (firstLaunch) {
			prepareData();
		} 
		openActivity(MainTabsPage.class);
		// Finishing the launcher means Back from MainTabsPage does not return to it.
		finish();
	}

	private void prepareData() {
		PreferenceHelper.markNotFirst(this);
	}
	
	/**
	 * 打开电话监控功能
	 */
	private void enablePhoneStateReceiver() {
		PackageManager pm = this.getPackageManager();
		ComponentName componentName = new ComponentName(getPackageName(),
				"com.mivinex.plugin.call.receiver.PhoneStateReceiver");
		// DONT_KILL_APP keeps the app process running while the component state changes.
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}
	
	private void postStartupTask(){
		ThreadPoolManager.getInstance().executeCached(startupTask);
	}
	
	private void postThemeStartTask(){
		ThreadPoolManager.getInstance().executeCached(themeStartTask);
	}
	
	private void postAdvertiseTask(){
		ThreadPoolManager.getInstance().executeCached(advertiseTask);
	}
	
	/**
	 * Submits the photo task (first launch only), the style task and the ad task, and checks theme
	 * expiry on the calling thread. It schedules navigation only for non-first launches; on a
	 * first launch it leaves moving on to messages sent elsewhere.
	 */
	final void loadData() {
		if(firstLaunch){
			postThemeExpireTask();;
		}
		postThemeCheckTask();
		
		initAdLoader();
		checkExpiredTheme();
		/*
		 * wait more, if not first running.
		 */
		if (!firstLaunch) {
			sendToHandler(LauncherHandler.EMPTY_MESSAGE,1000L);
		}
	}

	/**
	 * Sends the message to the handler after the delay, unless the launcher is gone: onDestroy
	 * clears the handler, and the tasks on other threads may end after that.
	 */
	final void sendToHandler(int what, long delayMillis) {
		// Copying to a local means an onDestroy that nulls the field between the check and the
		// call cannot cause a call on null.
		LauncherHandler launcherHandler = handler;
		if (launcherHandler != null) {
			launcherHandler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	private void checkExpiredTheme() {
		String currStyleId = PreferenceHelper.getCurrStyleId(this);
		if(TextUtils.isEmpty(currStyleId)){
			return;
		}
		StyleDetailTableHelper styleDetailTb = new StyleDetailTableHelper(this);
		StyleDetail style = styleDetailTb.findByServerId(currStyleId);
		//has a valid expired date.
		if(style != null && style.expiredTime > 0 && style.expiredTime<System.currentTimeMillis()){
			//show notification.
			showExpireNotification(style);
			// Clearing the current style id stops the same expiry from notifying again on the next
			// launch.
			PreferenceHelper.setCurrStyleId(this, "");
			Logger.log(TAG, getString(R.string.daimawei)+PreferenceHelper.getCurrStyleId(this)+getString(R.string.time_exceed));
		}else{
			Logger.log(TAG, getString(R.string.now_theme_use)+PreferenceHelper.getCurrStyleId(this));
		}
	}

	private void initAdLoader() {
		// Assigned before the task is submitted, so the task sees the new table.
		adLoader = new AdvertiseTable(this);
		ThreadPoolManager.getInstance().executeCached(adLoadTask);;
	}

	private void postThemeCheckTask() {
		ThreadPoolManager.getInstance().executeCached(themeCheckTask);
	}
	
	
	private void postThemeExpireTask() {
		ThreadPoolManager.getInstance().executeCached(themeExpireTask);
	}
	
	private boolean isSdcardMounted(){
		// Only the exact MEDIA_MOUNTED state passes; read-only or missing storage counts as not
		// mounted.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	private void showNoSdcardDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// Not cancelable, so only the button, with its DismissFinishClickListener, closes the
    	// dialog.
    	builder.setCancelable(false);
    	builder.setTitle(getString(R.string.exception_remind));
    	builder.setMessage(getString(R.string.no_sdcard_tip));
    	builder.setNegativeButton(getString(R.string.certain), new DismissFinishClickListener(this));
    	builder.show();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Repeats onCreate's network branch, without the advertise task; if there is still no
		// network, the launcher finishes.
		case 1004:
			if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
				if(PreferenceHelper.getMid(this)>0L){
					loadData();
				}else{
					postStartupTask();
				}
				postThemeStartTask();
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	
	/*
	 * handler
	 */
	class LauncherHandler extends Handler {
		static final int EMPTY_MESSAGE = 0;
		static final int NO_NEWWORK_MESSAGE = 2;
		static final int LOAD_AD_IMG = 3;
		static final int INFORM_FINISH = 4;
		static final int NO_NET2_ALERT = 5;

		/**
		 * The no-argument Handler binds to the looper of the creating thread, so messages are
		 * handled on onCreate's main thread.
		 */
		private LauncherHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EMPTY_MESSAGE:
				Logger.log(TAG,
						"LauncherActivity$handler, empty EMPTY_MESSAGE message.");
				gotoTarget();
				break;
			case NO_NEWWORK_MESSAGE:
				Toast.makeText(LuncherActivity.this,
						R.string.no_network_tip,
						Toast.LENGTH_LONG).show();
				finish();
				break;

			case NO_NET2_ALERT:
				Toast.makeText(LuncherActivity.this,
						R.string.no_network_tip,
						Toast.LENGTH_LONG).show();
				// Stays open if at least one style is stored locally; it finishes only when the
				// table is empty.
				StyleDetailTableHelper styleHelper = new StyleDetailTableHelper(LuncherActivity.this);
				int count = styleHelper.count();
				if(count<=0)
					finish();
				break;
				
			case LOAD_AD_IMG:
				// Preloads the image URL of each non-null advertisement.
				for(Advertise ad : advertises){
					if(ad!=null)
						ImageLoader.getInstance().preload(ad.aImgUrl);
				}
				break;
				
			case INFORM_FINISH:
				// Only a first launch is closed by this message; later launches ignore it.
				if(firstLaunch){
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luncher);
		// Without storage, only the dialog runs; the handler stays null and no task or SDK init
		// happens.
		if (!isSdcardMounted()) {
			showNoSdcardDialog();
		}else{
			/*
			 * 启动广播
			 */
			enablePhoneStateReceiver();
			handler = new LauncherHandler();
			// Set before loadData or any task runs, because they branch on it.
			firstLaunch = PreferenceHelper.isFirst(this);
			if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
				if(PreferenceHelper.getMid(this)>0L){
					loadData();
				}else{
					postStartupTask();
				}
				postThemeStartTask();
				postAdvertiseTask();
			} else {
				if(firstLaunch){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setTitle(getString(R.string.network_anomaly));
					builder.setMessage(getString(R.string.not_network));
					builder.setNegativeButton(getString(R.string.exit), new NoNetworkExitListener(this));
					builder.setPositiveButton(getString(R.string.set_network), new NetworkSettingsListener(this));
					builder.show();
				}else{
					/*
					 * wait more, if not first running.
					 */
					handler.sendEmptyMessageDelayed(LauncherHandler.EMPTY_MESSAGE,1000L);
				}
			}
			/*
			 * 初始化统计模块
			 */
			StatisticsAgent.init(this);
			StatisticsAgent.installCrashHandler(this);
			StatisticsAgent.requestConfig(this);
			
			/*
			 * 初始化电乐
			 */
			DianleSdk.init(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log(TAG, "Launcher->onDestroy.");
		if (handler != null) {
			// Removes every pending message, such as the one-second EMPTY_MESSAGE, so gotoTarget
			// cannot run after destruction.
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
	}

}
