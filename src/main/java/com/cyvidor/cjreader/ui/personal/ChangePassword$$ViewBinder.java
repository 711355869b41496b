/*
 * Wires the ChangePassword screen's views into the fields and click handling of that screen. bind
 * looks up each required view by id in the source, casts it into the matching field of the target,
 * and sends clicks on the back button and the save button to the target's single onClick method.
 * unbind later clears the five view fields, but it leaves the click listeners set on the views.
 */
package com.cyvidor.cjreader.ui.personal;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class ChangePassword$$ViewBinder<T extends ChangePassword> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is missing from the
        // source, so every one of these ids must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.old_psw_et, "field 'oldPswEt'");
        target.oldPswEt = finder.castView(view, R.id.old_psw_et, "field 'oldPswEt'");
        view = finder.findRequiredView(source, R.id.new_password_et, "field 'newPasswordEt'");
        target.newPasswordEt = finder.castView(view, R.id.new_password_et, "field 'newPasswordEt'");
        view = finder.findRequiredView(source, R.id.new_password2_et, "field 'newPassword2Et'");
        target.newPassword2Et = finder.castView(view, R.id.new_password2_et, "field 'newPassword2Et'");
        view = finder.findRequiredView(source, R.id.changepsw_top_rl, "field 'changepsw_top_rl'");
        target.changepsw_top_rl = finder.castView(view, R.id.changepsw_top_rl, "field 'changepsw_top_rl'");
        view = finder.findRequiredView(source, R.id.changepsw_loading_ll, "field 'changepswLoadingLl'");
        target.changepswLoadingLl = finder.castView(view, R.id.changepsw_loading_ll, "field 'changepswLoadingLl'");
        view = finder.findRequiredView(source, R.id.changepsw_back_ib, "method 'onClick'");
        // Both buttons share one target method; the switch on the view id inside onClick tells the
        // two apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.save_psw_bt, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only the fields are nulled here, so the target must not touch its views after this call.
     */
    @Override public void unbind(T target) {
        target.oldPswEt = null;
        target.newPasswordEt = null;
        target.newPassword2Et = null;
        target.changepsw_top_rl = null;
        target.changepswLoadingLl = null;
    }
}
