/*
 * Tab page that adds the custom_title layout to the top title area. This happens right after the
 * base onCreate has set the content and found that area.
 */
package com.mivinex.pingke.appwidget.fragment.base;

import android.os.Bundle;

import com.prirara.call.R;

public class BaseTitleTabsPage extends BaseTabsPage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleLayout(R.layout.custom_title);
    }

}
