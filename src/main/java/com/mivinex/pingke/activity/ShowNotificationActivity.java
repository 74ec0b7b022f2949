/*
 * Lists up to 100 notifications from NotificationTable in a ListView through NotificationAdapter,
 * which receives the same list instance. Select-all sets every item's flag to 1 or 0, then message
 * 2 makes NotificationHandler flip allSelected and the button label. Clear removes the items with
 * flag 1 from the list and deletes their ids from the table, then message 1 refreshes the adapter.
 * Tapping an item marks it read and opens NotificationDetailActivity with the item as the
 * "notification" extra.
 */
package com.mivinex.pingke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.notification.NotificationAdapter;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.database.NotificationTable;
import com.mivinex.pingke.model.vo.Notification;
import com.mivinex.pingke.statistics.StatisticsAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通知显示列表
 */
public class ShowNotificationActivity extends BaseTitleActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = ShowNotificationActivity.class.getName();

	/** 通知列表 */
	private ListView listView = null;

	/** 清空按钮 */
	private Button clearButton = null;

	private Button selectAllButton = null;

	/** 通知列表数据适配器 */
	 private NotificationAdapter adapter = null;

	/**
	 * 是否全部选中
	 */
	private boolean allSelected = false;

	/**
	 * Created in loadData. onClick sends it message 1 after a delete and message 2 after
	 * select-all.
	 */
	private NotificationHandler handler = null;
	/**
	 * 通知列表
	 */
	private List<Notification> notifications = null;

	/**
	 * 通知表
	 */
	private NotificationTable notificationStore = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		setUp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 创建
	 */
	private void setUp() {
		// initViews must come first because loadData sets the adapter on listView.
		initViews();
		loadData();
	}

	private void openDetail(Notification notification) {
		Intent intent = new Intent(this, NotificationDetailActivity.class);
		intent.putExtra("notification", notification);
		startActivity(intent);
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		clearButton = (Button) findViewById(R.id.bt_clear);
		clearButton.setOnClickListener(this);
		selectAllButton = (Button) findViewById(R.id.bt_all_select);
		selectAllButton.setOnClickListener(this);
		title.setTitleText(this.getText(R.string.notify_list_title));
		submitButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new ShowNotificationCloseListener(this));
	}

	private void loadData() {
		handler = new NotificationHandler(this);
		notificationStore = new NotificationTable(this.getApplicationContext());
		// If the query returns null, adapter stays null and the list stays empty; the handler
		// checks adapter for null before refreshing.
		notifications = notificationStore.queryNotifications(100);
		if (notifications != null) {
		Logger.info(TAG, "initilizeData, mNotifications size : " + notifications.size());
			adapter = new NotificationAdapter(this, notifications);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 删除被选中的通知
	 */
	private void deleteSelected() {
		Notification notification = null;
		
		List<Long> ids = new ArrayList<Long>();
		List<Notification> notifies = new ArrayList<Notification>();
		// If no list was loaded, nothing is deleted.
		if (notifications != null) {
			for (int i = 0; i < notifications.size(); i++) {
				notification = notifications.get(i);
				if (notification != null) {
					// flag 为 1 表示已选中
					if (notification.flag == 1) {
						// Flags [1, 0, 1] on ids 5, 6, 7 give ids [5, 7].
						notifies.add(notification);
						ids.add(Long.valueOf(notification.aId));
					}
				}
			}
			// Removal happens after the index loop, so deleting items does not shift the indices
			// still being scanned.
			if(notifies != null && notifies.size() > 0 ){
				for (Iterator iterator = notifies.iterator(); iterator.hasNext();) {
					Notification notify = (Notification) iterator.next();
					notifications.remove(notify);
				}
			}
			// Runs with the collected ids even when the list of ids is empty.
			notificationStore.deleteByIds(ids);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_all_select:
			if (notifications != null) {
				for (int i = 0; i < notifications.size(); i++) {
					Notification notification = notifications.get(i);
					if (notification != null) {
						// Flags follow the old allSelected, and the handler flips it afterwards.
						// From false, every flag becomes 1, then allSelected turns true and the
						// label reads cancel_selectall.
						notification.flag = allSelected ? 0 : 1;
					}
				}
			}
			// The flags are already changed at this point; the label change and the list refresh
			// happen in the handler.
			handler.sendEmptyMessage(2);
			StatisticsAgent.reportPageView(this, "click_notify_all");
			break;
		case R.id.bt_clear:
			deleteSelected();
			handler.sendEmptyMessage(1);
			StatisticsAgent.reportPageView(this, "click_notify_clear");
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes notifications directly because the adapter was built on this same list.
		Notification notification = notifications.get(position);
		notificationStore.markRead(notification.aId);
		this.openDetail(notification);
	}

	/**
	 * An inner class, so getString is resolved on the enclosing activity; activityRef is still
	 * checked for null.
	 */
	final class NotificationHandler extends Handler {
		WeakReference<ShowNotificationActivity> activityRef = null;

		public NotificationHandler(ShowNotificationActivity activity) {
			this.activityRef = new WeakReference<ShowNotificationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowNotificationActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case 1:
					if (activity.adapter != null) {
						activity.adapter.notifyDataSetChanged();
					}
					break;
				case 2:
					// Toggles allSelected. The label then offers the opposite action: select_all
					// when nothing is selected, cancel_selectall when everything is.
					if (activity.allSelected) {
						activity.allSelected = false;
						if (activity.selectAllButton != null)
							activity.selectAllButton.setText(getString(R.string.select_all));
					} else {
						activity.allSelected = true;
						if (activity.selectAllButton != null)
							activity.selectAllButton.setText(getString(R.string.cancel_selectall));
					}
					if (activity.adapter != null) {
						activity.adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	};
}
