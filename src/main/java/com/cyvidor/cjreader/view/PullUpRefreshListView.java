/*
 * A ListView that asks a registered callback for more data when scrolling stops with the footer
 * row in view. A flag blocks repeat requests until the owner reports completion or failure. The
 * owner switches the footer's spinner and text through the state methods.
 */
package com.cyvidor.cjreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvidor.cjreader.R;

public class PullUpRefreshListView extends ListView implements AbsListView.OnScrollListener{
    @Bind(R.id.textView)
    TextView textView;
    @Bind(R.id.pull_up_pb)
    ProgressBar pullUpPb;
    private View footerView = null;
    private boolean loadingMore;

    public PullUpRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListView();
    }

    private void initListView() {
        //加载脚布局
        footerView = View.inflate(getContext(), R.layout.listview_pullup_item, null);
        // Binds textView and pullUpPb from the footer layout rather than the list. The footer is
        // added as not selectable and is counted by getCount(), which the end check below relies
        // on.
        ButterKnife.bind(this,footerView);
        //给当前的ListView添加一个脚布局
        this.addFooterView(footerView, null, false);
        //设置滚动监听的事件
        this.setOnScrollListener(this);

        this.setFooterDividersEnabled(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //当滚动的状态发生改变的时候

        /**
         * SCROLL_STATE_FLING
         快速翻滚状态 ； 惯性滚动
         SCROLL_STATE_IDLE
         停止状态：空闲状态
         SCROLL_STATE_TOUCH_SCROLL值：1
         按住状态的翻滚 ； 触摸拖拽
         */

        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && !loadingMore) {
            // Reached when scrolling is idle and the last visible position is the footer; e.g. 20
            // items plus the footer give getCount() 21, so position 20 must be visible. The flag
            // is set first, so later idle events do nothing until it is cleared.
            loadingMore = true;
            //当ListView滚动到停止状态,并且是最后一条可见的条目时加载更多
            //1,设置当前的ListView的当前选中的条目已经是最后一条(最后一条点击不动)[结合监听]
            ListView listView = this;
            // Positions the list at its last row, the footer.
            listView.setSelection(listView.getCount() - 1);

            //2,联网请求获取新的一页数据
            if(onPullUpRefreshCallBack != null) {
                onPullUpRefreshCallBack.onLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //当滚动的时候
    }
    public interface OnPullUpRefreshCallBack {
        void onLoadMore();
    }

    private OnPullUpRefreshCallBack onPullUpRefreshCallBack;
    public void setOnPullUpRefreshCallBack(OnPullUpRefreshCallBack onPullUpRefreshCallBack) {
        this.onPullUpRefreshCallBack = onPullUpRefreshCallBack;
    }

    public void onLoadmoreComplete(){
        // Clearing the flag turns the end-of-list trigger back on. onLoadmoreFailed clears it too,
        // but haveNoMore and onLoadmoreing leave it set, so no further onLoadMore call follows
        // haveNoMore.
        loadingMore = false;
        pullUpPb.setVisibility(View.GONE);
        textView.setText("下拉加载更多");
    }

    //正在加载更多
    public void onLoadmoreing(){
        pullUpPb.setVisibility(View.VISIBLE);
        textView.setText("正在加载更多");
    }
    //已经全部加载完毕
    public void haveNoMore(){
        pullUpPb.setVisibility(View.GONE);
        textView.setText("已经全部加载完毕");
    }


    //加载失败
    public void onLoadmoreFailed() {
        loadingMore = false;
        pullUpPb.setVisibility(View.GONE);
        textView.setText("加载失败请检查网络");
    }

    public void haveNoMore(int state) {
        // State 1 blanks the footer text and hides the spinner; any other value shows the
        // all-loaded text.
        if (state == 1){
            pullUpPb.setVisibility(View.GONE);
            textView.setText("");
        }else {
            haveNoMore();
        }
    }
}
