package com.cyvidor.cjreader;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up: Robolectric's own TabHost shadow keeps tabs to itself and leaves the TabWidget empty.
 * These shadows implement nothing, so TabHost and its TabSpec run their real code, as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
