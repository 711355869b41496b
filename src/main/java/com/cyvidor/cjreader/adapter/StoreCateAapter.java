/*
 * Shows store categories in an adapter view, each row with its name, book count and up to three
 * top-book covers loaded by Picasso. getView reuses rows through the tagged ViewHolder, whose list
 * orders the cover slots big, mid, small, so the first top book fills the big image.
 */
package com.cyvidor.cjreader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.StoreCateBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StoreCateAapter extends BaseAdapter {
    private final Context context;
    private final List<StoreCateBean.ListBean> mData;

    public StoreCateAapter(Context context, List<StoreCateBean.ListBean> list) {
        this.context = context;
        this.mData = list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_store_category, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StoreCateBean.ListBean listBean = mData.get(position);
        // Each "·" in the name becomes a line break, so a name "A·B" is shown on two lines.
        String cateName = listBean.className.replace("·", "\n");
        holder.itemCateName.setText(cateName);
        // The total appears in parentheses, e.g. 42 shows as "(42)".
        holder.itemTotal.setText("(" + listBean.total + ")");
        List<StoreCateBean.ListBean.TopBookBean> topBooks = listBean.classTop;
        for (int i = 0; i < 3; i++) {
            // A category may have fewer than three top books; its other slots stay empty.
            if (i < topBooks.size()) {
                Picasso.with(context).load(topBooks.get(i).bookCover).into(holder.list.get(i));
            } else {
                // Cancelling first stops an earlier load into this recycled row from filling the
                // slot after it has been cleared.
                Picasso.with(context).cancelRequest(holder.list.get(i));
                holder.list.get(i).setImageDrawable(null);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.item_cate_name)
        TextView itemCateName;
        @Bind(R.id.item_total)
        TextView itemTotal;
        @Bind(R.id.small_iv)
        ImageView smallIv;
        @Bind(R.id.mid_iv)
        ImageView midIv;
        @Bind(R.id.big_iv)
        ImageView bigIv;
        /**
         * Filled in the constructor after bind so its entries are the bound views; index 0 is the
         * big image and index 2 the small one.
         */
        List<ImageView> list = new ArrayList<>();

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            list.add(bigIv);
            list.add(midIv);
            list.add(smallIv);
        }
    }
}
