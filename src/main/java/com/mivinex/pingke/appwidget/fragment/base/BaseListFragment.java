/*
 * Base for list-of-styles fragments placed inside the title layout of BaseTitleFragment. onCreate
 * builds an empty styleList and an adapter over that same list, then posts a delayed start. From
 * there StartLoadRunnable calls startLoading, whose worker thread calls loadStyles(1) and appends
 * the results. Message 1 then returns to the handler thread to refresh the adapter and hide the
 * progress bar. onCreateView must run before onActivityCreated, which wires the list and calls
 * loadContent; subclasses supply the loading, item type and row views.
 */
package com.mivinex.pingke.appwidget.fragment.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.fragment.StyleListManager;
import com.mivinex.pingke.appwidget.view.dialog.ChargeDialog;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.model.vo.StyleDetail;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends BaseTitleFragment {
    /**
     * Holds the base class name even in subclasses, so every subclass logs under the same tag.
     */
    public final String tag = BaseListFragment.class.getName();

    public final String itemKey1 = "itemData1";
    public final String itemKey2 = "itemData2";

    protected Context context;
    private TextView remindView = null;
    private ProgressBar progressBar = null;
    protected ListView listView = null;
    /**
     * This is the same instance that onCreate hands to the adapter. Worker threads append to it,
     * and the list only shows the new rows once message 1 calls notifyDataSetChanged.
     */
    protected List<StyleDetail> styleList = null;
    public StyleListAdapter adapter = null;
    /**
     * Assigned by handler messages 2 and 6; ConfirmDialogClickListener dismisses whatever dialog
     * it holds at click time.
     */
    ChargeDialog styleDialog;

    /**
     * Reached from BaseTitleListener.onScrollStopped. Button 0 finishes the host activity if the
     * fragment is still attached; other values do nothing.
     */
    protected void onRightClick(int button) {
        switch (button) {
            case 0:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reached from BaseTitleListener.onScrolled; empty unless a subclass overrides it.
     */
    protected void onLeftClick(int button) {

    }

    private void setupList() {
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
    }

    /**
     * Each call starts a separate thread, so two calls append the loaded styles to styleList
     * twice.
     */
    final void startLoading() {
        final Thread thread = new Thread(new LoadStylesRunnable(this));
        thread.start();
    }

    /**
     * Called off the main thread with index 1. A null or empty result leaves the list unchanged.
     */
    protected abstract List<StyleDetail> loadStyles(int index);

    /**
     * A return value of 1 makes ItemClickListener add buyType 1 to the detail intent.
     */
    protected abstract int getItemType();

    protected void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Called from StyleListAdapter.getView with the row's StyleDetail as object and half the
     * screen width as itemWidth.
     */
    protected abstract View getItemView(int position, View convertView,
                                        ViewGroup parent, LayoutInflater inflater, int itemWidth,
                                        Object object);

    /**
     * Adapter over a list it shares by reference. Row ids equal positions, and each row view is
     * built by the fragment's getItemView.
     */
    public class StyleListAdapter extends BaseAdapter {
        private Context context;
        private List<StyleDetail> styles;
        private LayoutInflater inflater;
        private int itemWidth;

        public StyleListAdapter(Context context, List<StyleDetail> style) {
            this.context = context;
            styles = style;
            inflater = LayoutInflater.from(this.context);
            final Resources res = this.context.getResources();
            // Worked example: a screen 1080 px wide gives 540 px. Integer division drops the odd
            // pixel.
            itemWidth = res.getDisplayMetrics().widthPixels / 2;
            // The size call requires a non-null list. onCreate always passes the new empty
            // styleList.
            Logger.info(tag, "mData.size()==>" + styles.size());
        }

        public List<StyleDetail> getData() {
            return styles;
        }

        /**
         * A null list is ignored and the old data stays. A new list replaces the shared styleList
         * reference, so later appends by LoadStylesRunnable no longer reach this adapter.
         */
        public void setData(List<StyleDetail> style) {
            if (style == null) {
                Logger.info(tag, "style list data is null");
                return;
            }
            styles = style;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return styles.size();
        }

        @Override
        public Object getItem(int position) {
            return styles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int index, View v, ViewGroup parent) {
            Logger.info(tag, "BaseListAdapter getView position==>" + index);
            return getItemView(index, v, parent, inflater, itemWidth,
                    styles.get(index));
        }
    }

    // ///////////消息///////////////
    protected final int MSG_ONE = 1;
    protected final int MSG_TWO = 2;// 弹出充值提示消息
    /**
     * These values equal the literal cases that BaseListHandler switches on.
     */
    protected final int MSG_THREE = 3;
    protected final int MSG_FOUR = 4;
    protected final int MSG_FIVE = 5;
    protected final int MSG_SIX = 6;
    protected final int MSG_SEVEN = 7;
    protected final int MSG_EIGHT = 8;

    @SuppressLint("HandlerLeak")
    public Handler handler = new BaseListHandler(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.setTitleListener(new BaseTitleListener(this));
        listView.setOnItemClickListener(itemClickListener);
        // An empty ColorDrawable replaces the default row highlight on press.
        listView.setSelector(new ColorDrawable());
        setupList();
        loadContent();
    }

    protected abstract void loadContent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(tag, "getActivity()==>" + getActivity());
        this.context = getActivity();
        styleList = new ArrayList<StyleDetail>();
        adapter = new StyleListAdapter(getActivity(), styleList);
        // Loading starts 100 ms later on the handler's thread rather than inside onCreate.
        handler.postDelayed(new StartLoadRunnable(this), 100L);
        StyleListManager.getInstance().setListener(new LoadListenerAdapter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug(tag, getClass().getSimpleName() + "  onCreateView.");
        // The base class inflates the title frame, then base_listfragment is added into it. This
        // is why the list, remind and progress views can be looked up from the returned root.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        super.addContentLayout(R.layout.base_listfragment);
        listView = (ListView) rootView.findViewById(R.id.list);
        remindView = (TextView) rootView.findViewById(R.id.remind);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        return rootView;
    }

    /**
     * Given to every ChargeDialog created by the handler.
     */
    View.OnClickListener dialogCancelListener = new ConfirmDialogClickListener(this);

    /**
     * 监听主题列表
     */
    AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
}
