/*
 * Binds NewsDetailActivity's annotated fields to views found by id in source, and wires the back
 * button to the activity's onClick; unbind clears those fields again. Every lookup is required, so
 * a layout that lacks any of these ids fails at bind time instead of later.
 */
package com.cyvidor.cjreader.ui.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class NewsDetailActivity$$ViewBinder<T extends NewsDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted descriptions name the field or method, for the message of a failed lookup or cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.newdetail_top_rl, "field 'newdetailTopRl'");
    target.newdetailTopRl = finder.castView(view, R.id.newdetail_top_rl, "field 'newdetailTopRl'");
    view = finder.findRequiredView(source, R.id.news_detail_loading_ll, "field 'loading_ll'");
    target.loading_ll = finder.castView(view, R.id.news_detail_loading_ll, "field 'loading_ll'");
    view = finder.findRequiredView(source, R.id.news_title_tv, "field 'newsTitleTv'");
    target.newsTitleTv = finder.castView(view, R.id.news_title_tv, "field 'newsTitleTv'");
    view = finder.findRequiredView(source, R.id.news_time_tv, "field 'newsTimeTv'");
    target.newsTimeTv = finder.castView(view, R.id.news_time_tv, "field 'newsTimeTv'");
    view = finder.findRequiredView(source, R.id.news_content_wv, "field 'newsContentWv'");
    target.newsContentWv = finder.castView(view, R.id.news_content_wv, "field 'newsContentWv'");
    view = finder.findRequiredView(source, R.id.newdetail_back_ib, "method 'onClick'");
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays on the back button.
   */
  @Override public void unbind(T target) {
    target.newdetailTopRl = null;
    target.loading_ll = null;
    target.newsTitleTv = null;
    target.newsTimeTv = null;
    target.newsContentWv = null;
  }
}
