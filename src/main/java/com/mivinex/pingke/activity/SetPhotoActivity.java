/*
 * Lets the user pick a photo for the current person, crop it and apply one of five image filters,
 * showing each result through the CallPlugin preview. On start it loads the Person row for the
 * stored mid, asks the plugin for a preview style and builds the filter list. A camera or picked
 * image is sent to a crop, and the cropped path becomes photoPath and the preview image. A filter
 * tap reloads the person's picture, filters it in the background, saves it and previews it.
 * Leaving writes photoPath into the Person row and, if the photo was updated, starts
 * PhotoReplaceThread.
 */
package com.mivinex.pingke.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.fragment.MainTabsPage;
import com.mivinex.pingke.appwidget.view.dialog.PicSourceDialog;
import com.mivinex.pingke.appwidget.view.filter.BlackWhiteFilter;
import com.mivinex.pingke.appwidget.view.filter.FilterChain;
import com.mivinex.pingke.appwidget.view.filter.ImageFilter;
import com.mivinex.pingke.appwidget.view.filter.RainBowFilter;
import com.mivinex.pingke.appwidget.view.filter.SepiaFilter;
import com.mivinex.pingke.appwidget.view.filter.SkinWhiteFilter;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.imagefetcher.ImageCropper;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.BitmapUtils;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.DialogManager;
import com.mivinex.pingke.common.util.ImageIo;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.common.horoscope.AdCache;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.Person;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.mivinex.pingke.model.vo.WidgetItem;
import com.mivinex.pingke.module.tempfile.TempFiles;
import com.mivinex.pingke.statistics.StatisticsAgent;
import com.mivinex.plugin.call.CallPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择、设置照片或者主题\滤镜
 */
public class SetPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Camera capture file. Being static, it outlives this instance. If it is null when the camera
     * result arrives, it is rebuilt from the stored camera path. exitPage deletes it and clears it
     * through clearTempFile.
     */
    static File tempFile = null;
    /**
     * cropFile and cropPath are set when a crop is started (request 1 or 2) and read when the crop
     * result (request 3) arrives. Being static, they keep that value across activity instances.
     */
    private static File cropFile = null;
    private static String cropPath = null;
    /**
     * isPhotoChanged holds the last setPreviewImg result. isPhotoUpdated copies it, chooses the
     * back label in updateBackText, and is reset by exitPage before it starts PhotoReplaceThread.
     */
    public static boolean isPhotoChanged = false;
    public static boolean isPhotoUpdated = false;
    private RelativeLayout backLayout, themeLayout, photoLayout;
    private RelativeLayout filterLayout = null;
    RelativeLayout changePhotoLayout = null;
    private ImageView effectNone, effectWhite, effectSelect1, effectSelect2,
            effectSelect3, effectSelect4, effectOld, effectBlackWhite;
    private LinearLayout galleryLayout = null;
    private ImageView effectLomo = null, effectSelect5 = null, backIcon = null;
    private boolean filterExpanded = false;
    private boolean isFirstLaunch = false; // 为true时退出后跳转到主界面
    private ProgressBar progressBar = null;
    /**
     * The order of entries is the index used by filterClickListener and highlightEffect: 0
     * original (no filter), 1 skin white, 2 rainbow, 3 sepia, 4 black and white.
     */
    private List<WidgetItem> filters = new ArrayList<WidgetItem>();
    /**
     * Path of the latest cropped or filtered image. It stays null until one exists, and then
     * savePhotoPath copies it into person.pictureUrl.
     */
    String photoPath = null;
    private PersonTableHelper themeDao = null;
    Person person = null;
    private TextView backText = null;

    /**
     * Shows the set_success toast when PhotoReplaceThread sends message 1.
     */
    Handler handler = new SetPhotoHandler(this);

    /**
     * Receives the plugin's preview for loadPreviewStyle. Per the loadTheme note, its onViewReady
     * is what closes the loading dialog.
     */
    private CallPlugin.PreviewCallback previewCallback = new SetPhotoPluginCallback(this);

    /**
     * Maps the tapped filter icon to a filters index. For example, effect_lomo gives 2, which
     * applies RainBowFilter and highlights effectSelect3. Any other id falls back to 0, the
     * original picture.
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = 0;
            int id = view.getId();
            if (id == R.id.effect_none) {
                index = 0;
            } else if (id == R.id.effect_white) {
                index = 1;
            } else if (id == R.id.effect_lomo) {
                index = 2;
            } else if (id == R.id.effect_old) {
                index = 3;
            } else if (id == R.id.effect_black_white) {
                index = 4;
            } else {
                index = 0;
            }
            applyFilter(index);
            highlightEffect(index);
        }
    };

    private List<ImageView> effectViews = new ArrayList<ImageView>();

    /**
     * Requires initFilters to have run and index to be in 0..4, or get throws. Each call starts a
     * separate LoadPhotoTask, so quick taps run several tasks.
     */
    void applyFilter(int index) {
        ImageFilter filter = filters.get(index).style;
        new LoadPhotoTask(SetPhotoActivity.this, filter).execute();
    }

    /**
     * Adds the view to photoLayout filling both dimensions. A null view is only logged.
     */
    void addThemeView(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        if (view != null) {
            photoLayout.addView(view, params);
        } else {
            Logger.d("berry", "theme is null");
        }
    }

    /**
     * 高亮特效pane中显示的图标
     *
     * @param index 需要设置为高亮的图标索引
     */
    final void highlightEffect(int index) {
        for (int i = 0; i < effectViews.size(); ++i) {
            // effectViews position i holds effectSelect(i+1), so only the frame under the chosen
            // filter gets the highlight background and every other frame is cleared.
            if (i == index) {
                effectViews.get(i).setBackgroundResource(R.drawable.filte_pic_bg);
            } else {
                effectViews.get(i).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * bindViews must run first because it also fills effectViews. initFilters runs last, so
     * filters stays empty until init returns.
     */
    private void init() {
        bindViews();
        loadTheme();
        initFilters();
    }

    /**
     * person is null when no row matches the stored mid. The dialog stays until
     * previewCallback.onViewReady runs or loadPreviewStyle dismisses it.
     */
    private void loadTheme() {
        long mid = PreferenceHelper.getMid(this.getApplicationContext());
        themeDao = new PersonTableHelper(this.getApplicationContext());
        person = themeDao.findByMid(mid);
        DialogManager.getInstance().showProgress(this, getString(R.string.loading_theme), false);
        loadPreviewStyle();
    }

    /**
     * Chooses the style path and picture passed to getPreviewStyle. The person's picture is passed
     * only when person exists and pictureUrl is not empty; otherwise null is passed.
     */
    private void loadPreviewStyle() {
        CallPlugin callPlugin = CallPlugin.getInstance(this);
        String currStyleId = PreferenceHelper.getCurrStyleId(this);
        // With no current style id, the plugin is asked for its default style (null path).
        if (TextUtils.isEmpty(currStyleId)) {
            if (person != null && !TextUtils.isEmpty(person.pictureUrl)) {
                callPlugin.getPreviewStyle(null, person.pictureUrl, previewCallback);
            } else {
                callPlugin.getPreviewStyle(null, null, previewCallback);
            }
        } else {
            StyleDetailTableHelper dbHelper = new StyleDetailTableHelper(this);
            StyleDetail detail = dbHelper.findByServerId(currStyleId);
            // A saved style is used only when its row exists and its zipUrl is not in AdCache. Its
            // path is styleDir plus the file name taken from zipUrl.
            if (detail != null && !AdCache.getInstance().containsAd(detail.zipUrl)) {
                if (person != null && !TextUtils.isEmpty(person.pictureUrl)) {
                    callPlugin.getPreviewStyle(AppPaths.styleDir + CommonUtils.getFileName(detail.zipUrl)
                            , person.pictureUrl, previewCallback);
                } else {
                    callPlugin.getPreviewStyle(AppPaths.styleDir + CommonUtils.getFileName(detail.zipUrl)
                            , null, previewCallback);
                }
            } else {
                // This fallback branch closes the dialog at once, and onViewReady may close it
                // again.
                DialogManager.getInstance().dismissProgress();
                callPlugin.getPreviewStyle(null, null, previewCallback);
            }
        }
    }

    private void bindViews() {
        galleryLayout = (LinearLayout) findViewById(R.id.gallery);
        effectNone = (ImageView) findViewById(R.id.effect_none);
        effectWhite = (ImageView) findViewById(R.id.effect_white);
        effectLomo = (ImageView) findViewById(R.id.effect_lomo);
        effectOld = (ImageView) findViewById(R.id.effect_old);
        effectBlackWhite = (ImageView) findViewById(R.id.effect_black_white);

        effectSelect1 = (ImageView) findViewById(R.id.effect_select1);
        effectSelect2 = (ImageView) findViewById(R.id.effect_select2);
        effectSelect3 = (ImageView) findViewById(R.id.effect_select3);
        effectSelect4 = (ImageView) findViewById(R.id.effect_select4);
        effectSelect5 = (ImageView) findViewById(R.id.effect_select5);
        // Must follow the effectSelect lookups, or null views would be stored in effectViews.
        collectEffectViews();

        backLayout = (RelativeLayout) findViewById(R.id.back);
        backText = (TextView) findViewById(R.id.back_tv);
        backIcon = (ImageView) findViewById(R.id.back_iv);
        themeLayout = (RelativeLayout) findViewById(R.id.change_theme);
        changePhotoLayout = (RelativeLayout) findViewById(R.id.change_photo);
        filterLayout = (RelativeLayout) findViewById(R.id.image_filter);
        photoLayout = (RelativeLayout) findViewById(R.id.my_photo);
        progressBar = (ProgressBar) findViewById(R.id.progress_large);

        backLayout.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        changePhotoLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
    }

    private void collectEffectViews() {
        effectViews.add(effectSelect1);
        effectViews.add(effectSelect2);
        effectViews.add(effectSelect3);
        effectViews.add(effectSelect4);
        effectViews.add(effectSelect5);
    }

    /**
     * Opens or closes the filter gallery and mirrors the state in filterLayout's selected flag.
     * The filter icon listeners are attached on each opening.
     */
    private void toggleFilterPanel() {
        if (!filterExpanded) { // 如果当前影象特效pane为非展开状态
            filterExpanded = !filterExpanded; // 设置filterExpanded为true
            filterLayout.setSelected(true);
            galleryLayout.setVisibility(View.VISIBLE); // 使Gallery变为可见
            effectNone.setOnClickListener(filterClickListener);
            effectWhite.setOnClickListener(filterClickListener);
            effectLomo.setOnClickListener(filterClickListener);
            effectOld.setOnClickListener(filterClickListener);
            effectBlackWhite.setOnClickListener(filterClickListener);
        } else {
            filterLayout.setSelected(false);
            // Here filterExpanded is true, so this expression sets it to false.
            filterExpanded = !filterExpanded ? true : false;
            galleryLayout.setVisibility(View.GONE); // 使Gallery变为不可见
        }
    }

    private void initFilters() {
        filters.add(new WidgetItem(R.drawable.filter_saturationmodify, null
                , true, getString(R.string.original_pic)));
        filters.add(new WidgetItem(
                R.drawable.filter_auto_level, new SkinWhiteFilter(), false, getString(R.string.skin_white)));
        filters.add(new WidgetItem(R.drawable.filter_rain_bow,
                new RainBowFilter(), false, getString(R.string.zengcai)));
        filters.add(new WidgetItem(R.drawable.filter_sepia, new SepiaFilter(),
                false, getString(R.string.reminiscence)));
        filters.add(new WidgetItem(R.drawable.filter_black_white,
                new BlackWhiteFilter(), false, getString(R.string.black_white)));
    }

    /**
     * Writes only when both a new path and a person exist, replacing pictureUrl and updating the
     * row that matches person.mid.
     */
    private void savePhotoPath() {
        Logger.v("berry", "onClick, mPhtotPath: " + photoPath + ", mPerson : " + person);
        if (photoPath != null && person != null) {
            person.pictureUrl = photoPath;
            ContentValues values = themeDao.toContentValues(person);
            themeDao.updateByMid(values, person.mid);
        }
    }

    /**
     * Saves the path before PhotoReplaceThread starts, so the row already holds the new picture
     * when the thread runs.
     */
    private void exitPage() {
        //执行换图线程
        savePhotoPath();
        Logger.v("berry", "isPhotoUpdata==>" + isPhotoUpdated);
        if (isPhotoUpdated) {
            // Reset before starting the thread, so a later exit does not start a second one unless
            // the photo changes again.
            isPhotoUpdated = false;
            PhotoReplaceThread thread = new PhotoReplaceThread(this);
            thread.start();
        }

        // A first-launch entry goes to MainTabsPage with CLEAR_TOP; otherwise the caller receives
        // result code 1003.
        if (isFirstLaunch) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainTabsPage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            setResult(1003);
            finish();
        }
        // finish only schedules closing, so the temp file is still deleted after the navigation
        // calls.
        clearTempFile();
    }

    /**
     * After an update, the back label becomes the save prompt with bg_save_back drawn above the
     * text; otherwise it shows the cancel text and the shadow icon.
     */
    private void updateBackText() {
        if (isPhotoUpdated) {
            backText.setText(getString(R.string.cancel_save_tip));
            Drawable drawable = getResources().getDrawable(R.drawable.bg_save_back);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            backText.setCompoundDrawables(null, drawable, null, null);
        } else {
            backIcon.setImageResource(R.drawable.select_title_shadow);
            backText.setText(getString(R.string.cancel_tip));
        }
    }

    /**
     * Deletes the camera temp file and clears the static reference so a later instance does not
     * reuse it.
     */
    private void clearTempFile() {
        Logger.i("berry", "SetPhotoActivity->clearTempFile.");
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on the key release only. The row is written here and again by exitPage through
        // savePhotoPath, and the event still goes on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (photoPath != null && person != null) {
                person.pictureUrl = photoPath;
                ContentValues values = themeDao.toContentValues(person);
                themeDao.updateByMid(values, person.mid);
            }
            Logger.d("berry", "dispatchKeyEvent KEYCODE_BACK");
            exitPage();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera, picker or crop, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Request 1 is the camera result, and its file is sent to the crop with a new temp
            // target.
            if (requestCode == 1) {
                cropFile = TempFiles.createTempFile();
                cropPath = cropFile.getAbsolutePath();

                if (tempFile == null) {
                    // When tempFile was not kept, the stored camera path is used.
                    tempFile = new File(PreferenceHelper.getCameraPath(this));
                }
                // The crop is started with request code 3, so its result arrives in the last
                // branch below.
                ImageCropper.crop(this, 3, Uri.fromFile(tempFile), Uri.fromFile(cropFile));
            } else if (requestCode == 2) {
                // Request 2 crops the Uri returned in the result Intent.
                Uri uri = data.getData();
                cropFile = TempFiles.createTempFile();
                ImageCropper.crop(this, 3, uri, Uri.fromFile(cropFile));
                cropPath = cropFile.getAbsolutePath().toString();
            } else if (requestCode == 3) {
                // Request 3 is a finished crop, so cropPath becomes the saved and previewed photo.
                photoPath = cropPath;
                if (person != null) {
                    person.pictureUrl = cropPath;
                }
                dismissPhotoDialog();
                isPhotoChanged = CallPlugin.getInstance(SetPhotoActivity.this).setPreviewImg(cropPath);
                isPhotoUpdated = isPhotoChanged;
                updateBackText();
                Logger.i("berry", "onActivityResult, isPhotoChange : " + isPhotoChanged);
            }
        }
    }

    /**
     * Dismisses and clears the dialog only while it is showing. If it is not showing, the
     * reference is kept.
     */
    public void dismissPhotoDialog() {
        if (photoDialog != null && photoDialog.isShowing() && !photoDialog.getContext().isRestricted()) {
            photoDialog.dismiss();
            photoDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            exitPage();
        } else if (id == R.id.change_theme) {
            savePhotoPath();
            SetPhotoActivity.isPhotoUpdated = true;
            Intent intent = new Intent(SetPhotoActivity.this, MainTabsPage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", 1);
            startActivity(intent);
            finish();
        } else if (id == R.id.change_photo) {
            // Opens the photo source dialog. photoPickListener handles the source choice, and
            // SetPhotoCancelListener handles cancelling.
            photoDialog = new PicSourceDialog(this, photoPickListener);
            changePhotoLayout.setSelected(true);
            photoDialog.setOnCancelListener(new SetPhotoCancelListener(this));
            photoDialog.show();
        } else if (id == R.id.image_filter) {
            // Filters need a picture, so the panel only opens once the person has a pictureUrl;
            // otherwise a hint is shown.
            if (person != null && person.pictureUrl != null) {
                toggleFilterPanel();
            } else {
                Toast.makeText(this, getString(R.string.P_set_photo_firstly), 1500).show();
            }
        }
    }

    PicSourceDialog photoDialog = null;
    View.OnClickListener photoPickListener = new PhotoSourceClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_photo);

        StatisticsAgent.reportPageView(this,"page_set_photo");

        // Set by the "isFirst" extra, which decides whether exitPage goes to MainTabsPage or
        // returns a result.
        isFirstLaunch = getIntent().getBooleanExtra("isFirst", false);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the back label on each resume so it matches isPhotoUpdated.
        updateBackText();
    }

    public class LoadPhotoTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageFilter filter = null;
        private Bitmap photoBitmap = null;

        public LoadPhotoTask(Activity act, ImageFilter filter) {
            this.filter = filter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            FilterChain chain = null;
            try {
                // 加载原始图片
                if (person == null) {
                    return null;
                }
                if (photoBitmap != null && !photoBitmap.isRecycled()) {
                    photoBitmap.recycle();
                    photoBitmap = null;
                }
                // Loads the person's current picture as the filter's source bitmap.
                photoBitmap = BitmapUtils.loadScaledBitmap(
                        person.pictureUrl, 2, 0, 0);

                chain = new FilterChain(photoBitmap);
                // The original entry has a null filter, so the chain is read without processing.
                if (filter != null) {
                    chain = filter.apply(chain);
                    chain.process();
                }

                bitmap = chain.getResult();
            } catch (Exception e) {
                // On failure, bitmap stays null and any partial output is recycled.
                if (chain != null) {
                    if (chain.outputBitmap != null && !chain.outputBitmap.isRecycled()) {
                        chain.outputBitmap.recycle();
                        chain.outputBitmap = null;
                        System.gc();
                    }
                }
            } finally {
                if (chain != null) {
                    // Runs on every path, recycling the source bitmap once the result has been
                    // taken.
                    if (chain.sourceBitmap != null && !chain.sourceBitmap.isRecycled()) {
                        chain.sourceBitmap.recycle();
                        chain.sourceBitmap = null;
                        System.gc();
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Recycles the loaded photo if it was not already freed in doInBackground.
            if (photoBitmap != null && !photoBitmap.isRecycled()) {
                photoBitmap.recycle();
                photoBitmap = null;
            }

            if (result != null && person != null) {
                // Saves the filtered bitmap to imgDir under the current time in milliseconds, then
                // recycles the bitmap. The file path is what gets previewed and later stored.
                photoPath = ImageIo.saveBitmap(result, AppPaths.imgDir,
                        String.valueOf(System.currentTimeMillis()));
                if (result != null && !result.isRecycled()) {
                    result.recycle();
                }
                isPhotoChanged = CallPlugin.getInstance(SetPhotoActivity.this).setPreviewImg(photoPath);
                isPhotoUpdated = isPhotoChanged;
                Logger.i("berry", "onPostExecute, isPhotoChange : " + isPhotoChanged);
            }
            // Hidden on every outcome, including a null result.
            progressBar.setVisibility(View.GONE);
        }
    }
}
