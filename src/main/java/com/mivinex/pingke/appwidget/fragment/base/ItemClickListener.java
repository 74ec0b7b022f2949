/*
 * Opens ThemeDetailActivity for the tapped row and passes the row's serverId as styleDetailId. It
 * adds buyType 1 only when the fragment's getItemType returns 1.
 */
package com.mivinex.pingke.appwidget.fragment.base;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mivinex.pingke.activity.ThemeDetailActivity;
import com.mivinex.pingke.model.vo.StyleDetail;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final BaseListFragment owner;

    ItemClickListener(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
                            long id) {
        // Reads the adapter's current list, which must hold StyleDetail objects for the cast below
        // to work.
        Object item = owner.adapter.getItem(pos);
        StyleDetail detail = (StyleDetail) item;
        Intent intent = new Intent(owner.getActivity(),
                ThemeDetailActivity.class);
        intent.putExtra("styleDetailId", detail.serverId);
        if (owner.getItemType() == 1) {
            intent.putExtra("buyType", 1);
        }
        owner.startActivity(intent);
    }
}
