/*
 * Copies the name, total and three cover views of a store category row into a
 * StoreCateAapter.ViewHolder by resource id, and nulls them on unbind. Any id missing from the row
 * makes findRequiredView fail with a message naming the quoted field, before the later fields are
 * set.
 */
package com.cyvidor.cjreader.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvidor.cjreader.R;

public class StoreCateAapter$ViewHolder$$ViewBinder<T extends StoreCateAapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_cate_name, "field 'itemCateName'");
    target.itemCateName = finder.castView(view, R.id.item_cate_name, "field 'itemCateName'");
    view = finder.findRequiredView(source, R.id.item_total, "field 'itemTotal'");
    target.itemTotal = finder.castView(view, R.id.item_total, "field 'itemTotal'");
    // These three image views are the cover slots that StoreCateAapter.ViewHolder groups into its
    // list after binding.
    view = finder.findRequiredView(source, R.id.small_iv, "field 'smallIv'");
    target.smallIv = finder.castView(view, R.id.small_iv, "field 'smallIv'");
    view = finder.findRequiredView(source, R.id.mid_iv, "field 'midIv'");
    target.midIv = finder.castView(view, R.id.mid_iv, "field 'midIv'");
    view = finder.findRequiredView(source, R.id.big_iv, "field 'bigIv'");
    target.bigIv = finder.castView(view, R.id.big_iv, "field 'bigIv'");
  }

  @Override public void unbind(T target) {
    target.itemCateName = null;
    target.itemTotal = null;
    target.smallIv = null;
    target.midIv = null;
    target.bigIv = null;
  }
}
