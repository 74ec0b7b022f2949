/*
 * When AdCache reports a removal, posts message 5 to the detail activity's handler, reached
 * through the downloader that owns this callback.
 */
package com.mivinex.pingke.activity;

import com.mivinex.pingke.common.horoscope.AdCache;

class ThemeDownloadCallback implements AdCache.AdRemovedListener {

  final ThemeDetailActivity.ThemeDownloader owner;

  ThemeDownloadCallback(ThemeDetailActivity.ThemeDownloader owner) {
    this.owner = owner;
  }

  @Override
  public void onRemoved() {
    owner.activity.handler.sendEmptyMessage(5);
  }
}
