/*
 * Exercises notifications from the poll to the click. An unlock broadcast must make the service
 * fetch notify.json, store the items and post the newest one in the shade. A network broadcast
 * must poll again, asking only for items newer than the kept version. The list screen then shows
 * the stored items: a click marks an item read and routes it by type, and select-all followed by
 * clear empties both the list and the table. A second test checks that reusing a row view for
 * another item leaves both items' selection flags as they were.
 */
package com.mivinex.pingke.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.activity.NotificationDetailActivity;
import com.mivinex.pingke.activity.ShowMessageActivity;
import com.mivinex.pingke.activity.ShowNotificationActivity;
import com.mivinex.pingke.activity.ThemeDetailActivity;
import com.mivinex.pingke.appwidget.notification.NotificationAdapter;
import com.mivinex.pingke.database.NotificationTable;
import com.mivinex.pingke.model.vo.Notification;
import com.prirara.call.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Notifications: polled by the receivers' starts, stored, shown, listed, and routed on a click. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationServiceTest {

    /**
     * Forgetting earlier starts first makes nextStarted return what this launch started.
     */
    private static Intent routed(Intent intent) throws Exception {
        AppStart.forgetStarted();
        AppStart.launch(intent);
        return AppStart.nextStarted();
    }

    @Test
    public void receiversPollStoreShowAndTheListRoutesItems() throws Exception {
        AppStart.device();
        String path = "/doc/service/down/notify.json";
        // The server log may already hold polls from earlier starts, so counting them first lets
        // later checks look only at new requests.
        int polls = AppStart.server().received(path).size();
        Application app = RuntimeEnvironment.getApplication();
        // a static of the process: this test's device has its own notification manager
        ReflectionHelpers.setStaticField(NotificationService.class, "notificationManager", null);

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Waits up to about ten seconds for the first notification to be posted.
        for (int i = 0; i < 50 && shadowOf(manager).size() == 0; i++) {
            AppStart.settle(200);
        }
        // the newest item (ver 3, id 2) is the one shown in the shade
        android.app.Notification shown = shadowOf(manager).getNotification(2);
        assertEquals("新主题上线", shadowOf(shown).getContentTitle().toString());
        // getSavedIntent gives the intent the PendingIntent would deliver on a tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasExtra("flag"));
        // the network receiver starts it again: it asks only for what is newer than the version kept
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits for two new polls, the unlock one and this one. Index polls + 1 is therefore the
        // network poll, whose body must carry EDITTIME 3, the highest stored version.
        for (int i = 0; i < 50 && AppStart.server().received(path).size() < polls + 2; i++) {
            AppStart.settle(200);
        }
        List<String> received = AppStart.server().received(path);
        assertEquals(polls + 2, received.size());
        assertTrue(received.get(polls + 1).contains("\"EDITTIME\":3"));

        ShowNotificationActivity list = (ShowNotificationActivity) AppStart.launch(new Intent(app, ShowNotificationActivity.class));
        ListView listView = (ListView) list.findViewById(R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        // With a null view the click still reaches the list's item listener with position 0 and
        // that row's id.
        listView.performItemClick(null, 0, listView.getItemIdAtPosition(0));
        NotificationTable table = new NotificationTable(app);
        // The first stored item's aStatus must now be 1, the mark left by the click.
        assertEquals(1, table.queryNotifications(100).get(0).aStatus);
        // The click started the detail activity, and launching that intent gives the message
        // dialog it opens.
        Intent message = routed(AppStart.nextStarted());
        assertEquals(ShowMessageActivity.class.getName(), message.getComponent().getClassName());
        Activity dialog = AppStart.launch(message);
        assertEquals("金色阳光主题限时魅力兑换，快去看看吧。",
                ((TextView) dialog.findViewById(R.id.content_txt)).getText().toString());
        // Gives the background picture's download time to finish before the background type is
        // checked.
        AppStart.settle(1000);
        // the dialog's background picture (dialogBackPic) came from the server
        assertTrue(dialog.findViewById(R.id.center_lay_out).getBackground() instanceof BitmapDrawable);
        dialog.findViewById(R.id.left).performClick();
        Intent theme = AppStart.nextStarted();
        assertEquals(ThemeDetailActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("T1003", theme.getStringExtra("styleDetailId"));

        // the other kinds of item: a download, a theme's detail, a web page
        Notification item = new Notification();
        item.aDownloadUrl = "http://download.example/android/app_android_V1.0.1.3_5000.apk";
        item.aThemeId = "T1005";
        item.aWapUrl = "http://api.example/doc/wap/jpsoft.html";
        String[] expected = {item.aDownloadUrl, "T1005", item.aWapUrl};
        // Types 1 to 3 map to expected[type - 1]. For type 2 the theme id travels in the
        // styleDetailId extra; for 1 and 3 the URL is the intent's data. Type 2, for example,
        // expects "T1005" from getStringExtra.
        for (int type = 1; type <= 3; type++) {
            item.aType = type;
            Intent to = routed(new Intent(app, NotificationDetailActivity.class).putExtra("notification", item));
            assertEquals(expected[type - 1], type == 2 ? to.getStringExtra("styleDetailId") : to.getDataString());
        }

        // select all, then clear: the list and the table are empty
        Button selectAll = (Button) list.findViewById(R.id.bt_all_select);
        selectAll.performClick();
        // Runs the posted UI updates so the button text and the adapter reflect the click before
        // they are read.
        shadowOf(list.getMainLooper()).idle();
        assertEquals("取消全选", selectAll.getText().toString());
        list.findViewById(R.id.bt_clear).performClick();
        shadowOf(list.getMainLooper()).idle();
        assertEquals(0, listView.getAdapter().getCount());
        // Once everything is cleared, queryNotifications returns null rather than an empty list.
        assertNull(table.queryNotifications(100));
    }

    @Test
    public void aRecycledRowLeavesTheSelectionOfTheRowItShowedBefore() {
        Application app = RuntimeEnvironment.getApplication();
        Notification selected = new Notification();
        // flag 1 marks this item as selected; binding the same row view to next below must change
        // neither item's flag.
        selected.flag = 1;
        Notification next = new Notification();
        NotificationAdapter adapter = new NotificationAdapter(app, Arrays.asList(selected, next));
        ListView list = new ListView(app);
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list);                  // scrolled: the row now shows the next notification
        assertEquals(1, selected.flag);
        assertEquals(0, next.flag);
    }
}
