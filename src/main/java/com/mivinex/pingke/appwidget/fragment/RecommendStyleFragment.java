/*
 * Works like the limited list, but for buy type 4 under the recommend title. It also logs when the
 * tab is shown or hidden.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.util.Log;

import com.prirara.call.R;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.StyleDetail;

import java.util.List;

/**
 * 推荐样式列表
 */
public class RecommendStyleFragment extends StyleListFragment {
    private StyleDetailTableHelper styleDao;

    @Override
    protected List<StyleDetail> loadStyles(int paytype) {
        // paytype is not used. Buy type 4 is hard-coded here and in onResume, and must stay equal
        // to the value getItemType returns.
        styleDao = new StyleDetailTableHelper(getActivity());
        return styleDao.listByBuyType(4);
    }

    @Override
    protected void loadContent() {
        titleBar.setTitleText(getActivity().getApplicationContext().getString(R.string.main_bottom_recomment));

        super.loadContent();
    }

    @Override
    protected int getItemType() {
        return 4;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only while MainTabsPage.pendingRefresh is set. Otherwise the adapter keeps the
        // list it loaded earlier.
        if (MainTabsPage.pendingRefresh) {
            styleDao = new StyleDetailTableHelper(getActivity());
            List<StyleDetail> styleDetails = styleDao.listByBuyType(4);

            adapter.setData(styleDetails);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() is false before the view is attached, so hint changes during setup log
        // nothing. After that, the log records whether the tab became shown or hidden.
        if (isVisible()) {
            if(isVisibleToUser) {
                Log.d("alex", "visible.  Start audio.");
            }else {
                Log.d("alex", "Not visible anymore.  Stopping audio.");
            }
        }
    }
}
