/*
 * Connects BindPhoneActivity's annotated fields and its click handler to the views of a layout.
 * bind looks up each id in source, casts the view into the matching target field, and gives three
 * views a debouncing listener that forwards to target.onClick. unbind later clears the same eight
 * fields so the activity no longer holds the views.
 */
package com.cyvidor.cjreader.ui.personal;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class BindPhoneActivity$$ViewBinder<T extends BindPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from source, so every
    // id bound here must exist in the layout the activity inflates.
    view = finder.findRequiredView(source, R.id.bind_top_rl, "field 'bindTopRl'");
    target.bindTopRl = finder.castView(view, R.id.bind_top_rl, "field 'bindTopRl'");
    view = finder.findRequiredView(source, R.id.ll_psd, "field 'll_psd'");
    target.ll_psd = finder.castView(view, R.id.ll_psd, "field 'll_psd'");
    view = finder.findRequiredView(source, R.id.phone_et, "field 'phoneEt'");
    target.phoneEt = finder.castView(view, R.id.phone_et, "field 'phoneEt'");
    view = finder.findRequiredView(source, R.id.yzm_et, "field 'yzmEt'");
    target.yzmEt = finder.castView(view, R.id.yzm_et, "field 'yzmEt'");
    view = finder.findRequiredView(source, R.id.psd_et, "field 'psd_et'");
    target.psd_et = finder.castView(view, R.id.psd_et, "field 'psd_et'");
    // get_yzm both fills a field and routes clicks; the debouncing wrapper drops repeat taps that
    // arrive before the previous click has been handled, then calls onClick, which switches on the
    // view id.
    view = finder.findRequiredView(source, R.id.get_yzm, "field 'getYzm' and method 'onClick'");
    target.getYzm = finder.castView(view, R.id.get_yzm, "field 'getYzm'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bind_title_tv, "field 'title'");
    target.title = finder.castView(view, R.id.bind_title_tv, "field 'title'");
    view = finder.findRequiredView(source, R.id.bind_bt, "field 'bindBt' and method 'onClick'");
    target.bindBt = finder.castView(view, R.id.bind_bt, "field 'bindBt'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // The back button has no field, only a listener, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.bind_back_ib, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.bindTopRl = null;
    target.ll_psd = null;
    target.phoneEt = null;
    target.yzmEt = null;
    target.psd_et = null;
    target.getYzm = null;
    target.title = null;
    target.bindBt = null;
  }
}
