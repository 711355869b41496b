/*
 * A fragment with two swipeable lists, circle topics and the signed-in reader's friends, each
 * filled from the server one page at a time through Volley. Tapping a topic fetches its detail and
 * shows it in a dialog. onCreateView builds the view once and keeps it in mRootView, then starts
 * the first request for each list. Each DropDownListView asks for the next page from its bottom
 * listener, and its has-more flag together with mTopicPage or mFriendPage decides which page is
 * requested. One inner ListAdapter class serves both lists by reading the fragment's shared
 * mTopics or mFriends.
 */
package com.cyvidor.cjreader.ui.discover.circle;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.model.protocol.CircleTopicDetail;
import com.cyvidor.cjreader.model.protocol.CircleTopicInfo;
import com.cyvidor.cjreader.model.protocol.FriendInfo;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseFragment;
import com.cyvidor.cjreader.sdk.view.DropDownListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 书友圈: the topics and the reader's friends, on two pages; a tapped topic opens to be read.
 */
public class CircleMain extends BaseFragment implements View.OnClickListener {
	/**
	 * Page size sent with every list request. A page that comes back with exactly this many
	 * entries is taken to mean more may follow.
	 */
	private static final int LIMIT = 10;
	/** the kind of topics listed */
	private static final String MODE_TOPIC = "Topic";

	private View mRootView;
	/**
	 * The two tab labels: index 0 is topics and index 1 is friends, matching the ViewPager page
	 * positions.
	 */
	private TextView[] mTvMenu = new TextView[2];
	private ViewPager mViewPager;
	private DropDownListView mTopicListView;
	private DropDownListView mFriendListView;
	/**
	 * Each received page is appended here and nothing clears it, so ListAdapter reads the rows
	 * loaded so far directly from this list.
	 */
	private final List<CircleTopicInfo> mTopics = new ArrayList<CircleTopicInfo>();
	private final List<FriendInfo> mFriends = new ArrayList<FriendInfo>();
	private ListAdapter mTopicAdapter;
	private ListAdapter mFriendAdapter;
	/**
	 * The number of the last page asked for. It is incremented before a request and decremented if
	 * the request fails, so a failed page is asked for again.
	 */
	private int mTopicPage = 0;
	private int mFriendPage = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only on the first call. Later calls reuse it with its loaded rows and
		// send no new requests.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.circle_main, container, false);
			initView(inflater, mRootView);
			requestTopics();
			requestFriends();
		}
		// A reused view may still be attached to an earlier container, so it is detached before
		// being returned.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void initView(LayoutInflater inflater, View v) {
		((TextView) v.findViewById(R.id.top_title_tv)).setText(R.string.discover_circle);
		v.findViewById(R.id.top_back_btn).setOnClickListener(this);
		mTvMenu[0] = (TextView) v.findViewById(R.id.menu_topic);
		mTvMenu[1] = (TextView) v.findViewById(R.id.menu_friends);
		mTvMenu[0].setOnClickListener(this);
		mTvMenu[1].setOnClickListener(this);

		// Inflated without a parent because the pager adds these page views itself in
		// instantiateItem.
		View topicView = inflater.inflate(R.layout.circle_topic, null);
		mTopicListView = (DropDownListView) topicView.findViewById(R.id.circle_topic_listview);
		mTopicAdapter = new ListAdapter(getActivity(), true);
		mTopicListView.setAdapter(mTopicAdapter);
		// Reaching the bottom asks for the next page. requestTopics returns early once the list
		// reports there is no more.
		mTopicListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestTopics();
			}
		});
		mTopicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CircleTopicInfo topic = (CircleTopicInfo) parent.getAdapter().getItem(position);
				// Only a non-null topic opens, and its id selects which detail is requested.
				if (topic != null) {
					requestTopic(topic.id);
				}
			}
		});

		View friendView = inflater.inflate(R.layout.circle_friends, null);
		mFriendListView = (DropDownListView) friendView.findViewById(R.id.circle_friends_listview);
		mFriendAdapter = new ListAdapter(getActivity(), false);
		mFriendListView.setAdapter(mFriendAdapter);
		mFriendListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestFriends();
			}
		});

		// Both page views are created once and kept, so the pager adds and removes the same views
		// and their rows survive page swaps.
		final List<View> pages = Arrays.asList(topicView, friendView);
		mViewPager = (ViewPager) v.findViewById(R.id.circle_viewpager);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself is returned as the key, which isViewFromObject then matches
				// by identity.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Swiping keeps the tab highlight in step. Tapping a tab works the other way, through
		// onClick and setCurrentItem.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectMenu(position);
			}
		});
		// Page 0 is shown first, so the topics tab starts highlighted.
		selectMenu(0);
	}

	private void selectMenu(int index) {
		for (int i = 0; i < mTvMenu.length; i++) {
			mTvMenu[i].setSelected(i == index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			doBackClick();
			break;
		case R.id.menu_topic:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.menu_friends:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	private void requestTopics() {
		// Once an empty or short page has cleared the flag, no further requests are sent.
		if (!mTopicListView.isHasMore()) {
			return;
		}
		// For example, the first call asks for page 1. If that request fails, the counter drops
		// back to 0 and the next pull asks for page 1 again.
		mTopicPage++;
		String url = UrlHelper.circleList(MODE_TOPIC, mTopicPage, LIMIT);
		DebugLog.d(url);
		getRequestQueue().add(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The body is parsed as an array of topics. A null or empty array ends paging and
				// leaves the list unchanged.
				CircleTopicInfo[] page = AppData.getGson().fromJson(response, CircleTopicInfo[].class);
				if (page == null || page.length == 0) {
					mTopicListView.setHasMore(false);
				} else {
					mTopics.addAll(Arrays.asList(page));
					mTopicAdapter.notifyDataSetChanged();
					// With LIMIT 10, a page of 10 rows keeps paging on, while a page of 7 rows is
					// treated as the last.
					mTopicListView.setHasMore(page.length == LIMIT);
				}
				// Called on every success path so the list always leaves its loading state.
				mTopicListView.onBottomComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mTopicPage--;
				showToast("网络异常", Toast.LENGTH_SHORT);
				mTopicListView.onBottomComplete();
			}
		}));
	}

	/** The friends of the signed-in reader; without a login there are none to show. */
	private void requestFriends() {
		// Without a token the friend list is marked finished and no request is made, so the list
		// stays empty.
		String token = AppData.getConfig().getClientUser().getToken();
		if (token == null || token.equals("")) {
			mFriendListView.setHasMore(false);
			return;
		}
		if (!mFriendListView.isHasMore()) {
			return;
		}
		// Uses the same counter scheme as requestTopics: the page number is advanced before the
		// request and stepped back on failure.
		mFriendPage++;
		getRequestQueue().add(new StringRequest(UrlHelper.friendList(token, mFriendPage, LIMIT), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				FriendInfo[] page = AppData.getGson().fromJson(response, FriendInfo[].class);
				if (page == null || page.length == 0) {
					mFriendListView.setHasMore(false);
				} else {
					mFriends.addAll(Arrays.asList(page));
					mFriendAdapter.notifyDataSetChanged();
					mFriendListView.setHasMore(page.length == LIMIT);
				}
				mFriendListView.onBottomComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Unlike the topic list, a failed friend page shows no message. Only the counter
				// and the list's loading state are reset.
				mFriendPage--;
				mFriendListView.onBottomComplete();
			}
		}));
	}

	private void requestTopic(int id) {
		// A progress dialog covers the fetch. Both the success path and the error path hide it
		// before doing anything else.
		showProgress("", getString(R.string.loading));
		getRequestQueue().add(new StringRequest(UrlHelper.circle(id), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hideProgress();
				CircleTopicDetail detail = AppData.getGson().fromJson(response, CircleTopicDetail.class);
				// A null parse result is reported to the user as a topic that does not exist.
				if (detail == null) {
					showToast("话题不存在", Toast.LENGTH_SHORT);
					return;
				}
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.circle_topic_read, null);
				((TextView) view.findViewById(R.id.topic_title_tv)).setText(detail.Title);
				((TextView) view.findViewById(R.id.topic_author_tv)).setText(detail.Author);
				((TextView) view.findViewById(R.id.topic_date_tv)).setText(detail.Datetime);
				((TextView) view.findViewById(R.id.topic_content_tv)).setText(detail.Contcent);
				// The detail is shown in a one-off dialog whose single button only closes it.
				new AlertDialog.Builder(getActivity()).setView(view).setPositiveButton(R.string.ensure, null).show();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
				showToast("网络异常", Toast.LENGTH_SHORT);
			}
		}));
	}

	/** Rows of topics (circle_topic_item) or of friends (circle_friends_item). */
	private class ListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		/**
		 * True for the topic list and false for the friend list. Every method chooses its data
		 * list and row layout from this flag.
		 */
		private final boolean mTopic;

		ListAdapter(Context context, boolean topic) {
			mInflater = LayoutInflater.from(context);
			mTopic = topic;
		}

		@Override
		public int getCount() {
			return mTopic ? mTopics.size() : mFriends.size();
		}

		@Override
		public Object getItem(int position) {
			return mTopic ? mTopics.get(position) : mFriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mTopic) {
				// A recycled row is reused as it is. Each adapter uses only one row layout, so a
				// recycled view always has the expected child views.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.circle_topic_item, parent, false);
				}
				CircleTopicInfo t = mTopics.get(position);
				((TextView) convertView.findViewById(R.id.topic_title_tv)).setText(t.Title);
				((TextView) convertView.findViewById(R.id.topic_user_tv)).setText(t.User_name);
				((TextView) convertView.findViewById(R.id.topic_time_tv)).setText(t.Datetime);
				((TextView) convertView.findViewById(R.id.topic_content_tv)).setText(t.Content);
				((TextView) convertView.findViewById(R.id.topic_reply_tv)).setText(String.valueOf(t.Rreply));
			} else {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.circle_friends_item, parent, false);
				}
				FriendInfo f = mFriends.get(position);
				((NetworkImageView) convertView.findViewById(R.id.friend_avatar_niv)).setImageUrl(f.image, getImageLoader());
				((TextView) convertView.findViewById(R.id.friend_name_tv)).setText(f.userName);
				((TextView) convertView.findViewById(R.id.friend_group_tv)).setText(f.group);
			}
			return convertView;
		}
	}
}
