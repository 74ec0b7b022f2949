/*
 * Routes taps on advertisements and notifications to the screen or URL their aType selects, and
 * can start an activity named by a string through reflection. Every launch sets
 * FLAG_ACTIVITY_NEW_TASK, which lets the given context be something other than an Activity.
 * Advertisements and notifications share ShowMessageActivity, told apart by the "type" extra,
 * while URLs go through StatisticsHelper.openUrl.
 */
package com.mivinex.pingke.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mivinex.pingke.activity.ShowMessageActivity;
import com.mivinex.pingke.activity.ThemeDetailActivity;
import com.mivinex.pingke.model.vo.Advertise;
import com.mivinex.pingke.model.vo.Notification;
import com.mivinex.pingke.statistics.common.StatisticsHelper;

public final class IntentHelper {

    public static void openAdvertise(Context context, Advertise ad) {
        Intent intent = new Intent(context, ShowMessageActivity.class);
        // Type 1 marks an advertisement for ShowMessageActivity; the object itself travels under
        // "data".
        intent.putExtra("type", 1);
        intent.putExtra("data", ad);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openNotification(Context context, Notification notification) {
        Intent intent = new Intent(context, ShowMessageActivity.class);
        // Type 0 marks a notification; openAdvertise uses 1 for the same screen.
        intent.putExtra("type", 0);
        intent.putExtra("data", notification);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openThemeDetail(Context context, String styleDetailId) {
        // A null context or empty id starts nothing.
        if (context == null || TextUtils.isEmpty(styleDetailId)) {
            return;
        }

        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("styleDetailId", styleDetailId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void handleAdvertiseClick(Context context, Advertise advertise) {
        if (advertise == null) {
            return;
        }
        // aType 0 and any value outside 1 to 4 do nothing; 1 and 3 open the download or wap URL, 2
        // the theme detail, 4 the full message screen.
        switch (advertise.aType) {
            case 0:
                break;
            case 1:
                openUrl(context, advertise.aDownloadUrl);
                break;
            case 2:
                openThemeDetail(context, advertise.aThemeId);
                break;
            case 3:
                openUrl(context, advertise.aWapUrl);
                break;
            case 4:
                openAdvertise(context, advertise);
                break;
        }
    }

    public static void handleNotificationClick(Context context, Notification notification) {
        if (notification == null) {
            return;
        }
        // Same mapping as handleAdvertiseClick, with the notification itself sent to the message
        // screen for 4.
        switch (notification.aType) {
            case 0:
                break;
            case 1:
                openUrl(context, notification.aDownloadUrl);
                break;
            case 2:
                openThemeDetail(context, notification.aThemeId);
                break;
            case 3:
                openUrl(context, notification.aWapUrl);
                break;
            case 4:
                openNotification(context, notification);
                break;
        }
    }

    public static void openUrl(Context context, final String url) {
        // A null context or empty URL is a silent no-op; otherwise opening is left to
        // StatisticsHelper.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        StatisticsHelper.openUrl(context, url);
    }

    /**
     * activityName is relative to com.mivinex.pingke; "activity.Foo-2" opens
     * com.mivinex.pingke.activity.Foo with type 2. The suffix must be a dash plus one digit,
     * because the last two characters are removed whenever the name contains a dash. Type 0 adds
     * no extra, and an unknown class opens nothing.
     */
    public static void openActivityByName(Context context, String activityName) {
        if (context == null || TextUtils.isEmpty(activityName)) {
            return;
        }

        int type = 0;
        try {
            // a trailing "-N" suffix carries the type extra
            if (activityName.contains("-")) {
                // The type is read from the final character alone, and only if it is a digit; a
                // name like "activity.Foo-x" keeps type 0, so no extra is added.
                String t = activityName.substring(activityName.length() - 1);
                if (!TextUtils.isEmpty(t) && TextUtils.isDigitsOnly(t)) {
                    type = Integer.parseInt(t);
                }
                activityName = activityName.substring(0, activityName.length() - 2);
            }
            // Failures from Class.forName and startActivity are both caught below and only
            // printed, so the caller gets no signal.
            Class<?> claz = Class.forName("com.mivinex.pingke." + activityName);
            Intent intent = new Intent(context, claz);
            if (type > 0) {
                intent.putExtra("type", type);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
