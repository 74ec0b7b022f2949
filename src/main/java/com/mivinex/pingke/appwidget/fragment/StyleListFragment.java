/*
 * Shows a list of call styles in which each row's action button reflects the style's purchase
 * state, expiry, price and local download state, and starts buying, downloading or applying a
 * style. Rows are built in createItemView and bindItem, which pick one bind*Button method from
 * status, type, price and expiredTime. Download state comes from getDownloadStatus, which checks
 * an in-memory finished set, then the download service if connected, or otherwise the download
 * table and the zip file on disk. Downloads go to DownloadTaskService with the row position as
 * rId, and progress returns through MessageHandler to updateProgress, which redraws only the
 * matching visible row. Purchases run as BuyTask on a thread pool, update the list item and the
 * database, and report back through handler messages.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.fragment.base.BaseListFragment;
import com.mivinex.pingke.appwidget.view.dialog.ConfirmBuyDialog;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.image.ImageLoader;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.Md5Utils;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.common.util.ThreadPoolManager;
import com.mivinex.pingke.database.DownloadTable;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.type.DownLoadStatus;
import com.mivinex.pingke.model.vo.BaseDownloadTask;
import com.mivinex.pingke.model.vo.Person;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.mivinex.pingke.model.vo.UsageStats;
import com.mivinex.pingke.service.DownloadTaskApi;
import com.mivinex.pingke.service.DownloadTaskService;
import com.mivinex.pingke.service.EventReporter;
import com.mivinex.pingke.statistics.StatisticsAgent;
import com.mivinex.plugin.call.CallPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;

public class StyleListFragment extends BaseListFragment {
	/**
	 * Set in loadContent from getActivity(); the preference, plugin and database calls below read
	 * it, so rows must not be bound before loadContent runs.
	 */
	private Context context = null;

	/**
	 * Created in loadContent; BuyTask writes the buyer's updated coin or charisma values back
	 * through it.
	 */
	protected PersonTableHelper themeDatabase = null;

	/**
	 * Created in loadContent; getDownloadStatus uses it to find the style that owns a zip URL when
	 * the download table is empty.
	 */
	private StyleDetailTableHelper themeStore = null;

	private int viewMode = 1; // 两种界面,0是旧界面,1是新界面

	private final int msgProgress = 9;// 接口回调出的下载进度消息

	private final int msgStart = 10;// 接口回调出的开始下载消息

	private final int msgUse = 11;// 接口回调出的下载成功消息

	private final int msgFail = 12;// 接口回调出的下载失败消息

	private final int msgPercent = 13;// 接口回调出的百分比消息

	/**
	 * Built during field initialization with the no-argument Handler constructor, so it delivers
	 * on the Looper of the thread that constructs the fragment; sendProgressMessage posts through
	 * it so updateProgress touches views on that thread.
	 */
	private Handler progressHandler = new MessageHandler(this);

	protected EventReporter callback = new StyleListDownloadListener(this);

	/**
	 * This class never assigns it; while it stays null, getDownloadStatus answers from the
	 * download table instead of the service, and onDestroy skips clearing the callback.
	 */
	DownloadTaskApi downloadManager = null;

	private ServiceConnection serviceConnection = new StyleListServiceConnection(
			this);

	/**
	 * Map from zip URL to stored status, reloaded from the table on each lookup made while
	 * downloadManager is null.
	 */
	private HashMap<String, DownLoadStatus> statusCache = null;

	/**
	 * Only the presence of a key matters and every value is 1; entries are only added, so once a
	 * URL is seen as finished it reports FINISH without asking the service or the database again.
	 */
	private HashMap<String, Byte> finishedCache = new HashMap<String, Byte>();// 下载完成列表

	/**
	 * Created lazily on the first getDownloadStatus call from the application context.
	 */
	private DownloadTable statusStore = null;

	private ConfirmBuyDialog buyDialog = null;

	private Intent serviceIntent = null;

	/**
	 * Directory holding downloaded zips; a URL's local file is named by
	 * CommonUtils.getFileName(url) inside it.
	 */
	private File themeDir = null;

	/**
	 * Set to this class's name in onAttach; it becomes the id of every download task and the key
	 * whose callback onDestroy clears.
	 */
	String taskTag = null;// 用来标记当前界面

	/**
	 * Per-row cache of child views, stored on the row with setTag so recycled rows skip
	 * findViewById; statusText additionally carries the row position as its own tag.
	 */
	public static class ViewHolder {
		TextView titleView;

		ImageView cover;

		ImageView coverBackground;

		TextView statusText;

		TextView typeText;

		RatingBar ratingBar;

		TextView charmText;

		LinearLayout statusButton;
	}

	/** 获取本地download从缓存 */
	private DownLoadStatus getDownloadStatus(String url) {
		if (statusStore == null) {
			// 初始化查询器
			statusStore = new DownloadTable(getActivity()
					.getApplicationContext());
		}
		// When the download table holds no rows, the zip on disk is checked against the style's
		// size and MD5 instead; if no style matches the URL or hashing throws IOException, control
		// falls through to the cache and service lookup below.
		if (statusStore != null
				&& statusStore.count() <= 0) { // 新下载器里统计不到
			StyleDetail detail = themeStore.findByZipUrl(url);
			if (detail != null) {
				File localZipFile = new File(themeDir,
						CommonUtils.getFileName(url));
				try {
					if (localZipFile.exists()) {
						// A file shorter than themeZipSize counts as partial and yields STOP; at
						// or above that size the MD5 decides. Example: themeZipSize 1000 and a
						// 600-byte file gives STOP, a 1000-byte file is hashed.
						if (localZipFile.length() >= detail.themeZipSize) {
							String md5 = Md5Utils.getFileMd5(localZipFile);
							// A substring test, so it passes if the computed hash appears anywhere
							// in themeMd5Code; on a mismatch the file is deleted and ERROR is
							// returned.
							if (detail.themeMd5Code.contains(md5)) {
								finishedCache.put(url, (byte) 1);
								return DownLoadStatus.FINISH;
							} else {
								localZipFile.delete();
							}
							return DownLoadStatus.ERROR;
						} else {
							return DownLoadStatus.STOP;
						}
					} else
						return DownLoadStatus.ERROR;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		DownLoadStatus status;
		// A cached finish short-circuits both the service and the table.
		if (finishedCache.get(url) != null) {
			status = DownLoadStatus.FINISH;
		} else {
			status = DownLoadStatus.ERROR;
			// Without a service connection the answer comes from the table's full status map; a
			// URL missing from the map, or a null map, yields ERROR.
			if (downloadManager == null) {
				if (statusCache == null)
					statusCache = statusStore.queryAllStatuses();
				statusCache = statusStore.queryAllStatuses();
				if (statusCache != null) {
					if (statusCache.get(url) != null) {
						status = statusCache.get(url);
					}
					return status;
				} else
					return status;
			}

			// The connected service's answer is used; a null result becomes ERROR and a FINISH
			// result is remembered in finishedCache.
			status = downloadManager.getStatus(url);

			if (status == DownLoadStatus.FINISH) {
				finishedCache.put(url, (byte) 1);
			}
			if (status == null) {
				status = DownLoadStatus.ERROR;
			}
		}

		return status;
	}

	/**
	 * Packs type, row position and percent into what, arg1 and arg2, the fields MessageHandler
	 * unpacks; it may be called from any thread because delivery happens on progressHandler's
	 * thread.
	 */
	void sendProgressMessage(int msgType, int rId, int progress) {
		Message msg = new Message();
		msg.what = msgType;
		msg.arg1 = rId;
		msg.arg2 = progress;
		progressHandler.sendMessage(msg);
	}

	/** 免费时的按钮 */
	private void bindFreeButton(int position, ViewHolder holder) {
		// charmText is shown only by the limited-free branch of bindTypeButton, so it is hidden
		// here in case a recycled row still shows it.
		if (viewMode == 1) {// 新界面
			holder.charmText.setVisibility(View.GONE);
			holder.statusButton.setBackgroundResource(R.drawable.select_btn_red2);
		} else {
			holder.statusButton.setBackgroundResource(R.drawable.select_btn_red);
		}
		holder.statusText.setText(getString(R.string.free));
		holder.statusButton.setOnClickListener(new BuyThreadClickListener(
				StyleListFragment.this, position));
	}

	/** 买过时的按钮 */
	private void bindBuyButton(int position, ViewHolder holder,
			StyleDetail nStyle) {
		// 如果未过期
		if (nStyle.expiredTime > System.currentTimeMillis()) {
			// An expiredTime in the future is a time-limited purchase still in force, such as a
			// limited-free buy where BuyTask stored the server's firstTime.
			Logger.verbose("dev", "buyNotExpire");
			if (viewMode == 1) {// 新界面
				holder.charmText.setVisibility(View.GONE);
			}
			bindExpiringButton(position, holder, nStyle);
		} else if (0 < nStyle.expiredTime
				&& nStyle.expiredTime < System.currentTimeMillis()) {
			// A positive expiredTime already in the past means the purchase has lapsed, so the row
			// is offered for sale again.
			bindPriceOrGoldButton(position, holder, nStyle);
		} else if (nStyle.expiredTime == 0) {
			// expiredTime 0 marks a non-expiring purchase; BuyTask stores 0 after every free or
			// paid buy.
			Logger.verbose("dev", "goldBuy");
			bindGoldButton(position, holder, nStyle);
		}
	}

	/**
	 * item must be a StyleDetail. The position stored on statusText lets updateProgress confirm a
	 * recycled row still shows the task it is updating.
	 */
	private void bindItem(int position, Object item, ViewHolder holder) {
		StyleDetail nStyle = (StyleDetail) item;
		holder.statusText.setTag(position);
		Logger.verbose("dev", "StyleListFragment->bindDataToView, nStyleDetail status : " + nStyle.status + ", holder.status_tv : " + holder.statusText + ", position : " + position);
		holder.titleView.getPaint().setFakeBoldText(true);
		// Text color and shadow are reset on every bind because the in-use branches change them
		// and recycled rows keep the old values.
		holder.statusText.setTextColor(Color.parseColor("#ffffff"));
		holder.statusText.setShadowLayer(1f, 1f, 1f,
				Color.parseColor("#55000000"));

		// Status 0 (not bought) chooses a button by type and price; status 1 (bought) chooses by
		// expiredTime; other values leave the button as bound before.
		if (nStyle.status == 0) {// 未购买
			bindTypeButton(position, holder, nStyle);
		} else if (nStyle.status == 1) {// 买过不为0的时候
			bindBuyButton(position, holder, nStyle);
		}

		holder.titleView.setText(nStyle.title.toString());
		holder.ratingBar.setRating(nStyle.level);
		// optType is used as an index into AppPaths.hints, so it must lie within that array.
		holder.typeText.setText(AppPaths.hints[nStyle.optType]);

		String picUrl = null;
		try {
			// pictureUrl holds a JSON array of URLs and only the first is shown; malformed text or
			// an empty array throws JSONException, leaving picUrl null so the placeholder image is
			// used.
			if (!TextUtils.isEmpty(nStyle.pictureUrl)) {
				JSONArray array = new JSONArray(nStyle.pictureUrl);
				picUrl = array.getString(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(picUrl)) {
			ImageLoader.getInstance().displayImage(picUrl, holder.cover, 3);
		} else {
			holder.cover.setImageResource(R.drawable.bcg_no_pic);
		}
	}

	/** 显示剩余天数 */
	private void showRemainingDays(ViewHolder holder, StyleDetail nStyle) {
		if (holder != null && holder.statusText != null && nStyle != null) {
			// One second is taken off the remaining time and 1 added to the day count, so a
			// remainder that toDays reports as 0 still shows as 1 day.
			long mTime = nStyle.expiredTime - System.currentTimeMillis() - 1000;
			long days = CommonUtils.toDays(mTime) + 1;
			holder.statusText.setText(getString(R.string.have_use) + days + getString(R.string.tian));
		}
	}

	// 供同包中的处理器、监听器和回调类调用
	static void showProgress(StyleListFragment fragment, int rId, int percent, int msgType) {
		fragment.updateProgress(rId, percent, msgType);
	}

	static void applyStyle(StyleListFragment fragment, StyleDetail nStyle) {
		fragment.useStyle(nStyle);
	}

	static void postProgress(StyleListFragment fragment, int msgType, int rId, int progress) {
		fragment.sendProgressMessage(msgType, rId, progress);
	}

	@Override
	protected View getItemView(int position, View convertView,
			ViewGroup parent, LayoutInflater inflater, int viewType, Object item) {
		Logger.verbose("dev", "StyleListFragment->getItemView, position : " + position + ", convertView : " + convertView);
		return createItemView(position, convertView, parent, inflater,
				viewType, item);
	}

	/**
	 * Called while binding rows whose zip is neither finished nor downloading, so each such bind
	 * sends one task to the service.
	 */
	private void startDownload(StyleDetail nStyle, int position) {
		Logger.info("dev", "StyleListFragment, nStyle : " + nStyle);
		Logger.info("dev", "StyleListFragment, position : " + position);
		Intent themeDowloadIntent = new Intent(getActivity(),
				DownloadTaskService.class);

		final BaseDownloadTask task = new BaseDownloadTask();
		task.id = taskTag;
		task.md5 = nStyle.themeMd5Code;
		// rId is the list position; progress callbacks return it as arg1 so updateProgress can
		// find the row.
		task.rId = position;
		task.url = nStyle.zipUrl;

		themeDowloadIntent.putExtra("base_task", task);
		// The service was already started and bound in onAttach; this call hands the task over as
		// the base_task extra.
		getActivity().startService(themeDowloadIntent);
	}

	@Override
	protected List<StyleDetail> loadStyles(int mPageSize) {
		return null;
	}

	@Override
	protected void loadContent() {
		// Creates the helpers and directory that getDownloadStatus and the bind methods read, so
		// it must run before any row is bound.
		context = getActivity();
		themeDatabase = new PersonTableHelper(context);
		themeStore = new StyleDetailTableHelper(context);
		themeDir = new File(AppPaths.styleDir);
		listView.setOnScrollListener(new StyleListScrollListener(this));
	}

	@Override
	protected int getItemType() {
		// Returns 0 here, so every getItemType() == 1 branch below runs only in a subclass that
		// overrides this method.
		return 0;
	}

	private View createItemView(int position, View convertView,
			ViewGroup parent, LayoutInflater inflater, int viewType, Object item) {
		View view;
		ViewHolder holder;
		// A null convertView means a new row to inflate and tag with a fresh holder; otherwise the
		// holder is taken back from the recycled row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_list_theme2, parent, false);
			holder.titleView = (TextView) view.findViewById(R.id.theme_title);
			holder.cover = (ImageView) view.findViewById(R.id.theme_image);
			holder.coverBackground = (ImageView) view.findViewById(R.id.theme_image_bg);
			holder.typeText = (TextView) view.findViewById(R.id.theme_type);
			holder.ratingBar = (RatingBar) view.findViewById(R.id.theme_level);
			holder.statusButton = (LinearLayout) view.findViewById(R.id.theme_status);
			holder.statusText = (TextView) view.findViewById(R.id.theme_status_txt);
			holder.charmText = (TextView) view.findViewById(R.id.theme_charm_bar);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		bindItem(position, item, holder);
		return view;
	}

	private void updateProgress(int rId, int percent, int msgType) {
		// Converts the list position into a child index of the visible rows. Example: first
		// visible 5, rId 7 gives child 2, which is updated only when at least 3 children are
		// shown; off-screen rows are skipped and get their text on the next bind.
		int mStart = listView.getFirstVisiblePosition();
		int mEnd = listView.getChildCount();
		int pos = rId - mStart;
		if (pos >= 0 && pos < mEnd) {// 判断是否在可见的卡片里
			View subView = listView.getChildAt(pos);
			if (subView != null) {
				TextView txt = (TextView) subView
						.findViewById(R.id.theme_status_txt);
				// Recycled rows may now show another item, so the text is changed only when the
				// stored position still equals rId.
				if (txt.getTag() != null
						&& ((Integer) txt.getTag()).intValue() == rId) {
					Logger.debug("dev", "txt.setText(progress)==>" + percent);
					// msgProgress and msgPercent both print the percent; msgStart, msgUse and
					// msgFail print fixed strings and ignore percent.
					switch (msgType) {
					case msgStart:
						txt.setText(getString(R.string.start_download));
						break;
					case msgProgress:
						txt.setText(percent + "%");
						break;
					case msgUse:
						txt.setText(getString(R.string.use));
						break;
					case msgFail:
						txt.setText(getString(R.string.download_fail));
						break;
					case msgPercent:
						txt.setText(percent + "%");
						break;
					default:
						break;
					}
				}
			}
		}
	}

	private void bindGoldButton(int position, ViewHolder holder,
			StyleDetail nStyle) {
		// Used for non-expiring purchases: a finished zip gives an in-use or use button, a running
		// download shows its progress, and anything else starts a download.
		DownLoadStatus status = getDownloadStatus(nStyle.zipUrl);
		Logger.info("dev", "goldBuy status : " + status);
		if (status == DownLoadStatus.FINISH) {

			// The stored current style id is written by useStyle, so only the row that was last
			// applied shows the in-use state.
			if (nStyle.serverId.equals(PreferenceHelper
					.getCurrStyleId(context))) {
				// 这是当前使用的彩铃
				if (viewMode == 1) {// 新界面
					holder.charmText.setVisibility(View.GONE);
					holder.statusButton
							.setBackgroundResource(R.drawable.btn_status_white2);
				} else {
					holder.statusButton
							.setBackgroundResource(R.drawable.btn_status_white);
				}
				// Clearing the listener makes the in-use button do nothing when tapped.
				holder.statusButton.setOnClickListener(null);
				holder.statusText.setText(getString(R.string.have_use2));
				holder.statusText.setTextColor(getActivity().getResources()
						.getColor(R.color.text_use_bg));
				holder.statusText.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
			} else {
				if (viewMode == 1) {
					holder.charmText.setVisibility(View.GONE);
					holder.statusButton
							.setBackgroundResource(R.drawable.select_btn_green);// 新界面
				} else {
					holder.statusButton
							.setBackgroundResource(R.drawable.select_btn_green2);
				}
				holder.statusText.setText(getString(R.string.use));
				holder.statusButton
						.setOnClickListener(new StyleDetailClickListener(
								StyleListFragment.this, nStyle));
			}

		} else if (status == DownLoadStatus.DOWNLOADING) {
			// Shows 0% as a starting value until the first progress message rewrites this row's
			// text.
			holder.statusButton
					.setBackgroundResource(R.drawable.btn_status_download);
			holder.statusText.setText("0%");
			Logger.info("dev", "downloading");
		} else {
			try {
				holder.statusButton
						.setBackgroundResource(R.drawable.btn_status_download);
				if (viewMode == 1) {
					holder.charmText.setVisibility(View.GONE);
				}
				Logger.info("dev", "nStyle.Percent : " + nStyle.Percent);
				holder.statusText
						.setText(getString(R.string.now_downloading));
				// The button is disabled while the download started below runs; pendingRefresh is
				// set afterwards so the other page reloads.
				holder.statusButton.setClickable(false);
				holder.statusButton.setFocusable(false);
				startDownload(nStyle, position);
				MainTabsPage.pendingRefresh = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 向界面发送带主题对象的消息 */
	private void sendStyleMessage(StyleDetail nStyle, int msg) {
		// Sent to the base class's handler with the style attached; BuyTask uses codes 2, 6 and 7
		// for failed purchases.
		Message message = new Message();
		message.obj = nStyle;
		message.what = msg;
		handler.sendMessage(message);
	}

	private void bindPriceOrGoldButton(int position, ViewHolder holder,
			StyleDetail nStyle) {
		themeDatabase
				.findByMid(PreferenceHelper.getMid(context));
		// For item type 1 a lapsed purchase is offered again at its price with the time-limited
		// coin label; otherwise free items get the free button and priced ones the coin button.
		if (getItemType() == 1) {
			if (viewMode == 1) { 
				holder.statusButton.setBackgroundResource(R.drawable.select_btn_orange);
			} else {
				holder.statusButton.setBackgroundResource(R.drawable.select_gold);
			}
			holder.statusText.setText(nStyle.price + getString(R.string.coin_have_date));
			holder.charmText.setVisibility(View.GONE);
			holder.statusButton
					.setOnClickListener(new PositionClickListener(
							StyleListFragment.this, position));
		} else {
			if (nStyle.price == 0) {
				bindFreeButton(position, holder);
			} else {
				bindPriceButton(position, holder, nStyle);
			}
		}
	}

	/** 有效期内的按钮 */
	private void bindExpiringButton(int position, ViewHolder holder,
			StyleDetail nStyle) {
		// For item type 1 a valid time-limited purchase behaves like bindGoldButton but shows
		// remaining days; other item types fall back to the free or price button.
		if (getItemType() == 1) {
			if (getDownloadStatus(nStyle.zipUrl) == DownLoadStatus.FINISH) {
				if (nStyle.serverId.equals(PreferenceHelper
						.getCurrStyleId(context))) {
					/* 这是当前使用的彩铃 */
					if (viewMode == 1) {// 新界面
						holder.statusButton
								.setBackgroundResource(R.drawable.btn_status_white2);
					} else {
						holder.statusButton
								.setBackgroundResource(R.drawable.btn_status_white);
					}
					holder.statusButton.setOnClickListener(null);
					this.showRemainingDays(holder, nStyle);
					holder.statusText.setTextColor(getActivity().getResources()
							.getColor(R.color.text_use_bg));
					holder.statusText.setShadowLayer(0f, 0f, 0f,
							Color.TRANSPARENT);
				} else {
					if (viewMode == 1) {
						holder.statusButton
								.setBackgroundResource(R.drawable.select_btn_green);
					} else {
						holder.statusButton
								.setBackgroundResource(R.drawable.select_btn_green2);
					}
					// Same day count as showRemainingDays, shown with the use_remain label instead
					// of have_use.
					long mTime = nStyle.expiredTime
							- System.currentTimeMillis() - 1000;
					long days = CommonUtils.toDays(mTime) + 1;
					holder.statusText.setText(getString(R.string.use_remain) + days
							+ getString(R.string.tian));
					holder.statusButton
							.setOnClickListener(new StyleDetailBuyListener(
									StyleListFragment.this, nStyle));
				}
			} else if (getDownloadStatus(nStyle.zipUrl) == DownLoadStatus.DOWNLOADING) {
				holder.statusButton
						.setBackgroundResource(R.drawable.btn_status_download);
				Logger.info("dev", "downloading");
			} else {
				try {
					holder.statusButton
							.setBackgroundResource(R.drawable.btn_status_download);
					holder.statusText.setText(getString(R.string.downloading));
					holder.statusButton.setClickable(false);
					holder.statusButton.setFocusable(false);
					startDownload(nStyle, position);
					MainTabsPage.pendingRefresh = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (nStyle.price == 0) {
				bindFreeButton(position, holder);
			} else {
				bindPriceButton(position, holder, nStyle);
			}
		}
	}

	private void bindTypeButton(int position, ViewHolder holder,
			StyleDetail nStyle) {
		// Unbought items: type 0 is free; type 1 is limited-free only for item type 1, showing the
		// charisma threshold and free days; otherwise a price of 0 gives the free button and any
		// other price the coin button.
		if (nStyle.type == 0) {// 免费时的按钮(0是免费)
			bindFreeButton(position, holder);
		} else if (nStyle.type == 1 // 限免彩铃(1是限免)
				&& getItemType() == 1) {
			if (viewMode == 1) {
				holder.charmText.setVisibility(View.VISIBLE);
				holder.charmText.setText(">" + nStyle.minCharisma);// 魅力值显示
				holder.statusButton.setBackgroundResource(R.drawable.select_btn_red2);
			} else {
				holder.statusButton.setBackgroundResource(R.drawable.select_btn_red);
			}

			holder.statusText.setText(getString(R.string.xianmian) + nStyle.freeTime
					+ getString(R.string.tian));
			// A tap goes to LimitedFreeClickListener with the row position.
			holder.statusButton.setOnClickListener(new LimitedFreeClickListener(StyleListFragment.this, position));
		} else if (nStyle.price == 0) {
			bindFreeButton(position, holder);
		} else {
			bindPriceButton(position, holder, nStyle);
		}
	}

	private void bindPriceButton(int position, ViewHolder holder,
			StyleDetail nStyle) {
		themeDatabase.findByMid(PreferenceHelper.getMid(context));
		if (viewMode == 1) {
			holder.charmText.setVisibility(View.GONE);
			holder.statusButton
					.setBackgroundResource(R.drawable.select_btn_orange);
		} else {
			holder.statusButton.setBackgroundResource(R.drawable.select_gold);
		}
		// A tap goes to ItemClickListener and then onBuyClick for this position.
		holder.statusText.setText(nStyle.price + getString(R.string.coin));
		holder.statusButton.setOnClickListener(new ItemClickListener(
				StyleListFragment.this, position));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		taskTag = this.getClass().getName();
		serviceIntent = new Intent(activity.getApplicationContext(),
				DownloadTaskService.class);
		// Starting the service as well as binding it keeps it running after unbindService until
		// onDestroy calls stopService.
		activity.startService(new Intent(activity, DownloadTaskService.class));
		activity.bindService(serviceIntent, serviceConnection,
				Activity.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The callback under taskTag is cleared before unbinding, while downloadManager can still
		// be called; failures are only printed so unbinding and stopping still happen.
		if (downloadManager != null) {
			try {
				downloadManager.setCallback(taskTag, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		getActivity().unbindService(serviceConnection);
		getActivity().stopService(
				new Intent(getActivity(), DownloadTaskService.class));
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Logger.info("dev", "onHiddenChanged");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	final void onBuyClick(final int position) {
		try {
			// Only the statistics report sits in this try, so a bad position skips the report but
			// not the purchase path below.
			StyleDetail style = (StyleDetail) adapter.getData().get(position);
			if (style != null) {
				StatisticsAgent.reportFlow(getActivity(),
						"theme_buy_btn_click_list2", style.serverId, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no network, code 7 is sent at once and no task is queued; BuyTask sends the same
		// code on a timeout.
		if (!CommonUtils.isNetworkAvailable(getActivity())) {
			handler.sendEmptyMessage(7);
			return;
		} else {
			// The purchase makes an HTTP request, so it runs on the cached thread pool rather than
			// the main thread.
			ThreadPoolManager.getInstance().executeCached(new BuyTask(position));
		}
	}

	/**
	 * Passes the style's id and the zip path under styleDir to CallPlugin, then stores the id that
	 * the bind methods compare against to mark the in-use row.
	 */
	private void useStyle(final StyleDetail nStyle) {
		if (null != nStyle) {
			StatisticsAgent.reportFlow(getActivity(), "use_theme",
					nStyle.serverId, null);
			// 设置成当前彩铃
			CallPlugin.getInstance(context).setStyle(nStyle.serverId, AppPaths.styleDir + CommonUtils.getFileName(nStyle.zipUrl));
			// 设置当前彩铃ID
			PreferenceHelper.setCurrStyleId(context, nStyle.serverId);
		}
		// These messages and the pendingRefresh flag are sent even when nStyle is null.
		handler.sendEmptyMessage(1);// 界面刷新消息
		MainTabsPage.pendingRefresh = true;
		handler.sendEmptyMessage(8);// 刷新界面魅力值
	}

	/** 购买任务，实现了 Runnable 接口 */
	class BuyTask implements Runnable {
		/**
		 * The task holds only the position; the item itself is read from the adapter when run()
		 * starts.
		 */
		private int position; // listView 中的位置
		private StyleDetail style;

		public BuyTask(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			try {
				long mid = PreferenceHelper.getMid(context);

				// The item is read at run time, so it is whatever occupies position when the task
				// starts, not when the button was tapped.
				style = (StyleDetail) adapter.getData().get(position);
				Logger.debug("dev", "mPosition:" + position);
				PersonTableHelper db = new PersonTableHelper(getActivity());
				Person on = db.findByMid(mid);
				// Limited-free path: an unbought type 1 item in item type 1 is bought with type 1
				// and paid for in charisma.
				if (style.type == 1 && style.status == 0
						&& getItemType() == 1) { // 限免彩铃
					// 发送开始购买消息
					handler.sendEmptyMessage(4);
					UsageStats buyTheme = null;
					buyTheme = HttpManager.getInstance().buyTheme(1, mid,
							style.serverId);

					if (buyTheme != null) {
						Logger.info("dev", "buyTheme.rc==>" + buyTheme.count);
					} else {
						Logger.info("dev", "buyTheme is null");
					}
					// count 0 is success. The item becomes bought with expiredTime set to the
					// server's firstTime, so later binds route it through bindExpiringButton.
					if (buyTheme != null && buyTheme.count == 0) { // 限免魅力值购买
						Logger.debug(
								"dev",
								"111111111 "
										+ getString(R.string.buy_success));
						// 设置标志位成功
						style.status = 1;
						style.expiredTime = buyTheme.firstTime;
						style.buyTime = System.currentTimeMillis();
						// The list item is replaced and message 1 sent before the database writes
						// below.
						adapter.getData().set(position, style);
						handler.sendEmptyMessage(1);
						// 刷新数据库
						themeStore.updateByServerId(style);
						// 魅力值更新，数据库更新
						on.uCharisma = buyTheme.lastTime;
						// The person's charisma, just set from buyTheme.lastTime, is saved.
						themeDatabase.updatePerson(on);
						MainTabsPage.pendingRefresh = true;
					} else {
						// count 1 sends code 6; a null result or any other count sends code 7.
						if (buyTheme != null && buyTheme.count == 1) {
							// 魅力值不够
							sendStyleMessage(style, 6);
						} else {// 未知错误
							sendStyleMessage(style, 7);
							Logger.debug("dev", "theme Charisma buy unknown error");
						}
					}
				} else {
					handler.sendEmptyMessage(4);
					UsageStats buyTheme = null;
					// Buy type is 0 for free items and 2 otherwise, which includes type 1 items
					// that failed the limited-free test above.
					int type = 2;
					if (style.type == 0) {
						// 购买类型，0是免费彩铃,1是限免彩铃,2是付费彩铃
						type = 0; // 免费
					}
					buyTheme = HttpManager.getInstance().buyTheme(type, mid,
							style.serverId);
					// count 0 is success; expiredTime 0 means later binds route the item through
					// bindGoldButton.
					if (buyTheme != null && buyTheme.count == 0) { // 0 购买成功
						String msg = getString(R.string.activitythemedetail1) + style.price
								+ getString(R.string.activitythemedetail2) + buyTheme.totalTime
								+ getString(R.string.coin);
						style.status = 1;
						style.expiredTime = 0;// 不是有效期彩铃
						style.buyTime = System.currentTimeMillis();
						adapter.getData().set(position, style);
						handler.sendEmptyMessage(1);
						// Only paid purchases send message 3 carrying text built from the price
						// and the remaining coins in totalTime.
						if (type == 2) {
							Message message = new Message();
							message.obj = msg;
							message.what = 3;
							handler.sendMessage(message);
						}
						// 刷新数据库
						themeStore.updateByServerId(style);
						// The server's totalTime becomes the person's coin balance.
						on.goldCoin = buyTheme.totalTime;
						themeDatabase.updatePerson(on);
						MainTabsPage.pendingRefresh = true;
					} else if (buyTheme != null && buyTheme.count == 1) {// 1金币不足
						sendStyleMessage(style, 2);
					} else {
						sendStyleMessage(style, 7);
						Logger.debug("dev", "theme price buy unknown error");
					}
				}
			} catch (TimeoutException e) {
				// 网络无法连接
				handler.sendEmptyMessage(7);

				// The timeout sends code 7, the same code onBuyClick uses when there is no
				// network.
				e.printStackTrace();
			} catch (Exception e) {
				// Any other exception is only printed, so no result message follows the code 4
				// sent before the request.
				e.printStackTrace();
			}

		}
	}
}
