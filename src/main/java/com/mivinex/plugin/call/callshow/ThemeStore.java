/*
 * Keeps the installed call-show themes in a list stored as a serialized ArrayList in
 * theme_list.dat under the style root, and hands them out in rotation. Every change rewrites the
 * whole file, and the CallSettings counters (rotation cursor and next theme index) are updated
 * alongside, so the file and those settings are all that survives a restart. Mutating methods and
 * nextTheme are synchronized on the single instance.
 */
package com.mivinex.plugin.call.callshow;

import android.content.Context;
import android.text.TextUtils;

import com.mivinex.plugin.call.common.UrlConfig;
import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.common.util.SerializeUtils;
import com.mivinex.plugin.call.model.vo.ThemeSetInfo;

import java.util.ArrayList;

/** 来电秀存储管理工具 */
public class ThemeStore {
    private static String logTag = ThemeStore.class.getName();
    private Context context = null;
    private String themeDir = null;
    /**
     * Loaded once in the constructor; a missing file yields an empty list, so it is never null
     * afterwards.
     */
    private ArrayList<ThemeSetInfo> themeList = null;
    private static ThemeStore instance = null;
	
    /** init */
    private ThemeStore(Context context) {
        this.context = context;
        this.themeDir = UrlConfig.StylePaths.getStyleRoot(context);
        // The cast is unchecked, so the file must hold an ArrayList of ThemeSetInfo.
        Object obj = SerializeUtils.readObject(themeDir + "theme_list.dat");
        if (obj != null) {
            themeList = (ArrayList<ThemeSetInfo>) obj;
        } else {
            themeList = new ArrayList<ThemeSetInfo>();
        }
    }
    
    public static final synchronized ThemeStore getInstance(Context context) {
        if (instance == null) {
			instance = new ThemeStore(context);
		}
		return instance;
    }

	/**
	 * 添加来电秀主题
	 * 
	 * @param info
	 *            当前主题包信息
	 * @throws NullPointerException
	 *             若info为空或info信息有问题则抛出
	 */
	public synchronized void addTheme(ThemeSetInfo info) {
		if (info == null || TextUtils.isEmpty(info.themeTag)
				|| TextUtils.isEmpty(info.themePath)) {
			throw new NullPointerException("themeTag or themePath is null.");
		}
        if (themeList == null) {
            return;
        }
        Logger.debug(logTag, "add 11111mList.size()==>" + themeList.size());
		// 若主题包有重复则删除之前主题包且记录当前主题包
        for (int i = 0; i < themeList.size(); i++) {
            ThemeSetInfo ti = themeList.get(i);
            if (ti != null
                    && (ti.themeTag.equalsIgnoreCase(info.themeTag) || ti.themeIndex == info.themeIndex)) {
                // An entry is replaced when its tag matches ignoring case or its themeIndex is
                // equal; i-- keeps the element shifted into slot i from being skipped. Example: [A
                // index 0, B index 1] plus new b index 2 removes B, leaving [A, b].
                themeList.remove(i);
                i--;
            }
        }
        
        themeList.add(info);
        Logger.debug(logTag, "add 22222mList.size()==>" + themeList.size());
        SerializeUtils.writeObject(themeDir, "theme_list.dat", themeList);
		// Not wrapped here; getNextThemeIndex wraps stored values of 3 or more to 0.
		int index = info.themeIndex + 1;
		CallSettings.getInstance(context).setNextThemeIndex(index);
	}
	
	/**
	 * 清除当前所有主题包
	 * @return 清除成功返回true，失败false
	 */
	public synchronized boolean clearThemes() {
		boolean result = false;
        if (themeList != null) {
            themeList.clear();
            result = true;
            // The index counter resets with the list, so numbering starts again from 0.
            CallSettings.getInstance(context).setNextThemeIndex(0);
            SerializeUtils.writeObject(themeDir, "theme_list.dat", themeList);//清空主题资源文件
        }
		return result;
	}
	
	/**
	 * 清除当前主题包列表中特定的主题
	 * @param themeTag 开启主题时的来电秀tag
	 * @return 若成功则返回true，失败则返回false
	 */
	public synchronized boolean removeTheme(String themeTag) {
		boolean result = false;
		if (!TextUtils.isEmpty(themeTag)) {
			// 主题包数量大于1时允许清除
		    if (themeList != null && themeList.size() > 1) {
		        Logger.debug(logTag, "remove 1111mList.size()==>" + themeList.size());
		        for (int i = 0; i < themeList.size(); i++) {
                    ThemeSetInfo ti = themeList.get(i);
                    if (ti != null && ti.themeTag.equalsIgnoreCase(themeTag)) {
                        themeList.remove(i);
                        // The removed theme's index becomes the next index, so a theme added later
                        // reuses that slot.
                        CallSettings.getInstance(context).setNextThemeIndex(ti.themeIndex);
                        result = true;
                    }
                }
                Logger.debug(logTag, "remove 22222mList.size()==>" + themeList.size());
                if (result) {
                    SerializeUtils.writeObject(themeDir, "theme_list.dat", themeList);
                }
                return result;
			} else {
                Logger.info(logTag, "Cannot cancel all theme");
            }
		}
		return result;
	}
	
	/** 根据当前计数取下一个皮肤主题 */
	public synchronized ThemeSetInfo nextTheme() {
	    ThemeSetInfo nextTheme = null;
	    int size = themeList.size();
	    int count = CallSettings.getInstance(context).getThemeCursor();
	    Logger.info(logTag, "size==>" + size);
	    Logger.info(logTag, "count==>" + count);
	    if (size <= 0) {
	        return nextTheme;
	    }
	    
	    //只有一个主题皮肤时直接取用，存在多个时按当前计数轮换
	    if (size == 1) {
            nextTheme = themeList.get(0);
        } else {
            // The cursor names the slot to use now and is stored already advanced; a cursor at or
            // past the end restarts at 0. Example: size 3, stored cursor 3 returns item 0 and
            // stores 1. With a single theme the cursor is neither used nor changed.
            if (size <= count) {
                count = 0;
            }
    	    nextTheme = themeList.get(count);
            count++;
            CallSettings.getInstance(context).setThemeCursor(count);
        }
		return nextTheme;
	}
	
	/**
	 * 判断主题列表中是否存在相同的TAG
	 * 
	 * @param themeTag 主题tag
	 * @return true为已存在
	 */
	public boolean hasTheme(String themeTag) {
		boolean result = false;
		if (themeList != null) {
			if (themeList.size() > 0) {
				for (int i = 0; i < themeList.size(); i++) {
				    // Unlike addTheme's duplicate check, this tag comparison is case-sensitive.
				    if (themeList.get(i).themeTag.equals(themeTag)) {
						return true;
					}
				}
			}
		}
		return result;
	}
	
	/** 根据当前主题数动态获取下一个主题索引 */
	public synchronized int getNextThemeIndex() {
	    int index = 0;
	    // With more than two themes or no list, the stored counter is used and wrapped, so a
	    // stored 3 gives 0.
	    if (themeList == null || themeList.size() > 2) {
	        index = CallSettings.getInstance(context).getNextThemeIndex();
	        if (index >= 3) {
                index = 0;
            }
	        return index;
        }
	    
	    //主题不超过两个时按已有主题的索引之和推算
	    int indexSum = 0;
	    for (ThemeSetInfo info : themeList) {
            if (info != null) {
                indexSum += info.themeIndex;
            }
        }
	    // Examples: one theme with index 0 gives 1; one with index 2 gives 1; indices 0 and 1 give
	    // 2; indices 1 and 2 give 0; an empty list gives 3, then 0. With indices 0 to 2 this picks
	    // a slot no stored theme holds.
	    if (themeList.size() == 1 && indexSum == 0) {
            index = 1;
        } else {
            index = 3 - indexSum;
            if (index == 3) {
                index = 0;
            }
        }
	    return index;
	}
}
