/*
 * Forwards InfoLoader updates to the built-in IosCallShowView that createDefaultView registered,
 * passing sign, picture and extra parameters unchanged.
 */
package com.mivinex.plugin.call.callshow;

import com.mivinex.plugin.call.common.util.InfoLoader;
import com.mivinex.plugin.call.model.vo.ImageInfo;

class ViewInfoUpdater implements InfoLoader.InfoListener {
    final CallShowManager manager;
    
    ViewInfoUpdater(CallShowManager manager) {
        this.manager = manager;
    }

    @Override
    public void onInfoChanged(ImageInfo info) {
        // Does nothing once release has cleared callShowView.
        if (manager.callShowView == null || info == null) {
            return;
        }
        
        manager.callShowView.setSign(info.sign);
        manager.callShowView.setPicture(info.imgPath, info.pid);
        manager.callShowView.setExtraParam(info.extraUrl, info.extraPhone);
    }
}
