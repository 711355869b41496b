/*
 * Binds the personal screen's views and click handlers for PersonalActivity. bind looks up each
 * view by id in the source and casts it into the matching field of the target. For clickable ids
 * it attaches a debouncing listener that forwards to onClick2 (the about and logout rows) or
 * onClick (the other rows). unbind later nulls those same fields so the activity no longer holds
 * its views. bind must run after the layout is in place, since every lookup is required.
 */
package com.cyvidor.cjreader.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

/**
 * Typed on T extending PersonalActivity so it can write that class's package-visible fields and
 * call onClick and onClick2 directly.
 */
public class PersonalActivity$$ViewBinder<T extends PersonalActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from the
    // layout, so a layout lacking any of these ids stops binding here.
    view = finder.findRequiredView(source, R.id.personal_circle_iv, "field 'personalCircleIv'");
    target.personalCircleIv = finder.castView(view, R.id.personal_circle_iv, "field 'personalCircleIv'");
    view = finder.findRequiredView(source, R.id.personal_name_tv, "field 'personalNameTv'");
    target.personalNameTv = finder.castView(view, R.id.personal_name_tv, "field 'personalNameTv'");
    view = finder.findRequiredView(source, R.id.personal_top_rl, "field 'personalTopRl'");
    target.personalTopRl = finder.castView(view, R.id.personal_top_rl, "field 'personalTopRl'");
    view = finder.findRequiredView(source, R.id.cj_money_tv, "field 'cjMoneyTv'");
    target.cjMoneyTv = finder.castView(view, R.id.cj_money_tv, "field 'cjMoneyTv'");
    // This view is both stored in a field and wired to onClick2, so one lookup serves both, as the
    // description string records.
    view = finder.findRequiredView(source, R.id.personal_gywm_rl, "field 'personalGywmRl' and method 'onClick2'");
    target.personalGywmRl = finder.castView(view, R.id.personal_gywm_rl, "field 'personalGywmRl'");
    // The debouncing listener drops a click that arrives right after another, so a quick double
    // tap does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick2(view);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_personal, "field 'activityPersonal'");
    target.activityPersonal = finder.castView(view, R.id.activity_personal, "field 'activityPersonal'");
    view = finder.findRequiredView(source, R.id.exit_login_bt, "field 'exitLoginBt' and method 'onClick2'");
    target.exitLoginBt = finder.castView(view, R.id.exit_login_bt, "field 'exitLoginBt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick2(view);
      }
    });
    view = finder.findRequiredView(source, R.id.personal_swipe_refresh, "field 'personalSwipeRefresh'");
    target.personalSwipeRefresh = finder.castView(view, R.id.personal_swipe_refresh, "field 'personalSwipeRefresh'");
    // Rows from here on get no field, only a click listener routed to onClick, where the view id
    // picks the screen.
    view = finder.findRequiredView(source, R.id.personal_wdcz_rl, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.personal_login_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.charge, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.personal_grzl_rl, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.personal_wdsq_rl, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.personal_wdpl_rl, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.personal_wdds_rl, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  /**
   * Clears only the eight stored fields; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.personalCircleIv = null;
    target.personalNameTv = null;
    target.personalTopRl = null;
    target.cjMoneyTv = null;
    target.personalGywmRl = null;
    target.activityPersonal = null;
    target.exitLoginBt = null;
    target.personalSwipeRefresh = null;
  }
}
