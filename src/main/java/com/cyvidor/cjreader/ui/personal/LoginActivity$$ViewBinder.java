/*
 * Binds the login layout's views into LoginActivity's fields and routes their clicks to the
 * activity's handlers. bind looks up each view by id in the source, casts it to the field's type
 * and, for clickable views, attaches a debouncing listener. The three social buttons call
 * thirdLogin, and the sign, back, login and forgot-password views call onClick. unbind clears the
 * view fields again so the activity no longer holds them.
 */
package com.cyvidor.cjreader.ui.personal;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T>{
  /**
   * findRequiredView fails with the quoted description if the id is absent from the layout. The
   * method fails on the first missing view, so earlier fields may already be set when it stops.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_top_rl, "field 'loginTopRl'");
    target.loginTopRl = finder.castView(view, R.id.login_top_rl, "field 'loginTopRl'");
    view = finder.findRequiredView(source, R.id.login_loading_ll, "field 'loading_ll'");
    target.loading_ll = finder.castView(view, R.id.login_loading_ll, "field 'loading_ll'");
    view = finder.findRequiredView(source, R.id.username_et, "field 'usernameEt'");
    target.usernameEt = finder.castView(view, R.id.username_et, "field 'usernameEt'");
    view = finder.findRequiredView(source, R.id.password_et, "field 'passwordEt'");
    target.passwordEt = finder.castView(view, R.id.password_et, "field 'passwordEt'");
    // Clicks pass through ButterKnife's DebouncingOnClickListener, which drops a click that comes
    // in while another debounced click is still being handled. This keeps a double tap from
    // starting two logins. The same view is both stored in a field and given the listener.
    view = finder.findRequiredView(source, R.id.qq_login_ib, "field 'qqLoginIb' and method 'thirdLogin'");
    target.qqLoginIb = finder.castView(view, R.id.qq_login_ib, "field 'qqLoginIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.thirdLogin(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wx_login_ib, "field 'wxLoginIb' and method 'thirdLogin'");
    target.wxLoginIb = finder.castView(view, R.id.wx_login_ib, "field 'wxLoginIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.thirdLogin(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wb_login_ib, "field 'wbLoginIb' and method 'thirdLogin'");
    target.wbLoginIb = finder.castView(view, R.id.wb_login_ib, "field 'wbLoginIb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.thirdLogin(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sign_tv, "field 'signTv' and method 'onClick'");
    target.signTv = finder.castView(view, R.id.sign_tv, "field 'signTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These three views get a listener only. They have no field in the activity, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.login_back_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_bt, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.forget_psd_tv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the eight fields set in bind are nulled. Listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.loginTopRl = null;
    target.loading_ll = null;
    target.usernameEt = null;
    target.passwordEt = null;
    target.qqLoginIb = null;
    target.wxLoginIb = null;
    target.wbLoginIb = null;
    target.signTv = null;
  }
}
