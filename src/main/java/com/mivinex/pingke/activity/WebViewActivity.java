/*
 * Shows a web page in a WebView, chosen by the intent's url extra or, when that is missing, by its
 * type. The page can call back into the app through a JavaScript object named clientInterface.
 * These calls are honoured only while ownPage holds, meaning the loaded page shares apiUrl's host.
 * Through them the page can close the screen with a result, start downloads, start a
 * PaymentManager payment, or open a phone binding dialog. That dialog's get-code countdown runs on
 * a Timer and ticks through UiHandler message 3.
 */
package com.mivinex.pingke.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.call.R;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.pingke.module.pay.DialogHelper;
import com.mivinex.pingke.module.pay.ResultCallback;
import com.mivinex.pingke.module.iapppay.PaymentManager;
import com.mivinex.pingke.service.DownloadService;
import com.mivinex.pingke.statistics.common.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("JavascriptInterface")
public class WebViewActivity extends BaseTitleActivity implements View.OnClickListener {

    WebView webView = null;
    private String pageUrl = null;
    /* 1->手机快速充值, 2->推荐软件 */
    int type = -1;
    private ProgressDialog progressDialog = null;
    boolean loaded = false;
    UiHandler uiHandler = null;
    int coin = -1;
    int charm = -1;
    private DialogHelper paymentHelper;
    private PaymentManager paymentManager;
    private ResultCallback paymentCallback = new PayoutListenerImpl(WebViewActivity.this);
    /* 当前页面是否为应用自己的页面(apiUrl 的主机), 只有它可以调用 clientInterface */
    volatile boolean ownPage = false;

    /**
     * Only hosts are compared, so any path on apiUrl's host passes. A null url, or one with no
     * host, gives false.
     */
    static boolean isOwnPage(String url) {
        return url != null && Uri.parse(AppPaths.apiUrl).getHost().equals(Uri.parse(url).getHost());
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
        uiHandler = new UiHandler(this);
    }

    private void initViews() {
        parseIntent();
        setupWebView();
    }

    /**
     * Result code 1000 carries the coin and charm extras back to the caller. backStartPoint uses
     * it, and a page-reported spend uses the bare code 1001 instead.
     */
    void setResultCoinCharm(int coin, int charm) {
        Intent intent = new Intent();
        intent.putExtra("coin", coin);
        intent.putExtra("charm", charm);
        setResult(1000, intent);
    }

    /**
     * Any earlier progress dialog is dismissed first, so at most one is open. The show flag
     * decides whether the user can cancel it.
     */
    void showProgress(String msg, boolean show) {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(show);
        progressDialog.show();
    }

    private void parseIntent() {
        paymentManager = new PaymentManager(WebViewActivity.this);
        /**
         * Type = 1 为手机快速充值, 2 为推荐软件
         */
        Intent intent = getIntent();
        // A url extra always wins, and type only picks a default page when no url is given. With
        // no usable url and a type other than 1 or 2, finish() is called.
        if (intent.hasExtra("type")) {
            type = getIntent().getIntExtra("type", -1);
        }
        if (intent.hasExtra("url")) {
            pageUrl = getIntent().getStringExtra("url");
        }
        if (TextUtils.isEmpty(pageUrl)) {
            switch (type) {
                case 1:
                    pageUrl = String.format(AppPaths.WapUrls.getIappPayUrl(WebViewActivity.this));
                    break;
                case 2:
                    pageUrl = AppPaths.WapUrls.jpsoftUrl;
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Type 1 swaps the submit button for a charge history button and sets the recharge title.
        // Type 2 only hides submit and sets its own title, and other types keep the base title
        // bar.
        switch (type) {
            case 1:
                // 隐藏提交按钮
                submitButton.setVisibility(View.GONE);
                // 显示充值记录按钮
                titleLineRight.setVisibility(View.VISIBLE);
                TextView historyButton = (TextView) findViewById(R.id.submitText);
                historyButton.setText(getString(R.string.web_charge_history));
                historyButton.setVisibility(View.VISIBLE);
                historyButton.setOnClickListener(new LoadUrlClickListener(WebViewActivity.this));
                // 手机充值标题
                title.setTitleText(getString(R.string.web_charge_title));
                break;
            case 2:
                // 隐藏提交按钮
                submitButton.setVisibility(View.GONE);
                // 推荐软件标题
                title.setTitleText(getString(R.string.web_soft_recomm_title));
                break;
            default:
                break;
        }

        // 点击返回键
        backButton.setOnClickListener(new FinishClickListener(WebViewActivity.this));

        // 设置网页
        webView = (WebView) findViewById(R.id.webview);
        // The cache is cleared only when the network is up, so when offline,
        // LOAD_CACHE_ELSE_NETWORK can still serve pages cached earlier.
        if (DeviceInfo.isNetworkAvailable(this)) {
            webView.clearCache(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 8 * 1024 * 1024 is 8,388,608 bytes.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.setWebViewClient(new WebPageClient(WebViewActivity.this));
        webView.setWebChromeClient(new JsAlertChromeClient(WebViewActivity.this));
        webView.addJavascriptInterface(new JsBridge(WebViewActivity.this), "clientInterface");
        // ownPage is worked out before loadUrl, so bridge calls from the first page already see
        // the right value.
        ownPage = isOwnPage(pageUrl);
        webView.loadUrl(pageUrl);
    }

    /**
     * Each method returns silently unless ownPage is true, so calls from pages on another host
     * have no effect.
     */
    public class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void backStartPoint(int coinSpent, int chrarmEarned) {
            if (!ownPage) {
                return;
            }
            // For type 1, a zero coinSpent reports result 1000 with chrarmEarned in the coin extra
            // and 0 as charm, and any other spend reports 1001 with no data. Other types just
            // finish.
            if (type == 1) {
                if (coinSpent == 0) {
                    setResultCoinCharm(chrarmEarned, 0);
                } else {
                    setResult(1001);
                }
            }
            finish();
        }

        @JavascriptInterface
        public void bindPhoneNumber() {
            if (!ownPage) {
                return;
            }
            Logger.info("WebView", "WebViewActivity->bindPhoneNumber.");
            // the page calls in on the WebView's own thread; the dialog and its countdown live on the UI thread
            runOnUiThread(new Runnable() { public void run() {
            showBindDialog(WebViewActivity.this);
            } });
        }

        @JavascriptInterface
        public void downloadApk(String url, String title, String titleId) {
            if (!ownPage) {
                return;
            }
            // The three page-supplied strings become DownloadService's title, titleId and url
            // extras, the same shape TestDownloadClickListener sends.
            Intent service = new Intent(context, DownloadService.class);
            service.putExtra("title", title);
            service.putExtra("titleId", titleId);
            service.putExtra("url", url);
            startService(service);
        }

        @JavascriptInterface
        public void quickPayment(String payMount, String orderIds, int coinbear, int charm) {
            if (!ownPage) {
                return;
            }
            Logger.info("WebView", "WebViewActivity$JavaScriptObject->quickPayment, "
                    + "payMount : " + payMount + ", orderId : " + orderIds + ", charm : " + charm);
            coin = coinbear;
            WebViewActivity.this.charm = charm;
            if (paymentManager != null) {
                // The amount string is scaled by 100 and rounded rather than cast. For example,
                // "0.29" times 100 is 28.999999999999996 as a double, which Math.round turns into
                // 29 where a cast would give 28. A non-numeric string throws
                // NumberFormatException.
                int payMounts = (int) Math.round(Double.valueOf(payMount) * 100);
                paymentManager.setCallback(paymentCallback);
                paymentManager.pay(1, payMounts, orderIds, null);
            }
        }
    }

    final void dismissProgress() {
        // The field is cleared only after an actual dismiss. A dialog that is not showing stays
        // referenced until the next showProgress replaces it.
        if (progressDialog != null && progressDialog.isShowing() && !progressDialog.getContext().isRestricted()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's history first and closes the screen only when there is
        // no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * These belong to the bind dialog and stay null until BoundPhoneDialog.onCreate fills them in.
     * UiHandler reads phoneEdit and getAuthButton from here.
     */
    EditText phoneEdit = null;
    EditText authCodeEdit = null;
    Button getAuthButton = null;
    Button confirmButton = null;
    // 定时器
    private Timer timer = null;
    private RefreshCountTask countTask = null;
    // 验证码倒计时秒数
    private int countdown = 60;

    final void startCountdown() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so stopCountdown clears both
        // and each start makes fresh ones. The first tick comes after one second, then one follows
        // every second.
        stopCountdown();
        if (timer == null) {
            timer = new Timer();
        }
        if (countTask == null) {
            countTask = new RefreshCountTask();
        }
        timer.schedule(countTask, 1000, 1000);
    }

    class RefreshCountTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the timer's own thread, so it only posts message 3 and leaves the
            // button text to UiHandler on the main thread.
            uiHandler.sendEmptyMessage(3);
        }
    }

    final void stopCountdown() {
        if (countTask != null) {
            countTask.cancel();
            countTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    static final class UiHandler extends Handler {
        /**
         * Only a weak reference is held, so queued messages do not keep the activity alive. Once
         * the activity is collected, messages are dropped.
         */
        WeakReference<WebViewActivity> activityRef = null;

        public UiHandler(WebViewActivity activity) {
            activityRef = new WeakReference<WebViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WebViewActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Code 1 means binding succeeded. The dialog closes, the typed number is stored in
                // the person table for the current mid, and a toast confirms it.
                case 1: {
                    // 绑定成功
                    activity.dismissBindDialog();
                    PersonTableHelper personTableHelper = new PersonTableHelper(activity);
                    if (personTableHelper != null) {
                        personTableHelper.updateUtel(activity.phoneEdit.getText().toString(), PreferenceHelper.getMid(activity));
                    }
                    Toast.makeText(activity, R.string.p_bind_success, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 0:
                    Toast.makeText(activity, R.string.p_bind_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(activity, R.string.p_unvalid_code, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Starting from 60, the first tick shows 59 and the sixtieth tick reaches 0.
                    // That tick stops the timer, resets the count to 60 and enables the get-code
                    // button again.
                    --activity.countdown;
                    activity.getAuthButton.setText(activity.getString(R.string.p_re_get_code) + "(" + activity.countdown + ")");
                    if (activity.countdown == 0) {
                        activity.stopCountdown();
                        activity.countdown = 60;
                        activity.getAuthButton.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public class BoundPhoneDialog extends Dialog {
        /**
         * onCreate writes the dialog's views into this enclosing activity's fields, where
         * UiHandler and the listeners find them.
         */
        final WebViewActivity activity = WebViewActivity.this;

        public BoundPhoneDialog(Context context) {
            super(context, R.style.CustDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_bound_phone);
            authCodeEdit = (EditText) findViewById(R.id.auth_no);
            getAuthButton = (Button) findViewById(R.id.get_auth_btn);
            getAuthButton.setEnabled(false);
            getAuthButton.setOnClickListener(getAuthClickListener);
            confirmButton = (Button) findViewById(R.id.dialog_btn_confirm);
            confirmButton.setOnClickListener(confirmClickListener);
            confirmButton.setEnabled(false);
            setCanceledOnTouchOutside(true);
            setCancelable(true);
            phoneEdit = (EditText) findViewById(R.id.phone_edt);
            phoneEdit.addTextChangedListener(new PhoneNumberWatcher(this));
        }
    }

    private Dialog bindDialog = null;
    Runnable pendingRunnable = new AutoNumberRunnable(this);

    private void dismissBindDialog() {
        if (bindDialog != null && bindDialog.isShowing() && !bindDialog.getContext().isRestricted()) {
            bindDialog.dismiss();
            bindDialog = null;
        }
    }

    /**
     * 显示绑定手机对话框
     * 
     * @param activity
     */
    public void showBindDialog(Activity activity) {
        countdown = 60;
        // countdown is reset and any old dialog closed before a new one is built, so only one bind
        // dialog exists and each starts a fresh 60-second count.
        dismissBindDialog();
        bindDialog = new BoundPhoneDialog(activity);
        bindDialog.setOnDismissListener(new WebViewDismissListener(this));
        bindDialog.show();
    }

    /**
     * These listeners are built when the activity is constructed, so they already exist when a
     * BoundPhoneDialog attaches them.
     */
    private View.OnClickListener getAuthClickListener = new VerifyPhoneClickListener(
            WebViewActivity.this
            );

    private View.OnClickListener confirmClickListener = new RetryDownloadClickListener(
            WebViewActivity.this
            );

    Runnable retryRunnable = new BindPhoneRunnable(this);

    @Override
    protected void onDestroy() {
        // The WebView is destroyed first, then the open dialogs are closed, then the timer is
        // stopped so no further ticks are posted.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        if (paymentHelper != null) {
            paymentHelper.dismiss();
        }
        dismissBindDialog();
        stopCountdown();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }

    }
}
