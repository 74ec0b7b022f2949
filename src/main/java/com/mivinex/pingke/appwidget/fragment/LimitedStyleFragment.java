/*
 * Lists the styles whose buy type is 1. loadStyles queries the database, and loadContent sets the
 * limited title before the base class loads the list. onResume reloads the list into the adapter
 * while MainTabsPage.pendingRefresh is set.
 */
package com.mivinex.pingke.appwidget.fragment;

import com.prirara.call.R;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.StyleDetail;

import java.util.List;

/**
 * 限定样式列表
 */
public class LimitedStyleFragment extends StyleListFragment {
    private StyleDetailTableHelper styleDao;

    @Override
    protected List<StyleDetail> loadStyles(int paytype) {
        // The paytype argument is not used. The buy type is fixed at 1, which matches getItemType.
        styleDao = new StyleDetailTableHelper(getActivity());
        return styleDao.listByBuyType(1);
    }

    @Override
    protected void loadContent() {
        titleBar.setTitleText(getActivity().getApplicationContext().getString(R.string.main_bottom_limited));

        super.loadContent();
    }

    @Override
    protected int getItemType() {
        return 1;
    }

    @Override
    public void onResume() {
        super.onResume();

        // MainTabsPageChangeListener clears this flag, not this method, so every resume while the
        // flag stays set queries the database again.
        if (MainTabsPage.pendingRefresh) {
            styleDao = new StyleDetailTableHelper(getActivity());
            List<StyleDetail> styleDetails = styleDao.listByBuyType(1);

            adapter.setData(styleDetails);
        }
    }
}
