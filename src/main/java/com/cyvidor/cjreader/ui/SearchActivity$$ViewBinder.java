/*
 * Connects a SearchActivity to its layout. bind looks up each required view under the given source
 * and casts it into the matching field of the target. It also routes the back button, the search
 * icon and the hot-search close button to the target's single onClick. unbind clears the seven
 * view fields again, and bind must have run before the target touches any of them.
 */
package com.cyvidor.cjreader.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root the finder searches, the activity itself when bound with
   * ButterKnife.bind(this). The text passed with each lookup only names the field or method in the
   * message given when a view is missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_et, "field 'searchEt'");
    target.searchEt = finder.castView(view, R.id.search_et, "field 'searchEt'");
    view = finder.findRequiredView(source, R.id.search_top_rl, "field 'searchTopRl'");
    target.searchTopRl = finder.castView(view, R.id.search_top_rl, "field 'searchTopRl'");
    view = finder.findRequiredView(source, R.id.hot_search_ll, "field 'hotSearchLl'");
    target.hotSearchLl = finder.castView(view, R.id.hot_search_ll, "field 'hotSearchLl'");
    view = finder.findRequiredView(source, R.id.search_hot_word, "field 'searchHotWord'");
    target.searchHotWord = finder.castView(view, R.id.search_hot_word, "field 'searchHotWord'");
    view = finder.findRequiredView(source, R.id.search_lv, "field 'searchLv'");
    target.searchLv = finder.castView(view, R.id.search_lv, "field 'searchLv'");
    view = finder.findRequiredView(source, R.id.search_loading_ll, "field 'loadingLl'");
    target.loadingLl = finder.castView(view, R.id.search_loading_ll, "field 'loadingLl'");
    view = finder.findRequiredView(source, R.id.search_empty_ll, "field 'emptyLl'");
    target.emptyLl = finder.castView(view, R.id.search_empty_ll, "field 'emptyLl'");
    // All three clickable views end in the same target.onClick, which tells them apart by view id.
    // DebouncingOnClickListener suppresses rapid repeat clicks before they reach it.
    view = finder.findRequiredView(source, R.id.search_back_ib, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.search_iv, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.hot_search_close_ib, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
  }

  /**
   * Only the fields are nulled here, so the target stops holding the views; the click listeners
   * set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.searchEt = null;
    target.searchTopRl = null;
    target.hotSearchLl = null;
    target.searchHotWord = null;
    target.searchLv = null;
    target.loadingLl = null;
    target.emptyLl = null;
  }
}
