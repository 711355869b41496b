/*
 * Binds the rank fragment's list, swipe-refresh layout and load-failure panel into its fields and
 * sends clicks on that panel to the fragment's onClick. Unbind clears the same three fields again.
 */
package com.cyvidor.cjreader.fragment.rank;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.view.PullUpRefreshListView;

public class RankPageFragment$$ViewBinder<T extends RankPageFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the ID is absent, so each of these
    // three views must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.rank_lv, "field 'rankLv'");
    target.rankLv = finder.castView(view, R.id.rank_lv, "field 'rankLv'");
    view = finder.findRequiredView(source, R.id.rank_refresh_layout, "field 'rankRefreshLayout'");
    target.rankRefreshLayout = finder.castView(view, R.id.rank_refresh_layout, "field 'rankRefreshLayout'");
    view = finder.findRequiredView(source, R.id.load_fail_rl, "field 'loadFailRl' and method 'onClick'");
    target.loadFailRl = finder.castView(view, R.id.load_fail_rl, "field 'loadFailRl'");
    // The panel's click goes through a debouncing listener, so rapid repeat taps don't each start
    // a retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.rankLv = null;
    target.rankRefreshLayout = null;
    target.loadFailRl = null;
  }
}
