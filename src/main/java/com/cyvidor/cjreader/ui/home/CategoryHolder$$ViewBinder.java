/*
 * Generated binder for the home screen's category block. It finds the four tag layouts, the news
 * text and the news row by id and stores each in the holder's fields. Clicks on the four tags and
 * on the news row go to the holder's onClick, and unbind clears all six fields. It runs when the
 * holder calls ButterKnife.bind, so the inflated layout must contain all six ids.
 */
package com.cyvidor.cjreader.ui.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class CategoryHolder$$ViewBinder<T extends CategoryHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so a missing id reports both bindings
    // in the failure message.
    view = finder.findRequiredView(source, R.id.bookstore_tags_man, "field 'bookstoreTagsMan' and method 'onClick'");
    target.bookstoreTagsMan = finder.castView(view, R.id.bookstore_tags_man, "field 'bookstoreTagsMan'");
    // Each listener goes on the view just found, before the next lookup overwrites the shared view
    // variable.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bookstore_tags_woman, "field 'bookstoreTagsWoman' and method 'onClick'");
    target.bookstoreTagsWoman = finder.castView(view, R.id.bookstore_tags_woman, "field 'bookstoreTagsWoman'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bookstore_tags_short, "field 'bookstoreTagsShort' and method 'onClick'");
    target.bookstoreTagsShort = finder.castView(view, R.id.bookstore_tags_short, "field 'bookstoreTagsShort'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bookstore_tags_finish, "field 'bookstoreTagsFinish' and method 'onClick'");
    target.bookstoreTagsFinish = finder.castView(view, R.id.bookstore_tags_finish, "field 'bookstoreTagsFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The news text is bound as a field only and gets no click listener.
    view = finder.findRequiredView(source, R.id.category_news_tv, "field 'categoryNewsTv'");
    target.categoryNewsTv = finder.castView(view, R.id.category_news_tv, "field 'categoryNewsTv'");
    view = finder.findRequiredView(source, R.id.category_news_rl, "field 'categoryNewsRl' and method 'onClick'");
    target.categoryNewsRl = finder.castView(view, R.id.category_news_rl, "field 'categoryNewsRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are released; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.bookstoreTagsMan = null;
    target.bookstoreTagsWoman = null;
    target.bookstoreTagsShort = null;
    target.bookstoreTagsFinish = null;
    target.categoryNewsTv = null;
    target.categoryNewsRl = null;
  }
}
