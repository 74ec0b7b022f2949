/*
 * Shared fixtures for the call tests. phone() builds a fresh process with the call permissions and
 * a contacts provider that knows one caller; tests call it in set-up first, since the other
 * helpers work on the application it leaves in RuntimeEnvironment. Call-state changes are played
 * by setting the TelephonyManager shadow and then sending the matching broadcast, and the call
 * show's window is found among the window manager's views, laid out at a fixed size and searched
 * depth-first.
 */
package com.mivinex.plugin.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.mivinex.pingke.AppStart;
import com.mivinex.stub.telephony.ITelephony;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The phone the call tests share: its contacts, the system's call-state broadcasts and the call show's window. */
public final class PhoneCalls {
    /**
     * The only number the contacts provider names; other numbers look like strangers.
     */
    public static final String CALLER = "13910012345";

    /** The phone's contacts: one person, found by number. */
    public static class Contacts extends AppStart.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME});
            // The looked-up number is the URI's last path segment; any other number gets an empty
            // cursor.
            if (uri.getLastPathSegment().equals(CALLER)) {
                c.addRow(new Object[] {"Zhang San"});
            }
            return c;
        }
    }

    /** A new process on a phone with the call permissions and the contacts above. */
    public static Application phone() throws Exception {
        AppStart.device();
        AppStart.server();
        AppStart.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // requests is static, so calls left over from an earlier test are emptied here.
        ITelephony.requests.clear();
        return app;
    }

    /** The system's call-state broadcast, with the state the TelephonyManager reports. */
    public static void callState(int state, String extraState, String number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow's state is set before the broadcast so code that asks the TelephonyManager
        // while handling it sees the same state and number.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, extraState);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        // A settle after every change so the receivers' work is done before the test looks.
        AppStart.settle(1500);
    }

    /** The call show's window, or null. */
    public static View overlay() {
        View overlay = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Each non-DecorView view replaces the one before, so the result is the last such view
            // in the list, or null when only activity windows exist.
            overlay = v.getClass().getName().endsWith("DecorView") ? overlay : v; // activities' windows aside
        }
        return overlay;
    }

    /** The view and all views below it. */
    public static List<View> views(View v) {
        List<View> out = new ArrayList<View>();
        out.add(v);
        // The type test sits in the loop condition, so a plain view adds only itself; children
        // follow their parent, depth-first.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * First match in that depth-first order, or null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        for (View v : views(root)) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** The window laid out on a 480x800 screen. */
    public static View shown(View root) {
        // Measured and laid out by hand so the views have sizes, from which the tests compute
        // their touch positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    public static File picture(Context context, int w, int h) throws Exception {
        // Named by width, so pictures of different widths are separate files; the colour varies
        // with the width too.
        return AppStart.png(new File(context.getFilesDir(), "me" + w + ".png"), w, h, 0xff000000 | w * 0x10305);
    }

    private PhoneCalls() {
    }
}
