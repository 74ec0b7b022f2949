/*
 * Launches as named users through AppStart.runAs and opens the profile from the tabs with
 * openProfile. Each test then drives the page's views, dialogs and popups and checks three things:
 * the local PersonTableHelper row, the requests the ReplacementServer received, and the server's
 * own balances. Profile edits are checked only after back is pressed and the test settles, because
 * that is when the saved Person is read. Phone binding goes through the same dialog from the
 * profile and from the WebView bridge. A number already bound by another member leads to a restart
 * that loads that member. The last test watches timer threads to check that the code countdown
 * ends with its dialog.
 */
package com.mivinex.pingke.activity;

import static com.mivinex.pingke.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.pingke.model.vo.Person;
import com.prirara.call.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** The profile page from HomePage: editing and saving the profile, and binding a phone (also from the web page). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** HomePage's profile entry. */
    static Activity openProfile() throws Exception {
        // The click only queues an intent; launch builds the activity from it, and the settle lets
        // the page's refresh land before callers read its views.
        AppStart.tabs().findViewById(R.id.main_personal).performClick();
        Activity page = AppStart.launch(AppStart.nextStarted());
        AppStart.settle(1500);
        return page;
    }

    @Test
    public void profileIsRefreshedEditedAndSavedOnBack() throws Exception {
        ReplacementServer server = AppStart.server();
        AppStart.runAs("profile-1");
        long mid = PreferenceHelper.getMid(app);
        // Gold is credited on the server before the page opens, so reading 77 shows the page
        // refreshes from the server and not only from the local row.
        server.addGold(mid, 77);
        Activity page = openProfile();
        assertEquals(String.valueOf(mid), text(page, R.id.mid));
        assertEquals("77", text(page, R.id.gold));
        // Charm starts at whatever the server holds, so later checks add to this base instead of
        // assuming zero.
        long charm = Long.parseLong(text(page, R.id.charm));

        page.findViewById(R.id.man).performClick();
        page.findViewById(R.id.birth_pa).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 10 May falls under Taurus, which is why the constellation shows the Tau string and is
        // saved as "Tau".
        date.updateDate(1990, Calendar.MAY, 10);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle(100);
        assertEquals("1990-05-10", text(page, R.id.birthday));
        assertEquals(page.getString(R.string.Tau), text(page, R.id.constellation));
        page.findViewById(R.id.fav_collor_pa).performClick();
        // The colour choice is a separate popup window, not part of the activity's views, so it is
        // found through popupView.
        popupView(R.id.iv_color_red).performClick();
        EditText sign = (EditText) page.findViewById(R.id.signContent);
        // The sign is typed between gaining and losing focus, as a user would when leaving the
        // field.
        sign.requestFocus();
        sign.setText("hello there");
        sign.clearFocus();
        AppStart.save(page.getWindow().getDecorView(), "PersonalActivity-edited");
        page.findViewById(R.id.my_photo).performClick();
        // The photo entry only starts SetPhotoActivity; the intent is taken off the queue here and
        // never run.
        assertEquals(SetPhotoActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());
        page.findViewById(R.id.back).performClick();
        // The long settle covers the saving and uploading that back starts before the saved row is
        // read.
        AppStart.settle(3000);

        assertTrue(page.isFinishing());
        Person saved = new PersonTableHelper(app).findByMid(mid);
        // Colours are stored as unpadded lowercase hex of the resource int, so an opaque
        // 0xFF112233 becomes "#ff112233".
        String red = String.format("#%x", page.getResources().getColor(R.color.item_red));
        assertEquals("1", saved.gender);
        assertEquals("Tau", saved.constellation);
        assertEquals(red, saved.favoriteColor);
        assertEquals("hello there", saved.signContent);
        // first-time rewards: gender 30, birthday 60, colour 30, sign 30 (+10 gold), constellation 30
        assertEquals(charm + 180, saved.uCharisma);
        // 87 is the 77 credited before opening plus the sign's 10.
        assertEquals(87, saved.goldCoin);
        // lastReceived gives the last body sent to that path; the JSON is checked by the fragments
        // it must contain, so field order does not matter.
        String sent = AppStart.lastReceived("/doc/service/up/user_setting.json");
        assertTrue(sent, sent.contains("\"MID\":" + mid) && sent.contains("\"SIGN\":\"hello there\"")
                && sent.contains("\"GENDER\":\"1\"") && sent.contains("\"CONSTELLATION\":\"Tau\""));
        // The avatar request carries the member id as UK and the sign as TXT.
        String show = AppStart.lastReceived("/avatar/");
        assertTrue(show, show.contains("UK=" + mid) && show.contains("TXT=hello there"));
        assertTrue(PreferenceHelper.getVer(app) > 0);
        // the server credited the same rewards: the profile opened again shows them
        page = openProfile();
        assertEquals(String.valueOf(charm + 180), text(page, R.id.charm));
        assertEquals("87", text(page, R.id.gold));
    }

    @Test
    public void phoneIsBoundFromProfileAndFromWebPage() throws Exception {
        ReplacementServer server = AppStart.server();
        AppStart.runAs("bind-1");
        // Binding starts from a fresh member with no phone yet.
        Activity page = openProfile();
        long mid = PreferenceHelper.getMid(app);
        page.findViewById(R.id.phone_number).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = (EditText) dialog.findViewById(R.id.phone_edt);
        View getCode = dialog.findViewById(R.id.get_auth_btn);
        number.setText("12");
        // A two-digit number puts an error on the field.
        assertNotNull(number.getError());
        number.setText("13800138001");
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        // The settle lets the code request reach the server before smsCode reads the code it sent.
        AppStart.settle(2600);
        String code = server.smsCode("13800138001");
        assertNotNull(code);
        // About 2.6 s into the countdown, the bracketed count must read 57 or 58, which allows for
        // tick timing.
        assertTrue(((TextView) getCode).getText().toString().matches(".*\\(5[78]\\)"));

        ((EditText) dialog.findViewById(R.id.auth_no)).setText(code.equals("000000") ? "111111" : "000000");
        // The code typed above is chosen so it always differs from the real one: "000000", unless
        // that is the real code, in which case "111111".
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        AppStart.settle(1500);
        assertEquals(page.getString(R.string.p_unvalid_code), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.auth_no)).setText(code);
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        AppStart.settle(1500);
        assertEquals(page.getString(R.string.p_bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13800138001", text(page, R.id.phone_number));
        // The bound number reaches both the page and the local row.
        assertEquals("13800138001", new PersonTableHelper(app).findByMid(mid).utel);
        assertEquals(text(page, R.id.gold), String.valueOf(server.gold(mid)));     // the 20 gold the page added

        // the web page's bridge: clientInterface.bindPhoneNumber()
        Intent web = new Intent(app, WebViewActivity.class).putExtra("type", 1);
        // Type 1 opens the web page whose bridge is used below.
        WebViewActivity webPage = (WebViewActivity) AppStart.launch(web);
        // The bridge object is the one registered under the name "clientInterface" on the WebView.
        final WebViewActivity.JsBridge bridge = (WebViewActivity.JsBridge) shadowOf(webPage.webView).getJavascriptInterface("clientInterface");
        Thread js = new Thread(() -> bridge.bindPhoneNumber()); // the page calls in on the WebView's thread
        js.start();
        // Joining makes sure the bridge call has returned before the settle, so the dialog it
        // posts is already queued.
        js.join();
        AppStart.settle(100);
        dialog = ShadowDialog.getLatestDialog();
        // The bridge shows its own dialog class, which is driven like the profile's.
        assertTrue(dialog instanceof WebViewActivity.BoundPhoneDialog);
        bind(dialog, "13800138002");
        assertEquals(page.getString(R.string.p_bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13800138002", new PersonTableHelper(app).findByMid(mid).utel);

        // another device binding the first number: 20002, the confirm dialog restarts the app
        PreferenceHelper.clearAll(app);
        // Cleared preferences drop the stored id, so this run registers a second member on the
        // same device.
        AppStart.runAs("bind-2");
        page = openProfile();
        assertTrue(PreferenceHelper.getMid(app) != mid);
        page.findViewById(R.id.phone_number).performClick();
        dialog = ShadowDialog.getLatestDialog();
        bind(dialog, "13800138001");
        // The latest dialog is now the confirmation shown over the bind dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.confirm).performClick();
        // Confirming drops the stored id, queues the launcher and finishes the profile page.
        assertTrue(PreferenceHelper.getMid(app) <= 0);
        assertEquals(LuncherActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());
        assertTrue(page.isFinishing());
        AppStart.run();                                                         // the device now loads the owner
        // The next launch loads the number's owner, the first member, instead of registering.
        assertEquals(mid, PreferenceHelper.getMid(app));
    }

    @Test
    public void newPhotoSkyBlueAndAnEmptySignAreSavedAsChosen() throws Exception {
        AppStart.runAs("profile-2");
        long mid = PreferenceHelper.getMid(app);
        PersonTableHelper people = new PersonTableHelper(app);
        // A readable 60x60 red picture is put in the row first, so the page has an old photo to
        // draw.
        people.updatePictureUrl(AppStart.png(new File(app.getCacheDir(), "photo-old.png"), 60, 60, Color.RED).getPath(), mid);
        Activity page = openProfile();
        long charm = Long.parseLong(text(page, R.id.charm));

        // the photo screen saved a new picture that cannot be read back: the old one is not drawn any more
        page.findViewById(R.id.my_photo).performClick();
        Intent photoPage = AppStart.nextStarted();
        // photo-new.png is never written, so the row points at a file that cannot be decoded.
        String photo = new File(app.getCacheDir(), "photo-new.png").getPath();
        people.updatePictureUrl(photo, mid);
        // The page gets the photo screen's result as code 1003 with no data, so it must take the
        // new path from the row.
        shadowOf(page).receiveResult(photoPage, 1003, null);
        AppStart.save(page.getWindow().getDecorView(), "PersonalActivity-new-photo");

        EditText sign = (EditText) page.findViewById(R.id.signContent);
        for (int i = 0; i < 2; i++) {                                          // the sign left empty: no reward
            // Focus is gained and lost with no text, twice, and no sign reward may follow.
            sign.requestFocus();
            sign.clearFocus();
        }
        page.findViewById(R.id.fav_collor_pa).performClick();
        popupView(R.id.iv_color_sky_blue).performClick();
        page.findViewById(R.id.back).performClick();
        AppStart.settle(3000);
        Person saved = people.findByMid(mid);
        // The unreadable path is still saved as chosen.
        assertEquals(photo, saved.pictureUrl);
        assertEquals(String.format("#%x", page.getResources().getColor(R.color.item_sky_blue)), saved.favoriteColor);
        assertEquals(charm + 30, saved.uCharisma);                              // the colour's first-time reward only
    }

    @Test
    public void codeCountdownTimersEndWithTheDialog() throws Exception {
        AppStart.runAs("bind-3");
        Activity page = openProfile();
        page.findViewById(R.id.phone_number).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phone_edt)).setText("13800138003");
        // Threads that already exist are excluded, so only timers started by the button are
        // counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        List<Thread> timers = new ArrayList<Thread>();
        for (int i = 0; i < 2; i++) {                                          // asked again: the countdown starts over
            dialog.findViewById(R.id.get_auth_btn).performClick();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Timers are recognised by the "Timer-" name prefix that java.util.Timer gives its
                // threads.
                if (!before.contains(t) && !timers.contains(t) && t.getName().startsWith("Timer-")) {
                    timers.add(t);
                }
            }
        }
        // Two clicks give two distinct threads, so asking again starts a new timer.
        assertEquals(2, timers.size());
        dialog.dismiss();
        AppStart.settle(500);
        for (Thread t : timers) {
            // Each timer has up to 2 s to end after the dismiss.
            t.join(2000);
            assertFalse(t.getName(), t.isAlive());
        }
    }

    /** The number typed, its code asked for and the code the server sent entered. */
    private static void bind(Dialog dialog, String number) throws Exception {
        ((EditText) dialog.findViewById(R.id.phone_edt)).setText(number);
        // The settle lets the request reach the server before smsCode reads the code.
        dialog.findViewById(R.id.get_auth_btn).performClick();
        AppStart.settle(1500);
        ((EditText) dialog.findViewById(R.id.auth_no)).setText(AppStart.server().smsCode(number));
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        // Callers read the toast and the saved number after this settle.
        AppStart.settle(1500);
    }

    /** A view of the topmost window that is not an activity's (the colour popup). */
    @SuppressWarnings("unchecked")
    private static View popupView(int id) throws Exception {
        // WindowManagerGlobal is reached by reflection, and its window views are searched from the
        // last, so the newest window, the popup, is found first.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> views = (List<View>) global.getClass().getMethod("getWindowViews").invoke(global);
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        // id is a boxed int and never null, so this always fails with the message; the return
        // after it is never reached.
        assertNull("no window holds the view", id);
        return null;
    }
}
