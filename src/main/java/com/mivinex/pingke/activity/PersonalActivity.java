/*
 * Shows and edits the signed-in user's profile, a Person row that PersonTableHelper loads by the
 * mid kept in preferences. onCreate loads that row, bindUserProfile fills the views, and
 * profileRefresher runs on the thread pool to refresh it. Edits to gender, birthday, favourite
 * colour and signature stay in fields such as birthdayMillis, birthdayStr and favColor until
 * saveProfileChanges compares them with the profile and writes back any change. A bind-phone
 * dialog and a one-second Timer countdown post their updates through uiHandler. Many fields are
 * package-private so the listener and task classes, which are given this activity, can read and
 * set them.
 */
package com.mivinex.pingke.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.view.ColorPickerPopup;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.BitmapUtils;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.common.util.ThreadPoolManager;
import com.mivinex.pingke.common.horoscope.Zodiac;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.pingke.model.vo.Person;
import com.mivinex.pingke.statistics.StatisticsAgent;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class PersonalActivity extends BaseTitleActivity implements
		DatePickerDialog.OnDateSetListener, View.OnClickListener {

	/**
	 * Shows a toast and clears every stored preference. If the caller passed a ResultReceiver
	 * under "finisher", it gets result code 1 with no data. Then the app's launch intent is
	 * started with CLEAR_TOP, and this screen finishes.
	 */
	final void restartApp() {
		Toast toast = Toast.makeText(this, getString(R.string.second_bind),
				1000);
		toast.show();

		PreferenceHelper.clearAll(PersonalActivity.this);

		if (finisherReceiver != null) {
			finisherReceiver.send(1, null);
		}

		Intent launchIntent = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(launchIntent);
		finish();

	}
	
	/**
	 * Must run after setContentView, since every findViewById here depends on the layout. Each
	 * listener is a separate class built with this activity, so it works through the activity's
	 * fields.
	 */
	private void initViews() {

		picker = new ColorPickerPopup(this);
		picker.setListener(new ColorSelectListener(this));

		title.setTitleText(getString(R.string.p_title_txt));

		photoView = ((ImageView) findViewById(R.id.my_photo));
		photoView.setOnClickListener(this);
		userIdText = ((TextView) findViewById(R.id.mid));
		phoneText = ((TextView) findViewById(R.id.phone_number));
		goldText = ((TextView) findViewById(R.id.gold));
		charmText = ((TextView) findViewById(R.id.charm));
		themeCountText = ((TextView) findViewById(R.id.theme_count));
		callCountText = ((TextView) findViewById(R.id.call_count));
		manRadio = ((RadioButton) findViewById(R.id.man));
		womanRadio = ((RadioButton) findViewById(R.id.woman));

		genderValueText = ((TextView) findViewById(R.id.gender_value));
		genderHintText = ((TextView) findViewById(R.id.gender_hint));

		genderGroup = ((RadioGroup) findViewById(R.id.gender));
		genderGroup.setOnCheckedChangeListener(new PersonalSexChangeListener(this));

		birthdayText = ((TextView) findViewById(R.id.birthday));
		birthdayLayout = ((LinearLayout) findViewById(R.id.birth_pa));
		birthdayLayout
				.setOnClickListener(new BirthdayPickerClickListener(this));

		constellationText = ((TextView) findViewById(R.id.constellation));

		favColorView = ((ImageView) findViewById(R.id.fav_collor));
		favColorHintText = ((TextView) findViewById(R.id.fav_collor_hint));
		favColorLayout = ((LinearLayout) findViewById(R.id.fav_collor_pa));
		favColorLayout.setOnClickListener(new PickerClickListener(this));

		signEdit = ((EditText) findViewById(R.id.signContent));
		signEdit.addTextChangedListener(new SignTextWatcher(this));

		signEdit.setOnFocusChangeListener(new SignFocusListener(this));

		backButton.setOnClickListener(this);
		submitButton.setVisibility(View.GONE);

		chargeButton = ((Button) findViewById(R.id.charge));

		// The charge button appears only when the stored preference flag is set, and it gets this
		// activity as its click handler either way.
		boolean chargeBtnStatus = PreferenceHelper
				.isChargeBtnStatus(this);
		if (chargeBtnStatus) {
			chargeButton.setVisibility(View.VISIBLE);
		} else {
			chargeButton.setVisibility(View.GONE);
		};
		chargeButton.setOnClickListener(this);
	}
	
	/**
	 * Runs on the Timer's own thread, so it touches no views. It only posts MESSAGE_COUNT_DOWN to
	 * uiHandler, which was created with the activity.
	 */
	class CountdownTask extends TimerTask {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(MESSAGE_COUNT_DOWN);
		}

	}

	/**
	 * The dialog's views are stored in the activity's fields, so the shared listeners can read the
	 * typed phone number and code. Both buttons start disabled.
	 */
	public class BindPhoneDialog extends Dialog {
		final PersonalActivity owner = PersonalActivity.this;

		public BindPhoneDialog(Context context) {
			super(context, R.style.CustDialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_bound_phone);

			authCodeEdit = (EditText) findViewById(R.id.auth_no);

			getAuthButton = (Button) findViewById(R.id.get_auth_btn);
			getAuthButton.setEnabled(false);
			getAuthButton.setOnClickListener(getAuthListener);

			confirmButton = (Button) findViewById(R.id.dialog_btn_confirm);
			confirmButton.setOnClickListener(confirmListener);
			confirmButton.setEnabled(false);

			this.setCanceledOnTouchOutside(true);
			this.setCancelable(true);

			phoneEdit = (EditText) findViewById(R.id.phone_edt);
			// The watcher is given the dialog, so it can react as the phone number is typed.
			phoneEdit.addTextChangedListener(new PhoneNumberTextWatcher(this));
		}
	};

	/**
	 * Click handler for the dialog's confirm button; it is a field so each dialog instance reuses
	 * the same object.
	 */
	private View.OnClickListener confirmListener = new FetchClickListener(this);

	/**
	 * Click handler for the dialog's get-auth-code button.
	 */
	private View.OnClickListener getAuthListener = new SubmitClickListener(this);

	/**
	 * Adds the locally counted increment to the stored count; for example, callCount 5 and an
	 * increment of 2 shows 7. This needs a non-null profile.
	 */
	private void refreshCallCount() {
		int callCount = profile.callCount + PreferenceHelper
				.getCallCountIncrement(this);
		callCountText.setText(String.valueOf(callCount));
	}

	/**
	 * Shows profile.uCharisma in the charm view.
	 */
	final void refreshCoinCount() {
		long coinCount = profile.uCharisma;
		charmText.setText(String.valueOf(coinCount));
	}

	/**
	 * Opens the pay page in WebViewActivity with type 1 and request code 1. The result comes back
	 * through onActivityResult.
	 */
	private void openChargePage() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("type", 1);
		String chargeLink = AppPaths.WapUrls.getIappPayUrl(this);
			intent.putExtra("url", chargeLink);
		startActivityForResult(intent, 1);
	}

	/**
	 * Calendar.getInstance keeps the current time of day, and it is read before currentTimeMillis.
	 * So choosing today gives a time no later than now and is accepted, while any later day is
	 * refused with a toast. A refused date leaves the earlier values unchanged.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, monthOfYear, dayOfMonth);
		long selectedTime = cal.getTimeInMillis();
		long nowTime = System.currentTimeMillis();
		if (selectedTime > nowTime) {
			Toast.makeText(this, R.string.unvalid_date_tip, Toast.LENGTH_SHORT)
					.show();
		} else {
			// These values are kept only in the activity until saveProfileChanges copies them into
			// the profile.
			birthdayMillis = cal.getTimeInMillis();
			String birthday = CommonUtils.formatDate(cal);
			birthdayText.setText(birthday);
			birthdayText.setGravity(Gravity.LEFT);

			// birthdayStr holds the constellation code, not a date string, and it is compared with
			// profile.constellation when saving.
			birthdayStr = Zodiac.getConstellationCode(cal);
			String starName = Zodiac.getConstellationName(birthdayStr);
			constellationText.setText(starName);
			constellationText.setGravity(Gravity.LEFT);
		}
	}

	/**
	 * Dismisses any dialog that is still referenced and clears the reference, so a later
	 * showBindPhoneDialog starts from nothing.
	 */
	final void dismissBindDialog() {
		if ((bindDialog != null) && (bindDialog.isShowing())
				&& (!bindDialog.getContext().isRestricted())) {
			bindDialog.dismiss();
			bindDialog = null;
		}
		if (bindDialog != null) {
			bindDialog.dismiss();
			bindDialog = null;
		}
	}

	// Ticks once per second after a one-second delay.
	final void startCountdown() {
		// Stopping first means two calls never leave two tasks scheduled. A cancelled TimerTask
		// cannot be scheduled again, so a new task and timer are built each time.
		stopCountdown();
		if (countdownTimer == null) {
			countdownTimer = new Timer();
		}
		if (countdownTask == null) {
			countdownTask = new CountdownTask();
		}
		countdownTimer.schedule(countdownTask, 1000L, 1000L);
	}

	final void stopCountdown() {
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
		if (countdownTimer != null) {
			// Cancelling the timer ends its thread; both references are cleared so the next start
			// builds new ones.
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * Does nothing when the profile is null, apart from resetting the countdown to 60 seconds. The
	 * photo is decoded only when no usable bitmap is held, so calling this again does not reload
	 * it.
	 */
	final void bindUserProfile() {

		countdownSeconds = 60;

		if (profile != null) {

			if (profile.pictureUrl != null) {

				if (photoBitmap == null || photoBitmap.isRecycled()) {
					photoBitmap = BitmapUtils.loadScaledBitmap(
							profile.pictureUrl, 1, 0, 0);
				}

				if (photoBitmap != null && !photoBitmap.isRecycled()) {
					photoView.setImageBitmap(photoBitmap);
				}
			}

			userIdText.setText(String.valueOf(profile.mid));

			// With a number, the phone text is moved right of the phone_tv label. Without one, the
			// text becomes a tappable bind button.
			if (!TextUtils.isEmpty(profile.utel)) {
				phoneText.setText(String.valueOf(profile.utel));
				phoneText.setLayoutParams(phoneLayoutParams);
				phoneText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				phoneText.setBackgroundResource(R.drawable.bg_bound_phone);
				phoneText
						.setOnClickListener(new BindPhoneClickListener(this));
			}

			goldText.setText(String.valueOf(profile.goldCoin));
			refreshCoinCount();

			themeCountText.setText(String.valueOf(profile.styleCount));

			refreshCallCount();

			// Gender "1" or "2" replaces the radio group with fixed text. Any other non-empty
			// value shows the hint. An empty value leaves the radio group as it is.
			if (!TextUtils.isEmpty(profile.gender)) {
				if (profile.gender.equals("1")) {
					genderGroup.setVisibility(View.GONE);
					genderValueText.setVisibility(View.VISIBLE);
					genderValueText.setText(R.string.man);
				} else if (profile.gender.equals("2")) {
					genderGroup.setVisibility(View.GONE);
					genderValueText.setVisibility(View.VISIBLE);
					genderValueText.setText(R.string.woman);
				}else{
					genderHintText.setVisibility(View.VISIBLE);
				}
			}

			// A birthday of 0 means none is set, and the empty field is right-aligned.
			if (profile.birthday != 0L) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(profile.birthday);
				String birthday = CommonUtils.formatDate(cal);
				birthdayText.setText(birthday);
			} else {
				birthdayText.setGravity(Gravity.RIGHT);
			}

			if (!TextUtils.isEmpty(profile.favoriteColor)) {
				// Color.parseColor throws IllegalArgumentException for a string it cannot read,
				// such as one without a leading #.
				int color = Color.parseColor(profile.favoriteColor);
				favColorView.setBackgroundColor(color);
			} else {
				favColorHintText.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(profile.constellation)) {
				String starName = Zodiac
						.getConstellationName(profile.constellation);
				constellationText.setText(starName);
			} else {
				constellationText.setGravity(Gravity.RIGHT);
			}

			// Only null shows the hint; an empty string is set as text.
			if (profile.signContent == null) {
				signEdit.setHint(getString(R.string.jia_coin10_meili30));
				signEdit.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);
			} else {
				signEdit.setText(String.valueOf(profile.signContent));
				signEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			}
		}
	}

	/**
	 * finish() only asks for the activity to end, so the rest of this method still runs. Each
	 * field that differs marks mIsDataChanged. Birthday, constellation and colour each add
	 * PERSONAL_CHARISMA_ADD the first time they are filled; a user who sets all three gets 3 × 30
	 * = 90.
	 */
	private void saveProfileChanges() {

		finish();

		if (profile != null) {
			String gender = null;
			// If neither radio is checked, gender stays null and the stored gender is kept.
			if (manRadio.isChecked()) {
				gender = "1";
			}
			if (womanRadio.isChecked()) {
				gender = "2";
			}
			if (gender != null && !gender.equals(profile.gender)) {
				profile.gender = gender;
				mIsDataChanged = true;
			}
			// birthdayMillis is above 0 only after a date was accepted in onDateSet, so an
			// untouched birthday is never overwritten.
			if (!(profile.birthday == birthdayMillis)
					&& (birthdayMillis > 0L)) {
				if (profile.birthday <= 0L) {
					profile.uCharisma += PERSONAL_CHARISMA_ADD;
				}
				profile.birthday = birthdayMillis;
				mIsDataChanged = true;
			}
			if (!birthdayStr.equals(profile.constellation)
					&& (!TextUtils.isEmpty(birthdayStr))) {
				if (TextUtils.isEmpty(profile.constellation)) {
					profile.uCharisma += PERSONAL_CHARISMA_ADD;
				}
				profile.constellation = birthdayStr;
				mIsDataChanged = true;
			}
			if (!favColor.equals(profile.favoriteColor)
					&& (!TextUtils.isEmpty(favColor))) {
				if (TextUtils.isEmpty(profile.favoriteColor)) {
					profile.uCharisma += PERSONAL_CHARISMA_ADD;
				}
				profile.favoriteColor = favColor;
				mIsDataChanged = true;
			}
			// An empty signature is never saved, so clearing the field keeps the old text.
			String signContent = signEdit.getText().toString();
			if (!TextUtils.isEmpty(signContent)
					&& (!signContent.equals(profile.signContent))) {
				profile.signContent = signContent;
				mIsDataChanged = true;
			}
			Logger.log("personal", "onClick, isDataChange : " + mIsDataChanged);
			if (mIsDataChanged) {
				Logger.log("personal", "onClick, verCode : " + profile.verCode);
				// verCode goes up by one on each saved change before the row is written by mid.
				// SetCallShowTask then runs on a new thread with the signature.
				profile.verCode = profile.verCode + 1;
				ContentValues values = profileStore.toContentValues(profile);
				profileStore.updateByMid(values, profile.mid);
				final String newSignContent = signContent;
				new Thread(new SetCallShowTask(this, newSignContent))
						.start();
				// Flips the flag back to false, so a second call with no new edits writes nothing.
				mIsDataChanged = (!mIsDataChanged);
			}
		}
	}

	/**
	 * Any earlier dialog is closed first and the countdown is reset to 60. When the dialog is
	 * dismissed, RefreshOnDismissListener runs.
	 */
	public void showBindPhoneDialog(Activity ctx) {
		dismissBindDialog();
		countdownSeconds = 60;
		bindDialog = new BindPhoneDialog(ctx);
		bindDialog.setOnDismissListener(new RefreshOnDismissListener(this));
		bindDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads the profile from the database because the photo screen saves the new picture URL
		// there, and keeps it in the profile that a later save writes back; the old bitmap is taken
		// off the view and recycled before the replacement loads.
		if (requestCode == ACTIVITY_REQUEST_CODE_CAPTURE_IMAGE) {
			PersonTableHelper profileStore = new PersonTableHelper(this);
			Person freshProfile = profileStore.findByMid(PreferenceHelper
					.getMid(this));
			if (!TextUtils.isEmpty(freshProfile.pictureUrl)) {
				if (!freshProfile.pictureUrl.equals(profile.pictureUrl)) {
					profile.pictureUrl = freshProfile.pictureUrl;
					if(photoBitmap != null && !photoBitmap.isRecycled()){
						photoView.setImageBitmap(null);
						photoBitmap.recycle();
						photoBitmap = null;
					}
					photoBitmap = BitmapUtils.loadScaledBitmap(freshProfile.pictureUrl, 1, 0, 0);
					if (photoBitmap != null && !photoBitmap.isRecycled()){
						photoView.setImageBitmap(photoBitmap);
					}
				}
			}

		} else if (resultCode == RESULT_CODE_USE_FLOXS) {
			if (data != null && data.hasExtra("coin")) {
				int currentCoin = data.getIntExtra("coin", -1);
				if (currentCoin > 0) {
					Message msg = new Message();
					msg.what = MESSAGE_UPDATE_COIN;
					msg.arg1 = data.getIntExtra("coin", 0);
					msg.arg2 = data.getIntExtra("charm", 0);
					uiHandler.sendMessage(msg);
				}
			} else {
				ThreadPoolManager.getInstance().executeCached(
						profileRefresher);
			}
		}
	}

	/**
	 * Calls the base handling first, then saves.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		saveProfileChanges();
	}

	/**
	 * The back button takes the same save path as the back key. The photo request code is what
	 * onActivityResult checks to reload the picture.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.charge) {
			StatisticsAgent.reportPageView(this, "click_get_gold");
			openChargePage();
		} else if (viewId == R.id.back) {
			saveProfileChanges();
		} else if (viewId == R.id.my_photo) {
			Intent intent = new Intent(this, SetPhotoActivity.class);
			startActivityForResult(intent,
					ACTIVITY_REQUEST_CODE_CAPTURE_IMAGE);
		}
	}

	/**
	 * The order matters here. The layout is set before the views are looked up, and
	 * phoneLayoutParams is built before bindUserProfile uses it. The profile is loaded and shown
	 * from the database first, then refreshed on the thread pool.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);

		StatisticsAgent.reportPageView(this, "page_personal");

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				finisherReceiver = ((ResultReceiver) bundle.get("finisher"));
			}
		}

		phoneLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		phoneLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.phone_tv);
		phoneLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		initViews();
		profileStore = new PersonTableHelper(getApplicationContext());
		profile = profileStore.findByMid(PreferenceHelper
				.getMid(getApplicationContext()));

		bindUserProfile();
		ThreadPoolManager.getInstance().executeCached(profileRefresher);
	}

	/**
	 * Closes the dialog, ends the timer thread and recycles the photo bitmap, so none of them
	 * outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		dismissBindDialog();
		stopCountdown();
		
		if(photoBitmap != null && !photoBitmap.isRecycled()){
			photoBitmap.recycle();
			photoBitmap = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves here and returns true, so the key counts as handled at this point.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveProfileChanges();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Charisma added to the profile each time birthday, constellation or colour is filled for the
	 * first time.
	 */
	private static final int PERSONAL_CHARISMA_ADD = 30;
	/**
	 * Request code for SetPhotoActivity, checked first in onActivityResult.
	 */
	private static final int ACTIVITY_REQUEST_CODE_CAPTURE_IMAGE = 1002;
	private static final int RESULT_CODE_USE_FLOXS = 1000;
	private static final int MESSAGE_UPDATE_COIN = 2;
	private static final int MESSAGE_COUNT_DOWN = 3;
	private ImageView photoView;
	private TextView userIdText = null;
	TextView phoneText = null;
	TextView goldText = null;
	TextView charmText = null;
	private TextView themeCountText = null;
	private TextView callCountText = null;

	private TextView genderValueText = null;
	EditText signEdit = null;
	EditText phoneEdit = null;
	EditText authCodeEdit = null;
	private TextView birthdayText = null;
	private TextView constellationText = null;
	TextView genderHintText = null;
	TextView favColorHintText = null;

	private Button chargeButton = null;
	RadioButton manRadio = null;
	private RadioButton womanRadio = null;
	private RadioGroup genderGroup = null;
	ImageView favColorView = null;
	private LinearLayout birthdayLayout;
	private LinearLayout favColorLayout = null;
	ColorPickerPopup picker = null;

	/**
	 * Built in onCreate and applied to the phone text when a number is shown.
	 */
	RelativeLayout.LayoutParams phoneLayoutParams = null;

	/**
	 * Stays empty until a colour is picked; saveProfileChanges ignores it while empty.
	 */
	String favColor = "";
	/**
	 * 0 means no date was accepted in this session.
	 */
	long birthdayMillis = 0L;
	Person profile = null;
	PersonTableHelper profileStore = null;
	boolean mIsDataChanged = false;
	private Dialog bindDialog;
	private Timer countdownTimer = null;
	private CountdownTask countdownTask = null;
	private ResultReceiver finisherReceiver = null;
	/**
	 * Created while the activity is constructed, so its messages are handled on that thread's
	 * looper, where views may be changed.
	 */
	Handler uiHandler = new PersonalMessageHandler(
			this);
	View.OnClickListener clickListener = new RefreshClickListener(this);

	Runnable photoRefreshTask = new BindTask(this);

	Runnable refreshRunnable = new AuthTask(this);
	/**
	 * Empty until onDateSet sets a constellation code; the empty value keeps the equals call in
	 * saveProfileChanges from meeting null.
	 */
	private String birthdayStr = "";
	/**
	 * Reset to 60 by bindUserProfile and showBindPhoneDialog.
	 */
	int countdownSeconds = 0;
	private Bitmap photoBitmap = null;
	AtomicBoolean isCountingDown = new AtomicBoolean(false);

	/**
	 * Runnable handed to the cached thread pool in onCreate and after a pay result that carries no
	 * coin extra.
	 */
	Runnable profileRefresher = new FetchPersonInfoTask(this);
	Button getAuthButton = null;
	Button confirmButton = null;

}
