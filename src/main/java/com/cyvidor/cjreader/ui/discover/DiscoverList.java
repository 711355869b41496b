/*
 * Fragment listing the discover entries: ranking, search and circle open as fragments through
 * gotoFragment, and the QR code entry starts a capture activity. The inflated root view is kept
 * across onCreateView calls, so the layout is inflated and its click listeners are set only once.
 * Before the cached root is returned, it is detached from any previous parent.
 */
package com.cyvidor.cjreader.ui.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseFragment;
import com.cyvidor.cjreader.ui.discover.circle.CircleMain;
import com.cyvidor.cjreader.ui.discover.qrcode.QRCodeCaptureActivity;
import com.cyvidor.cjreader.ui.discover.ranking.RankingPage;
import com.cyvidor.cjreader.ui.discover.search.SearchMain;

public class DiscoverList extends BaseFragment implements View.OnClickListener {
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.trace();

		// Inflates with attachToRoot false because the fragment framework attaches the returned
		// view itself.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.discover_list, container,
					false);
			initView(mRootView);
		}

		// 缓存mRootView，不会重复加载布局
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		// A view can have only one parent, so the cached root must be removed from its old
		// container before it is returned again.
		if (parent != null) {
			parent.removeView(mRootView);
		}

		return mRootView;
	}

	private void initView(View v) {
		v.findViewById(R.id.discover_ranking).setOnClickListener(this);
		v.findViewById(R.id.discover_search).setOnClickListener(this);
		v.findViewById(R.id.discover_circle).setOnClickListener(this);
		v.findViewById(R.id.discover_qrcode).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Ids other than the four bound in initView do nothing.
		switch (v.getId()) {
		case R.id.discover_ranking:
			gotoFragment(RankingPage.class, RankingPage.class.getName(), null);
			break;
		case R.id.discover_search:
			gotoFragment(SearchMain.class, SearchMain.class.getName(), null);
			break;
		case R.id.discover_circle:
			gotoFragment(CircleMain.class, CircleMain.class.getName(), null);
			break;
		case R.id.discover_qrcode:
			Activity activity = getActivity();
			Intent intent = new Intent(activity, QRCodeCaptureActivity.class);
			// Uses getActivity(), so this assumes the fragment is still attached when clicked.
			activity.startActivity(intent);
			break;
		}
	}

	/**
	 * Left empty, so this fragment adds no handling of its own for the back press.
	 */
	@Override
	protected void doBackPress() {

	}
}
