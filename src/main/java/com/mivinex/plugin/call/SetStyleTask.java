/*
 * Installs a style zip as a stored theme. While holding a lock on the plugin singleton, it picks a
 * slot index, which is 0 unless theme cycling is on, and unzips into that slot's directory. If the
 * unzip succeeds, it registers a ThemeSetInfo with the tag, path and entry name. It marks the
 * style as changed in every case that does not throw.
 */
package com.mivinex.plugin.call;

import com.mivinex.plugin.call.callshow.ThemeStore;
import com.mivinex.plugin.call.common.UrlConfig;
import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.common.util.ZipUtils;
import com.mivinex.plugin.call.model.vo.ThemeSetInfo;

class SetStyleTask implements Runnable {
    final CallPlugin plugin;
    private final String zipPath;
    private final String themeTag;

    SetStyleTask(CallPlugin plugin, String zipPath, String themeTag) {
        this.plugin = plugin;
        this.zipPath = zipPath;
        this.themeTag = themeTag;
    }

    @Override
    public void run() {
        try {
            // Locking the singleton stops concurrent SetStyleTasks from choosing and filling a
            // slot at the same time.
            synchronized (CallPlugin.instance) {
                int setIndex = 0;
                // 启动多风格时，需寻找一个存储地址
                if (CallSettings.getInstance(plugin.context).isThemeCycle()) {
                    // With cycling on, ThemeStore supplies the slot; with cycling off, every style
                    // reuses slot 0 and its directory.
                    setIndex = ThemeStore.getInstance(plugin.context).getNextThemeIndex();
                }
                Logger.info(plugin.className, "setIndex==>" + setIndex);
                // 寻找到当前需要设置的风格存储地址
                String path = UrlConfig.StylePaths.getStyleDir(plugin.context, setIndex);
                Logger.info(plugin.className, "path==>" + path);
                boolean zip = ZipUtils.unzipFile(plugin.context, zipPath, path);
                String name = ZipUtils.findJarEntryName(zipPath);
                Logger.info(plugin.className, "zip==>" + zip);
                Logger.info(plugin.className, "name==>" + name);
                // A failed unzip adds no theme, but setStyleChanged still runs below.
                if (zip) {// 如果文件解压通过，添加到数据库
                    ThemeSetInfo theme = new ThemeSetInfo();
                    theme.themeIndex = setIndex;
                    theme.themeTag = themeTag;
                    theme.themePath = path;
                    theme.themeName = name;
                    ThemeStore.getInstance(plugin.context).addTheme(theme);
                }
                CallSettings.getInstance(plugin.context).setStyleChanged(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
