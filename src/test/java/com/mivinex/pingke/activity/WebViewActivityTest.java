/*
 * Robolectric tests of WebViewActivity through its ShadowWebView: which page it loads, and the
 * JsBridge registered as "clientInterface", called directly as a page script would. They check
 * what the bridge does to the activity, whether it finishes and with which result code and extras,
 * whether it answers on the current page's URL, and what price reaches the PaymentManager. Payment
 * outcomes come from SDKApi.setNextPayResultForTest, which sets the answer the next payment
 * receives.
 */
package com.mivinex.pingke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;

import com.iapppay.mpay.ifmgr.SDKApi;
import com.iapppay.mpay.tools.PayRequest;
import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.module.iapppay.PaymentManager;
import com.prirara.call.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The charge page from the profile screen, its record page, and the page's clientInterface bridge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewActivityTest {

    @Test
    public void chargePageRecordPageAndBridge() throws Exception {
        AppStart.run();
        Application app = RuntimeEnvironment.getApplication();
        long mid = PreferenceHelper.getMid(app);
        AppStart.forgetStarted();
        AppStart.launch(new Intent(app, PersonalActivity.class)).findViewById(R.id.charge).performClick();
        Intent charge = AppStart.nextStarted();
        assertEquals(1, charge.getIntExtra("type", -1));

        WebViewActivity web = (WebViewActivity) AppStart.launch(charge);
        ShadowWebView view = shadowOf(web.webView);
        String url = view.getLastLoadedUrl();
        // The charge URL carries this member's id followed by more parameters after "&".
        assertTrue(url, url.startsWith("http://api.example/doc/wap/iapppay.html?mid=" + mid + "&"));
        web.findViewById(R.id.submitText).performClick();
        // The title bar's submit button switches the same WebView to the record page for this
        // member.
        assertEquals("http://api.example/doc/wap/record.html?mid=" + mid, view.getLastLoadedUrl());

        WebViewActivity.JsBridge bridge = (WebViewActivity.JsBridge) view.getJavascriptInterface("clientInterface");
        // backStartPoint(100, 0) finishes the page with result code 1001.
        bridge.backStartPoint(100, 0);
        assertTrue(web.isFinishing());
        assertEquals(1001, shadowOf(web).getResultCode());

        // quickPayment, as the SDK answers: paid with a good sign, a bad sign, no sign; cancelled
        String order = mid + "-1";
        PayRequest request = new PayRequest();
        request.addParam("exorderno", order);
        String signed = request.genSignedUrlParamString("YOUR_IAPPPAY_SIGN_KEY");
        // Each row holds the SDK's result code, the sign string it returns, and the result code
        // the activity must set; appending "0" spoils a good sign, and 1003 with result 0 leaves
        // the page open.
        Object[][] answers = {{1001, signed, 1000}, {1001, signed + "0", 1001}, {1001, null, 1001}, {1003, null, 0}};
        for (Object[] answer : answers) {
            // A fresh activity for each answer, so one answer finishing its page does not affect
            // the next.
            WebViewActivity pay = (WebViewActivity) AppStart.launch(charge);
            SDKApi.setNextPayResultForTest((Integer) answer[0], (String) answer[1]);
            ((WebViewActivity.JsBridge) shadowOf(pay.webView).getJavascriptInterface("clientInterface"))
                    .quickPayment("1", order, 100, 10);
            // Idling the main looper runs the work the payment result posted there.
            shadowOf(Looper.getMainLooper()).idle();
            int result = (Integer) answer[2];
            assertEquals(result != 0, pay.isFinishing());
            assertEquals(result, shadowOf(pay).getResultCode());
            if (result == 1000) {
                // After a good payment the result Intent carries the coin and charm counts passed
                // to quickPayment.
                assertEquals(100, shadowOf(pay).getResultIntent().getIntExtra("coin", -1));
                assertEquals(10, shadowOf(pay).getResultIntent().getIntExtra("charm", -1));
            }
        }
    }

    @Test
    public void bridgeAnswersTheAppsOwnPagesOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebViewActivity web = (WebViewActivity) AppStart.launch(new Intent(app, WebViewActivity.class).putExtra("type", 2));
        ShadowWebView view = shadowOf(web.webView);
        // Running the page-load callbacks lets the activity know its current page before the URL
        // changes.
        view.performSuccessfulPageLoadClientCallbacks();
        WebViewActivity.JsBridge bridge = (WebViewActivity.JsBridge) view.getJavascriptInterface("clientInterface");
        web.webView.loadUrl("http://www.example.com/soft.html");              // a link followed off the app's pages
        shadowOf(Looper.getMainLooper()).idle();
        // On a page outside the app's own the call is ignored and the activity stays open.
        bridge.backStartPoint(0, 0);
        assertFalse(web.isFinishing());
        web.webView.loadUrl(AppPaths.WapUrls.jpsoftUrl);                       // back on the app's page
        shadowOf(Looper.getMainLooper()).idle();
        bridge.backStartPoint(0, 0);
        assertTrue(web.isFinishing());
    }

    @Test
    public void paymentIsAskedInWholeCents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebViewActivity web = (WebViewActivity) AppStart.launch(new Intent(app, WebViewActivity.class).putExtra("type", 1));
        final int[] price = {-1};
        // The private paymentManager field is replaced by reflection with a subclass that only
        // records the cents it is asked for.
        java.lang.reflect.Field manager = WebViewActivity.class.getDeclaredField("paymentManager");
        manager.setAccessible(true);
        manager.set(web, new PaymentManager(web) {
            @Override
            public void pay(int waresId, int cents, String orderId, String transactionNumber) {
                price[0] = cents;
            }
        });
        ((WebViewActivity.JsBridge) shadowOf(web.webView).getJavascriptInterface("clientInterface"))
                .quickPayment("0.29", "1-1", 29, 0);
        // 0.29 times 100 in double arithmetic is 28.999999999999996, so exactly 29 here shows no
        // truncated 28 reached pay.
        assertEquals(29, price[0]);
    }

    @Test
    public void alertClosedWithBackReleasesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebViewActivity web = (WebViewActivity) AppStart.launch(new Intent(app, WebViewActivity.class).putExtra("type", 2));
        // A JsResult with no receiver; its shadow records whether it was confirmed or cancelled.
        JsResult result = new JsResult(null);
        shadowOf(web.webView).getWebChromeClient().onJsAlert(web.webView, AppPaths.WapUrls.jpsoftUrl, "hello", result);
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        // Closing the alert with back must cancel the JsResult, since the page waits until its
        // alert result is confirmed or cancelled.
        assertTrue(shadowOf(result).wasCancelled());
    }
}
