/*
 * Binds the shelf fragment's views and its login-button click, in the form of ButterKnife's view
 * binder. bind looks up each view by id in the source, checks its type, and stores it in the
 * fragment field. unbind clears those fields when the view is destroyed.
 */
package com.cyvidor.cjreader.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class ShelfFragment$$ViewBinder<T extends ShelfFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, naming the field in its message, when the id is missing.
        // castView fails in the same way when the view is not of the field's type.
        view = finder.findRequiredView(source, R.id.gv_bookshelf, "field 'gvBookshelf'");
        target.gvBookshelf = (GridView) finder.castView(view, R.id.gv_bookshelf, "field 'gvBookshelf'");
        view = finder.findRequiredView(source, R.id.shelf_login_ll, "field 'shelfLoginLl'");
        target.shelfLoginLl = (LinearLayout) finder.castView(view, R.id.shelf_login_ll, "field 'shelfLoginLl'");
        view = finder.findRequiredView(source, R.id.shelf_empty_ll, "field 'shelfeEmptyLl'");
        target.shelfeEmptyLl = (LinearLayout) finder.castView(view, R.id.shelf_empty_ll, "field 'shelfeEmptyLl'");
        view = finder.findRequiredView(source, R.id.shelf_swipe_refresh, "field 'shelfSwipeRefresh'");
        target.shelfSwipeRefresh = (SwipeRefreshLayout) finder.castView(view, R.id.shelf_swipe_refresh, "field 'shelfSwipeRefresh'");
        view = finder.findRequiredView(source, R.id.shelf_login_bt, "method 'onClick'");
        // The debouncing listener drops repeat clicks that arrive before the previous one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the four view fields are cleared. The fragment calls unbind from onDestroyView.
        target.gvBookshelf = null;
        target.shelfLoginLl = null;
        target.shelfeEmptyLl = null;
        target.shelfSwipeRefresh = null;
    }
}
