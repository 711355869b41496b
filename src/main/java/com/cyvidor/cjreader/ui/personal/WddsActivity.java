/*
 * Shows one of four per-user lists (recharge records, bookmarks, comments or rewards) in a
 * pull-up-to-load list, chosen by the integer "personal" intent extra. initView picks the request
 * url and title for that mode, and initData shows the loading panel and posts page 1 with the
 * saved token. loadData's callback then either replaces the list (page 1 or bookmarks) or appends
 * a later page. Bookmarks arrive in one response with no paging, and only that mode gets
 * tap-to-read and long-press-to-delete handlers. mData is shared by the adapter, the item handlers
 * and the delete callback, so removals and appends change it before notifyDataSetChanged is
 * called.
 */
package com.cyvidor.cjreader.ui.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.adapter.WddsListAdapter;
import com.cyvidor.cjreader.bean.PersonalInfos;
import com.cyvidor.cjreader.bean.SignLoginBean;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;
import com.cyvidor.cjreader.ui.book.OnlineReadActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.cyvidor.cjreader.view.PullUpRefreshListView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class WddsActivity extends BaseImmersionActivity {
	/**
	 * Mode values read from the "personal" extra; each selects a url and title in initView's
	 * switch.
	 */
	public static final int WDCZ=0; //我的充值
	public static final int WDSQ=1;	//我的书签
	public static final int WDPL=2;
	public static final int WDDS=3;
	
	@Bind(R.id.wdds_top_rl)
	RelativeLayout wddsTopRl;
	@Bind(R.id.wdds_lv)
	PullUpRefreshListView wddsLv;
	@Bind(R.id.wdds_empty_ll)
	LinearLayout wdds_empty_ll;
	@Bind(R.id.wdds_loading_ll)
	LinearLayout wdds_loading_ll;
	@Bind(R.id.wdds_title_tv)
	TextView wddsTitleTv;
	private WddsListAdapter mAdapter;
	/**
	 * Same list object the adapter was built with, so adding to or removing from it and then
	 * calling notifyDataSetChanged updates the screen.
	 */
	private List<PersonalInfos.PersonalInfo> mData;
	private int personal;
	/**
	 * Last page successfully appended; it only advances when a later page returns items, so a
	 * failed or empty page is asked for again on the next pull.
	 */
	private int mLoadPage=1;
	private int mLoadSize=10;
	private String url="";
	private String token;
	/**
	 * The url field is set once in initView and used by every loadData call.
	 */
	@Override
	protected int getContentView() {
		return R.layout.activity_wdds;
	}

	@Override
	protected void initListener() {
		// personal must already be set by initView when this runs, otherwise the bookmark branch
		// is not chosen.
		wddsLv.setOnPullUpRefreshCallBack(new PullUpRefreshListView.OnPullUpRefreshCallBack() {
			@Override
			public void onLoadMore() {
				if(personal == WDSQ){
					wddsLv.haveNoMore();
				}else{
					// Example: after page 1 loads, a pull asks for page 2; if page 2 returns
					// items, mLoadPage becomes 2 and the next pull asks for page 3.
					int nextPage=mLoadPage+1;
					Log.i("onLoadMore", "上拉加载"+nextPage);
					wddsLv.onLoadmoreing();
					loadData(token,nextPage,mLoadSize);
				}
			}
		});
		if(personal == WDSQ){
			wddsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The position indexes mData directly; bookID must be a numeric string for
					// parseInt, and reading starts at the bookmarked chapter's first page.
					if(mData!=null){
						PersonalInfos.PersonalInfo personalInfo = mData.get(position);
						Intent readIntent = new Intent(WddsActivity.this, OnlineReadActivity.class);
						readIntent.putExtra("BookName", personalInfo.bookName);
						readIntent.putExtra("OnlineID", Integer.parseInt(personalInfo.bookID));
						readIntent.putExtra("ChapterPos", personalInfo.chapterIndex);
						readIntent.putExtra("PagePos", 0);
						startActivity(readIntent);
					}
				}
			});
			wddsLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
											   final int position, long id) {
					final int positon1=position;
					new AlertDialog.Builder(WddsActivity.this)
					.setTitle("删除书签")
					.setMessage("确定删除该书签吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteWdsq(positon1);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					return true; //返回true表示该长按事件已处理完毕，不需要继续回调其它方法
				}
			});
		}else{
			wddsLv.setOnItemClickListener(null);
		}
	}

	/**
	 * Posts the book and chapter id of the entry at position to the bookmark-delete endpoint, then
	 * removes that entry locally only after the server answers code 1.
	 */
	private void deleteWdsq(final int position){
		// This reads the token again from preferences instead of using the field set in initData.
		String token = SharedPreUtil.readData(this, "token");
		String url = "https://www.novelapp.example/interface/MobInterface/AppContent.php?act=bookMark&mode=del";
		final String cid = mData.get(position).chapterId;
		final String bkid=mData.get(position).bookID;
		Map<String,String> paramsMap=new HashMap<String,String>();
		paramsMap.put("token", token);
		paramsMap.put("bk_id",""+bkid);
		paramsMap.put("ch_id",""+cid);
		OkHttpUtils
		.post()
		.url(url)
		.params(paramsMap)
		.build()
		.execute(new com.zhy.http.okhttp.callback.Callback<SignLoginBean>() {

			@Override
			public SignLoginBean parseNetworkResponse(Response response) throws Exception {
				String json = response.body().string();
				Gson gson=new Gson();
				SignLoginBean request=gson.fromJson(json, SignLoginBean.class);
				return request;
			}

			@Override
			public void onError(Call call, Exception e) {
				ToastUtils.showText(WddsActivity.this, "网络问题，删除书签失败");
			}

			@Override
			public void onResponse(SignLoginBean request) {
				if(request!=null){
					// Code -1 shows the server's message; any other code gives no feedback.
					if(request.code==1){
						ToastUtils.showText(WddsActivity.this, "删除书签成功");
						mData.remove(position);
						// Removing the last bookmark switches to the empty panel and stops further
						// loading.
						if(mData.size()==0){
							wddsLv.haveNoMore(1);
							wdds_empty_ll.setVisibility(View.VISIBLE);
						}
						mAdapter.notifyDataSetChanged();
					}else if(request.code==-1){
						ToastUtils.showText(WddsActivity.this, request.msg);
					}
				}else{
					ToastUtils.showText(WddsActivity.this, "删除书签异常");
				}
			}
		});
	}

	@Override
	protected void initData() {
		token = SharedPreUtil.readData(this, "token");
		wdds_loading_ll.setVisibility(View.VISIBLE);

		loadData(token, 1, mLoadSize);
	}

	/**
	 * Posts token, page and size to the mode's url; the callback decides whether to replace or
	 * append using page and personal.
	 */
	private void loadData(String token,final int page,int size){
		Map<String,String> paramsMap=new HashMap<String,String>();
		paramsMap.put("token", token);
		paramsMap.put("page",""+page);
		paramsMap.put("size",""+size);
		Log.i("wddyActivity", "url==>>"+url);
		OkHttpUtils
		.post()
		.url(url)
		.params(paramsMap)
		.build()
		.execute(new com.zhy.http.okhttp.callback.Callback<PersonalInfos>() {

			@Override
			public PersonalInfos parseNetworkResponse(Response response) throws Exception {
				String json = response.body().string();
				Gson gson=new Gson();
				PersonalInfos request=gson.fromJson(json, PersonalInfos.class);
				return request;
			}

			@Override
			public void onError(Call call, Exception e) {
				// With no data loaded yet this is a first-load failure; otherwise it is treated as
				// the end of the list.
				if(mData==null){
					ToastUtils.showText(WddsActivity.this, "网络异常");
				}else{
					ToastUtils.showText(WddsActivity.this, "没有更多了");
				}
				wddsLv.haveNoMore();
				wdds_loading_ll.setVisibility(View.GONE);
			}

			@Override
			public void onResponse(PersonalInfos response) {
				if(response!=null){
					// Bookmarks come in the response's books field as one complete list, so
					// loading is ended immediately and the adapter is rebuilt.
					if(personal == WDSQ){
						wddsLv.haveNoMore(1);
						List<PersonalInfos.PersonalInfo> data = response.books;
						mData=data;
						mAdapter = new WddsListAdapter(getApplicationContext(), data, personal);
						wddsLv.setAdapter(mAdapter);
						wdds_loading_ll.setVisibility(View.GONE);
						if(data.size()==0){
							wddsLv.haveNoMore(1);
							wdds_empty_ll.setVisibility(View.VISIBLE);
						}
					}else{
						List<PersonalInfos.PersonalInfo> data = response.data;
						boolean addDate=false;
						// Only recharge records compare against pageCount: with pageCount 3, a
						// request for page 4 is shown as "no more" instead of being appended.
						if(personal == WDCZ && page > response.pageCount){
							addDate=true;
						}
						if(data!=null&&!addDate){
							// Page 1 replaces the list and adapter. Fewer than mLoadSize items
							// (for example 4 of 10) means there is no next page, and zero items
							// shows the empty panel.
							if(page==1){
								mData=data;
								mAdapter = new WddsListAdapter(getApplicationContext(), mData, personal);
								wddsLv.setAdapter(mAdapter);
								if(data.size()<mLoadSize&&data.size()>0){
									wddsLv.haveNoMore(1);
								}else if(data.size()==0){
									wddsLv.haveNoMore(1);
									wdds_empty_ll.setVisibility(View.VISIBLE);
								}
							}else{
								// A later page is appended only if an adapter already exists; a
								// short page (under 10 items) ends further loading.
								if(data.size()==0){
									wddsLv.haveNoMore();
								}else if(mAdapter!=null){
									mData.addAll(data);
									mLoadPage++;
									mAdapter.notifyDataSetChanged();
									wddsLv.onLoadmoreComplete();
									if(data.size()<mLoadSize)
										wddsLv.haveNoMore();
								}
							}
						}else{
							ToastUtils.showText(WddsActivity.this, "没有更多了");
							wddsLv.haveNoMore();
						}
					}
				}else{
					ToastUtils.showText(WddsActivity.this, "空空如也");
				}
				// The loading panel is hidden after every response, including a null one.
				wdds_loading_ll.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void initView() {
		// Below Android 4.4 the top bar is forced to a fixed 50dp height with zero padding.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){//4.4
			wddsTopRl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getApplicationContext(), 50)));
			wddsTopRl.setPadding(0, 0, 0, 0);
		}
		// A missing extra defaults to recharge records; a value outside the four cases sets
		// neither url nor title.
		personal = getIntent().getIntExtra("personal", WDCZ); 
		switch (personal) {
		case WDCZ:
			url= "https://www.novelapp.example/interface/MobInterface/index.php?c=user&a=chargeLog";
			wddsTitleTv.setText("充值记录");
			break;
		case WDDS:
			url="https://www.novelapp.example/interface/MobInterface/AppContent.php?act=MyLargess";
			wddsTitleTv.setText("我的打赏");
			break;
		case WDPL:
			url="https://www.novelapp.example/interface/MobInterface/AppContent.php?act=MyReview";
			wddsTitleTv.setText("我的评论");
			break;
		case WDSQ:
			url="https://www.novelapp.example/interface/MobInterface/AppContent.php?act=bookMark&mode=list";
			wddsTitleTv.setText("我的书签");
			break;
		default:
			break;
		}
	}
	@OnClick(R.id.wdds_back_ib)
	public void onClick() {
		finish();
	}

}
