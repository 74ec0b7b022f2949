/*
 * Records a lazy-mode time as a new version entry with zero duration and end, then makes it the
 * current lazy time in the settings. When it differs from the previous value, stored image records
 * are cleared first.
 */
package com.mivinex.plugin.call;

import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.model.vo.TimeRange;
import com.mivinex.plugin.call.records.LazyInfoDao;
import com.mivinex.plugin.call.records.LazyVerInfoDao;

class LazyModelTask implements Runnable {
    final CallPlugin plugin;
    private final long lazyModelTime;

    LazyModelTask(CallPlugin plugin, long lazyModelTime) {
        this.plugin = plugin;
        this.lazyModelTime = lazyModelTime;
    }

    @Override
    public void run() {
        try {
            LazyVerInfoDao lazyVerInfoDao = new LazyVerInfoDao(plugin.context);
            TimeRange timeRange = new TimeRange();
            timeRange.start = lazyModelTime;
            timeRange.duration = 0L;
            timeRange.end = 0L;
            lazyVerInfoDao.insertVersion(timeRange);
            // Example: with a stored time of 100 and a new time of 200, the records are cleared;
            // calling again with 200 keeps them, because this comparison runs before
            // setLazyModelTime.
            if (CallSettings.getInstance(plugin.context).getLazyModelTime() != lazyModelTime) {
                new LazyInfoDao(plugin.context).clearAllImages();// 清空上一个大图片包的图片数据库
            }
            CallSettings.getInstance(plugin.context).setLazyModelTime(lazyModelTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
