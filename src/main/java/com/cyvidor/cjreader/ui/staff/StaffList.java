/*
 * Menu page with three entries that each open a web page. The root view is inflated once and
 * reused, and this fragment is its own click listener. A click looks up the entry's title string
 * and passes the title, a per-entry number and the fixed page address to gotoWebFragment.
 */
package com.cyvidor.cjreader.ui.staff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseFragment;

public class StaffList extends BaseFragment implements View.OnClickListener{
    private static final String STAFF_NEWS_URL = "http://app.staffportal.example/news/newslist.html";
    private static final String STAFF_SHOW_URL = "http://app.staffportal.example/show/index.html";
    private static final String STAFF_TRAIN_URL = "http://app.staffportal.example/study/list.html";
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.trace();
        // Inflated and wired only once; later calls detach the cached view from its previous
        // parent before returning it.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.staff_list, container, false);
            initView(mRootView);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView(View v) {
        v.findViewById(R.id.staff_news).setOnClickListener(this);
        v.findViewById(R.id.staff_train).setOnClickListener(this);
        v.findViewById(R.id.staff_show).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String titleName = null;
        // Each entry passes a different second argument: 1 for news, 2 for training and 3 for
        // show. Clicks from views with other ids do nothing.
        switch (v.getId()) {
            case R.id.staff_news:
            // getText returns a CharSequence; the cast assumes the string resource has no styling
            // spans.
            titleName =(String) getActivity().getApplicationContext().getResources().getText(R.string.staff_news);
            gotoWebFragment(titleName, 1, STAFF_NEWS_URL);
            break;

            case R.id.staff_train:
            titleName = (String) getActivity().getApplicationContext().getResources().getText(R.string.staff_train);
            gotoWebFragment(titleName, 2, STAFF_TRAIN_URL);
            break;

            case R.id.staff_show:
            titleName = (String) getActivity().getApplicationContext().getResources().getText(R.string.staff_show);
            gotoWebFragment(titleName, 3, STAFF_SHOW_URL);
            break;
        }
    }

    @Override
    public void doBackPress() {
        DebugLog.d("staffList @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
    }

}
