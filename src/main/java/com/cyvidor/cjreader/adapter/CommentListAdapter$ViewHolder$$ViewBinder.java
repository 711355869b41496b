/*
 * Copies each view of a comment list row into the matching field of a
 * CommentListAdapter.ViewHolder, and clears those fields again on unbind. bind looks every view up
 * by its resource id in the given source, so the row layout must contain all seven ids.
 */
package com.cyvidor.cjreader.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvidor.cjreader.R;

public class CommentListAdapter$ViewHolder$$ViewBinder<T extends CommentListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from the
    // row, so a layout missing any of these views stops binding at that point.
    view = finder.findRequiredView(source, R.id.rl_bg, "field 'rlBg'");
    // castView converts the found view to the field's declared type, here a RelativeLayout.
    target.rlBg = finder.castView(view, R.id.rl_bg, "field 'rlBg'");
    view = finder.findRequiredView(source, R.id.userimg_civ, "field 'userimgCiv'");
    target.userimgCiv = finder.castView(view, R.id.userimg_civ, "field 'userimgCiv'");
    view = finder.findRequiredView(source, R.id.user_name_tv, "field 'userNameTv'");
    target.userNameTv = finder.castView(view, R.id.user_name_tv, "field 'userNameTv'");
    view = finder.findRequiredView(source, R.id.comment_time_tv, "field 'commentTimeTv'");
    target.commentTimeTv = finder.castView(view, R.id.comment_time_tv, "field 'commentTimeTv'");
    view = finder.findRequiredView(source, R.id.user_comment, "field 'userComment'");
    target.userComment = finder.castView(view, R.id.user_comment, "field 'userComment'");
    view = finder.findRequiredView(source, R.id.zan_tv, "field 'zanTv'");
    target.zanTv = finder.castView(view, R.id.zan_tv, "field 'zanTv'");
    view = finder.findRequiredView(source, R.id.reply_tv, "field 'replyTv'");
    target.replyTv = finder.castView(view, R.id.reply_tv, "field 'replyTv'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the holder's references to the row's views.
    target.rlBg = null;
    target.userimgCiv = null;
    target.userNameTv = null;
    target.commentTimeTv = null;
    target.userComment = null;
    target.zanTv = null;
    target.replyTv = null;
  }
}
