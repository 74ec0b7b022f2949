/*
 * Builds the home tab: four hot-style tiles, an advertising carousel, the user's head photo and
 * shortcuts to other activities. onCreate reads the screen size and the current user. onCreateView
 * then adds the layout and binds views before loading data, because loading writes into those
 * views. It then shows the head photo, decoding a local path at once or handing an http URL to
 * HeadPhotoTask. hotStyles is shared with HotClickListener, which maps tile taps to it by index.
 * onResume reloads the user whenever SetPhotoActivity.isPhotoChanged is set.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.call.R;
import com.mivinex.pingke.activity.MythemeActivity;
import com.mivinex.pingke.activity.PersonalActivity;
import com.mivinex.pingke.activity.SetPhotoActivity;
import com.mivinex.pingke.activity.SettingActivity;
import com.mivinex.pingke.appwidget.fragment.base.BaseTitleFragment;
import com.mivinex.pingke.appwidget.view.CustomAdView;
import com.mivinex.pingke.appwidget.view.PageControlView;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.image.ImageLoader;
import com.mivinex.pingke.common.util.BitmapUtils;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.ImageIo;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.database.AdvertiseTable;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.Advertise;
import com.mivinex.pingke.model.vo.Person;
import com.mivinex.pingke.model.vo.StyleDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 首页
 */
public class HomePage extends BaseTitleFragment implements View.OnClickListener{
	private final String logTag="devlog";
	private int screenWidth;
	private int screenHeight;
	private View rootView=null;
	private ImageView hotImage1;
	private ImageView hotImage2;
	private ImageView hotImage3;
	private ImageView hotImage4;
	private RelativeLayout hotLayout1;
	private RelativeLayout hotLayout2;
	private RelativeLayout hotLayout3;
	private RelativeLayout hotLayout4;
	private TextView personalText = null;
	private ImageView settingPhotoView;
	private RelativeLayout settingPhotoLayout;
	private TextView nativeThemeText = null;
	private TextView settingsText = null;
	private CustomAdView adView = null;
	private PageControlView pageControl = null;
	private AdvertiseTable adRepository;
	private List<String> hotPictureUrls = null;
	/**
	 * Package-visible so HotClickListener can read it; entry i belongs to tile i + 1.
	 */
	List<StyleDetail> hotStyles = null;
	private PersonTableHelper userRepository = null;
	private Person userInfo = null;
	 
	/**
	 * Owned by this fragment and recycled in onDestroyView or when HeadPhotoTask delivers a
	 * replacement, so callers check isRecycled before drawing it.
	 */
	private Bitmap headPhoto = null;
	/**
	 * One listener serves all four tiles and tells them apart by view id.
	 */
	View.OnClickListener hotClickListener=new HotClickListener(this);

	/**
	 * Multiplies by display density and truncates; e.g. 5 dp at density 1.5 gives 7.5, stored as 7
	 * px.
	 */
	private int dpToPx(int dp) {
		float px = dp * getResources().getDisplayMetrics().density;
		return (int) px;
	}

	/**
	 * Views must be bound first, since loadData writes into the tiles and the ad view.
	 */
	private void initPage() {
		initViews();
		loadData();
	}

	/**
	 * Keeps the query result in ads; when the table, the result or the ad view is null, the
	 * carousel is left untouched. Otherwise it gets the data, starts its timer and sends taps to
	 * AdClickListener.
	 */
	private void loadAds(Context context){
		Logger.info(logTag, "HomePage->onMessageLoadAdComplete.");
		if (adRepository != null ) {
			ads = adRepository.queryAdvertises(4);
			if (ads != null && adView != null) {
				adView.setData(ads);
				adView.setEnabledTimer(true);
				adView.setOnItemClickListener(new AdClickListener(this,context));
			}
		}
	}

	private List<Advertise>ads=null;
	/**
	 * 数据初始化
	 */
	private void loadData() {
		Logger.info("devtrace", "HomePage===>initializeData start");
		// The ad table is created once and reused when data loads again.
		if(adRepository==null){
			adRepository = new AdvertiseTable(getActivity().getApplicationContext());
		}
		loadHotStyles();
		
		loadAds(getActivity());
		
		Logger.info("devtrace", "HomePage===>initializeData end");
	}
	
	/**
	 * Reads styles with buy type 16 and shows the first picture of each of the first four on the
	 * tiles. Each pictureUrl holds a JSON array, and only element 0 is used; e.g.
	 * ["a.png","b.png"] shows a.png.
	 */
	private void loadHotStyles() {
		StyleDetailTableHelper styleRepository = new StyleDetailTableHelper(getActivity());
		hotStyles = styleRepository
				.listByBuyType(16);
		if (hotStyles != null && hotStyles.size() > 0) {
			hotPictureUrls = new ArrayList<String>();
			// Always tries four indices. A shorter list throws inside the try and the catch only
			// logs it. Each index first gets null, so a style without a usable picture keeps its
			// tile empty and the later pictures stay on their own styles' tiles.
			for (int i = 0; i < 4; i++) {
				hotPictureUrls.add(null);
				try {
					if (hotStyles.get(i).pictureUrl != null) {
						JSONArray jsonArray = new JSONArray(
								hotStyles.get(i).pictureUrl);
						String hotImage_url = jsonArray.getString(0);
						hotPictureUrls.set(i, hotImage_url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The loop adds an entry on every pass, so the list always holds four entries and each
			// size test passes. Only tile 0 is skipped for a null URL; tiles 2 to 4 get whatever
			// entry is there, null included.
			if (hotPictureUrls != null && hotPictureUrls.size() > 0) {
				if (hotPictureUrls.get(0) != null) {
					String filePath = hotPictureUrls.get(0);
					ImageLoader.getInstance().displayImage(filePath, hotImage1, 3);
				}
				if (hotPictureUrls.size() > 1) {
					String filePath = hotPictureUrls.get(1);
					ImageLoader.getInstance().displayImage(filePath, hotImage2, 3);

				}
				if (hotPictureUrls.size() > 2) {
					String filePath = hotPictureUrls.get(2);
					ImageLoader.getInstance().displayImage(filePath, hotImage3, 3);

				}
				if (hotPictureUrls.size() > 3) {
					String filePath = hotPictureUrls.get(3);
					ImageLoader.getInstance().displayImage(filePath, hotImage4, 3);

				}
			} else {
				try {
					throw (new NullPointerException("mHomePreUrls is null"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		Logger.info("devtrace", "HomePage===>initializeView start");

		titleBar.setTitleText(getActivity().getApplicationContext()
				.getString(R.string.main_bottom_home));
		this.setLeftVisibility(View.GONE);
		setRightVisibility(View.GONE);
		hotImage1 = (ImageView) rootView.findViewById(R.id.hot_1);
		hotImage2 = (ImageView) rootView.findViewById(R.id.hot_2);
		hotImage3 = (ImageView) rootView.findViewById(R.id.hot_3);
		hotImage4 = (ImageView) rootView.findViewById(R.id.hot_4);
		hotLayout1 = (RelativeLayout) rootView.findViewById(R.id.hot1);
		hotLayout2 = (RelativeLayout) rootView.findViewById(R.id.hot2);
		hotLayout3 = (RelativeLayout) rootView.findViewById(R.id.hot3);
		hotLayout4 = (RelativeLayout) rootView.findViewById(R.id.hot4);

		// Tiles are sized from screen height: 13.75% of it wide and 1.5 times that tall; e.g. a
		// 1280-pixel height gives 176 x 264. Weight 1 shares spare row width among them.
		int tileWidth = (int) (screenHeight * 0.1375);
		int tileHeight = (int) (tileWidth * 1.5);
		LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
				tileWidth, tileHeight);
		photoParams.weight = 1.0f;
		hotLayout1.setLayoutParams(photoParams);
		hotLayout2.setLayoutParams(photoParams);
		hotLayout3.setLayoutParams(photoParams);
		hotLayout4.setLayoutParams(photoParams);

		pageControl = (PageControlView) rootView
				.findViewById(R.id.pageControl);
		adView = (CustomAdView) rootView.findViewById(R.id.ads_group);
		// The page indicator is told about every screen change of the carousel.
		adView.setOnScreenChangeListener(pageControl);

		hotImage1.setOnClickListener(hotClickListener);
		hotImage2.setOnClickListener(hotClickListener);
		hotImage3.setOnClickListener(hotClickListener);
		hotImage4.setOnClickListener(hotClickListener);

		personalText = (TextView) rootView.findViewById(R.id.main_personal);
		personalText.setOnClickListener(this);

		settingPhotoView = (ImageView) rootView.findViewById(R.id.main_setting_photo);
		settingPhotoLayout = (RelativeLayout) rootView.findViewById(R.id.main_setting_photo_pa);
		
		
		//这样如果是1280*720的屏幕或者更高分辨率屏幕，会设置更大的头像
		if(screenWidth*screenHeight>4000*96){
			settingPhotoView.setBackgroundResource(R.drawable.bcg_no_photo2);
			
			// The threshold is 384000 pixels. A 720x1280 screen (921600) takes this branch and
			// gets a 280 x 350 frame: 0.39 of the width, then 1.25 times that. A 480x800 screen
			// equals the threshold, fails the strict test and gets a 150-pixel square.
			int photoWidth = (int) (screenWidth * 0.39);
			int photoHeight = (int) (photoWidth * 1.25);
			android.widget.LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
					photoWidth, photoHeight);
			int padding = dpToPx(5);
			// Left margin 5 dp and bottom margin half of it by integer division; e.g. 7 px gives
			// 3.
			headParams.setMargins(padding, 0, 0, padding/2);
			settingPhotoLayout.setLayoutParams(headParams);
		}else{
			settingPhotoView.setBackgroundResource(R.drawable.bcg_no_photo);
			int photoSize = (int) (screenWidth * 0.3126);
			android.widget.LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
					photoSize, photoSize);
			int padding = dpToPx(5);
			headParams.setMargins(padding, 0, 0, padding/2);
			settingPhotoLayout.setLayoutParams(headParams);
		}
		settingPhotoView.setOnClickListener(this);

		nativeThemeText = (TextView) rootView.findViewById(R.id.main_nativite_theme);
		nativeThemeText.setOnClickListener(this);

		settingsText = (TextView) rootView.findViewById(R.id.main_my_settings);
		settingsText.setOnClickListener(this);

		Logger.info("devtrace", "HomePage===>initializeView end");
	}


	public void openActivity(Class<?> pClass) {
		Intent intent = new Intent(getActivity().getApplicationContext(), pClass);
		startActivity(intent);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.info(logTag, "HomePage->onAttach.");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.main_setting_photo) {
			openActivity(SetPhotoActivity.class);
		} else if (id == R.id.main_personal) {// 个人中心
			Intent personalInfo = new Intent(getActivity(),PersonalActivity.class);
			// Travels with the intent so PersonalActivity can close the hosting activity: any
			// result sent through it finishes the activity, whatever the code.
			ResultReceiver finisher = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					getActivity().finish();
				}
			};
			personalInfo.putExtra("finisher", finisher);
			startActivityForResult(personalInfo, 1);
		} else if (id == R.id.main_nativite_theme) {// 我的主题
			openActivity(MythemeActivity.class);
		} else if (id == R.id.main_my_settings) {// 设置
			openActivity(SettingActivity.class);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Screen size and the user are read here because onCreateView depends on both.
		super.onCreate(savedInstanceState);
		Logger.info(logTag, "HomePage->onCreate.");
		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		userRepository = new PersonTableHelper(getActivity().getApplicationContext());
		userInfo = userRepository.findByMid(PreferenceHelper.getMid(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class returns the root that fragment_home_page is added to, so rootView must be
		// set before initPage looks up views.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		this.addContentLayout(R.layout.fragment_home_page);
		initPage();
		if (userInfo != null && !TextUtils.isEmpty(userInfo.pictureUrl)) {
			if (!userInfo.pictureUrl.startsWith("http://")) {
				Logger.debug(logTag, "mHeadPhoto==>" + headPhoto);
				if (headPhoto != null) {
					Logger.debug(logTag, "mHeadPhoto.isRecycled()==>" + headPhoto.isRecycled());
				}
				// A bitmap kept from an earlier view is reused if it is still live; otherwise it
				// is decoded again from the path.
				if (headPhoto != null && !headPhoto.isRecycled()) {
					settingPhotoView.setImageBitmap(headPhoto);
				} else {
					headPhoto = BitmapUtils.loadScaledBitmap(userInfo.pictureUrl, 1, 0, 0);
					Logger.debug(logTag, "mHeadPhoto2222==>" + headPhoto);
					if (headPhoto != null && !headPhoto.isRecycled()) {
						settingPhotoView.setImageBitmap(headPhoto);
					}
				}
			} else {
				Logger.debug(logTag, "RefreshHeadPhotoTask");
				new HeadPhotoTask().execute(new String[]{userInfo.pictureUrl});
			}
		}
		return rootView;
	}

	/**
	 * Resolves the head photo off the main thread and shows it on completion. The raw AsyncTask
	 * type makes doInBackground cast its Object array back to String[]. The decoded image passes
	 * from the background step to onPostExecute through the bitmap field.
	 */
	private class HeadPhotoTask extends AsyncTask {

		Bitmap bitmap = null;
		@Override
		protected void onPreExecute() {
		}

		// Loads the head photo from the local cache, downloading and caching remote ones first
		protected String loadHeadPhoto(String... params) {
			if (!TextUtils.isEmpty(params[0])) {
				if (params[0].startsWith("http://")) {
					String picPath = AppPaths.emoticonsDir + CommonUtils.getFileName(params[0]);
					File file = new File(picPath);
					if (file.exists()) {
						bitmap = BitmapUtils.loadScaledBitmap(picPath, 1, 0, 0);
					} else {
						bitmap = ImageIo.downloadBitmap(params[0]);
						picPath = ImageIo.saveBitmap(bitmap, AppPaths.emoticonsDir, CommonUtils.getFileName(params[0]));
					}
					// A remote URL is replaced by the cached file path, both in memory and in the
					// person table, so later loads take the local branch. After a download, the
					// stored path is the one saveBitmap returns.
					userInfo.pictureUrl = picPath;
					Logger.info(logTag, "HomePage->doInBackground, path : " + picPath);
					userRepository.updatePerson(userInfo);
				} else {
					bitmap = BitmapUtils.loadScaledBitmap(params[0], 1, 0, 0);
				}
			}
			// Returns pictureUrl even when the argument was empty.
			return userInfo.pictureUrl;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadHeadPhoto((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			String path = (String) result;
			Logger.debug(logTag, "onPostExecute bitmap==>" + bitmap);
			if (bitmap != null) {
				Logger.debug(logTag, "onPostExecute bitmap.isRecycled()==>" + bitmap.isRecycled());
				if (headPhoto != null && !headPhoto.isRecycled()) {
					headPhoto.recycle();
					headPhoto = null;
				}
				headPhoto = bitmap;
			}
			Logger.debug(logTag, "onPostExecute mHeadPhoto==>" + headPhoto);
			if (headPhoto != null) {
				Logger.debug(logTag, "onPostExecute mHeadPhoto.isRecycled()==>"
						+ headPhoto.isRecycled());
			}
			if (headPhoto != null && !headPhoto.isRecycled()) {
				settingPhotoView.setImageBitmap(headPhoto);
			}
		}

	}

	@Override
	public void onDestroy() {
		Logger.warn(logTag, "homePage-->onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Logger.warn(logTag, "homePage-->onDestroyView");
		if(headPhoto!=null && !headPhoto.isRecycled()){
			headPhoto.recycle();
			headPhoto=null;
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.info(logTag, "HomePage->onPause.");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info(logTag, "HomePage->onResume, isPhotoChange : " + SetPhotoActivity.isPhotoChanged);
		if (SetPhotoActivity.isPhotoChanged) {
			Logger.info(logTag, "HomePage->onResume, before pictureUrl : " + (userInfo != null ? userInfo.pictureUrl : null));
			userInfo = userRepository.findByMid(PreferenceHelper.getMid(getActivity()));
			Logger.info(logTag, "HomePage->onResume, after pictureUrl : " + (userInfo != null ? userInfo.pictureUrl : null));
			if (userInfo != null&& !TextUtils.isEmpty(userInfo.pictureUrl)) {
				ImageLoader.getInstance().displayImage(userInfo.pictureUrl, settingPhotoView, 1);
			}
			SetPhotoActivity.isPhotoChanged = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.info(logTag, "HomePage->onStop.");
		// Requests a garbage collection after every stop.
		System.gc();
	}
}
