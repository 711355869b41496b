/*
 * Supplies bookshelf cells to an AdapterView, each showing a book's cover and name, plus a
 * selection marker while delete mode is on. The cover comes from the book's URL when haveNet was
 * true at construction, and from its local file otherwise. setShelfDeleteState toggles delete
 * mode. While the mode is off, each drawn item's select flag is cleared. setSelectAll sets or
 * clears every flag. Both methods redraw through notifyDataSetChanged. The adapter reads and
 * writes the caller's list directly.
 */
package com.cyvidor.cjreader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.BookBean;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class BookShelfAdapter extends BaseAdapter {


    /**
     * The caller's list, whose select flags this adapter changes.
     */
    private final List<BookBean> books;
    private final Context context;
    private boolean canDelete;
    /**
     * Fixed for the adapter's lifetime, so a change in connectivity needs a new adapter.
     */
    private final boolean haveNet;

    public BookShelfAdapter(Context context, List<BookBean> books,boolean haveNet) {

        this.books = books;
        this.context = context;
        this.haveNet=haveNet;
    }


    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public BookBean getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids shift when books are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated only when there is none to reuse. Its holder is kept in the tag, and
        // the cover is sized once here.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_book_shelf, null);
            holder = new ViewHolder(convertView);
            DisplayUtil.setMyPicLayoutParam(context, holder.shelfItemIv, 5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BookBean book = books.get(position);

        if (haveNet){
            Picasso.with(context).load(book.bookCover).into(holder.shelfItemIv);
        }else{
            // Offline books without a localPath get no image load request and no image.
            if(!TextUtils.isEmpty(book.localPath)){
                Picasso.with(context).load(new File(book.localPath)).into(holder.shelfItemIv);
            } else {
                // Cancelling stops a pending load for the book this reused cell showed before from
                // landing after the image is cleared.
                Picasso.with(context).cancelRequest(holder.shelfItemIv);
                holder.shelfItemIv.setImageDrawable(null);
            }
        }
        holder.hotOneName.setText(book.bookName);

        if (canDelete) {
            holder.shelfItemSelect.setVisibility(View.VISIBLE);
        } else {
            // Outside delete mode the flag is cleared on the item itself, but only for items whose
            // cells are drawn.
            books.get(position).select = false;
            holder.shelfItemSelect.setVisibility(View.GONE);
        }

        // The icon is set in both modes, so it is already correct when the marker becomes visible.
        if (books.get(position).select) {
            holder.shelfItemSelect.setImageResource(R.drawable.shelf_delete_red);
        } else {
            holder.shelfItemSelect.setImageResource(R.drawable.shelf_delete_gray);
        }

        return convertView;
    }

    /**
     * Redraws all cells, and turning the mode off clears the flags of the items drawn.
     */
    public void setShelfDeleteState(boolean state) {
        canDelete = state;
        notifyDataSetChanged();
    }

    /**
     * Sets every book's select flag to the given value, then redraws. The icons show only while
     * delete mode is on.
     */
    public void setSelectAll(boolean selectAll) {

        if (selectAll) {

            Iterator<BookBean> iterator = books.iterator();
            while (iterator.hasNext()) {
                iterator.next().select = true;
            }

        } else {

            Iterator<BookBean> iterator = books.iterator();
            while (iterator.hasNext()) {
                iterator.next().select = false;
            }
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        @Bind(R.id.shelf_item_iv)
        ImageView shelfItemIv;
        @Bind(R.id.shelf_item_select)
        ImageView shelfItemSelect;
        @Bind(R.id.hot_one_name)
        TextView hotOneName;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
