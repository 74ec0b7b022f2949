/*
 * Fills the shared style list with styles whose buy type is 2, titles the page from
 * R.string.main_bottom_boutique and reports item type 2. loadStyles ignores its styleType
 * argument. On resume the same query is run again and pushed into the adapter only while
 * MainTabsPage.pendingRefresh is set.
 */
package com.mivinex.pingke.appwidget.fragment;

import com.prirara.call.R;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.StyleDetail;

import java.util.List;

/**
 * 精品
 */
public class BoutiquePage extends StyleListFragment {
	private StyleDetailTableHelper styleRepository = null ;
	@Override
	protected List<StyleDetail> loadStyles(int styleType) {
		styleRepository = new StyleDetailTableHelper(getActivity());
		return styleRepository.listByBuyType(2);
	}

	@Override
	protected void loadContent() {
		super.loadContent();
		titleBar.setTitleText(getActivity().getApplicationContext().getString(
				R.string.main_bottom_boutique));
	}

	@Override
	protected int getItemType() {
		return 2;
	}
	 
	@Override
    public void onResume() {
        super.onResume();
         // The flag is static and is not cleared here, so every resume reloads the list for as
         // long as it stays true.
         if(MainTabsPage.pendingRefresh){
                styleRepository = new StyleDetailTableHelper(getActivity());
                List<StyleDetail> styles = styleRepository.listByBuyType(2);
                adapter.setData(styles);
            
         }
    }
}
