/*
 * Attaches CategoryListActivity's view fields to the views found by ID in the given source, and
 * sends back-button clicks to target.onClick through a debouncing listener. bind must run before
 * the activity uses these fields. unbind nulls the five fields again but leaves the back button's
 * listener in place.
 */
package com.cyvidor.cjreader.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.view.PullUpRefreshListView;

public class CategoryListActivity$$ViewBinder<T extends CategoryListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the given description when the ID is absent, so every bound view
    // must exist in the layout.
    View view = finder.findRequiredView(source, R.id.category_top_rl, "field 'categoryTopRl'");
    target.categoryTopRl = finder.castView(view, R.id.category_top_rl, "field 'categoryTopRl'");
    view = finder.findRequiredView(source, R.id.category_title_tv, "field 'categoryTitleTv'");
    target.categoryTitleTv = finder.castView(view, R.id.category_title_tv, "field 'categoryTitleTv'");
    view = finder.findRequiredView(source, R.id.category_lv, "field 'categoryLv'");
    target.categoryLv = finder.castView(view, R.id.category_lv, "field 'categoryLv'");
    view = finder.findRequiredView(source, R.id.category_wait_ll, "field 'categoryWaitLl'");
    target.categoryWaitLl = finder.castView(view, R.id.category_wait_ll, "field 'categoryWaitLl'");
    view = finder.findRequiredView(source, R.id.category_refresh_layout, "field 'categoryRefreshLayout'");
    target.categoryRefreshLayout = finder.castView(view, R.id.category_refresh_layout, "field 'categoryRefreshLayout'");
    // The back button is not kept in a field; only its click listener is set, and it drops rapid
    // repeat clicks.
    view = finder.findRequiredView(source, R.id.category_back_ib, "method 'onClick'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears the references taken in bind so the target no longer holds these views.
    target.categoryTopRl = null;
    target.categoryTitleTv = null;
    target.categoryLv = null;
    target.categoryWaitLl = null;
    target.categoryRefreshLayout = null;
  }
}
