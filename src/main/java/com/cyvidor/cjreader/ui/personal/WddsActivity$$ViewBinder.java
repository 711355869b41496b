/*
 * Butter Knife binder for WddsActivity. bind looks up five required views by id and casts them
 * into the activity's fields. It also wires the back button to the activity's onClick through a
 * debouncing listener, and unbind clears those five fields.
 */
package com.cyvidor.cjreader.ui.personal;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class WddsActivity$$ViewBinder<T extends com.cyvidor.cjreader.ui.personal.WddsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field or method description when an id is not in the
   * source view tree, so every id here must exist in the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wdds_top_rl, "field 'wddsTopRl'");
    target.wddsTopRl = finder.castView(view, R.id.wdds_top_rl, "field 'wddsTopRl'");
    view = finder.findRequiredView(source, R.id.wdds_lv, "field 'wddsLv'");
    target.wddsLv = finder.castView(view, R.id.wdds_lv, "field 'wddsLv'");
    view = finder.findRequiredView(source, R.id.wdds_empty_ll, "field 'wdds_empty_ll'");
    target.wdds_empty_ll = finder.castView(view, R.id.wdds_empty_ll, "field 'wdds_empty_ll'");
    view = finder.findRequiredView(source, R.id.wdds_loading_ll, "field 'wdds_loading_ll'");
    target.wdds_loading_ll = finder.castView(view, R.id.wdds_loading_ll, "field 'wdds_loading_ll'");
    view = finder.findRequiredView(source, R.id.wdds_title_tv, "field 'wddsTitleTv'");
    target.wddsTitleTv = finder.castView(view, R.id.wdds_title_tv, "field 'wddsTitleTv'");
    // The back button is not stored in a field; only its listener is set, and
    // DebouncingOnClickListener drops rapid repeat clicks before they reach onClick.
    view = finder.findRequiredView(source, R.id.wdds_back_ib, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick();
        }
      });
  }

  /**
   * Only the five view fields are nulled; the click listener set in bind stays attached to the
   * back button.
   */
  @Override public void unbind(T target) {
    target.wddsTopRl = null;
    target.wddsLv = null;
    target.wdds_empty_ll = null;
    target.wdds_loading_ll = null;
    target.wddsTitleTv = null;
  }
}
