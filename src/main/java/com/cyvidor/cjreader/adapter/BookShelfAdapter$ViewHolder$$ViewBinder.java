/*
 * Fills the three view fields of BookShelfAdapter.ViewHolder from a row view and clears them
 * again. bind looks up each id with findRequiredView, which fails with the given field description
 * when the view is absent. It then casts the view to the field's type. unbind sets the same three
 * fields back to null.
 */
package com.cyvidor.cjreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvidor.cjreader.R;

public class BookShelfAdapter$ViewHolder$$ViewBinder<T extends BookShelfAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shelf_item_iv, "field 'shelfItemIv'");
    target.shelfItemIv = finder.castView(view, R.id.shelf_item_iv, "field 'shelfItemIv'");
    view = finder.findRequiredView(source, R.id.shelf_item_select, "field 'shelfItemSelect'");
    target.shelfItemSelect = finder.castView(view, R.id.shelf_item_select, "field 'shelfItemSelect'");
    view = finder.findRequiredView(source, R.id.hot_one_name, "field 'hotOneName'");
    target.hotOneName = finder.castView(view, R.id.hot_one_name, "field 'hotOneName'");
  }

  @Override
  public void unbind(T target) {
    target.shelfItemIv = null;
    target.shelfItemSelect = null;
    target.hotOneName = null;
  }
}
