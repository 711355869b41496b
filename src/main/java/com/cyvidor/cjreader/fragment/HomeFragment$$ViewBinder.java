/*
 * Binds the home fragment's view fields to views found in a layout source. Each field is looked up
 * by id through the finder, which fails when the id is absent, and then cast to the field's type.
 * Only the load-fail overlay also gets a click listener, which calls the target's onClick. unbind
 * sets the same ten fields back to null, so the fragment keeps no views after its view is
 * destroyed.
 */
package com.cyvidor.cjreader.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_refreshLayout, "field 'homeRefreshLayout'");
    target.homeRefreshLayout = finder.castView(view, R.id.home_refreshLayout, "field 'homeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.home_head_fl, "field 'homeHeadFl'");
    target.homeHeadFl = finder.castView(view, R.id.home_head_fl, "field 'homeHeadFl'");
    view = finder.findRequiredView(source, R.id.home_categray_fl, "field 'homeCategrayFl'");
    target.homeCategrayFl = finder.castView(view, R.id.home_categray_fl, "field 'homeCategrayFl'");
    view = finder.findRequiredView(source, R.id.home_hot_fl, "field 'homeHotFl'");
    target.homeHotFl = finder.castView(view, R.id.home_hot_fl, "field 'homeHotFl'");
    view = finder.findRequiredView(source, R.id.home_guess_fl, "field 'homeGuessFl'");
    target.homeGuessFl = finder.castView(view, R.id.home_guess_fl, "field 'homeGuessFl'");
    view = finder.findRequiredView(source, R.id.home_man_fl, "field 'homeManFl'");
    target.homeManFl = finder.castView(view, R.id.home_man_fl, "field 'homeManFl'");
    view = finder.findRequiredView(source, R.id.home_woman_fl, "field 'homeWomanFl'");
    target.homeWomanFl = finder.castView(view, R.id.home_woman_fl, "field 'homeWomanFl'");
    view = finder.findRequiredView(source, R.id.home_publish_fl, "field 'homePublishFl'");
    target.homePublishFl = finder.castView(view, R.id.home_publish_fl, "field 'homePublishFl'");
    // The description names both the field and the method, so an error for a missing view reports
    // both uses of this id.
    view = finder.findRequiredView(source, R.id.load_fail_rl, "field 'loadFailRl' and method 'onClick'");
    target.loadFailRl = finder.castView(view, R.id.load_fail_rl, "field 'loadFailRl'");
    // DebouncingOnClickListener drops further clicks until it re-enables itself on a later frame,
    // so a rapid double tap on the retry overlay calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.loading_rl, "field 'loadingRl'");
    target.loadingRl = finder.castView(view, R.id.loading_rl, "field 'loadingRl'");
  }

  /**
   * Once these fields are null, the fragment's network callbacks and posted runnables find them
   * null and skip their view work instead of touching a destroyed layout.
   */
  @Override public void unbind(T target) {
    target.homeRefreshLayout = null;
    target.homeHeadFl = null;
    target.homeCategrayFl = null;
    target.homeHotFl = null;
    target.homeGuessFl = null;
    target.homeManFl = null;
    target.homeWomanFl = null;
    target.homePublishFl = null;
    target.loadFailRl = null;
    target.loadingRl = null;
  }
}
