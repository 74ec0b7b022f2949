/*
 * Binds one View to an image request: when the loader reports a result, the bitmap goes to
 * ImageLoader.displayBitmap, which only logs a null one.
 */
package com.mivinex.pingke.common.image;

import android.graphics.Bitmap;
import android.view.View;

class ViewImageListener implements AsyncImageLoader.OnImageLoadedListener {

    final ImageLoader loader;
    private final View view;

    ViewImageListener(ImageLoader loader, View view) {
      this.loader = loader;
      this.view = view;
    }

    @Override
    public void onImageLoaded(String imageUri, Bitmap imageBitmap) {
      loader.displayBitmap(imageBitmap, view);
    }
  }
