/*
 * Shows the signed-in user's locally stored messages as two lists, unread and read, with two tabs
 * choosing which one is visible. The root view is inflated once and reused, but every onCreateView
 * reloads both lists from the database into new adapters. Reaching the bottom of the unread list
 * asks the background client for more messages, and the reply arrives through mCallBack, which is
 * registered in onStart and removed in onStop. On stop, every message still in the unread list is
 * marked read in the database, so the next data load lists it under the read tab.
 */
package com.cyvidor.cjreader.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.db.DB;
import com.cyvidor.cjreader.model.protocol.CWMessage;
import com.cyvidor.cjreader.model.task.CallBackMsg;
import com.cyvidor.cjreader.sdk.view.BaseFragment;
import com.cyvidor.cjreader.sdk.view.DropDownListView;
import com.cyvidor.cjreader.service.CJService;

import java.util.List;

public class MessagePage extends BaseFragment implements
        View.OnClickListener {

    private View mRootView;
    private TextView mTvUnRead;
    private TextView mTvRead;
    private DropDownListView mUnReadListView;
    private DropDownListView mMarkReadListView;

    private List<CWMessage> mUnReadList;
    private List<CWMessage> mMarkReadList;

    private MessageAdapter mUnReadAdapter;
    private MessageAdapter mMarkReadAdapter;
    /**
     * Which tab is showing: false means unread. It also decides which list the clear button
     * empties.
     */
    private boolean mIsRead = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating only while mRootView is null keeps the cached view and its selected tab when
        // the fragment view is re-created, so initView and selectMenu run once.
        if (mRootView == null) {
            mRootView = inflater
                    .inflate(R.layout.mine_message, container, false);
            initView(mRootView);
            // 默认读取未读消息
            selectMenu(mIsRead);
        }
        // Runs on every call, outside the null check, so both lists reflect the database as it is
        // now and each ListView gets a fresh adapter.
        initData();

        // 缓存的rootView需要判断是否已经被加過parent，
        // 如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null)
            parent.removeView(mRootView);
        return mRootView;
    }

    private void initView(View v) {
        // 返回 按钮
        v.findViewById(R.id.top_back_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doBackClick();

                    }
                });
        // 标题 文本框
        TextView tv = (TextView) v.findViewById(R.id.top_title_tv);
        tv.setText(R.string.title_message);

        mTvUnRead = (TextView) v.findViewById(R.id.msg_unread_tv);
        mTvRead = (TextView) v.findViewById(R.id.msg_read_tv);
        mTvUnRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsRead) {
                    selectMenu(false);
                }
            }
        });
        mTvRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsRead) {
                    selectMenu(true);
                }
            }
        });

        // 清空所有 按钮
        v.findViewById(R.id.msg_clear_tv).setOnClickListener(this);

        mMarkReadListView = (DropDownListView) v
                .findViewById(R.id.msg_read_listview);
        mUnReadListView = (DropDownListView) v
                .findViewById(R.id.msg_unread_listview);
        // Fires when the unread list is scrolled to its end; the request only goes out while the
        // list still reports more data, and the answer comes back to mCallBack.
        mUnReadListView.setOnBottomListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mUnReadListView.isHasMore()) {
                    AppData.getClient().sendProxyMsg(CJService.MSG_UPDATE_MESSAGE);
                }
            }
        });
    }

    // 菜单选择
    private void selectMenu(boolean isRead) {
        // Keeps tab highlight, list visibility and mIsRead in step; exactly one list is VISIBLE
        // and the other GONE.
        if (isRead) {
            mTvRead.setSelected(true);
            mTvUnRead.setSelected(false);
            mMarkReadListView.setVisibility(View.VISIBLE);
            mUnReadListView.setVisibility(View.GONE);
        } else {
            mTvRead.setSelected(false);
            mTvUnRead.setSelected(true);
            mMarkReadListView.setVisibility(View.GONE);
            mUnReadListView.setVisibility(View.VISIBLE);
        }
        mIsRead = isRead;
    }

    private void initData() {
        int userId = AppData.getConfig().getUserID();
        // The second argument picks the set: 1 fills the read list and 0 the unread list, as the
        // two calls here use it.
        mMarkReadList = AppData.getDB().getMessageList(userId, 1);
        mMarkReadAdapter = new MessageAdapter(getActivity(), mMarkReadList);
        mMarkReadListView.setAdapter(mMarkReadAdapter);

        mUnReadList = AppData.getDB().getMessageList(userId, 0);
        mUnReadAdapter = new MessageAdapter(getActivity(), mUnReadList);
        mUnReadListView.setAdapter(mUnReadAdapter);
    }

    @Override
    public void onClick(View v) {

        // Only the clear button is wired to this listener. Each message in the visible list is
        // deleted from the database, then the same list object the adapter holds is emptied, so
        // notifyDataSetChanged shows an empty list.
        if (mIsRead) {
            for (int i = 0; i < mMarkReadList.size(); i++) {
                AppData.getDB().deleteMessage(mMarkReadList.get(i).id);
            }
            mMarkReadList.clear();
            mMarkReadAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < mUnReadList.size(); i++) {
                AppData.getDB().deleteMessage(mUnReadList.get(i).id);
            }
            mUnReadList.clear();
            mUnReadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Results of the fetch started from the unread list's bottom listener land here; each case
     * ends the list's loading state with onBottomComplete so another bottom event can be handled.
     */
    private Handler mCallBack = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case CallBackMsg.SYSTEM_MESSAGE_SUCCESS: {
                // The field is reassigned too, so the clear button and onStop act on the reloaded
                // list rather than the one built in initData.
                mUnReadList = AppData.getDB().getMessageList(
                        AppData.getConfig().getUserID(), 0);
                // 适配器需要使用重新读取的列表
                mUnReadAdapter.mList = mUnReadList;
                mUnReadAdapter.notifyDataSetChanged();
                mUnReadListView.onBottomComplete();
                break;
            }
            case CallBackMsg.SYSTEM_MESSAGE_NOMORE: {
                showToast("没有更多消息了");
                // Turning hasMore off makes the bottom listener stop sending further fetch
                // requests for this list.
                mUnReadListView.setHasMore(false);
                mUnReadListView.onBottomComplete();
                break;
            }
            case CallBackMsg.SYSTEM_MESSAGE_FAILED: {
                showToast("获取系统消息失败");
                mUnReadListView.onBottomComplete();
                break;
            }
            }
        }

    };

    @Override
    public void onStart() {
        super.onStart();
        // Client results reach this page only between onStart and onStop.
        AppData.getClient().setCallBackHander(mCallBack);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The handler is removed before the read flags are written, so no reload can swap
        // mUnReadList during the loop.
        AppData.getClient().setNullCallBackHander(mCallBack);
        DB db = AppData.getDB();
        // Depends on initData having set mUnReadList in onCreateView, which runs before onStart.
        // Messages fetched while the page was open are included too.
        for (int i=0;i<mUnReadList.size();i++) {
            db.updateMessageRead(mUnReadList.get(i).id);
        }
    }

    /**
     * mList is not final: mCallBack points it at a reloaded list, and the adapter always reads
     * whatever list it currently holds.
     */
    private class MessageAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<CWMessage> mList;

        public MessageAdapter(Context context, List<CWMessage> list) {
            mInflater = LayoutInflater.from(context);
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; it does not carry the message id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and their three TextViews looked up once, then kept in the
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mine_message_item,
                        parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.msg_title_tv);
                holder.content = (TextView) convertView
                        .findViewById(R.id.msg_content_tv);
                holder.datetime = (TextView) convertView
                        .findViewById(R.id.msg_datetime_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CWMessage item = (CWMessage) getItem(position);

            holder.title.setText(item.title);
            holder.content.setText(item.content);
            holder.datetime.setText(item.datetime);
            return convertView;
        }

        private class ViewHolder {
            public TextView title;
            public TextView content;
            public TextView datetime;
        }
    }
}
