package com.cyvidor.cjreader.sdk.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvidor.cjreader.R;

/**
 * A tab's container: it holds a stack of pages, the first set by initFragment in onInitFragment.
 */
public class ChildMainFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_child_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getChildFragmentManager().findFragmentById(R.id.main_child_frame) == null) {
			onInitFragment();
		}
	}

	/** Called once, when the container is first shown. Subclasses set their first page here. */
	protected void onInitFragment() {
	}

	protected void initFragment(Class<?> cls) {
		try {
			getChildFragmentManager().beginTransaction()
					.replace(R.id.main_child_frame, (Fragment) cls.newInstance(), cls.getName())
					.commitNow();
		} catch (java.lang.InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	void push(Fragment f, String tag) {
		getChildFragmentManager().beginTransaction()
				.replace(R.id.main_child_frame, f, tag)
				.addToBackStack(tag)
				.commit();
	}

	void pop() {
		getChildFragmentManager().popBackStack();
	}

	/** Hands the back key to the top page; false when the tab shows its first page. */
	boolean onBackPressed() {
		FragmentManager fm = getChildFragmentManager();
		if (fm.getBackStackEntryCount() == 0) {
			return false;
		}
		Fragment top = fm.findFragmentById(R.id.main_child_frame);
		if (top instanceof BaseFragment) {
			((BaseFragment) top).doBackPress();
		} else {
			fm.popBackStack();
		}
		return true;
	}
}
