/*
 * Turns a list of BookBean into rows inflated from item_book_list. A recycled row is reused when
 * the list hands one back. Each row gets its cover and four text fields from the book at that
 * position.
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
import com.cyvidor.cjreader.bean.BookBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of books (bean.BookBean): cover, name, author, class and introduction.
 */
public class MyListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<BookBean> mData;

    public MyListViewAdapter(Context context, List<BookBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BookBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a book only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated. A reused row still shows the book it last held, so every
        // field below must be set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_book_list, parent, false);
        }
        BookBean book = mData.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.book_list_cover_iv);
        // A null or empty cover URL shows the default cover directly. Otherwise Picasso shows that
        // cover as a placeholder while it loads. Setting the image in both branches keeps a reused
        // row from showing the previous book's cover.
        if (book.bookCover != null && !book.bookCover.isEmpty()) {
            Picasso.with(mContext).load(book.bookCover).placeholder(R.drawable.cover_default).into(cover);
        } else {
            cover.setImageResource(R.drawable.cover_default);
        }
        ((TextView) convertView.findViewById(R.id.book_list_name_tv)).setText(book.bookName);
        ((TextView) convertView.findViewById(R.id.book_list_author_tv)).setText(book.bookAuthor);
        ((TextView) convertView.findViewById(R.id.book_list_class_tv)).setText(book.bookClass);
        ((TextView) convertView.findViewById(R.id.book_list_intro_tv)).setText(book.bookIntro);
        return convertView;
    }
}
