/*
 * Shows NewsBean.ListBean entries as rows inflated from item_news_list, with each row filled with
 * the entry's title and pub_time. Rows handed back by the list are reused instead of inflated
 * again.
 */
package com.cyvidor.cjreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.NewsBean;

import java.util.List;

/**
 * Rows of news: title and publication time.
 */
public class MyNewsListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<NewsBean.ListBean> mData;

    public MyNewsListViewAdapter(Context context, List<NewsBean.ListBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public NewsBean.ListBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the list's current order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is offered for reuse. Both text fields are then set on
        // every call, so a reused row shows the current entry and not its old one.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_list, parent, false);
        }
        NewsBean.ListBean news = mData.get(position);
        ((TextView) convertView.findViewById(R.id.news_list_title_tv)).setText(news.title);
        ((TextView) convertView.findViewById(R.id.news_list_time_tv)).setText(news.pub_time);
        return convertView;
    }
}
