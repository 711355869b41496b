/*
 * Attaches MoreCommentActivity's view fields and click handler to its inflated layout through
 * ButterKnife's Finder. bind finds each required view by id and casts it into the matching field
 * on the target. It also gives reply_tv and comment_back_ib debouncing click listeners, and both
 * forward to the one onViewClicked method, which switches on the view id. unbind sets the four
 * view fields back to null so the activity stops referring to the views.
 */
package com.cyvidor.cjreader.ui.book;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class MoreCommentActivity$$ViewBinder<T extends MoreCommentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_top_rl, "field 'commentTopRl'");
    target.commentTopRl = finder.castView(view, R.id.comment_top_rl, "field 'commentTopRl'");
    view = finder.findRequiredView(source, R.id.comment_all_lv, "field 'commentAllLv'");
    target.commentAllLv = finder.castView(view, R.id.comment_all_lv, "field 'commentAllLv'");
    view = finder.findRequiredView(source, R.id.comment_title_tv, "field 'commentTitleTv'");
    target.commentTitleTv = finder.castView(view, R.id.comment_title_tv, "field 'commentTitleTv'");
    // This view serves both as a field and as a click source, so the same found view gets its cast
    // and then its listener.
    view = finder.findRequiredView(source, R.id.reply_tv, "field 'replyTv' and method 'onViewClicked'");
    target.replyTv = finder.castView(view, R.id.reply_tv, "field 'replyTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back button has no field and only gets a listener, which is why unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.comment_back_ib, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.commentTopRl = null;
    target.commentAllLv = null;
    target.commentTitleTv = null;
    target.replyTv = null;
  }
}
