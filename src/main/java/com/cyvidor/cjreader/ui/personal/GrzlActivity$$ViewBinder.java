/*
 * Connects the profile activity's annotated view fields to the views in its layout and sends
 * clicks on four of those views to the activity's single onClick method. bind looks up each id
 * through the finder, which requires the view to exist, and casts it to the field's declared type.
 * For the clickable views it also attaches a debouncing listener. unbind clears the field
 * references so the activity no longer holds views after teardown.
 */
package com.cyvidor.cjreader.ui.personal;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class GrzlActivity$$ViewBinder<T extends GrzlActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The header is only bound to a field; no listener is attached, because it is not among the
    // click ids.
    view = finder.findRequiredView(source, R.id.grzl_top_rl, "field 'grzlTopRl'");
    target.grzlTopRl = finder.castView(view, R.id.grzl_top_rl, "field 'grzlTopRl'");
    // The description names both the field and the method, so a failure for this view reports both
    // of its uses.
    view = finder.findRequiredView(source, R.id.grzl_birthday_rl, "field 'birthdayRl' and method 'onClick'");
    target.birthdayRl = finder.castView(view, R.id.grzl_birthday_rl, "field 'birthdayRl'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.grzl_changepsw_rl, "field 'changepswRl' and method 'onClick'");
    target.changepswRl = finder.castView(view, R.id.grzl_changepsw_rl, "field 'changepswRl'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // The field is a plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.grzl_line2, "field 'grzl_line2'");
    target.grzl_line2 = view;
    view = finder.findRequiredView(source, R.id.grzl_bindphone_rl, "field 'bindphoneRl' and method 'onClick'");
    target.bindphoneRl = finder.castView(view, R.id.grzl_bindphone_rl, "field 'bindphoneRl'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.grzl_icon_civ, "field 'grzlIconCiv'");
    target.grzlIconCiv = finder.castView(view, R.id.grzl_icon_civ, "field 'grzlIconCiv'");
    view = finder.findRequiredView(source, R.id.grzl_birthday_tv, "field 'grzlBirthdayTv'");
    target.grzlBirthdayTv = finder.castView(view, R.id.grzl_birthday_tv, "field 'grzlBirthdayTv'");
    view = finder.findRequiredView(source, R.id.grzl_bindphone_ib, "field 'grzlBindphoneIb'");
    target.grzlBindphoneIb = finder.castView(view, R.id.grzl_bindphone_ib, "field 'grzlBindphoneIb'");
    view = finder.findRequiredView(source, R.id.grzl_bindphone_tv, "field 'grzlBindphoneTv'");
    target.grzlBindphoneTv = finder.castView(view, R.id.grzl_bindphone_tv, "field 'grzlBindphoneTv'");
    // The back button gets a listener but no field, so unbind has nothing of it to clear.
    view = finder.findRequiredView(source, R.id.grzl_back_ib, "method 'onClick'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.grzlTopRl = null;
    target.birthdayRl = null;
    target.changepswRl = null;
    target.grzl_line2 = null;
    target.bindphoneRl = null;
    target.grzlIconCiv = null;
    target.grzlBirthdayTv = null;
    target.grzlBindphoneIb = null;
    target.grzlBindphoneTv = null;
  }
}
