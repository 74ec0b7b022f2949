/*
 * Forwards asynchronous InfoLoader updates to the loaded theme instance by reflection, setting
 * sign, extra parameters and picture in that order. loadThemeView registers it only after the
 * theme was fully initialized, and it reads manager.styleClass and styleInstance when each update
 * arrives.
 */
package com.mivinex.plugin.call.callshow;

import com.mivinex.plugin.call.common.util.InfoLoader;
import com.mivinex.plugin.call.model.vo.ImageInfo;

import java.lang.reflect.Method;

class StyleInfoUpdater implements InfoLoader.InfoListener {
    final CallShowManager manager;
    
    StyleInfoUpdater(CallShowManager manager) {
        this.manager = manager;
    }

    @Override
    public void onInfoChanged(ImageInfo info) {
        if (info == null) {
            return;
        }
        
        // Nulls become "" in the ImageInfo itself. If release has since cleared styleClass, the
        // NullPointerException is caught below like any reflection failure, and a step that throws
        // skips the ones after it.
        try {
            if (info.sign == null) {
                info.sign = "";
            }
            Method method = manager.styleClass.getMethod("setSign", new Class[] {String.class});
            method.invoke(manager.styleInstance, new Object[] {info.sign});
            
            if (info.extraUrl == null) {
                info.extraUrl = "";
            }
            if (info.extraPhone == null) {
                info.extraPhone = "";
            }
            Method methodEx = manager.styleClass.getMethod("setExtraParam", new Class[] {String.class, String.class});
            methodEx.invoke(manager.styleInstance, new Object[] {info.extraUrl, info.extraPhone});
            
            if (info.imgPath == null) {
                info.imgPath = "";
            }
            if (info.pid == null) {
                info.pid = "";
            }
            Method imgMethod = manager.styleClass.getMethod("setPicture", new Class[] {String.class, String.class});
            imgMethod.invoke(manager.styleInstance, new Object[] {info.imgPath, info.pid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
