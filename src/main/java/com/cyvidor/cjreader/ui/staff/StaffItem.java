/*
 * Shows one web page inside a fragment with a title bar, using StaffWebView for loading, the
 * spinner and the error view. The caller must call setTitleName, setViewId and setUrl before the
 * view is created. Each finished page posts STAFF_BACK to mHandle, which installs an activity
 * back-press listener. That listener steps back through the web history first and leaves the
 * fragment only when there is no history left.
 */
package com.cyvidor.cjreader.ui.staff;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.model.task.CallBackMsg;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseFragment;
import com.cyvidor.cjreader.sdk.view.BaseFragmentActivity;

public class StaffItem extends BaseFragment {
    private View mRootView;
    private View mErrorView;
    private TextView mBarTitle;
    private ImageButton mBackBtn;
    /**
     * These three fields are read in initView, so they must be set before onCreateView runs.
     */
    private String titleName;
    private int viewId;
    private String url;
    private StaffWebView mStaffWebView;
    private BaseFragmentActivity mBaseFragmentActivity;

    public void setTitleName(String name) {
        this.titleName = name;
    }

    public void setViewId(int id) {
        this.viewId = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.store_main, container, false);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent) {
            parent.removeView(mRootView);
        }

        // The error view and initView are redone on every onCreateView, so each call builds a new
        // WebView and reloads url, even when the root view is reused.
        mErrorView = inflater.inflate(R.layout.error_msg, container, false);

        initView(mRootView);
        return mRootView;
    }

    private void initView(View v) {
        mBarTitle = (TextView) v.findViewById(R.id.top_title_tv);
        mBarTitle.setText(titleName);

        mBackBtn = (ImageButton) v.findViewById(R.id.top_back_btn);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.trace();
                goBack();
            }
        });

        LinearLayout webLayout = (LinearLayout) v.findViewById(R.id.web_layout);
        // mHandle is passed in so StaffWebView can post STAFF_BACK to this fragment when a page
        // finishes loading.
        mStaffWebView = new StaffWebView(getActivity(), webLayout, mErrorView, mHandle);
        mStaffWebView.createWebView(viewId, url);
        // Clears any WebView added by an earlier initView so only the new one is shown.
        webLayout.removeAllViews();
        webLayout.addView(mStaffWebView.getWebView());

        FragmentActivity parent = getActivity();
        // The back-press integration works only when the host activity is a BaseFragmentActivity;
        // otherwise mBaseFragmentActivity stays null and addBackPressedListener does nothing.
        if (parent instanceof BaseFragmentActivity) {
            mBaseFragmentActivity = (BaseFragmentActivity) parent;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.trace();
    }

    private Handler mHandle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // sent by StaffWebView when a page has finished loading
                case CallBackMsg.STAFF_BACK:
                    addBackPressedListener();
                    break;
                default:
                    DebugLog.d("unknown msg:" + Integer.toHexString(msg.what));
            }
        }
    };

    private void addBackPressedListener() {
        if (null != mBaseFragmentActivity) {
            // The listener is installed only while the inherited mDoBackClick flag is false.
            if (!mDoBackClick) {
                mBaseFragmentActivity.setOnBackPressedListener(genListener());
            }
        }
    }

    /**
     * The listener always returns true, so the activity's default back handling never runs while
     * it is installed. After one web step back it reinstalls itself if more history remains; the
     * next STAFF_BACK also reinstalls it.
     */
    private BaseFragmentActivity.OnBackPressedListener genListener() {
        return new BaseFragmentActivity.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                if (backWeb()) {
                    if (canGoBack()) {
                        addBackPressedListener();
                    }
                } else {
                    doBackClick();
                }
                return true;
            }
        };
    }

    private boolean canGoBack() {
        return (mStaffWebView.getWebView() != null && mStaffWebView.getWebView().canGoBack());
    }

    private boolean backWeb() {
        boolean bBacked = false;
        if (canGoBack()) {
            mStaffWebView.getWebView().goBack();
            bBacked = true;
        }
        return bBacked;
    }

    /**
     * Used by the title-bar back button with the same order: web history first, then doBackClick.
     */
    private void goBack() {
        if (!backWeb()) {
            doBackClick();
        }
    }
}
