package com.cyvidor.cjreader.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import butterknife.ButterKnife;

/**
 * Base of the newer screens: a translucent status bar (API 19 and later; the screens' top bars
 * leave room for it), the layout of getContentView with its ButterKnife bindings, then initView,
 * initListener and initData. The bindings are undone when the screen is destroyed.
 */
public abstract class BaseImmersionActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(getContentView());
        ButterKnife.bind(this);
        savedState(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    /** Receives the saved state (null on a first start) before the view is set up. */
    protected void savedState(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    protected abstract int getContentView();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();
}
