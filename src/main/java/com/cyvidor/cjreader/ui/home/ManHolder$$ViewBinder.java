/*
 * Connects a ManHolder to its inflated layout. bind looks up each of the 31 view fields by
 * resource id and stores it on the target. It then attaches click listeners to ten container
 * views, and every listener forwards to the target's single onClick method. unbind clears those 31
 * fields again. ManHolder.getView reaches this binder through ButterKnife.bind, so no ManHolder
 * field holds a view before that call. The text passed with every lookup only labels the failing
 * field in the error raised when a view is missing or has the wrong type.
 */
package com.cyvidor.cjreader.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

/**
 * Generic over T, so one binder serves ManHolder and any subclass of it. The fields are written
 * directly from this class, so in ManHolder they must be non-private.
 */
public class ManHolder$$ViewBinder<T extends ManHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated root view given to ButterKnife.bind. findRequiredView searches under
   * it, and castView converts the result to the field's declared type, ImageView or TextView,
   * taken from the assignment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookups run in declaration order. The first missing id aborts bind with an exception, which
    // leaves the earlier fields set and the later ones still null.
    view = finder.findRequiredView(source, R.id.big_iv, "field 'bigIv'");
    target.bigIv = finder.castView(view, R.id.big_iv, "field 'bigIv'");
    view = finder.findRequiredView(source, R.id.big_title, "field 'bigTitle'");
    target.bigTitle = finder.castView(view, R.id.big_title, "field 'bigTitle'");
    view = finder.findRequiredView(source, R.id.big_author, "field 'bigAuthor'");
    target.bigAuthor = finder.castView(view, R.id.big_author, "field 'bigAuthor'");
    view = finder.findRequiredView(source, R.id.big_class, "field 'bigClass'");
    target.bigClass = finder.castView(view, R.id.big_class, "field 'bigClass'");
    view = finder.findRequiredView(source, R.id.big_intro, "field 'bigIntro'");
    target.bigIntro = finder.castView(view, R.id.big_intro, "field 'bigIntro'");
    view = finder.findRequiredView(source, R.id.one_iv, "field 'oneIv'");
    target.oneIv = finder.castView(view, R.id.one_iv, "field 'oneIv'");
    view = finder.findRequiredView(source, R.id.one_name, "field 'oneName'");
    target.oneName = finder.castView(view, R.id.one_name, "field 'oneName'");
    view = finder.findRequiredView(source, R.id.one_author, "field 'oneAuthor'");
    target.oneAuthor = finder.castView(view, R.id.one_author, "field 'oneAuthor'");
    view = finder.findRequiredView(source, R.id.two_iv, "field 'twoIv'");
    target.twoIv = finder.castView(view, R.id.two_iv, "field 'twoIv'");
    view = finder.findRequiredView(source, R.id.two_name, "field 'twoName'");
    target.twoName = finder.castView(view, R.id.two_name, "field 'twoName'");
    view = finder.findRequiredView(source, R.id.two_author, "field 'twoAuthor'");
    target.twoAuthor = finder.castView(view, R.id.two_author, "field 'twoAuthor'");
    view = finder.findRequiredView(source, R.id.three_iv, "field 'threeIv'");
    target.threeIv = finder.castView(view, R.id.three_iv, "field 'threeIv'");
    view = finder.findRequiredView(source, R.id.three_name, "field 'threeName'");
    target.threeName = finder.castView(view, R.id.three_name, "field 'threeName'");
    view = finder.findRequiredView(source, R.id.three_author, "field 'threeAuthor'");
    target.threeAuthor = finder.castView(view, R.id.three_author, "field 'threeAuthor'");
    view = finder.findRequiredView(source, R.id.four_iv, "field 'fourIv'");
    target.fourIv = finder.castView(view, R.id.four_iv, "field 'fourIv'");
    view = finder.findRequiredView(source, R.id.four_name, "field 'fourName'");
    target.fourName = finder.castView(view, R.id.four_name, "field 'fourName'");
    view = finder.findRequiredView(source, R.id.four_author, "field 'fourAuthor'");
    target.fourAuthor = finder.castView(view, R.id.four_author, "field 'fourAuthor'");
    view = finder.findRequiredView(source, R.id.five_iv, "field 'fiveIv'");
    target.fiveIv = finder.castView(view, R.id.five_iv, "field 'fiveIv'");
    view = finder.findRequiredView(source, R.id.five_name, "field 'fiveName'");
    target.fiveName = finder.castView(view, R.id.five_name, "field 'fiveName'");
    view = finder.findRequiredView(source, R.id.five_author, "field 'fiveAuthor'");
    target.fiveAuthor = finder.castView(view, R.id.five_author, "field 'fiveAuthor'");
    view = finder.findRequiredView(source, R.id.six_iv, "field 'sixIv'");
    target.sixIv = finder.castView(view, R.id.six_iv, "field 'sixIv'");
    view = finder.findRequiredView(source, R.id.six_name, "field 'sixName'");
    target.sixName = finder.castView(view, R.id.six_name, "field 'sixName'");
    view = finder.findRequiredView(source, R.id.six_author, "field 'sixAuthor'");
    target.sixAuthor = finder.castView(view, R.id.six_author, "field 'sixAuthor'");
    view = finder.findRequiredView(source, R.id.seven_iv, "field 'sevenIv'");
    target.sevenIv = finder.castView(view, R.id.seven_iv, "field 'sevenIv'");
    view = finder.findRequiredView(source, R.id.seven_name, "field 'sevenName'");
    target.sevenName = finder.castView(view, R.id.seven_name, "field 'sevenName'");
    view = finder.findRequiredView(source, R.id.seven_author, "field 'sevenAuthor'");
    target.sevenAuthor = finder.castView(view, R.id.seven_author, "field 'sevenAuthor'");
    view = finder.findRequiredView(source, R.id.eight_iv, "field 'eightIv'");
    target.eightIv = finder.castView(view, R.id.eight_iv, "field 'eightIv'");
    view = finder.findRequiredView(source, R.id.eight_name, "field 'eightName'");
    target.eightName = finder.castView(view, R.id.eight_name, "field 'eightName'");
    view = finder.findRequiredView(source, R.id.eight_author, "field 'eightAuthor'");
    target.eightAuthor = finder.castView(view, R.id.eight_author, "field 'eightAuthor'");
    // The header icon and title are bound like the book views because ManHolder.initData rewrites
    // them for the woman and publish categories.
    view = finder.findRequiredView(source, R.id.icon_iv, "field 'iconIv'");
    target.iconIv = finder.castView(view, R.id.icon_iv, "field 'iconIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    // From here on, views are fetched only to attach listeners, so the local is reused and never
    // cast. bookstore_more, md_rl and the eight row containers all route to target.onClick, which
    // tells them apart by view id.
    view = finder.findRequiredView(source, R.id.bookstore_more, "method 'onClick'");
    // DebouncingOnClickListener drops a repeat click that arrives before the main thread has
    // handled the previous one. Only then does it call doClick, so a quick double tap starts one
    // screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // p0 is the clicked view itself, which lets target.onClick switch on its id.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.md_rl, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.one_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.two_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.three_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.four_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.five_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.six_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.seven_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.eight_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears only the 31 view fields. The ten click listeners stay attached to their views and still
   * capture target, so a view kept after unbind can still call onClick.
   */
  @Override public void unbind(T target) {
    target.bigIv = null;
    target.bigTitle = null;
    target.bigAuthor = null;
    target.bigClass = null;
    target.bigIntro = null;
    target.oneIv = null;
    target.oneName = null;
    target.oneAuthor = null;
    target.twoIv = null;
    target.twoName = null;
    target.twoAuthor = null;
    target.threeIv = null;
    target.threeName = null;
    target.threeAuthor = null;
    target.fourIv = null;
    target.fourName = null;
    target.fourAuthor = null;
    target.fiveIv = null;
    target.fiveName = null;
    target.fiveAuthor = null;
    target.sixIv = null;
    target.sixName = null;
    target.sixAuthor = null;
    target.sevenIv = null;
    target.sevenName = null;
    target.sevenAuthor = null;
    target.eightIv = null;
    target.eightName = null;
    target.eightAuthor = null;
    target.iconIv = null;
    target.titleTv = null;
  }
}
