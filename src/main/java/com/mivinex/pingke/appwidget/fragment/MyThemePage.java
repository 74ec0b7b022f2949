/*
 * Lists the styles that StyleDetailTableHelper.listOtherStyles returns, ignoring styleType, under
 * the R.string.main_my_theme title with the left title-bar control shown, and reports item type 1.
 * It sets the title before the base loadContent runs.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.view.View;

import com.prirara.call.R;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.StyleDetail;

import java.util.List;

/**
 * 我的主题
 */
public class MyThemePage extends StyleListFragment {

    @Override
    protected List<StyleDetail> loadStyles(int styleType) {
        StyleDetailTableHelper myThemePageRepository = new StyleDetailTableHelper(getActivity());
        return myThemePageRepository.listOtherStyles(getActivity());
    }

    @Override
    protected void loadContent() {
        titleBar.setTitleText(getActivity().getApplicationContext().getString(
                R.string.main_my_theme));
        super.loadContent();
        setLeftVisibility(View.VISIBLE);
    }

    @Override
    protected int getItemType() {
        return 1;
    }

}
