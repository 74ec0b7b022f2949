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
            TimeRange timeVo = new TimeRange();
            timeVo.start = lazyModelTime;
            timeVo.duration = 0L;
            timeVo.end = 0L;
            lazyVerInfoDao.insertVersion(timeVo);
            // Old images are cleared only when the time differs from the stored one. The new time
            // is stored after this, so a repeat call with the same time keeps them.
            if (CallSettings.getInstance(plugin.context).getLazyModelTime() != lazyModelTime) {
                LazyInfoDao lazyInfoDao = new LazyInfoDao(plugin.context);
                lazyInfoDao.clearAllImages();// 清空上一个大图片包的图片数据库
            }
            CallSettings.getInstance(plugin.context).setLazyModelTime(lazyModelTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
