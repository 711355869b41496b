package com.cyvidor.cjreader.sdk.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the tab host. A back press goes first to the one-shot listener a page registered, then
 * to the current tab's child pages, and only then closes the activity.
 */
public class BaseFragmentActivity extends FragmentActivity {

	public interface OnBackPressedListener {
		/** true when the press was handled */
		boolean onBackPressed();
	}

	private OnBackPressedListener mOnBackPressedListener;

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		mOnBackPressedListener = listener;
	}

	public void initImageCacheCount(int count) {
		BaseActivity.initImageCacheCount(this, count);
	}

	@Override
	public void onBackPressed() {
		OnBackPressedListener listener = mOnBackPressedListener;
		mOnBackPressedListener = null;
		if (listener != null && listener.onBackPressed()) {
			return;
		}
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof ChildMainFragment && f.isVisible() && ((ChildMainFragment) f).onBackPressed()) {
				return;
			}
		}
		super.onBackPressed();
	}
}
