/*
 * Lists a book's chapters for downloading, labelling each row as downloaded, free, priced or
 * bought, and tracks which rows the user selected. getView checks the cache directory for each
 * chapter's file and, when found, flags the chapter as local and clears its selection. selectAll,
 * fetchHaveBuy and getSelectChapters then act on these same bean flags. getSelectChapters turns
 * the selected chapters not yet on disk into ChapterBean objects.
 */
package com.cyvidor.cjreader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.ChaptersInfo;
import com.cyvidor.cjreader.bean.UserBuyChaptersBean;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.reader.beans.ChapterBean;
import com.cyvidor.cjreader.utils.SharedPreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadChapterAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept, and its beans' flags are changed in place.
     */
    private final List<ChaptersInfo.ChaptersBean> mDatas;
    private String mBk_id;

    public DownloadChapterAdapter(Context context, List<ChaptersInfo.ChaptersBean> datas, String bk_id) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = datas;
        mBk_id = bk_id;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public ChaptersInfo.ChaptersBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.reader_chapters_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.chapter_name_tv);
            holder.vip = (TextView) convertView.findViewById(R.id.vip_tv);

            holder.select = (ImageView) convertView.findViewById(R.id.download_select_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChaptersInfo.ChaptersBean item = getItem(position);
        holder.name.setText(item.getCh_name());
        // Downloaded chapters hide the selection mark, so they cannot be chosen again.
        if (localHave(position)) {
            holder.vip.setText("已下载");
            holder.vip.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            holder.select.setVisibility(View.GONE);
        } else {
            holder.select.setVisibility(View.VISIBLE);
            // Rows whose ch_vip is "1" show the sale price with a currency suffix, replaced by a
            // bought label when haveBuy holds; others show a free label.
            if (item.getCh_vip().equals("1")) {
                holder.vip.setTextColor(mContext.getResources().getColor(R.color.common_top));
                holder.vip.setText(item.getCh_sale() + "长江币");
                if (haveBuy(position)) {
                    holder.vip.setText("已购买");
                    holder.vip.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                }
            } else {
                holder.vip.setTextColor(mContext.getResources().getColor(R.color.free_green));
                holder.vip.setText("免费");
            }
            // Both branches set the image because rows are recycled; red marks a selected chapter,
            // gray an unselected one.
            if (item.isSelect()) {
                holder.select.setImageResource(R.drawable.shelf_delete_red);
            } else {
                holder.select.setImageResource(R.drawable.shelf_delete_gray);
            }
        }
        return convertView;
    }

    /**
     * Selecting all skips chapters already flagged as local, a flag set in this class only by
     * localHave during getView; clearing deselects every chapter. No redraw happens here, so the
     * caller must call notifyDataSetChanged.
     */
    public void selectAll(boolean isSelect) {
        if (isSelect) {
            for (ChaptersInfo.ChaptersBean mData : mDatas) {
                if (!mData.isLocalHave()) {
                    mData.setSelect(true);
                }
            }
        } else {
            for (ChaptersInfo.ChaptersBean mData : mDatas) {
                mData.setSelect(false);
            }
        }
    }

    public List<ChaptersInfo.ChaptersBean> getData() {
        return mDatas;
    }

    class ViewHolder {
        TextView name;
        TextView vip;
        ImageView select;
    }

    private boolean localHave(int position) {
        // The file name joins list position and chapter id, e.g. position 3 with chapter id 1205
        // gives <cache root>/<bk_id>/ch3_1205.
        String path = AppData.getConfig().getReadCacheRoot() + "/" + mBk_id + "/ch" + position + "_" + getItem(position).getCh_id();
        File file = new File(path);
        if (file.exists()) {
            // Checking the file also updates the bean: a chapter found on disk is marked local and
            // deselected.
            getItem(position).setLocalHave(true);
            getItem(position).setSelect(false);
            return true;
        }
        return false;
    }

    /**
     * Without a stored token every chapter counts as not bought, whatever its haveBuy flag.
     */
    private boolean haveBuy(int position) {
        String token = SharedPreUtil.readData(mContext, "token");
        if (TextUtils.isEmpty(token)) {
            return false;
        } else {
            return mDatas.get(position).isHaveBuy();
        }
    }

    /**
     * Marks each chapter whose id equals a bought chapterId, compared as strings, then redraws; a
     * null or empty list returns at once without a redraw.
     */
    public void fetchHaveBuy(List<UserBuyChaptersBean.ListBean> list) {
        if (list == null || list.size() == 0) return;
        for (UserBuyChaptersBean.ListBean listBean : list) {
            for (ChaptersInfo.ChaptersBean mData : mDatas) {
                if (("" + listBean.chapterId).equals(mData.getCh_id())) {
                    mData.setHaveBuy(true);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * count tracks the position in the full chapter list, not among selected ones, so each index
     * matches the position used in the cache file name; selecting rows 2 and 5 gives indices 2 and
     * 5. bk_id, the chapter id and ch_vip must parse as integers or Integer.parseInt throws
     * NumberFormatException.
     */
    public List<ChapterBean> getSelectChapters() {
        List<ChapterBean> list = new ArrayList<>();
        int count = 0;
        for (ChaptersInfo.ChaptersBean mData : mDatas) {
            if (mData.isSelect() && !mData.isLocalHave()) {
                ChapterBean chapterBean = new ChapterBean(Integer.parseInt(mBk_id), Integer.parseInt(mData.getCh_id()), mData.getCh_name(), Integer.parseInt(mData.getCh_vip()), mData.getCh_update(), mData.getCh_sale());
                chapterBean.setIndex(count);
                list.add(chapterBean);
            }
            count++;
        }
        // Returns null rather than an empty list when nothing is selected, so callers must check
        // for null.
        if (list != null && list.size() != 0) {
            return list;
        } else {
            return null;
        }
    }
}
