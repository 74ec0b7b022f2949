/*
 * Shows the detail screen of one style (theme), looked up by the "styleDetailId" intent extra. The
 * screen has its preview images, five related thumbnails and a status button whose look and click
 * action depend on the style's status, type and expiry, on buyType and on a local zip file.
 * onCreate creates the two table helpers and then runs loadData, initViews and refreshStatus in
 * that order, each step relying on fields the one before filled. refreshStatus may start a
 * ThemeDownloader thread, and background work reports back through handler messages rather than
 * touching views. PreviewAdapter starts a PreviewLoadTask for each row it binds; onDestroy cancels
 * those tasks and recycles the bitmaps they collected.
 */
package com.mivinex.pingke.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.fragment.MainTabsPage;
import com.mivinex.pingke.appwidget.view.HorizontalListView;
import com.mivinex.pingke.appwidget.view.dialog.BuySuccessDialog;
import com.mivinex.pingke.appwidget.view.dialog.ChargeDialog;
import com.mivinex.pingke.appwidget.view.dialog.ConfirmBuyDialog;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.image.ImageLoader;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.BitmapUtils;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.DialogManager;
import com.mivinex.pingke.common.util.ImageIo;
import com.mivinex.pingke.common.util.Md5Utils;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.common.util.ThreadPoolManager;
import com.mivinex.pingke.common.horoscope.AdCache;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.Person;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.mivinex.pingke.statistics.StatisticsAgent;
import com.mivinex.plugin.call.CallPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ThemeDetailActivity extends BaseTitleActivity implements View.OnClickListener {
	final static String TAG = ThemeDetailActivity.class.getName();

	TextView statusText;
	private TextView titleText;
	private TextView typeText;
	private RatingBar levelBar;
	private TextView freeDaysText;
	private TextView priceText;
	private TextView priceStrikeText;
	LinearLayout statusLayout;
	private TextView sizeText;
	private HorizontalListView previewList;
	
	private RelativeLayout descriptionLayout;
	private ImageView likeImage1, likeImage2, likeImage3, likeImage4, likeImage5;
	private PreviewAdapter previewAdapter;
	/**
	 * URLs parsed from styleDetail.pictureUrl in loadData; the adapter reads it by position, and
	 * initViews attaches the adapter only when it is non-empty.
	 */
	private List<String> previewUrls ;
	/**
	 * First preview URL of each of up to five styles from listByBuyType(8), shown in
	 * likeImage1..likeImage5 in list order.
	 */
	private ArrayList<String> thumbnailUrls;
	/**
	 * Every PreviewLoadTask started by PreviewAdapter.getView is appended here, including tasks
	 * for recycled rows, so onDestroy can cancel any still running.
	 */
	ArrayList<PreviewLoadTask> previewTasks=new ArrayList<>();
	private int screenWidth;
	private int screenHeight;
	/**
	 * Set in initViews from the screen height; showGuide and PreviewAdapter.getView size their
	 * views from it, so both need initViews to have run first.
	 */
	private int previewHeight;
	/**
	 * Holds a PersonTableHelper; refreshStatus looks up the current user's Person row by mid
	 * through it.
	 */
	protected PersonTableHelper styleDbHelper = null;
	StyleDetailTableHelper styleStore = null;
	private Intent intent;
	/**
	 * Row found by loadData for the intent's id; it stays null when no row matches, and
	 * refreshStatus then throws into its outer catch, so the status button is left as the layout
	 * defines it.
	 */
	StyleDetail styleDetail;
	List<StyleDetail> styleList = null;
	/**
	 * Collects each bitmap PreviewLoadTask.showPreview hands back, null ones included; onDestroy
	 * recycles the non-null entries.
	 */
	private List<Bitmap> bitmaps = null;
	ChargeDialog chargeDialog;
	ConfirmBuyDialog confirmBuyDialog;
	BuySuccessDialog buySuccessDialog;
	
	/**
	 * Message codes sent to handler: applyTheme sends MSG_ONE, ThemeDownloader MSG_SEVEN,
	 * ThemePreviewLauncher MSG_EIGHT or MSG_NINE.
	 */
	protected final int MSG_TWO = 2;
	private final int MSG_FOUR = 4;
	protected final int MSG_THREE = 3;
	protected final int MSG_ONE = 1;
	private final int MSG_FIVE = 5;
	protected final int MSG_SIX = 6;
	private final int MSG_SEVEN = 7;
	protected final int MSG_EIGHT = 8;
	private final int MSG_NINE = 9;
	/**
	 * Worker threads such as ThemeDownloader and ThemePreviewLauncher send to this handler instead
	 * of touching views; applyTheme and sendStatusMessage also go through it.
	 */
	Handler handler = new ThemeDetailHandler(this);
	View.OnClickListener buyClickListener = new DismissDialogClickListener(this);
	

	
	private int dpToPx(int dp) {
		return BitmapUtils.dpToPx(this, dp);
	}

	/**
	 * Reports use of the theme, points CallPlugin at the zip under styleDir and stores it as the
	 * current style. MSG_ONE is sent even when detail is null, so the handler always gets a
	 * follow-up.
	 */
	void applyTheme(StyleDetail detail) {
		if (detail != null) {
			StatisticsAgent.reportFlow(this, "use_theme", detail.serverId, null);
			CallPlugin.getInstance(this).setStyle(detail.serverId,
					AppPaths.styleDir + CommonUtils.getFileName(detail.zipUrl));
			PreferenceHelper.setCurrStyleId(this, detail.serverId);
		}
		handler.sendEmptyMessage(MSG_ONE);
	}

	/**
	 * Puts the style in message.obj so the handler knows which style the code refers to; going
	 * through the handler makes this usable from any thread.
	 */
	void sendStatusMessage(StyleDetail detail, int what) {
		Message message = new Message();
		message.obj = detail;
		message.what = what;
		handler.sendMessage(message);
	}

	View.OnClickListener downloadClickListener = new DownloadClickListener(this);
	/**
	 * Read from the "buyType" intent extra, default 0. refreshStatus shows the charm button, the
	 * local-zip check and the renewal button only when it is 1; other values fall back to the free
	 * or price button.
	 */
	int buyType = 0;
	/**
	 * Set once refreshStatus starts a ThemeDownloader, so a zip that is present but fails the
	 * checks is deleted and downloaded again at most once per activity instance.
	 */
	boolean zipDownloadStarted = false;
	View.OnClickListener freeClickListener = new ConfirmDialogClickListener(this);

	/**
	 * Places the guide overlay relative to the first preview row, so it needs the list already
	 * laid out; when the list has no child (for example with no previews) nothing is added.
	 */
	private void showGuide() {
		RelativeLayout guideView = (RelativeLayout) getLayoutInflater().inflate(R.layout.guide_detail, null);
		guideView.setOnClickListener(new ThemeHideClickListener(this, guideView));
		View leftView = previewList.getChildAt(0);
		if (leftView != null) {
			ImageView handImage = (ImageView) guideView.findViewById(R.id.guide_hand);
			RelativeLayout.LayoutParams handParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Hand position: for example, with previewHeight 1000 px and dpToPx(90) = 180, the top
			// margin is 180 + 700 = 880; with a first row 648 px wide and dpToPx(15) = 30, the
			// left margin is 324 − 30 = 294.
			handParams.topMargin = (CommonUtils.dpToPx(this, 90) + (int) (previewHeight * 0.7));
			handParams.leftMargin = (leftView.getWidth() / 2 - CommonUtils.dpToPx(this, 15));
			handImage.setLayoutParams(handParams);
			ImageView arrowImage = (ImageView) guideView.findViewById(R.id.guide_arrow_right);
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Arrow sits just below the first row (95dp plus the row height) and near its right
			// edge (row width minus 35dp).
			imgParams.topMargin = (CommonUtils.dpToPx(this, 95) + leftView.getHeight());
			imgParams.leftMargin = (leftView.getWidth() - CommonUtils.dpToPx(this, 35));
			arrowImage.setLayoutParams(imgParams);
			addView(guideView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	

	/**
	 * Integer division by 1024: a themeZipSize of 52,300 bytes gives 51 and the text "(51kb)";
	 * sizes under 1024 bytes or a null styleDetail give 0, and the view is still shown with empty
	 * text.
	 */
	private void showSize() {
		String kb = "";
		int size = styleDetail == null ? 0 : styleDetail.themeZipSize / 1024;
		if (size != 0)
			kb = "(" + size + "kb)";
		sizeText.setVisibility(View.VISIBLE);
		sizeText.setText(kb);
	}

	private void showFreeStatus() {
		statusLayout.setBackgroundResource(R.drawable.select_btn_red2);
		statusText.setText(getString(R.string.free));

		showSize();
		statusLayout.setOnClickListener(new ThemeBuyClickListener(this));

	}

	/**
	 * The label is the raw price plus the coin string, and a click goes to BuyClickListener.
	 */
	private void showPriceStatus() {
		statusLayout.setBackgroundResource(R.drawable.select_btn_orange);
		showSize();
		statusText.setText(styleDetail.price + getString(R.string.coin));
		statusLayout.setOnClickListener(new BuyClickListener(this));
	}

	View.OnClickListener priceClickListener = new ThemeStatsClickListener(this);
	View.OnClickListener charmClickListener = new DismissCharmAlertClickListener(this);
	View.OnClickListener applyClickListener = new DismissApplyAlertClickListener(this);
	View.OnClickListener likeClickListener = new StyleDetailClickListener(this);
	Runnable guideRunnable = new BuyThemeRunnable(this);
	
	/**
	 * Chooses the button by status first. With status 0, type 0 is free; type 1 with buyType 1 is
	 * the charm-threshold button; otherwise a positive price shows the price and anything else
	 * shows free. With status 1, expiredTime in the future, in the past (but positive) or exactly
	 * 0 picks the branch below. Any other status changes only the colours set at the top.
	 * Everything runs inside one try, so an exception leaves the button partly updated.
	 */
	final void refreshStatus() {
		try {
			// The person is used only by the expired-renewal branch, which passes it to
			// ShowBuyDialogClickListener.
			Person person = styleDbHelper
					.findByMid(PreferenceHelper.getMid(this));
			// Resets text to white with a shadow each call, because the "in use" branches switch
			// it to grey without a shadow and a later refresh must start from the default.
			statusText.setTextColor(Color.parseColor("#ffffff"));
			statusText.setShadowLayer(1.0F, 1.0F, 1.0F,
					Color.parseColor("#55000000"));
			if (styleDetail.status == 0) {
				if (styleDetail.type == 0) {
					// free

					showFreeStatus();

				} else if ((styleDetail.type == 1) && (buyType == 1)) {
					// charm type
					statusLayout.setBackgroundResource(R.drawable.select_btn_red2);
					statusText.setText(">" + styleDetail.minCharisma
							+ getString(R.string.meili));
					statusText.setTextSize(9.0F);
					// setBounds is needed because setCompoundDrawables draws with the drawable's
					// own bounds, which are empty until set.
					Drawable charmDrawable = getResources().getDrawable(R.drawable.icon_charm);
					charmDrawable.setBounds(0, 0, charmDrawable
							.getMinimumWidth(), charmDrawable
							.getMinimumHeight());

					statusText.setCompoundDrawables(charmDrawable, null,
							null, null);

					priceStrikeText.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线并加清晰
					
					showSize();

					freeDaysText.setText(getString(R.string.limit_use)
							+ styleDetail.freeTime + getString(R.string.tian));
					statusLayout.setOnClickListener(new BuyConfirmClickListener(this));
				}

				else {
					if (styleDetail.price > 0) {
						showPriceStatus();
					} else {
						showFreeStatus();
					}
				}
			} else if (styleDetail.status == 1) {

				// expiredTime is compared in epoch milliseconds against System.currentTimeMillis.
				if (styleDetail.expiredTime > System.currentTimeMillis()) {
					if (buyType == 1) {
						// The same styleDir path that applyTheme and ThemePreviewLauncher build
						// from zipUrl.
						File file = new File(AppPaths.styleDir
								+ CommonUtils.getFileName(styleDetail.zipUrl));
						boolean md5Matches = false;
						try {
							String md5 = Md5Utils.getFileMd5(file);
							md5Matches = md5.equals(styleDetail.themeMd5Code);

						} catch (IOException e) {
							e.printStackTrace();
						}
						// The theme counts as ready only if the file exists, is at least
						// themeZipSize bytes and its MD5 matches. An MD5 read failure leaves md5Matches
						// false and falls into the download branch.
						if (file.exists() && file.length() >= styleDetail.themeZipSize
								&& md5Matches) {
							// The style already set as current gets an inert white button; any
							// other ready style gets a green button that applies it.
							if (styleDetail.serverId.equals(PreferenceHelper
									.getCurrStyleId(this))) {
								// set default No Need To Click
								statusLayout.setBackgroundResource(R.drawable.btn_status_white2);
								// One is added so that a remaining time that toDays counts as zero
								// days still reads as 1 day.
								long day = 1+ CommonUtils
										.toDays((styleDetail.expiredTime - System
												.currentTimeMillis()));
								statusLayout.setOnClickListener(null);
								statusText.setText(getString(R.string.have_use) + day
										+ getString(R.string.tian));
								priceStrikeText.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG
												| Paint.ANTI_ALIAS_FLAG); // 设置中划线并加清晰
								freeDaysText.setText(getString(R.string.limit_use)
										+ styleDetail.freeTime + getString(R.string.tian));
								
								statusText.setTextColor(getResources().getColor(R.color.text_use_bg));
								statusText.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
							} else {
								statusLayout.setBackgroundResource(R.drawable.select_btn_green);
								long day = 1 + CommonUtils
										.toDays((styleDetail.expiredTime - System
												.currentTimeMillis()));
								statusText.setText(getString(R.string.use_remain) + day
										+ getString(R.string.tian));

								priceStrikeText.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG
												| Paint.ANTI_ALIAS_FLAG); // 设置中划线并加清晰
								freeDaysText.setText(getString(R.string.limit_use)
										+ styleDetail.freeTime + getString(R.string.tian));

								statusLayout.setOnClickListener(new ApplyThemeClickListener(this));
							}
						} else {
							try {
								statusLayout.setBackgroundResource(R.drawable.btn_status_download);

								statusText.setText(getString(R.string.downloading));
								// Clickability returns later only because View.setOnClickListener
								// makes a view clickable again, which happens when a later refresh
								// sets a listener.
								statusLayout.setClickable(false);
								statusLayout.setFocusable(false);
								// A download starts when the file is absent. A file that is present
								// but short or failing MD5 is deleted and downloaded again, once per
								// screen, so a download that still fails the checks does not loop.
								if (!file.exists() || (!zipDownloadStarted && file.delete())) {
									zipDownloadStarted = true;
									// The download runs on its own daemon thread, not the thread
									// pool; its outcome comes back only through applyTheme or
									// MSG_SEVEN on the handler.
									Thread downloadThread = new Thread(
											new ThemeDownloader(styleDetail));
									downloadThread.setDaemon(true);
									downloadThread.start();
								} else {
									Logger.log(TAG, "downloading");
								}
								// Set whenever the downloading state is shown, whether or not a
								// new thread was started.
								MainTabsPage.pendingRefresh = true;
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					} else {
						if (styleDetail.price == 0) {
							showFreeStatus();
						} else {
							showPriceStatus();
						}
					}
				} else if ((0 < styleDetail.expiredTime)
						&& ((styleDetail.expiredTime < System
								.currentTimeMillis()))) {
					// An expired style with buyType 1 gets a renewal button; other buy types see
					// the ordinary price button.
					if (buyType == 1) {
						// 到期需要重新购买
						statusLayout.setBackgroundResource(R.drawable.select_btn_orange);
						statusText.setText(styleDetail.price
								+ getString(R.string.coin_have_date));

						statusLayout.setOnClickListener(new ShowBuyDialogClickListener(this, person));
					} else {
						showPriceStatus();
					}
				} else if (styleDetail.expiredTime == 0) {
					// expiredTime 0 is handled without checking buyType: the same zip validation
					// as the timed branch, but labels carry no day count.
					File file = new File(AppPaths.styleDir
							+ CommonUtils.getFileName(styleDetail.zipUrl));
					boolean md5Matches = false;
					try {
						String md5 = Md5Utils.getFileMd5(file);
						md5Matches = md5.equals(styleDetail.themeMd5Code);

					} catch (IOException e) {
						e.printStackTrace();
					}
					if (file.exists() && file.length() >= styleDetail.themeZipSize
							&& md5Matches) {
						if (styleDetail.serverId.equals(PreferenceHelper
								.getCurrStyleId(this))) {
							// set default NoNeed To Click

							statusLayout.setBackgroundResource(R.drawable.btn_status_white2);

							statusLayout.setOnClickListener(null);

							statusText.setText(getString(R.string.have_use2));
							statusText.setTextColor(getResources().getColor(R.color.text_use_bg));
							statusText.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
						} else {

							statusLayout.setBackgroundResource(R.drawable.select_btn_green);

							statusText.setText(getString(R.string.use));
							statusLayout.setOnClickListener(new ApplyPermanentThemeClickListener(this));
						}
					} else {
						try {
							statusLayout.setBackgroundResource(R.drawable.btn_status_download);
							statusText.setText(getString(R.string.downloading));
							statusLayout.setClickable(false);
							statusLayout.setFocusable(false);
							// The same once-per-screen delete-and-download rule as the timed
							// branch above.
							if (!file.exists() || (!zipDownloadStarted && file.delete())) {
								zipDownloadStarted = true;
								Thread downloadThread = new Thread(
										new ThemeDownloader(styleDetail));
								downloadThread.setDaemon(true);
								downloadThread.start();
							} else {
								Logger.log(TAG, "downloading");
							}
							MainTabsPage.pendingRefresh = true;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * Needs styleStore created first, and must finish before initViews, which reads styleDetail,
	 * previewUrls and thumbnailUrls.
	 */
	private void loadData() {
		intent = getIntent();
		if (intent.hasExtra("buyType")) {
			buyType = intent.getIntExtra("buyType", 0);
		}
		String detailId = intent.getStringExtra("styleDetailId");
		StatisticsAgent.reportFlow(this, "page_theme_detail", detailId, null);
		
		styleDetail = styleStore.findByServerId(detailId);
		previewAdapter = new PreviewAdapter();
		previewUrls = new ArrayList<String>();
		bitmaps = new ArrayList<Bitmap>();
		try {
			// Malformed JSON is caught, and any URLs added before the failing entry stay in
			// previewUrls.
			if (styleDetail != null && !TextUtils.isEmpty(styleDetail.pictureUrl)){
				// pictureUrl holds a JSON array of preview image URLs
				JSONArray previewArray = new JSONArray(styleDetail.pictureUrl);
				
				for (int i=0;i<previewArray.length();i++){
					previewUrls.add(previewArray.getString(i));
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		styleList = styleStore.listByBuyType(8);
		thumbnailUrls = new ArrayList<>();
		// Exactly five indexes are tried, each in its own try, so an index past the end of
		// styleList throws, is caught and adds nothing. An entry with a null pictureUrl gets a
		// fixed fallback URL, and only the first preview of each style is used.
		int len = 5;
		for (int i = 0; i < len; i++) {
			try {
				if (styleList != null && styleList.size() > 0) {
					if (styleList.get(i).pictureUrl!=null) {
						JSONArray previewArray = new JSONArray(styleList.get(i).pictureUrl);
						thumbnailUrls.add(previewArray.getString(0));
					} else {
						thumbnailUrls.add("http://files.example/img/avatar/85750760221121981261368322197783.jpg");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Needs loadData and the screen size from onCreate to have run; it binds views but leaves the
	 * status button to refreshStatus.
	 */
	private void initViews() {
		// layout title
		title.setTitleText(getString(R.string.detail));
		titleText = (TextView) findViewById(R.id.theme_title);
		titleText.getPaint().setFakeBoldText(true);
		TextView themeTitle = (TextView) findViewById(R.id.theme_title_tv);
		themeTitle.getPaint().setFakeBoldText(
				true);
		typeText = (TextView) findViewById(R.id.theme_type);
		levelBar = (RatingBar) findViewById(R.id.theme_level);
		freeDaysText = (TextView) findViewById(R.id.theme_freedays);
		priceText = (TextView) findViewById(R.id.theme_price);
		priceStrikeText = (TextView) findViewById(R.id.theme_price_none);
		statusLayout = (LinearLayout) findViewById(R.id.theme_status);
		statusText = (TextView) findViewById(R.id.theme_status_txt);
		sizeText = (TextView) findViewById(R.id.theme_size);
		descriptionLayout = (RelativeLayout) findViewById(R.id.description);
		if (styleDetail != null) {
			// Starts as the reward-charisma text; refreshStatus replaces it with the limited-use
			// text in the charm and timed-use branches.
			freeDaysText.setText("+" + styleDetail.rewardCharisma
					+ getString(R.string.meili));
			titleText.setText(String.valueOf(styleDetail.title));
			// optType is used directly as an index into AppPaths.hints.
			typeText.setText(AppPaths.hints[styleDetail.optType]);
			levelBar.setRating(styleDetail.level);
			priceText.setText(String.valueOf(styleDetail.price));
			// A type-1 style with price 0 keeps the numeric "0" instead of the free label.
			if (styleDetail.price == 0 && styleDetail.type != 1) {
				priceText.setText(getString(R.string.free));
			}
		}
		previewList = (HorizontalListView) findViewById(R.id.previews);
		
		// For example, on a 1920 px tall screen where dpToPx(255) gives 765, previewHeight is 1155
		// px.
		previewHeight = screenHeight - dpToPx(255);
		LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, previewHeight);
		
		previewList.setPadding(0, 0, 0, 0);
		previewList.setLayoutParams(previewParams);
		// Without previews no adapter is set, so the list has no children and showGuide adds
		// nothing.
		if(previewUrls.size()>0){
			previewList.setAdapter(previewAdapter);
		}
		
		previewList.setOnItemClickListener(new ThemeItemClickListener(this));
		backButton.setOnClickListener(this);
		submitButton.setVisibility(View.GONE);
		likeImage1 = (ImageView) findViewById(R.id.like_1);
		likeImage2 = (ImageView) findViewById(R.id.like_2);
		likeImage3 = (ImageView) findViewById(R.id.like_3);
		likeImage4 = (ImageView) findViewById(R.id.like_4);
		likeImage5 = (ImageView) findViewById(R.id.like_5);
		likeImage1.setOnClickListener(likeClickListener);
		likeImage2.setOnClickListener(likeClickListener);
		likeImage3.setOnClickListener(likeClickListener);
		likeImage4.setOnClickListener(likeClickListener);
		likeImage5.setOnClickListener(likeClickListener);
		// Thumbnails fill slots in order; slots beyond the list length keep their layout image but
		// still carry likeClickListener.
		if(thumbnailUrls!=null && thumbnailUrls.size()>0){
			ImageLoader.getInstance().displayImage(thumbnailUrls.get(0), likeImage1, 3);
			if(thumbnailUrls.size()>1){
				ImageLoader.getInstance().displayImage(thumbnailUrls.get(1), likeImage2, 3);
			}
			if(thumbnailUrls.size()>2){		
				ImageLoader.getInstance().displayImage(thumbnailUrls.get(2), likeImage3, 3);
			}
			if(thumbnailUrls.size()>3){				
				ImageLoader.getInstance().displayImage(thumbnailUrls.get(3), likeImage4, 3);
			}
			if(thumbnailUrls.size()>4){
				ImageLoader.getInstance().displayImage(thumbnailUrls.get(4), likeImage5, 3);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The status id shows a buying progress dialog and runs BuyResultRunnable through
		// ThreadPoolManager.executeSingle; the back id finishes the screen.
		int i = v.getId();
		if (R.id.theme_status == i) {

			DialogManager.getInstance().showProgress(this, getString(R.string.buying), true);
			ThreadPoolManager.getInstance().executeSingle(new BuyResultRunnable(this));
		} else if (R.id.back == i) {
			finish();
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_them_details);
		// Unpauses the shared ImageLoader before the thumbnail loads in initViews.
		ImageLoader.getInstance().setPaused(false);
		// Raw pixel size of the default display; screenHeight feeds previewHeight in initViews.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		styleDbHelper = new PersonTableHelper(this);
		styleStore = new StyleDetailTableHelper(this);
		loadData();
		initViews();
		refreshStatus();
	}

	@Override
	protected void onDestroy() {
		// Tasks are cancelled before recycling because AsyncTask skips onPostExecute for a
		// cancelled task, so none can add a bitmap after the loop below.
		if(!previewTasks.isEmpty()){
			for(int i=0;i<previewTasks.size();i++){
				PreviewLoadTask task=previewTasks.get(i);
				if(task!=null&&!task.isCancelled()){
					task.cancel(true);
				}
			}
		}
		if (!bitmaps.isEmpty()) {
			for (int i = 0; i < bitmaps.size(); i++) {
				Bitmap bitmap = bitmaps.get(i);
				if (bitmap!=null&&!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// hasFocus is not checked, so the first focus change of either kind shows the guide;
		// markDetailNotFirst keeps it from showing again on later changes.
		if (PreferenceHelper.isDetailFirst(this)) {
			showGuide();
			PreferenceHelper.markDetailNotFirst(this);
		}
	}

	/**
	 * Holds the activity only through a WeakReference. The decoded image travels from
	 * doInBackground to onPostExecute in the bitmap field, not in the String result, which is
	 * always null.
	 */
	static final class PreviewLoadTask extends
			AsyncTask<String, Integer, String> {

		Bitmap bitmap = null;
		ImageView imageView = null;
		WeakReference<ThemeDetailActivity>activityRef;
		public PreviewLoadTask(ThemeDetailActivity themeDetailActivity,
				ImageView imageView) {
			this.imageView = imageView;
			activityRef=new WeakReference<ThemeDetailActivity>(themeDetailActivity);
		}

		protected String loadPreview(String... params) {
			// A cached file in imgDir named after the URL is decoded scaled. Otherwise the image
			// is downloaded, used as is for this view and saved under that name, so the next load
			// comes from disk.
			if (!TextUtils.isEmpty(params[0])) {
				String filePath = AppPaths.imgDir
						+ CommonUtils.getFileName(params[0]);
				File file = new File(filePath);
				if (file.exists()) {
					bitmap = BitmapUtils.loadScaledBitmap(filePath, 4, 300,465);
				} else {
					String url = params[0];
					bitmap = ImageIo.downloadBitmap(url);
					ImageIo.saveBitmap(bitmap, AppPaths.imgDir,
							CommonUtils.getFileName(params[0]));
				}
			}
			return null;
		}

		protected void showPreview(String result) {

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			// Runs on the UI thread from onPostExecute and adds the bitmap even when it is null.
			activityRef.get().bitmaps.add(bitmap);
		}

		@Override
		protected String doInBackground(String... params) {

			return loadPreview(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showPreview(result);
		}

		@Override
		protected void onPreExecute() {

		}

	}

	/**
	 * Downloads the theme zip. On a positive status it sends MSG_NINE and opens
	 * ThemePreviewActivity on the same styleDir path that applyTheme uses; otherwise MSG_EIGHT
	 * closes the loading progress.
	 */
	class ThemePreviewLauncher implements Runnable {

		private StyleDetail detail = null;

		public ThemePreviewLauncher(StyleDetail style) {
			detail = style;
		}

		@Override
		public void run() {
			// Starting at 0 means an exception from downloadZipFile also ends in the MSG_EIGHT
			// branch below.
			long status = 0;
			try {
				status = CommonUtils.downloadZipFile(
						ThemeDetailActivity.this, detail.zipUrl,
						detail.themeMd5Code);
				Logger.d(TAG, "status==>" + status);
				if (status > 0) {
					Message msg = new Message();
					msg.what = MSG_NINE;
					handler.sendMessage(msg);
					String path = AppPaths.styleDir
							+ CommonUtils.getFileName(detail.zipUrl);
					Intent previewIntent = new Intent(ThemeDetailActivity.this,
							ThemePreviewActivity.class);
					previewIntent.putExtra("theme_path", path);
					// startActivity is called from this worker thread after MSG_NINE has been
					// queued.
					startActivity(previewIntent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (status <= 0) {
				handler.sendEmptyMessage(MSG_EIGHT);
			}
		}
	}

	/**
	 * Downloads the zip and, on a positive status, sets the AdCache listener before applying the
	 * theme. Afterwards it removes the zipUrl entry from AdCache. Any other status, or a failure,
	 * sends message 7.
	 */
	class ThemeDownloader implements Runnable {
		final ThemeDetailActivity activity = ThemeDetailActivity.this;

		private StyleDetail detail = null;

		public ThemeDownloader(StyleDetail style) {
			detail = style;
		}

		@Override
		public void run() {
			// Starting at 0 means an exception thrown before downloadZipFile returns also ends in
			// the MSG_SEVEN branch.
			long status = 0;
			try {
				status = CommonUtils.downloadZipFile(
						ThemeDetailActivity.this, detail.zipUrl,
						detail.themeMd5Code);
				if (status > 0) {
					AdCache.getInstance().setListener(new ThemeDownloadCallback(this));
					applyTheme(detail);
					AdCache.getInstance().removeAd(detail.zipUrl);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (status <= 0) {
				handler.sendEmptyMessage(MSG_SEVEN);
			}
		}
	}

	/**
	 * Adapter for the theme preview images.
	 */
	private class PreviewAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(ThemeDetailActivity.this);

		public PreviewAdapter() {
		}

		public String getPreviewUrl(int position) {
			return previewUrls.get(position);
		}

		@Override
		public int getCount() {
			return previewUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return getPreviewUrl(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ImageView is kept as the row's tag, so recycled rows skip the inflate and sizing
			// work below.
			ImageView imageView;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_style_previews,
						parent, false);
				RelativeLayout imagePa = (RelativeLayout)convertView.findViewById(R.id.theme_image_pa);
				imageView = (ImageView) convertView.findViewById(R.id.theme_image);
				// Row size derives from previewHeight: with previewHeight 1000 px, the width is
				// 648 px and the height is 1000 minus dpToPx(4).
				int itemHeight = previewHeight - dpToPx(4);
				int itemWidth = (int) (0.648 * previewHeight);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				int margin = BitmapUtils.dpToPx(ThemeDetailActivity.this, 4.0F);
				layoutParams.setMargins(margin, margin, margin, margin);
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
				params.setMargins(0, dpToPx(4), 0, 0);
				imagePa.setLayoutParams(params);
				convertView.setTag(imageView);
			} else {
				imageView = (ImageView) convertView.getTag();
			}

			if (imageView != null) {
				// Each bind, recycled rows included, starts a new task and records it in
				// previewTasks for onDestroy.
				PreviewLoadTask task = new PreviewLoadTask(
						ThemeDetailActivity.this, imageView);
				task.execute(getPreviewUrl(position));
				previewTasks.add(task);
			}

			return convertView;
		}
	}
	
}
