/*
 * Container fragment that installs DiscoverList as its first child fragment after the base
 * initialisation.
 */
package com.cyvidor.cjreader.ui.discover;

import com.cyvidor.cjreader.sdk.view.ChildMainFragment;

public class DiscoverMain extends ChildMainFragment {

	@Override
	protected void onInitFragment() {
		super.onInitFragment();
		initFragment(DiscoverList.class);
	}

}
