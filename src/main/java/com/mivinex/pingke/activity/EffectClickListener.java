/*
 * Handles taps on SetPhotoActivity's effect buttons: each button id maps to an effect index from 0
 * to 4, which is applied to the photo and then highlighted.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.prirara.call.R;
import com.mivinex.plugin.call.CallPlugin;

class EffectClickListener implements View.OnClickListener {
    final SetPhotoActivity setPhotoActivity;

    EffectClickListener(SetPhotoActivity setPhotoActivity) {
        this.setPhotoActivity = setPhotoActivity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.effect_none) {
            // Choosing no effect skips applyFilter. It restores the person's picture URL as
            // photoPath and sends that path to the call preview directly.
            setPhotoActivity.photoPath = setPhotoActivity.person.pictureUrl;
            CallPlugin.getInstance(setPhotoActivity).setPreviewImg(setPhotoActivity.photoPath);
            setPhotoActivity.highlightEffect(0);
        } else if (id == R.id.effect_white) {
            // applyFilter and highlightEffect always get the same index, so the highlighted button
            // matches the effect that was just applied.
            setPhotoActivity.applyFilter(1);
            setPhotoActivity.highlightEffect(1);
        } else if (id == R.id.effect_lomo) {
            setPhotoActivity.applyFilter(2);
            setPhotoActivity.highlightEffect(2);
        } else if (id == R.id.effect_old) {
            setPhotoActivity.applyFilter(3);
            setPhotoActivity.highlightEffect(3);
        } else if (id == R.id.effect_black_white) {
            setPhotoActivity.applyFilter(4);
            setPhotoActivity.highlightEffect(4);
        }
    }
}
