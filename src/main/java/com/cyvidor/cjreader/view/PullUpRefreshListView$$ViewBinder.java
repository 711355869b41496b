/*
 * Fills PullUpRefreshListView's footer text and progress bar fields from the footer view passed as
 * source, and clears them on unbind. Both ids are required, so bind fails if the footer layout
 * lacks either one.
 */
package com.cyvidor.cjreader.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvidor.cjreader.R;

public class PullUpRefreshListView$$ViewBinder<T extends PullUpRefreshListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView, "field 'textView'");
    target.textView = finder.castView(view, R.id.textView, "field 'textView'");
    view = finder.findRequiredView(source, R.id.pull_up_pb, "field 'pullUpPb'");
    target.pullUpPb = finder.castView(view, R.id.pull_up_pb, "field 'pullUpPb'");
  }

  @Override public void unbind(T target) {
    target.textView = null;
    target.pullUpPb = null;
  }
}
