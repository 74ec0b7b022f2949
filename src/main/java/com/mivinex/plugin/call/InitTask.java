/*
 * Registers the host package in the plugin's records on the first run, or whenever the database
 * lacks that package. It clears the init flag and looks up priority info for the package. When
 * info is found, it stores the priority and keeps the app id; otherwise it calls
 * AppUtil.applyRating. It then inserts the package with the stored priority, and prints any
 * failure of that insert instead of throwing.
 */
package com.mivinex.plugin.call;

import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.picture.PictureManager;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.common.util.AppUtil;
import com.mivinex.plugin.call.model.vo.ShowPriorityInfo;
import com.mivinex.plugin.call.records.CallInfoDatabase;

class InitTask implements Runnable {
    final CallPlugin plugin;

    InitTask(CallPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        String packageName = plugin.context.getPackageName();
        // 默认标识为true，或数据库中没有当前包名时，初始化数据
        if (CallSettings.getInstance(plugin.context).getInitFlag(true)
                || !CallInfoDatabase.getInstance(plugin.context).hasPacket(packageName)) {
            // The flag is cleared before the lookup, so a later run repeats this work only if the
            // package is still missing from the database.
            CallSettings.getInstance(plugin.context).setInitFlag(false);
            ShowPriorityInfo info = PictureManager.getInstance(plugin.context).getPictureInfo(
                    packageName);
            String appId = null;
            if (info != null) {
                CallSettings.getInstance(plugin.context).setAppPriority(info.appPriority);
                appId = info.appId;
            } else {
                AppUtil.applyRating(plugin.context, packageName);
            }
            Logger.info(plugin.className, "initAppliction  info==>" + info);
            try {
                // Without info, appId stays null and the priority is whatever CallSettings already
                // holds.
                CallInfoDatabase.getInstance(plugin.context).insertAndRenice(appId, packageName,
                        CallSettings.getInstance(plugin.context).getAppPriority());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
