/*
 * Shows an online book's chapter list and its reader reviews as two tabs, switched by toggling
 * which list is visible. Intent extras pick the book, the starting tab and a chapter to highlight.
 * When opened from the reader, the chapter list first comes from a file loaded through the app
 * task manager, whose reply arrives on mCallBack; otherwise it comes from the server. Server
 * loading takes two steps: a count request, then pages of chapters fetched as the list reaches its
 * bottom, with the full list written to the cache file after the last page. Reviews page in on
 * their own, and tapping a chapter either returns it to the reader as a result or opens the reader
 * on it.
 */
package com.cyvidor.cjreader.ui.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidor.cjreader.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.model.protocol.BookReviewInfo;
import com.cyvidor.cjreader.model.protocol.OnlineChapterInfo;
import com.cyvidor.cjreader.model.protocol.ParseJsonOfUI;
import com.cyvidor.cjreader.model.task.CallBackMsg;
import com.cyvidor.cjreader.model.task.InputObjectTask;
import com.cyvidor.cjreader.model.task.OutputObjectTask;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseActivity;
import com.cyvidor.cjreader.sdk.view.DropDownListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBookContentsActivity extends BaseActivity {
	/**
	 * Result code set when a chapter is tapped while opened from the reader; the chosen index
	 * travels back in the "ChapterPos" extra.
	 */
	public static final int RESULT_JUMP_TO_CHAPTER = 16;
	
	/**
	 * Chapters asked for per request; getRequestContents derives each page's start and end index
	 * from it.
	 */
	private static final int PRE_PAGE_NUM = 50;
	private RequestQueue mRequestQueue;
	private DropDownListView mContentsListView;
	private BookContentsAdapter mAdapterContents;
	private ArrayList<OnlineChapterInfo> mListContent;
	private DropDownListView mReviewListView;
	private ArrayList<BookReviewInfo> mListReview;
	private BookReviewAdapter mAdapterReview;

	private int mBookID;
	private String mBookName;
	/**
	 * Chapter index passed in by the caller; that row is drawn green, and the list scrolls to it
	 * once enough chapters are loaded.
	 */
	private int mChapterPos;
	/**
	 * Index of the next chapter page to fetch; reset to 0 whenever a new count arrives.
	 */
	private int mCurPage = 0;
	/**
	 * Chapter count reported by the server. It stays 0 when the list came from the cache file, so
	 * a later bottom reach only reports that no chapters remain.
	 */
	private int mContentTotals;
	/**
	 * Last review page requested; starting at 0 makes the first request ask for page 1.
	 */
	private int mPageReview = 0;
	/**
	 * True while the chapter tab is shown; the tab click handlers flip it only when the other tab
	 * is tapped.
	 */
	private boolean mIsContent = true;
	private TextView mTvContent;
	private TextView mTvReview;
	/**
	 * Chooses between cached loading with a result returned on tap, and network loading with a new
	 * reader started on tap.
	 */
	private boolean mIsFromReading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_book_contents);
		
		// initData must run first: initView reads mBookName and mIsContent, and the loads below
		// need mBookID and the request queue.
		initData();
		initView();
		
		if(mIsFromReading){
			// The handler is registered before the task is queued so that the task's completion
			// message reaches mCallBack.
			AppData.getClient().setCallBackHander(mCallBack);
			// Reads the list saved by an earlier full network load; an error or an empty list
			// falls back to getRequestTotals inside mCallBack.
			InputObjectTask task = new InputObjectTask("OnlineChapter", AppData.getConfig().getOnlineContentsFilePath(mBookID));
			AppData.getClient().getTaskManager().addTask(task);
		}else{
			getRequestTotals();
		}
		// Reviews load whatever the starting tab. This call must come after initView, because the
		// review list's hasMore flag gates the request.
		getRequestReview();
	}

	private void initData(){
		mBookID = getIntent().getIntExtra("bookID", 0);
		mBookName = getIntent().getStringExtra("bookName");
		mIsFromReading = getIntent().getBooleanExtra("fromReading", false);
		mChapterPos =getIntent().getIntExtra("chapterPos", 0);
		DebugLog.d("from chapter pos:" + mChapterPos);
		mIsContent = getIntent().getBooleanExtra("isContent", true);
		
		mRequestQueue = Volley.newRequestQueue(this);
		
		mListContent = new ArrayList<OnlineChapterInfo>();
		mCurPage = 0;
		mContentTotals = 0;		
	}
	
	private void initView(){
		ImageButton ivBack = (ImageButton)findViewById(R.id.top_back_btn);
		ivBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		TextView tvTitle = (TextView)findViewById(R.id.top_title_tv);
		tvTitle.setText(mBookName);

		mTvContent = (TextView)findViewById(R.id.online_content_tv);
		mTvReview = (TextView)findViewById(R.id.online_review_tv);
		mTvContent.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Acting only on a change of tab means tapping the tab already shown does nothing.
				if(!mIsContent){
					selectMenu(true);
					mIsContent = true;
				}
			}});
		mTvReview.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mIsContent){
					selectMenu(false);
					mIsContent = false;
				}
			}});
		
		mContentsListView = (DropDownListView)findViewById(R.id.online_book_contents_listview);
		mAdapterContents = new BookContentsAdapter(this);
		mContentsListView.setAdapter(mAdapterContents);
		// Reaching the bottom of the chapter list fetches the next page.
		mContentsListView.setOnBottomListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getRequestContents();
			}});
		mContentsListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				
				Intent intent = new Intent(OnlineBookContentsActivity.this, OnlineReadingActivity.class);
				// From the reader, the intent only carries the index back through setResult, and
				// OnlineReadingActivity is not started.
				if(mIsFromReading){
					DebugLog.d("set result for chapterPos:" + pos);
					intent.putExtra("ChapterPos", pos);
					setResult(RESULT_JUMP_TO_CHAPTER, intent);
					finish();
				}else{
					intent.putExtra("BookName", mBookName);
					intent.putExtra("OnlineID", mBookID);
					intent.putExtra("ChapterPos", pos);
					// The reader opens at the first page of the chosen chapter.
					intent.putExtra("PagePos", 0);
					startActivity(intent);
				}				
			}});
		
		mReviewListView = (DropDownListView)findViewById(R.id.online_book_review_listview);
		mListReview = new ArrayList<BookReviewInfo>();	
		mAdapterReview = new BookReviewAdapter(this);
		mReviewListView.setAdapter(mAdapterReview);
		// Reaching the bottom of the review list asks for the next review page.
		mReviewListView.setOnBottomListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getRequestReview();
			}});
		
		// Applies the tab from the intent extra; both lists are filled by onCreate either way.
		selectMenu(mIsContent);
	}
	
	private void selectMenu(boolean isContent){
		if(isContent){
			mTvContent.setSelected(true);
			mTvReview.setSelected(false);
			mContentsListView.setVisibility(View.VISIBLE);
			mReviewListView.setVisibility(View.GONE);
		}else{
			mTvContent.setSelected(false);
			mTvReview.setSelected(true);
			mContentsListView.setVisibility(View.GONE);
			mReviewListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fetches the chapter count, then starts paging from the beginning. The progress dialog shown
	 * here stays up through the first page request, whose handlers hide it. A JSON error or a
	 * network failure hides it at once and leaves the list empty.
	 */
	private void getRequestTotals(){
		showProgress("", "加载中...");
		
		String url = UrlHelper.chapter(mBookID);
		DebugLog.d(url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				url, null, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							mContentTotals = response.getInt("count");
							DebugLog.d("count:" + mContentTotals);
							// Restarting from an empty list at page 0 keeps a repeated count
							// request from appending chapters twice.
							mCurPage = 0;
							mListContent.clear();
							getRequestContents();
						} catch (JSONException e) {
							e.printStackTrace();	
							showToast("获取章节信息失败", Toast.LENGTH_LONG);
							hideProgress();
						}
					}
				},
				new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	DebugLog.d(error.toString());
		            	hideProgress();
		            }
				});
		mRequestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Fetches one page of chapters and appends it. With 120 chapters, page 0 asks for 0 to 49 and
	 * page 1 for 50 to 99. Page 2 has only 20 left, so it asks for 100 to 120. A further call
	 * finds start 150 at or past 120 and only reports that no chapters remain.
	 */
	private void getRequestContents(){
		int start = mCurPage * PRE_PAGE_NUM;
		// Past the end, or with no count yet (totals 0), the bottom loader is released instead of
		// sending a request.
		if(start >= mContentTotals){
			showToast("已经没有章节了", Toast.LENGTH_LONG);
			mContentsListView.setHasMore(false);
			hideProgress();
			mContentsListView.onBottomComplete();
			return;
		}
		int end;
		// Only the last page uses the total itself as end; the listener captures end and compares
		// it with the total to detect that page.
		if(mContentTotals - start > PRE_PAGE_NUM){
			end = (mCurPage + 1) * PRE_PAGE_NUM - 1;
		}else{
			end = mContentTotals;
		}
		
		String url = UrlHelper.chapter(mBookID, start, end);
		DebugLog.d(url);
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest( 
				url, 
				new Response.Listener<JSONArray>() {		 
					@Override
					public void onResponse(JSONArray response) {
						OnlineChapterInfo[] info = ParseJsonOfUI.getOnlineBookContentInfo(response);
						if(info != null && info.length != 0){
							for(int i=0; i<info.length; i++){
								mListContent.add(info[i]);
							}
							mAdapterContents.notifyDataSetChanged();
							// Scrolls to the caller's chapter once the loaded list is long enough
							// to contain it; index 0 needs no scroll. The check runs again after
							// every page.
							if(mChapterPos>0 && mChapterPos < mListContent.size()){
								mContentsListView.setSelection(mChapterPos);
							}
							// The page index advances only on a non-empty reply, so an empty or
							// unparsable page is requested again on the next bottom reach.
							mCurPage ++;
							
							if(end == mContentTotals){
								showToast("已经没有章节了", Toast.LENGTH_LONG);
								mContentsListView.setHasMore(false);
								
								// Saves the complete list to the same file path that the cached
								// load in onCreate reads.
								OutputObjectTask task = new OutputObjectTask("OnlineContents", mListContent, AppData.getConfig().getOnlineContentsFilePath(mBookID));
								AppData.getClient().getTaskManager().addTask(task);
							}							
						}
						// Every reply hides the dialog, including the first page, for which
						// getRequestTotals left the dialog showing.
						hideProgress();
						mContentsListView.onBottomComplete();
					}
				}, 
	            new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	DebugLog.d(error.toString());
		            	hideProgress();
		            	mContentsListView.onBottomComplete();
		            }
				});		  
		mRequestQueue.add(jsonArrayRequest);
	}
	
	/**
	 * Reads mListContent through the outer field on every call, so when mCallBack swaps in the
	 * cached list, notifyDataSetChanged picks it up.
	 */
	private class BookContentsAdapter extends BaseAdapter{
		private LayoutInflater mInflater;

		public BookContentsAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mListContent.size();
		}
		@Override
		public OnlineChapterInfo getItem(int position) {
			return mListContent.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.online_book_contents_item, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.online_contents_name_tv);
				holder.vip = (TextView)convertView.findViewById(R.id.online_contents_vip_tv);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final OnlineChapterInfo info = getItem(position);
			// highlight the chapter the reader came from
			if(mChapterPos == position){
				holder.name.setTextColor(Color.GREEN);
			}else{
				holder.name.setTextColor(Color.BLACK);
			}
			holder.name.setText(info.name);
			// Recycled rows keep their earlier label and colour, so each branch sets the VIP text
			// explicitly.
			if(info.type == 0){
				holder.vip.setText("");
			}else{
				holder.vip.setTextColor(Color.RED);
				holder.vip.setText("VIP");
			}
			return convertView;
		}
		class ViewHolder{
			TextView name;
			TextView vip;
		}
	}
	
	/**
	 * Shows user name, text and time for each review in mListReview, reusing row views through the
	 * tag holder.
	 */
	private class BookReviewAdapter extends BaseAdapter{
		private LayoutInflater inflater;		
		public BookReviewAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mListReview.size();
		}
		@Override
		public Object getItem(int position) {
			return mListReview.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.book_detail_review_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.username = (TextView)convertView.findViewById(R.id.review_id_tv);
				viewHolder.content = (TextView)convertView.findViewById(R.id.review_content_tv);
				viewHolder.time = (TextView)convertView.findViewById(R.id.review_time_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			final BookReviewInfo info = (BookReviewInfo)getItem(position);
			viewHolder.username.setText(info.user_name);
			viewHolder.content.setText(info.content);
			viewHolder.time.setText(info.datetime);

			return convertView;
		}
		
		private class ViewHolder{
			TextView username;
			TextView content;
			TextView time;
		}
	}
	
	/**
	 * Requests the next review page while the review list still has more. The page number is
	 * bumped before the request and rolled back on a network failure, so a retry asks for the same
	 * page. An empty reply ends paging. An unparsable one leaves hasMore as it was and keeps the
	 * page number advanced.
	 */
	private void getRequestReview(){
		if(mReviewListView.isHasMore()){
			mPageReview++;
			String url = UrlHelper.reviewPage(mBookID,mPageReview);
			DebugLog.d(url);
			
			StringRequest stringRequest = new StringRequest(
					url, 
					new Response.Listener<String>() {
			            @Override
			            public void onResponse(String response) {
			        		try{
			        			Type dataType = new TypeToken<List<BookReviewInfo>>(){}.getType();
			        			List<BookReviewInfo>  list = AppData.getGson().fromJson(response, dataType);
								if(list != null && list.size() > 0){
									mListReview.addAll(list);
									mAdapterReview.notifyDataSetChanged();
								}else{
							    	showToast("已经没有更多书评了", Toast.LENGTH_SHORT);
							    	mReviewListView.setHasMore(false);
								}
			        		}
			        		catch(Exception e){
								if(response != null)
									DebugLog.d("response error:" + response);
								else
									DebugLog.d("response is null");
							}
			        		// The bottom loader is released after every reply so that another page
			        		// can be requested.
			        		mReviewListView.onBottomComplete();
			            }
			        }, 
			        new Response.ErrorListener() {
			            @Override
			            public void onErrorResponse(VolleyError error) {
			            	DebugLog.d(error.toString());
			                mPageReview--;
			                mReviewListView.onBottomComplete();
			            }
				});
			getRequestQueue().add(stringRequest);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the handler keeps later task messages from reaching this activity, and
		// stopping the queue halts its request dispatching.
		AppData.getClient().setNullCallBackHander(mCallBack);
		mRequestQueue.stop();
	}	
	
	/**
	 * Receives the result of the cached-list task queued in onCreate.
	 */
	private Handler mCallBack = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case CallBackMsg.INPUT_OBJECT_COMPLETED:
				// cached chapter list loaded from file
				mListContent = (ArrayList<OnlineChapterInfo>)msg.obj;
				// An empty cache is treated like a missing one, and the list is loaded from the
				// network.
				if(mListContent.size() == 0){
					getRequestTotals();
				}else{
					mAdapterContents.notifyDataSetChanged();
					if(mChapterPos>0 && mChapterPos < mListContent.size()){
						mContentsListView.setSelection(mChapterPos);
					}
				}
				break;
			case CallBackMsg.INPUT_OBJECT_ERROR:
				// no cached chapter list
				getRequestTotals();
				break;				
			default:
				DebugLog.d("unknown msg:" + Integer.toHexString(msg.what));
				break;
			}
		}
	};	
	
}
