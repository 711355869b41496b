/*
 * Binds the download screen's views from the layout by ID into the activity's package-visible
 * fields, so the activity never calls findViewById for them. Three clicks go to the one
 * `onViewClicked` method through ButterKnife's debouncing listener: select-all, download and back.
 * The back icon gets a listener but no field. `bind` must run before the fields are read, and
 * `unbind` clears the same seven fields it set.
 */
package com.cyvidor.cjreader.ui.book;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvidor.cjreader.R;

public class DownloadChapterActivity$$ViewBinder<T extends com.cyvidor.cjreader.ui.book.DownloadChapterActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * ButterKnife calls this with the activity as both target and source. The quoted strings only
     * name the field or method in the error that findRequiredView raises when the layout lacks the
     * ID, so every ID here must exist in activity_download_chapter.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.loading_rl, "field 'loadingRl'");
        target.loadingRl = finder.castView(view, R.id.loading_rl, "field 'loadingRl'");
        view = finder.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'onViewClicked'");
        target.tvSelectAll = finder.castView(view, R.id.tv_select_all, "field 'tvSelectAll'");
        // The debouncing base class drops a second click that comes before the first has been
        // handled, so a double tap on select-all does not toggle twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View v) {
                                        target.onViewClicked(v);
                                    }
                                }
        );
        view = finder.findRequiredView(source, R.id.top_title_tv, "field 'topTitleTv'");
        target.topTitleTv = finder.castView(view, R.id.top_title_tv, "field 'topTitleTv'");
        view = finder.findRequiredView(source, R.id.download_lv, "field 'downloadLv'");
        target.downloadLv = finder.castView(view, R.id.download_lv, "field 'downloadLv'");
        view = finder.findRequiredView(source, R.id.all_price_tv, "field 'allPriceTv'");
        target.allPriceTv = finder.castView(view, R.id.all_price_tv, "field 'allPriceTv'");
        view = finder.findRequiredView(source, R.id.mine_money_tv, "field 'mineMoneyTv'");
        target.mineMoneyTv = finder.castView(view, R.id.mine_money_tv, "field 'mineMoneyTv'");
        view = finder.findRequiredView(source, R.id.download_bt, "field 'downloadBt' and method 'onViewClicked'");
        target.downloadBt = finder.castView(view, R.id.download_bt, "field 'downloadBt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View v) {
                                        target.onViewClicked(v);
                                    }
                                }
        );
        // The back icon is looked up only to attach the listener. Its view is not kept on the
        // activity, which is why `unbind` has no matching line.
        view = finder.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(View v) {
                                        target.onViewClicked(v);
                                    }
                                }
        );
    }

    /**
     * Nulls each field `bind` assigned, so the activity no longer points at its old views. Click
     * listeners stay on the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.loadingRl = null;
        target.tvSelectAll = null;
        target.topTitleTv = null;
        target.downloadLv = null;
        target.allPriceTv = null;
        target.mineMoneyTv = null;
        target.downloadBt = null;
    }
}
