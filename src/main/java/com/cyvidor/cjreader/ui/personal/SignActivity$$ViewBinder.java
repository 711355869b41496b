/*
 * Wires SignActivity's views to its fields and click handling. bind looks each view up by id in
 * the source through the finder, casts it, stores it in the matching field on the target, and
 * attaches click listeners. All three click listeners forward to the single target.onClick(View),
 * which tells the clicked view apart by its id. unbind clears the stored fields. bind has to run
 * before the activity touches any of these fields.
 */
package com.cyvidor.cjreader.ui.personal;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class SignActivity$$ViewBinder<T extends SignActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout that lacks one of these ids makes bind fail. The
   * description string names the field or method that needed it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sign_loading_ll, "field 'loading_ll'");
    target.loading_ll = finder.castView(view, R.id.sign_loading_ll, "field 'loading_ll'");
    view = finder.findRequiredView(source, R.id.sign_top_rl, "field 'signTopRl'");
    target.signTopRl = finder.castView(view, R.id.sign_top_rl, "field 'signTopRl'");
    view = finder.findRequiredView(source, R.id.username_et, "field 'usernameEt'");
    target.usernameEt = finder.castView(view, R.id.username_et, "field 'usernameEt'");
    view = finder.findRequiredView(source, R.id.email_et, "field 'emailEt'");
    target.emailEt = finder.castView(view, R.id.email_et, "field 'emailEt'");
    view = finder.findRequiredView(source, R.id.yzm_et, "field 'yzmEt'");
    target.yzmEt = finder.castView(view, R.id.yzm_et, "field 'yzmEt'");
    // get_yzm is both stored as a field and given a click listener, so its description names both
    // uses.
    view = finder.findRequiredView(source, R.id.get_yzm, "field 'getYzm' and method 'onClick'");
    target.getYzm = finder.castView(view, R.id.get_yzm, "field 'getYzm'");
    // The debouncing listener drops a repeated click that arrives right after one it has already
    // passed on, so a double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.password_et, "field 'passwordEt'");
    target.passwordEt = finder.castView(view, R.id.password_et, "field 'passwordEt'");
    view = finder.findRequiredView(source, R.id.password2_et, "field 'password2Et'");
    target.password2Et = finder.castView(view, R.id.password2_et, "field 'password2Et'");
    // The back and sign buttons are only given click listeners and are never stored on the target.
    view = finder.findRequiredView(source, R.id.sign_back_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sign_bt, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls the eight fields set in bind but leaves the click listeners in place on the views.
   */
  @Override public void unbind(T target) {
    target.loading_ll = null;
    target.signTopRl = null;
    target.usernameEt = null;
    target.emailEt = null;
    target.yzmEt = null;
    target.getYzm = null;
    target.passwordEt = null;
    target.password2Et = null;
  }
}
