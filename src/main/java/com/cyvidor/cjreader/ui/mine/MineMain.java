/*
 * Mine tab fragment that calls initFragment with MineHome after the base onInitFragment runs.
 */
package com.cyvidor.cjreader.ui.mine;

import com.cyvidor.cjreader.sdk.view.ChildMainFragment;

public class MineMain extends ChildMainFragment {
	
	@Override
    protected void onInitFragment() {
        super.onInitFragment();
        initFragment(MineHome.class);
    }

	
}
