package com.cyvidor.cjreader.sdk.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.cyvidor.cjreader.ui.staff.StaffItem;

/**
 * Base of the older pages. A page inside a tab's ChildMainFragment moves on with gotoFragment or
 * gotoWebFragment and steps back with doBackClick.
 */
public class BaseFragment extends Fragment {
	/** set once this page asked to leave, so it registers no more back listeners */
	protected boolean mDoBackClick = false;

	private BaseActivity mHelper;

	private BaseActivity helper() {
		if (mHelper == null) {
			mHelper = new BaseActivity();
			mHelper.setContext(getActivity());
		}
		return mHelper;
	}

	public RequestQueue getRequestQueue() {
		return BaseActivity.getRequestQueue(getActivity());
	}

	public ImageLoader getImageLoader() {
		return BaseActivity.getImageLoader(getActivity());
	}

	public void showProgress(String title, String msg) {
		helper().showProgress(title, msg);
	}

	public void hideProgress() {
		helper().hideProgress();
	}

	public void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void showToast(String msg, int duration) {
		helper().showToast(msg, duration);
	}

	private ChildMainFragment container() {
		Fragment f = getParentFragment();
		while (f != null && !(f instanceof ChildMainFragment)) {
			f = f.getParentFragment();
		}
		return (ChildMainFragment) f;
	}

	/** Opens a page of the given class over this one in the tab, with the given arguments. */
	public void gotoFragment(Class<?> cls, String tag, Bundle args) {
		try {
			Fragment f = (Fragment) cls.newInstance();
			f.setArguments(args);
			container().push(f, tag);
		} catch (java.lang.InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens a web page under a title bar (StaffItem) over this one. */
	public void gotoWebFragment(String title, int viewId, String url) {
		StaffItem item = new StaffItem();
		item.setTitleName(title);
		item.setViewId(viewId);
		item.setUrl(url);
		container().push(item, StaffItem.class.getName() + viewId);
	}

	/** Leaves this page for the one below it. */
	public void doBackClick() {
		mDoBackClick = true;
		ChildMainFragment c = container();
		if (c != null) {
			c.pop();
		}
	}

	/** The system back key while this page is on top of its tab. */
	protected void doBackPress() {
		doBackClick();
	}
}
