/*
 * A fragment that shows the signed-in user's name and balance above a paged list of recharge
 * records loaded from the server. onCreateView inflates the layout once and reuses that root view,
 * and initView wires the back and recharge buttons and attaches RecordAdapter to the list. Every
 * onResume calls setData, which refreshes the header, resets paging and calls getRequestInfo for
 * page 1. Later pages load when the list's bottom listener calls getRequestInfo again. Each Volley
 * response appends to mRecordList, which RecordAdapter reads directly, so the adapter must be
 * notified after every change.
 */
package com.cyvidor.cjreader.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.ClientUser;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.model.protocol.RechargeRecord;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.util.ResourceUtils;
import com.cyvidor.cjreader.sdk.view.BaseFragment;
import com.cyvidor.cjreader.sdk.view.DropDownListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AccountPage extends BaseFragment {

    private View mRootView;
    private TextView mTvUser;
    private TextView mTvBalance;
    private TextView mTvNoRecord;
    private DropDownListView mRecordListView;

    /**
     * Created in initView before the adapter, because RecordAdapter.getCount reads it directly.
     */
    private List<RechargeRecord> mRecordList;
    private RecordAdapter mRecordAdapter;
    /**
     * Number of the last page requested, where 0 means none yet. getRequestInfo increments it
     * before building the URL, so the first request after setData asks for page 1.
     */
    private int mPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and wired only once, so a later onCreateView returns the same
        // views with their text and list contents.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.mine_account, container, false);
            initView(mRootView);
        }

        // mRootView 的父控件
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // A reused root view can still be attached to the container from an earlier onCreateView,
        // and Android throws IllegalStateException when a view that already has a parent is added
        // again.
        if(parent != null) { // if has parent ,must remove
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    private void initView(View v) {

        v.findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBackClick();
            }
        });
        ((TextView)v.findViewById(R.id.top_title_tv)).setText(R.string.title_account);
        mTvUser = (TextView) v.findViewById(R.id.account_user_tv);
        mTvBalance = (TextView) v.findViewById(R.id.account_balance_tv);

        v.findViewById(R.id.account_recharge_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFragment(RechargePage.class, RechargePage.class.getName(), null);
            }
        });

        mTvNoRecord = (TextView) v.findViewById(R.id.account_norecord_tv);
        mRecordListView = (DropDownListView) v.findViewById(R.id.account_record_listview);
        mRecordList = new ArrayList<>();
        mRecordAdapter = new RecordAdapter(getActivity());
        mRecordListView.setAdapter(mRecordAdapter);
        // Each bottom event asks for the next page, and getRequestInfo ignores it once the list
        // reports there is nothing more.
        mRecordListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRequestInfo();
            }
        });

    }

    private void setData() {

        ClientUser user = AppData.getConfig().getClientUser();
        String username = user.getUserName();
        // When the name is null, the user text view keeps whatever it showed before.
        if(username != null) {
            mTvUser.setText("账号：" + username);
        }

        mTvBalance.setText(ResourceUtils.getBalanceBuilder(getActivity(), 
                user.getBalance()));

        // Each resume loads the records again from the first page.
        mPage = 0;
        // Clearing the list and notifying before the new request keeps records from an earlier
        // resume from being shown twice.
        mRecordList.clear();
        mRecordAdapter.notifyDataSetChanged();
        // An earlier load may have set hasMore to false. Without this reset, the getRequestInfo
        // call below would return at its first check.
        mRecordListView.setHasMore(true);
        getRequestInfo();
    }

    private void getRequestInfo() {

        if(! mRecordListView.isHasMore()) { // 已经没有记录可以取了
            return ;
        }

        // Without a token, no request is sent and mPage is not advanced, so the list stays as
        // setData left it.
        String token = AppData.getConfig().getClientUser().getToken();
        if(token == null || token.equals("")) {
            return; // 用户未登录
        }
        // Trace: after setData mPage is 0, so this call requests page 1, and the next bottom event
        // requests page 2.
        ++mPage;

        String url = UrlHelper.rechargeLog(token, mPage);
        DebugLog.d(url);

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A TypeToken keeps the generic element type, so Gson builds
                            // RechargeRecord objects and not untyped maps.
                            Type type = new TypeToken<List<RechargeRecord>>(){}.getType();
                            List<RechargeRecord> list = 
                                    AppData.getGson().fromJson(response, type);

                            // A null or empty page ends paging. On page 1 it also means the user
                            // has no records, so the list is swapped for the empty-state text.
                            if(list == null || list.size() == 0) { // 无更多记录
                                showToast("没有更多记录了");
                                mRecordListView.setHasMore(false);
                                if(1 == mPage) { // 无充值记录
                                    mRecordListView.setVisibility(View.GONE);
                                    mTvNoRecord.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // The list may have been hidden by an earlier empty result, so the
                                // first page that has data makes it visible again.
                                if(1 == mPage) { // 第一次获取数据
                                    mTvNoRecord.setVisibility(View.GONE);
                                    mRecordListView.setVisibility(View.VISIBLE);
                                }
                                mRecordList.addAll(list);
                                mRecordAdapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            if(response != null) {
                                DebugLog.d("response error:" + response);
                            } else {
                                DebugLog.d("response is null");
                            }
                        }
                        // Reached after success, empty results and parse failures alike, so the
                        // list always leaves its bottom-loading state.
                        mRecordListView.onBottomComplete();

                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.d(error.toString());
                        // This rolls the page counter back so that the next bottom event asks for
                        // the same page again. For example, if page 3 fails, mPage returns to 2,
                        // and the retry requests page 3.
                        --mPage;
                        mRecordListView.onBottomComplete();
                    }
                });
        getRequestQueue().add(stringRequest);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Running setData on each resume refreshes the balance and record list after the user
        // returns, for example from RechargePage.
        setData();
    }

    /**
     * Holds no data of its own. It reads the outer mRecordList on every call, so its count always
     * matches that list.
     */
    private class RecordAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        public RecordAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mRecordList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Row views are recycled. Child lookups happen once per inflated row and are cached in
            // the tag, and a reused row gets its holder back from that tag.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.mine_account_record_item, parent, false);
                holder = new ViewHolder();
                holder.memo = (TextView) convertView.findViewById(R.id.record_memo_tv);
                holder.datetime = (TextView) convertView.findViewById(R.id.record_datetime_tv);
                holder.amount = (TextView) convertView.findViewById(R.id.record_amount_tv);
                holder.deadline = (TextView) convertView.findViewById(R.id.record_deadline_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RechargeRecord item = (RechargeRecord) getItem(position);
            holder.memo.setText(item.memo);
            holder.datetime.setText(item.datetime);
            // The amount is formatted with the same helper as the header balance.
            holder.amount.setText(ResourceUtils.getBalanceBuilder(mContext, item.amount));
            holder.deadline.setText("有效期：" + item.deadline);
            
            return convertView;
        }

        private class ViewHolder {
            TextView memo;
            TextView datetime;
            TextView amount;
            TextView deadline;
        }
    }
}
