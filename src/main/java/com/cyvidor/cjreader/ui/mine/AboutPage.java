/*
 * A fragment that builds its view once: it sets the title, wires the back button, and shows the
 * installed version name inside the about_version string. Later onCreateView calls detach the kept
 * view from any old parent and return it.
 */
package com.cyvidor.cjreader.ui.mine;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.sdk.view.BaseFragment;

/**
 * 关于我们: the app's name and version, and who makes it.
 */
public class AboutPage extends BaseFragment {
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.mine_about_us, container, false);
            ((TextView) mRootView.findViewById(R.id.top_title_tv)).setText(R.string.title_about);
            mRootView.findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBackClick();
                }
            });
            String version;
            try {
                // The version name is looked up for this app's own package. If the lookup fails,
                // the version text shows an empty version.
                version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "";
            }
            ((TextView) mRootView.findViewById(R.id.about_version_code)).setText(getString(R.string.about_version, version));
        }
        // The kept view may still belong to an earlier container, so it is removed before being
        // returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }
}
