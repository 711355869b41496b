/*
 * Generated binder that, on bind, looks up the comment screen's three views by id into the
 * activity's fields and routes clicks on the back button and the submit button to the activity's
 * onClick; unbind nulls the three fields again.
 */
package com.cyvidor.cjreader.ui.book;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class ToCommentActivity$$ViewBinder<T extends ToCommentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description string when the id is absent from the
    // layout, so the layout must contain every id used here.
    view = finder.findRequiredView(source, R.id.comment_top_rl, "field 'commentTopRl'");
    target.commentTopRl = finder.castView(view, R.id.comment_top_rl, "field 'commentTopRl'");
    view = finder.findRequiredView(source, R.id.comment_title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.comment_title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.comment_et, "field 'commentEt'");
    target.commentEt = finder.castView(view, R.id.comment_et, "field 'commentEt'");
    view = finder.findRequiredView(source, R.id.comment_back_ib, "method 'onClick'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap is not
    // forwarded twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.to_comment_bt, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.commentTopRl = null;
    target.titleTv = null;
    target.commentEt = null;
  }
}
