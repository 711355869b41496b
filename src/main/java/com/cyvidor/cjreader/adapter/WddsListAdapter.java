/*
 * Binds PersonalInfo records into list rows for one of four record types fixed at construction. On
 * first use getView inflates a row with the layout from getHolderView, has bindHold look up that
 * layout's views into a ViewHolder, and stores the holder as the view's tag. On every call it has
 * initHolder copy the record at that position into those views. All three helpers switch on the
 * same type value, so they must agree on which constant maps to which layout and view ids.
 */
package com.cyvidor.cjreader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.PersonalInfos;
import com.cyvidor.cjreader.ui.personal.WddsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Shows one kind of personal record, chosen by the type given at construction. WDCZ and WDDS
 * share the wdds layout, WDSQ uses wdsq and WDPL uses wdpl.
 */
public class WddsListAdapter extends BaseAdapter {

    /**
     * Kept as the caller's list, not a copy, and must not be null; getCount, getItem and getView
     * read it on every call, so the caller's edits show once the list view refreshes.
     */
    private List<PersonalInfos.PersonalInfo> mData;
    private Context mContext;
    /**
     * One of the WddsActivity constants WDCZ, WDSQ, WDPL or WDDS; final, so every row this adapter
     * inflates has the same layout and a recycled view's tag always holds a holder bound for this
     * type.
     */
    private final int personal;

    public WddsListAdapter(Context context, List<PersonalInfos.PersonalInfo> data,int type) {
        super();
        this.mContext = context;
        this.mData = data;
        this.personal = type;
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
        // The position serves as the row id; no id field of the record is used.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // With no row to recycle, the views are looked up once and the holder is kept in the tag,
        // so later binds of this row skip findViewById.
        if (view == null) {
            view = View.inflate(mContext, getHolderView(), null);
            holder = new ViewHolder();
            bindHold(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final PersonalInfos.PersonalInfo data = mData.get(position);
        // Runs on both paths, so a recycled row gets this position's text rather than the previous
        // record's.
        initHolder(holder, data);
        return view;
    }

    /**
     * Has fields for all three layouts, but bindHold fills only the group for the adapter's type
     * and the others stay null; WDCZ uses the wdds group.
     */
    class ViewHolder {
        public TextView wddsName;
        public TextView wddsMoney;
        public TextView wddsAuthor;
        public TextView wddsTime;

        public TextView wdsqName;
        public TextView wdsqChapter;
        public TextView wdsqContent;
        public TextView wdsqAuthor;
        public TextView wdsqTime;
        public ImageView wdsqTag;

        public TextView wdplName;
        public TextView wdplTime;
        public TextView wdplContent;
    }

    /**
     * WDCZ and WDDS look up the same four ids because both inflate item_wdds_list; a type matching
     * none of the cases binds nothing.
     */
    private void bindHold(ViewHolder holder, View view) {
        switch (personal) {
            case WddsActivity.WDCZ:
                holder.wddsName = (TextView) view.findViewById(R.id.wdds_name);
                holder.wddsMoney = (TextView) view.findViewById(R.id.wdds_money);
                holder.wddsAuthor = (TextView) view.findViewById(R.id.wdds_author);
                holder.wddsTime = (TextView) view.findViewById(R.id.wdds_time);
                break;
            case WddsActivity.WDSQ:
                holder.wdsqName = (TextView) view.findViewById(R.id.wdsq_name);
                holder.wdsqChapter = (TextView) view.findViewById(R.id.wdsq_chapter);
                // Found by the wdsq_intro id but stored as wdsqContent, which initHolder fills
                // with the decoded chapterShot.
                holder.wdsqContent = (TextView) view.findViewById(R.id.wdsq_intro);
                holder.wdsqAuthor = (TextView) view.findViewById(R.id.wdsq_author);
                holder.wdsqTime = (TextView) view.findViewById(R.id.wdsq_time);
                holder.wdsqTag = (ImageView)view.findViewById(R.id.wdsq_tag_iv);
                break;
            case WddsActivity.WDPL:
                holder.wdplName = (TextView) view.findViewById(R.id.wdpl_name);
                holder.wdplTime = (TextView) view.findViewById(R.id.wdpl_time);
                holder.wdplContent = (TextView) view.findViewById(R.id.wdpl_content);
                break;

            case WddsActivity.WDDS:
                holder.wddsName = (TextView) view.findViewById(R.id.wdds_name);
                holder.wddsMoney = (TextView) view.findViewById(R.id.wdds_money);
                holder.wddsAuthor = (TextView) view.findViewById(R.id.wdds_author);
                holder.wddsTime = (TextView) view.findViewById(R.id.wdds_time);
                break;
        }
    }

    /**
     * Depends on bindHold having filled the view group for the same type.
     */
    private void initHolder(ViewHolder holder, PersonalInfos.PersonalInfo data) {
        switch (personal) {
            case WddsActivity.WDCZ:
                // WDCZ puts other data in the wdds views. The name view gets the amount, so "50"
                // shows as "50长江币", and the money view gets memo. String concatenation shows a
                // missing field as "null".
                holder.wddsName.setText("" + data.amount + "长江币");
                holder.wddsMoney.setText("" + data.memo);
                // setTextSize(float) takes sp. WDDS rows share this layout but come from a
                // separate adapter, so they keep the layout's own size.
                holder.wddsMoney.setTextSize(14);
                // Cleared on every bind because WDCZ has no author to show.
                holder.wddsAuthor.setText(""); //作者
                holder.wddsTime.setText("" + data.datetime);
                break;
            case WddsActivity.WDSQ:
                holder.wdsqName.setText("" + data.bookName);
                holder.wdsqChapter.setText("" + data.chapterName);
                String content;
                try {
                    // URLDecoder turns "+" into a space and %XX sequences into UTF-8 characters,
                    // so "a%20b+c" shows as "a b c".
                    content = URLDecoder.decode(""+data.chapterShot,"utf-8");
                    holder.wdsqContent.setText("" + content);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                holder.wdsqAuthor.setText("" + data.bookAuthor);
                holder.wdsqTime.setText("" + data.inDate);
                // Calling equals on the literal keeps a null tag from throwing; "1" picks
                // wdsq_finish, "0" picks wdsq_writing, and any other value sets no image.
                if ("1".equals(data.tag)){
                    holder.wdsqTag.setImageResource(R.drawable.wdsq_finish);
                }else if("0".equals(data.tag)){
                    holder.wdsqTag.setImageResource(R.drawable.wdsq_writing);
                }
                break;
            case WddsActivity.WDPL:
                // Unlike WDSQ, this case takes its time from date rather than inDate. Two
                // ideographic spaces indent the comment text.
                holder.wdplName.setText("《" + data.bookName + "》");
                holder.wdplContent.setText("　　" + data.content);
                holder.wdplTime.setText("" + data.date);
                break;

            case WddsActivity.WDDS:
                // WDDS fills the wdds views with the title in 《》, the amount with its currency
                // suffix, the author and the date.
                holder.wddsName.setText("《" + data.bookName + "》");
                holder.wddsMoney.setText(data.amount + "长江币");
                holder.wddsAuthor.setText("" + data.bookAuthor);
                holder.wddsTime.setText("" + data.date);
                break;
        }
    }

    /**
     * item_wdds_list is both the WDCZ and WDDS layout and the fallback for any type matching no
     * case.
     */
    protected int getHolderView() {
        int layout = R.layout.item_wdds_list;
        switch (personal) {
            case WddsActivity.WDCZ:
                layout = R.layout.item_wdds_list;
                break;
            case WddsActivity.WDSQ:
                layout = R.layout.item_wdsq_list;
                break;
            case WddsActivity.WDPL:
                layout = R.layout.item_wdpl_list;
                break;

            case WddsActivity.WDDS:
                layout = R.layout.item_wdds_list;
                break;
        }
        return layout;
    }
}
