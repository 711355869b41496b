/*
 * Shows recommended books as RecyclerView rows with cover, name and author. The cover view is
 * sized when the row is created, before any image arrives. Each bound row stores its position in
 * the view tag. A tap then reaches onClick, which passes the view and that position to the
 * registered OnItemClickLitener, if there is one. refershData refills the current list and
 * redraws. setmDatas only swaps the reference.
 */
package com.cyvidor.cjreader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.BookInfo;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BookRecommendAdapter extends RecyclerView.Adapter<BookRecommendAdapter
        .BookRecommendItemViewHolder> implements View.OnClickListener {
    /**
     * Starts empty, so getItemCount returns 0 until data is supplied.
     */
    private List<BookInfo.Rank01Bean> mDatas = Lists.newArrayList();
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickLitener mOnItemClickLitener;

    //定义一个接口,需要在接收的地方实现
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public BookRecommendAdapter(Context context) {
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
    public BookRecommendItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here, because RecyclerView attaches rows itself.
        View view = mInflater.inflate(R.layout.layout_recommend_item, parent, false);
        BookRecommendItemViewHolder viewHolder = new BookRecommendItemViewHolder(view);
        viewHolder.mBookCover = (ImageView) view.findViewById(R.id.iv_book_cover);
        viewHolder.mBookName = (TextView) view.findViewById(R.id.tv_book_name);
        viewHolder.mBookAuthor = (TextView) view.findViewById(R.id.tv_book_author);
        //以便在没有数据填充时内保持正常比例
        DisplayUtil.setMyPicLayoutParam(mContext, viewHolder.mBookCover, 5);
        // The adapter serves as the shared click listener for every row. Positions come from the
        // tag.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BookRecommendItemViewHolder holder,
                                 int position) {
        BookInfo.Rank01Bean rank01 = mDatas.get(position);
        // A null entry leaves the row's views as they were, while the tag is still updated.
        if(rank01 != null){
            Picasso.with(mContext).load(rank01.getBookCover()).into(holder.mBookCover);
            holder.mBookName.setText(rank01.getBookName());
            holder.mBookAuthor.setText(rank01.getBookAuthor());
        }

        //将position保存在itemView的Tag中,以便点击时进行获取
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<BookInfo.Rank01Bean> getmDatas() {
        return mDatas;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged.
     */
    public void setmDatas(List<BookInfo.Rank01Bean> mDatas) {
        this.mDatas = mDatas;
    }

    /**
     * Clears and refills the current list, so a reference from getmDatas stays valid, then redraws
     * every row.
     */
    public void refershData(List<BookInfo.Rank01Bean> dataList) {
        mDatas.clear();
        mDatas.addAll(dataList);
        notifyDataSetChanged();
    }

    public static class BookRecommendItemViewHolder extends RecyclerView
            .ViewHolder {
        public BookRecommendItemViewHolder(View view) {
            super(view);
        }

        ImageView mBookCover;
        TextView mBookName;
        TextView mBookAuthor;
    }
}
