/*
 * Renders search results (SearchBookBean.BkListBean) into the same item_book_list rows as the book
 * list and reuses recycled rows. The class field shows the latest chapter instead. The brief is
 * decoded before it is shown.
 */
package com.cyvidor.cjreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.SearchBookBean;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.util.List;

/**
 * Rows of search results: cover, name, author, latest chapter and introduction (sent URL-encoded).
 */
public class SearchListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SearchBookBean.BkListBean> mData;

    public SearchListViewAdapter(Context context, List<SearchBookBean.BkListBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SearchBookBean.BkListBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, as in the other list adapters.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_book_list, parent, false);
        }
        // A null brief shows as empty text. Otherwise URLDecoder.decode uses the platform default
        // charset, so "a%20b" or "a+b" both become "a b".
        SearchBookBean.BkListBean book = mData.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.book_list_cover_iv);
        // A null or empty image falls back to the default cover. Otherwise Picasso loads the image
        // with that cover as placeholder, and the image is set either way so a reused row loses
        // its old cover.
        if (book.image != null && !book.image.isEmpty()) {
            Picasso.with(mContext).load(book.image).placeholder(R.drawable.cover_default).into(cover);
        } else {
            cover.setImageResource(R.drawable.cover_default);
        }
        ((TextView) convertView.findViewById(R.id.book_list_name_tv)).setText(book.bookName);
        ((TextView) convertView.findViewById(R.id.book_list_author_tv)).setText(book.author);
        ((TextView) convertView.findViewById(R.id.book_list_class_tv)).setText(book.latestSection);
        ((TextView) convertView.findViewById(R.id.book_list_intro_tv)).setText(book.brief == null ? "" : URLDecoder.decode(book.brief));
        return convertView;
    }
}
