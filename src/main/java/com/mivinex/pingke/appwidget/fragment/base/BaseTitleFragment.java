/*
 * Base fragment that inflates a layout holding a CustomTitle bar and a FrameLayout content area.
 * Subclasses call super.onCreateView and then addContentLayout to put their own layout inside the
 * frame. The title setters forward to the bar once it exists and do nothing before that. Pause and
 * resume are reported to StatisticsAgent.
 */
package com.mivinex.pingke.appwidget.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.view.CustomTitle;
import com.mivinex.pingke.appwidget.view.HorizontalScrollListener;
import com.mivinex.pingke.statistics.StatisticsAgent;

public class BaseTitleFragment extends Fragment {

    protected CustomTitle titleBar;

    private FrameLayout frame;
    private LayoutInflater inflater;
    private View rootView;

    /**
     * Does nothing before onCreateView, since titleBar is still null at that point.
     */
    public void setTitleListener(HorizontalScrollListener titleListener) {
        if (titleBar != null) {
            titleBar.setCustomTitleListner(titleListener);
        }
    }

    /**
     * Inflated with no parent, so the child gets FrameLayout's default match-parent size. Each
     * call stacks another child into the frame.
     */
    public void addContentLayout(int layout) {
        if (frame != null) {
            View rootView = inflater.inflate(layout, null);
            frame.addView(rootView);
        }
    }

    public void setLeftVisibility(int visibility){
        if(titleBar != null){
            titleBar.setLeftVisibility(visibility);
        }
    }

    public void setRightVisibility(int visibility){
        if(titleBar != null){
            titleBar.setRightVisibility(visibility);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.base_title, container, false);
        titleBar = (CustomTitle) rootView.findViewById(R.id.title);
        frame = (FrameLayout) rootView.findViewById(R.id.content);
        return rootView;
    }

    /**
     * Statistics hooks: every pause reports onPause, and every resume reports
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onResume(getActivity());
    }

}
