/*
 * Hosts the bookstore as an embedded web page inside a fragment. The page is built by
 * BookstoreWebView, which is given the web_layout container, an error view and this fragment's
 * Handler. MSG_WEB_BACK messages on that Handler show or hide the title bar's back button and
 * register a back-press listener with the host activity. Both the back button and that listener
 * call backWeb, which steps back through the web history.
 */
package com.cyvidor.cjreader.ui.bookstore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseFragment;
import com.cyvidor.cjreader.sdk.view.BaseFragmentActivity;

public class BookstoreMain extends BaseFragment {

	/**
	 * Message code handled by mHandle. msg.obj must be a Boolean that decides whether the back
	 * button is shown.
	 */
	private static final int MSG_WEB_BACK = 0x80001;

	private BookstoreWebView mBookstoreWebView;
	private TextView mBarTitle;
	private ImageButton mBackBtn;
	private BaseFragmentActivity mBaseFragmentActivity;
	private View mErrorView;
	private View mRootView;

	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WEB_BACK:
				// The cast assumes that the sender puts a Boolean in obj; any other type would
				// throw ClassCastException here.
				if ((Boolean) msg.obj) {
					mBackBtn.setVisibility(View.VISIBLE);
				} else {
					mBackBtn.setVisibility(View.INVISIBLE);
				}
				addBackPressedListener();
				break;
			default:
				DebugLog.d("unknown msg:" + Integer.toHexString(msg.what));
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view re-creation, so the same layout instance is returned
		// again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.store_main, container, false);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			// A reused root may still be attached to its old container. A View can have only one
			// parent, so it is detached before being returned.
			parent.removeView(mRootView);
		}
		mErrorView = inflater.inflate(R.layout.error_msg, container, false);

		initView(mRootView);
		return mRootView;
	}

	private void initView(View v) {
		mBarTitle = (TextView) v.findViewById(R.id.top_title_tv);
		mBarTitle.setText(R.string.title_bookstore);
		mBackBtn = (ImageButton) v.findViewById(R.id.top_back_btn);
		mBackBtn.setVisibility(View.INVISIBLE);
		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backWeb();
			}
		});

		LinearLayout webLayout = (LinearLayout) v
				.findViewById(R.id.web_layout);
		mBookstoreWebView = new BookstoreWebView(getActivity(), webLayout,
				mErrorView, mHandle);
		// Each initView call builds a new BookstoreWebView and replaces whatever web_layout held
		// before.
		mBookstoreWebView.createWebView(1);
		webLayout.removeAllViews();
		webLayout.addView(mBookstoreWebView.getWebView());

		FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			mBaseFragmentActivity = (BaseFragmentActivity) activity;
		}
	}

	private boolean canGoBack() {
		return mBookstoreWebView.getWebView() != null
				&& mBookstoreWebView.getWebView().canGoBack();
	}

	private boolean backWeb() {
		boolean res = false;
		// Returns true only when a step back in the web history was taken. The back button is
		// hidden once no further history remains.
		if (canGoBack()) {
			mBookstoreWebView.getWebView().goBack();
			if (!canGoBack()) {
				mBackBtn.setVisibility(View.INVISIBLE);
			}
			res = true;
		}
		return res;
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugLog.trace();
		addBackPressedListener();
	}

	private void addBackPressedListener() {
		// Registers only when the host is a BaseFragmentActivity and mDoBackClick is false.
		if (mBaseFragmentActivity != null && !mDoBackClick) {
			mBaseFragmentActivity.setOnBackPressedListener(genListener());
		}
	}

	private BaseFragmentActivity.OnBackPressedListener genListener() {
		return new BaseFragmentActivity.OnBackPressedListener() {

			@Override
			public boolean onBackPressed() {
				boolean hasBackWeb = false;
				if (backWeb()) {
					hasBackWeb = true;
					// After stepping back, a new listener is registered only if more history
					// remains. The return value reports whether this press was consumed by the web
					// view.
					if (canGoBack()) {
						addBackPressedListener();
					}
				}
				return hasBackWeb;
			}
		};
	}
}
