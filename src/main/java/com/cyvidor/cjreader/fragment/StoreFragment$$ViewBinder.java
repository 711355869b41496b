/*
 * Wires the store screen's layout views into the fields of a StoreFragment, and routes clicks from
 * the channel labels, the "more" button and the load-failure panel to its onViewClicked. bind
 * looks up each view by resource id, casts it to the field's declared type and assigns it. For
 * clickable views it also attaches a listener that calls onViewClicked. unbind sets the same
 * seventeen fields back to null, so callbacks that arrive after the view is torn down find null
 * fields instead of stale views. The target's onViewClicked then tells the views apart by
 * switching on their ids.
 */
package com.cyvidor.cjreader.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

/**
 * fragment绑定
 * 界面布局控件绑定
 */

public class StoreFragment$$ViewBinder<T extends com.cyvidor.cjreader.fragment.StoreFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs once per inflated view tree; source is the root the finder searches, and target is the
     * fragment whose package-visible fields receive the views.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error built from the quoted description if the id is
        // absent from the layout, so every id here must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.store_sv, "field 'storeSv'");//外层滚动
        // castView casts the found view to the field's type (ScrollView here) and uses the id and
        // description to report a mismatched type.
        target.storeSv = finder.castView(view, R.id.store_sv, "field 'storeSv'");
        view = finder.findRequiredView(source, R.id.store_srl, "field 'storeSrl'");//外层refresh
        target.storeSrl = finder.castView(view, R.id.store_srl, "field 'storeSrl'");
        // The description names both the field and the method, because this view gets a field and
        // a click listener.
        view = finder.findRequiredView(source, R.id.store_woman_ll, "field 'storeWomanLl' and method 'onViewClicked'");
        target.storeWomanLl = finder.castView(view, R.id.store_woman_ll, "field 'storeWomanLl'");
        // DebouncingOnClickListener ignores a second click that arrives right after the first, so
        // a fast double tap opens or reloads only once; doClick then forwards the view so
        // onViewClicked can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.store_man_ll, "field 'storeManLl' and method 'onViewClicked'");
        target.storeManLl = finder.castView(view, R.id.store_man_ll, "field 'storeManLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.store_finish_ll, "field 'storeFinishLl' and method 'onViewClicked'");
        target.storeFinishLl = finder.castView(view, R.id.store_finish_ll, "field 'storeFinishLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.store_publish_ll, "field 'storePublishLl' and method 'onViewClicked'");
        target.storePublishLl = finder.castView(view, R.id.store_publish_ll, "field 'storePublishLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The holder layouts and the grids below get fields only, with no listener; grid item
        // clicks are set up by the fragment itself.
        view = finder.findRequiredView(source, R.id.holder_woman_ll, "field 'holderWomanLl'");
        target.holderWomanLl = finder.castView(view, R.id.holder_woman_ll, "field 'holderWomanLl'");
        view = finder.findRequiredView(source, R.id.store_woman_gv, "field 'storeWomanGv'");
        target.storeWomanGv = finder.castView(view, R.id.store_woman_gv, "field 'storeWomanGv'");
        view = finder.findRequiredView(source, R.id.holder_man_ll, "field 'holderManLl'");
        target.holderManLl = finder.castView(view, R.id.holder_man_ll, "field 'holderManLl'");
        view = finder.findRequiredView(source, R.id.store_man_gv, "field 'storeManGv'");
        target.storeManGv = finder.castView(view, R.id.store_man_gv, "field 'storeManGv'");
        view = finder.findRequiredView(source, R.id.holder_finish_ll, "field 'holderFinishLl'");
        target.holderFinishLl = finder.castView(view, R.id.holder_finish_ll, "field 'holderFinishLl'");
        view = finder.findRequiredView(source, R.id.store_finishw_gv, "field 'storeFinishwGv'");
        target.storeFinishwGv = finder.castView(view, R.id.store_finishw_gv, "field 'storeFinishwGv'");
        view = finder.findRequiredView(source, R.id.store_finishm_gv, "field 'storeFinishmGv'");
        target.storeFinishmGv = finder.castView(view, R.id.store_finishm_gv, "field 'storeFinishmGv'");
        view = finder.findRequiredView(source, R.id.holder_publish_ll, "field 'holderPublishLl'");
        target.holderPublishLl = finder.castView(view, R.id.holder_publish_ll, "field 'holderPublishLl'");
        view = finder.findRequiredView(source, R.id.store_publish_gv, "field 'storePublishGv'");
        target.storePublishGv = finder.castView(view, R.id.store_publish_gv, "field 'storePublishGv'");
        // The failure panel is both a field and clickable, because the fragment hides and shows it
        // and a tap on it retries loading.
        view = finder.findRequiredView(source, R.id.load_fail_rl, "field 'loadFailRl' and method 'onViewClicked'");
        target.loadFailRl = finder.castView(view, R.id.load_fail_rl, "field 'loadFailRl'");//加载失败panel
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.loading_rl, "field 'loadingRl'");
        target.loadingRl = finder.castView(view, R.id.loading_rl, "field 'loadingRl'");
        // more_publish gets only a click listener and no field, so unbind has nothing to clear for
        // it.
        view = finder.findRequiredView(source, R.id.more_publish, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

    }

    /**
     * Clears exactly the fields bind assigned; it does not remove the click listeners, which stay
     * on the views.
     */
    @Override
    public void unbind(T target) {
        target.storeSv = null;
        target.storeSrl = null;
        target.storeWomanLl = null;
        target.storeManLl = null;
        target.storeFinishLl = null;
        target.storePublishLl = null;

        target.holderWomanLl = null;
        target.storeWomanGv = null;
        target.holderManLl = null;
        target.storeManGv = null;
        target.holderFinishLl = null;
        target.storeFinishwGv = null;
        target.storeFinishmGv = null;
        target.holderPublishLl = null;
        target.storePublishGv = null;
        target.loadFailRl = null;
        target.loadingRl = null;
    }
}
