/*
 * A child container whose first fragment is StaffList, set after the base initialisation; a back
 * press routed here is only logged.
 */
package com.cyvidor.cjreader.ui.staff;

import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.ChildMainFragment;

public class StaffMain extends ChildMainFragment {

    @Override
    protected void onInitFragment() {
        super.onInitFragment();
        initFragment(StaffList.class);
    }

    @Override
    public void doBackPress() {
        DebugLog.d("StaffMain @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
    }
}
