/*
 * Binds a list of chapter entries to RecyclerView rows and shows each chapter's name, plus a
 * marker that is visible only when the chapter's vip field is "1". Every row view uses the adapter
 * itself as its click listener. onBindViewHolder stores the row's position in the view tag, and
 * onClick reads it back and passes the view and that position to the listener registered with
 * setOnItemClickLitener, if one is set. The list starts empty and is swapped whole by setmDatas,
 * which does not notify the RecyclerView, so callers refresh it themselves.
 */
package com.cyvidor.cjreader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.ChaptersInfo;
import com.google.common.collect.Lists;

import java.util.List;

public class BookChapterAdapter extends RecyclerView.Adapter<BookChapterAdapter
        .BookChapterItemViewHolder> implements View.OnClickListener{
    /**
     * Starts as an empty list so getItemCount returns 0 before any data is supplied.
     */
    private List<ChaptersInfo.ChaptersBean> mDatas = Lists.newArrayList();
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickLitener mOnItemClickLitener;

    //定义一个接口,需要在接收的地方实现
    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
    }

    public BookChapterAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that happen before a listener is registered are dropped.
        if (mOnItemClickLitener != null) {
            //调用这个方法,需要在接收的Activity中去实现,传入当前点击的View以及ItemData
            mOnItemClickLitener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public BookChapterItemViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        View view = mInflater.inflate(R.layout.layout_chapter_item, parent,
                false);
        BookChapterItemViewHolder viewHolder = new BookChapterItemViewHolder
                (view);
        viewHolder.mChapterName = (TextView) view.findViewById(R.id
                .chapter_name_tv);
        viewHolder.mVip = (TextView) view.findViewById(R.id
                .vip_tv);
        // One listener serves all rows, so the row is identified by the position in its tag, not
        // by the holder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BookChapterItemViewHolder holder, int
            position) {
        ChaptersInfo.ChaptersBean chaptersBean = mDatas.get(position);
        // A null entry leaves the row's text and marker as they were, but the tag below is still
        // updated.
        if (chaptersBean != null) {
            holder.mChapterName.setText(chaptersBean.getCh_name());
            //如果有锁
            if("1".equals(chaptersBean.getCh_vip())){
                holder.mVip.setVisibility(View.VISIBLE);
            } else {
                holder.mVip.setVisibility(View.GONE);
            }
        }
        //将position保存在itemView的Tag中,以便点击时进行获取
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Returns the adapter's own list, so edits to it appear only after the caller notifies the
     * adapter.
     */
    public List<ChaptersInfo.ChaptersBean> getmDatas() {
        return mDatas;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged.
     */
    public void setmDatas(List<ChaptersInfo.ChaptersBean> mDatas) {
        this.mDatas = mDatas;
    }

    public static class BookChapterItemViewHolder extends RecyclerView
            .ViewHolder {
        public BookChapterItemViewHolder(View view) {
            super(view);
        }
        TextView mChapterName;
        TextView mVip;
    }
}
