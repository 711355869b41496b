/*
 * Connects a HotGuessHolder to its inflated layout. bind looks up each required child view by
 * resource id in the source and casts it into the holder field of the same name. It also gives the
 * three book rows and the change button a debouncing click listener, each of which forwards the
 * clicked view to the holder's onClick. unbind sets the fourteen view fields back to null but
 * leaves the listeners attached. bind has to run before the holder reads any of these fields;
 * HotGuessHolder.getView does this through ButterKnife.bind right after inflating.
 */
package com.cyvidor.cjreader.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class HotGuessHolder$$ViewBinder<T extends HotGuessHolder> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView throws when an id is not found, with the quoted description in its message. A
   * layout that lacks any of these views therefore fails here, not later as a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hot_icon_iv, "field 'IconIv'");
    target.IconIv = finder.castView(view, R.id.hot_icon_iv, "field 'IconIv'");
    view = finder.findRequiredView(source, R.id.hot_title_tv, "field 'TitleTv'");
    target.TitleTv = finder.castView(view, R.id.hot_title_tv, "field 'TitleTv'");
    view = finder.findRequiredView(source, R.id.hot_one_iv, "field 'OneIv'");
    target.OneIv = finder.castView(view, R.id.hot_one_iv, "field 'OneIv'");
    view = finder.findRequiredView(source, R.id.hot_one_name, "field 'OneName'");
    target.OneName = finder.castView(view, R.id.hot_one_name, "field 'OneName'");
    view = finder.findRequiredView(source, R.id.hot_one_author, "field 'OneAuthor'");
    target.OneAuthor = finder.castView(view, R.id.hot_one_author, "field 'OneAuthor'");
    // The row is both stored in a field and given a listener. Its click reaches target.onClick
    // with the row view itself, and the view's id is what tells onClick to open the first book.
    view = finder.findRequiredView(source, R.id.hot_one_rl, "field 'OneRl' and method 'onClick'");
    target.OneRl = finder.castView(view, R.id.hot_one_rl, "field 'OneRl'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession. A fast double tap
    // therefore calls onClick once rather than starting the detail screen or the refresh twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hot_two_iv, "field 'TwoIv'");
    target.TwoIv = finder.castView(view, R.id.hot_two_iv, "field 'TwoIv'");
    view = finder.findRequiredView(source, R.id.hot_two_name, "field 'TwoName'");
    target.TwoName = finder.castView(view, R.id.hot_two_name, "field 'TwoName'");
    view = finder.findRequiredView(source, R.id.hot_two_author, "field 'TwoAuthor'");
    target.TwoAuthor = finder.castView(view, R.id.hot_two_author, "field 'TwoAuthor'");
    view = finder.findRequiredView(source, R.id.hot_two_rl, "field 'TwoRl' and method 'onClick'");
    target.TwoRl = finder.castView(view, R.id.hot_two_rl, "field 'TwoRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hot_three_iv, "field 'ThreeIv'");
    target.ThreeIv = finder.castView(view, R.id.hot_three_iv, "field 'ThreeIv'");
    view = finder.findRequiredView(source, R.id.hot_three_name, "field 'ThreeName'");
    target.ThreeName = finder.castView(view, R.id.hot_three_name, "field 'ThreeName'");
    view = finder.findRequiredView(source, R.id.hot_three_author, "field 'ThreeAuthor'");
    target.ThreeAuthor = finder.castView(view, R.id.hot_three_author, "field 'ThreeAuthor'");
    view = finder.findRequiredView(source, R.id.hot_three_rl, "field 'ThreeRl' and method 'onClick'");
    target.ThreeRl = finder.castView(view, R.id.hot_three_rl, "field 'ThreeRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The change button only gets a listener and is not kept in a field, so unbind has nothing of
    // it to clear.
    view = finder.findRequiredView(source, R.id.bookstore_hot_change, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared here; the listeners set in bind stay on the views and still hold
   * the target.
   */
  @Override public void unbind(T target) {
    target.IconIv = null;
    target.TitleTv = null;
    target.OneIv = null;
    target.OneName = null;
    target.OneAuthor = null;
    target.OneRl = null;
    target.TwoIv = null;
    target.TwoName = null;
    target.TwoAuthor = null;
    target.TwoRl = null;
    target.ThreeIv = null;
    target.ThreeName = null;
    target.ThreeAuthor = null;
    target.ThreeRl = null;
  }
}
