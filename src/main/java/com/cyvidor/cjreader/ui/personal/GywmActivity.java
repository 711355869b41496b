/*
 * Shows the about screen: a title, the installed version name filled into a formatted string
 * resource, and a back button that closes the screen, all wired through the view and listener
 * hooks of BaseImmersionActivity.
 */
package com.cyvidor.cjreader.ui.personal;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;

/**
 * 关于我们: the app's name and version, and who makes it.
 */
public class GywmActivity extends BaseImmersionActivity {

    @Override
    protected int getContentView() {
        return R.layout.mine_about_us;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.top_title_tv)).setText(R.string.title_about);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be looked up, the version text is formatted with an
            // empty string instead of failing the screen.
            version = "";
        }
        ((TextView) findViewById(R.id.about_version_code)).setText(getString(R.string.about_version, version));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }
}
