/*
 * Buys activity.styleDetail for the stored mid through HttpManager.buyTheme and reports each step
 * to the activity's handler. A style of type 1 and status 0 with buyType 1 takes the charisma
 * route with money type 1. Every other case buys by price, using money type 0 for type 0 and 2
 * otherwise. On count 0 the detail becomes status 1, styleStore and the person row are updated,
 * and the main tabs page is flagged for refresh. Count 1 takes its own path, and any other result
 * posts message 8.
 */
package com.mivinex.pingke.activity;

import android.os.Message;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.fragment.MainTabsPage;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.model.vo.Person;
import com.mivinex.pingke.model.vo.UsageStats;

import java.util.concurrent.TimeoutException;

class BuyThemeRunnable implements Runnable {

  final ThemeDetailActivity activity;

  BuyThemeRunnable(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    long mid = PreferenceHelper.getMid(activity);
    // The person row is looked up before the request so that the new charisma or coin value can be
    // written onto it after a successful purchase.
    Person p = activity.styleDbHelper.findByMid(mid);

    try {
      // 1.尝试去购买
      // 1.1.如果是魅力购买
      if (activity.styleDetail.type == 1 && activity.styleDetail.status == 0
          && activity.buyType == 1) {
        // Message 4 goes out before each network request. The charisma route returns before the
        // price route is reached, so message 4 is posted once per run.
        activity.handler.sendEmptyMessage(4);
        // 魅力兑换--1
        UsageStats outstats = HttpManager.getInstance().buyTheme(1, mid,
            activity.styleDetail.serverId);
        // For a charisma buy, count 0 means bought. The returned firstTime becomes the expiry and
        // lastTime becomes the stored charisma value.
        if (outstats != null && outstats.count == 0) {
          // 说明购买成功，通知UI
          Logger.d(ThemeDetailActivity.TAG, activity.getString(R.string.buy_success));
          activity.styleDetail.status = 1;
          activity.styleDetail.expiredTime = outstats.firstTime;
          activity.handler.sendEmptyMessage(1);
          // 更新StyleStore中的状态
          activity.styleStore.updateByServerId(activity.styleDetail);
          // 更新数据库中的魅力值
          p.uCharisma = outstats.lastTime;
          activity.styleDbHelper.updatePerson(p);
          MainTabsPage.pendingRefresh = true;
        } else if (outstats != null && outstats.count == 1) {
          activity.handler.sendEmptyMessage(6);

        } else {
          // 购买失败--未知异常
          activity.handler.sendEmptyMessage(8);
          Logger.d(ThemeDetailActivity.TAG, "theme Charisma buy unknown error");
          return;
        }
        return;
      }

      // 1.2.按价格购买
      activity.handler.sendEmptyMessage(4);
      // 货币的类型
      int moneyType = 0;
      // Type 0 keeps money type 0. Any other type pays with money type 2, including a type 1 style
      // that failed the charisma test; for example, type 1 with status 1 gives money type 2.
      if (activity.styleDetail.type == 0) {
        moneyType = 0;
      } else {
        // 使用金币兑换--2
        moneyType = 2;
      }
      UsageStats stats = HttpManager.getInstance().buyTheme(moneyType, mid,
          activity.styleDetail.serverId);
      if (stats != null && stats.count == 0) {
        // 说明购买成功，通知UI
        Logger.d(ThemeDetailActivity.TAG, activity.getString(R.string.buy_success));
        // The text joins the price and stats.totalTime, which is also stored as the new goldCoin.
        // It is sent as message 3 only when the money type is 2.
        String content = activity.getString(R.string.activitythemedetail1)
            + activity.styleDetail.price
            + activity.getString(R.string.activitythemedetail2)
            + stats.totalTime + activity.getString(R.string.coin);
        if (moneyType == 2) {
          Message message = new Message();
          message.obj = content;
          message.what = 3;
          activity.handler.sendMessage(message);
        }

        activity.styleDetail.status = 1;
        // Price purchases set expiredTime to 0, unlike the charisma route, which takes it from the
        // server's firstTime.
        activity.styleDetail.expiredTime = 0;
        activity.handler.sendEmptyMessage(1);
        // 更新StyleStore中的状态
        activity.styleStore.updateByServerId(activity.styleDetail);
        // 更新数据库中的金币值
        p.goldCoin = stats.totalTime;
        activity.styleDbHelper.updatePerson(p);
        MainTabsPage.pendingRefresh = true;
      } else if (stats != null && stats.count == 1) {
        // Count 1 goes through sendStatusMessage with code 2, not through the handler message 6
        // used by the charisma route.
        activity.sendStatusMessage(activity.styleDetail, 2);
      } else {
        // 购买失败--未知异常
        activity.handler.sendEmptyMessage(8);
        Logger.d(ThemeDetailActivity.TAG, "theme price buy unknown error");
        return;
      }
    } catch (TimeoutException e) {
      // A timeout posts the same message 8 as an unknown failure; other exceptions are only
      // printed.
      activity.handler.sendEmptyMessage(8);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
