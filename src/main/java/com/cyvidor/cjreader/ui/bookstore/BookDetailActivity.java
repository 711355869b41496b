/*
 * Shows the detail page for one online book, identified by the ID and name passed in the launching
 * intent. onCreate reads those extras, binds every view and click handler, and then starts three
 * network requests: the book detail, the reviews and the largess list. Each request fills its own
 * part of the screen when its response arrives. The shared fields mInfo and mReviewList stay null
 * until their responses are parsed, so handlers that depend on them check for null. Three tabs
 * switch between the brief, review and largess panels, and the shelf buttons store the book
 * through AppData's database.
 */
package com.cyvidor.cjreader.ui.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidor.cjreader.R;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.IntentActivity;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.model.entity.BookItem;
import com.cyvidor.cjreader.model.protocol.BookDetailInfo;
import com.cyvidor.cjreader.model.protocol.BookReviewInfo;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseActivity;
import com.cyvidor.cjreader.ui.bookshelf.BookshelfMain;
import com.cyvidor.cjreader.ui.bookshelf.OnlineBookContentsActivity;
import com.cyvidor.cjreader.ui.bookshelf.OnlineReadingActivity;
import com.cyvidor.cjreader.ui.mine.LoginActivity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailActivity extends BaseActivity {
	/**
	 * Also sizes the three tab arrays, mBtnRank and mSelectView, so the tab count and the review
	 * row count are tied together.
	 */
	private final static int SIZE_REVIEW = 3;
	/**
	 * Upper bound on the largess rows shown; the largess response is cut to this many entries.
	 */
	private final static int SIZE_LARGESS = 3;
	private int mBookID;
	private String mBookName;
	private BookDetailInfo mInfo;
	private List<BookReviewInfo> mReviewList;

	/**
	 * Index of the tab that is currently shown; it starts at 0 to match the tab selected in
	 * initView.
	 */
	private int mRankSelect = 0;
	private TextView[] mBtnRank = new TextView[SIZE_REVIEW];
	private View[] mSelectView = new View[SIZE_REVIEW];
	private TextView mBookNameTv;
	private NetworkImageView mBookCoverNiv;
	private TextView mStatusTv;
	private TextView mClassifyTv;
	private TextView mAuthorTv;
	private TextView mClickTv;
	private TextView mWordsTv;
	private TextView mLatestSectionTv;
	private TextView mLatestTimeTv;
	private TextView mBriefTv;
	private TextView mBtnAddShelf;
	// Review
	private ReviewHolder[] mReviewHolder = new ReviewHolder[SIZE_REVIEW];
	private View[] mReviewView = new View[SIZE_REVIEW];
	private LargessHolder[] mLargessHolder = new LargessHolder[SIZE_LARGESS];
	private View[] mLargessView = new View[SIZE_LARGESS];
	private TextView mTvLargessSum;
	// Guess
	private TextView[] mTvGuessClassify = new TextView[3];
	private TextView[] mTvGuessBookName = new TextView[3];
	// Heavy
	private TextView[] mTvHeavyClassify = new TextView[2];
	private TextView[] mTvHeavyBookName = new TextView[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.trace();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_detail);
		initImageCacheCount(1);

		// initData must run first because initView writes mBookName into the title view and checks
		// mBookID against the shelf database. The requests come last because their callbacks write
		// into the holders that initView creates.
		initData();
		initView();
		getResquestInfo();
		getRequestReview();
		getRequestLargess();
	}

	private void initData() {
		// -1 is the default used when the extra is absent, so it doubles as the "missing" marker
		// below.
		mBookID = getIntent().getIntExtra("bookID", -1);
		mBookName = getIntent().getStringExtra("bookName");
		if (-1 == mBookID || null == mBookName) {
			// A missing ID or name makes the activity fail at creation instead of loading a page
			// for an unknown book.
			throw new RuntimeException();
		}
		DebugLog.d("bookID:" + mBookID + ", bookName:" + mBookName);
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.top_title_tv);
		title.setText(R.string.book_detail_title);
		ImageButton btnBack = (ImageButton) findViewById(R.id.top_back_btn);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.trace();
				BookDetailActivity.this.finish();
				// Plays a slide animation on exit in place of the default transition.
				overridePendingTransition(R.anim.move_left_in,
						R.anim.move_left_out);
			}
		});

		mBookNameTv = (TextView) findViewById(R.id.book_detail_name_tv);
		mBookNameTv.setText(mBookName);
		mBookCoverNiv = (NetworkImageView) findViewById(R.id.book_detail_cover_iv);
		mStatusTv = (TextView) findViewById(R.id.book_detail_status_tv);
		mClassifyTv = (TextView) findViewById(R.id.book_detail_classify_tv);
		mAuthorTv = (TextView) findViewById(R.id.book_detail_author_tv);
		mClickTv = (TextView) findViewById(R.id.book_detail_click_tv);
		mWordsTv = (TextView) findViewById(R.id.book_detail_words_tv);
		mLatestSectionTv = (TextView) findViewById(R.id.book_detail_latest_chapter_tv);
		mLatestTimeTv = (TextView) findViewById(R.id.book_detail_latest_time_tv);
		mBriefTv = (TextView) findViewById(R.id.book_detail_brief_tv);

		View btn = findViewById(R.id.book_detail_try_btn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iOnline = new Intent(BookDetailActivity.this,
						OnlineReadingActivity.class);

				iOnline.putExtra("BookName", mBookName);
				iOnline.putExtra("OnlineID", mBookID);
				iOnline.putExtra("ChapterPos", 0);
				iOnline.putExtra("PagePos", 0);
				startActivity(iOnline);
			}
		});

		mBtnAddShelf = (TextView) findViewById(R.id.book_detail_collect_btn);
		// When the book is already stored as an online book, the button starts out disabled, so it
		// cannot insert a duplicate.
		if (AppData.getDB().foundBookOnline(mBookID)) {
			mBtnAddShelf.setText("已在书架");
			mBtnAddShelf.setEnabled(false);
		}

		mBtnAddShelf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addToBookShelf();
			}
		});
		View contentBtn = (View) findViewById(R.id.book_detail_content_btn);
		contentBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the table of contents also puts the book on the shelf as a side effect,
				// before the contents activity starts.
				addToBookShelf();
				Intent intent = new Intent(BookDetailActivity.this,
						OnlineBookContentsActivity.class);
				intent.putExtra("bookID", mBookID);
				intent.putExtra("bookName", mBookName);
				startActivity(intent);
			}
		});

		// RANK
		mBtnRank[0] = (TextView) findViewById(R.id.hp_rank1_btn);
		mBtnRank[1] = (TextView) findViewById(R.id.hp_rank2_btn);
		mBtnRank[2] = (TextView) findViewById(R.id.hp_rank3_btn);
		mBtnRank[0].setText(R.string.book_detail_select_0);
		mBtnRank[1].setText(R.string.book_detail_select_1);
		mBtnRank[2].setText(R.string.book_detail_select_2);
		mBtnRank[0].setSelected(true);

		// The order matches mBtnRank, so tab i shows panel i: 0 is the brief, 1 the reviews and 2
		// the largess list.
		int[] selectResID = { R.id.book_detail_brief_layout,
				R.id.book_detail_review_layout, R.id.book_detail_largess_layout };
		for (int i = 0; i < mBtnRank.length; i++) {
			mSelectView[i] = findViewById(selectResID[i]);

			// The loop variable is copied into a final local because the anonymous listener can
			// only capture final values.
			final int index = i;
			mBtnRank[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the tab that is already open does nothing. Otherwise
					// setRankSelected updates the views before mRankSelect records the new index.
					if (index == mRankSelect) {
						return;
					}
					setRankSelected(index);
					mRankSelect = index;
				}
			});
		}

		// Review
		int[] reviewResID = { R.id.book_detail_review_0_layout,
				R.id.book_detail_review_1_layout,
				R.id.book_detail_review_2_layout };
		// Each review row layout is looked up once. Its four text views are cached in a
		// ReviewHolder, so getRequestReview can fill rows by index.
		for (int i = 0; i < SIZE_REVIEW; i++) {
			View lLayout = findViewById(reviewResID[i]);
			mReviewView[i] = lLayout;
			mReviewHolder[i] = new ReviewHolder();
			mReviewHolder[i].id = (TextView) lLayout
					.findViewById(R.id.review_id_tv);
			mReviewHolder[i].content = (TextView) lLayout
					.findViewById(R.id.review_content_tv);
			mReviewHolder[i].time = (TextView) lLayout
					.findViewById(R.id.review_time_tv);
			mReviewHolder[i].reply = (TextView) lLayout
					.findViewById(R.id.review_reply_tv);
		}

		findViewById(R.id.book_detail_review_more_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BookDetailActivity.this,
								OnlineBookContentsActivity.class);
						intent.putExtra("bookID",
								mBookID);
						intent.putExtra("bookName",
								mBookName);
						// Opens the same activity that the contents button opens, but with
						// isContent set to false.
						intent.putExtra("isContent", false);
						startActivity(intent);
					}
				});

		findViewById(R.id.book_detail_review_issue_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Writing a review requires a logged-in user
						String token = AppData.getConfig().getClientUser()
								.getToken();
						// A null or empty token counts as "not logged in". The user gets a toast
						// and is sent to LoginActivity.
						if (token == null || token.equals("")) {
							showToast("请先登录", Toast.LENGTH_LONG);
							Intent intent = new Intent(BookDetailActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}

					}
				});

		// Largess
		mTvLargessSum = (TextView) findViewById(R.id.book_detail_largess_sum_tv);
		int[] largessResID = { R.id.book_detail_largess_0_layout,
				R.id.book_detail_largess_1_layout,
				R.id.book_detail_largess_2_layout };
		for (int i = 0; i < largessResID.length; i++) {
			View lLayout = findViewById(largessResID[i]);
			mLargessView[i] = lLayout;
			mLargessHolder[i] = new LargessHolder();
			mLargessHolder[i].id = (TextView) lLayout
					.findViewById(R.id.largess_id_tv);
			mLargessHolder[i].count = (TextView) lLayout
					.findViewById(R.id.largess_count_tv);
			mLargessHolder[i].time = (TextView) lLayout
					.findViewById(R.id.largess_time_tv);
		}

		findViewById(R.id.book_detail_largess_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		// Guess
		int[] guessResID = { R.id.book_detail_guess_0_layout,
				R.id.book_detail_guess_1_layout,
				R.id.book_detail_guess_2_layout };
		for (int i = 0; i < guessResID.length; i++) {
			View lLayout = findViewById(guessResID[i]);
			mTvGuessClassify[i] = (TextView) lLayout
					.findViewById(R.id.classify_tv);
			mTvGuessBookName[i] = (TextView) lLayout
					.findViewById(R.id.bookname_tv);
			final int index = i;
			lLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks that arrive before the detail response has been parsed are ignored,
					// because the recommended books come from mInfo.
					if (mInfo == null) {
						return;
					}
					// Opens a new detail page for the book shown in this guess slot. The slot
					// index picks the matching entry of mInfo.Guess.
					IntentActivity.startBookDetailActivity(
							BookDetailActivity.this,
							mInfo.Guess[index].bookID,
							mInfo.Guess[index].bookName);
				}
			});
		}

		// Heavy
		int[] heavyResID = { R.id.book_detail_heavy_0_layout,
				R.id.book_detail_heavy_1_layout };
		for (int i = 0; i < heavyResID.length; i++) {
			View lLayout = findViewById(heavyResID[i]);
			mTvHeavyClassify[i] = (TextView) lLayout
					.findViewById(R.id.classify_tv);
			mTvHeavyBookName[i] = (TextView) lLayout
					.findViewById(R.id.bookname_tv);
			final int index = i;
			lLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same guard as the guess slots: nothing can open until mInfo is set.
					if (mInfo == null) {
						return;
					}
					IntentActivity.startBookDetailActivity(
							BookDetailActivity.this,
							mInfo.Heavy[index].bookID,
							mInfo.Heavy[index].bookName);
				}
			});
		}
	}

	/**
	 * Puts the book on the shelf if it is not there yet. Either way the button is switched to its
	 * "on shelf" state first.
	 */
	private void addToBookShelf() {
		mBtnAddShelf.setText("已在书架");
		mBtnAddShelf.setEnabled(false);
		// The database check keeps a repeat call, such as from the contents button, from inserting
		// a second row for the same online ID.
		if (!AppData.getDB().foundBookOnline(mBookID)) {
			BookItem item = new BookItem();
			item.path = "";
			item.name = mBookName;
			// The cover is known only once the detail has loaded.
			item.coverUrl = mInfo == null ? "" : mInfo.image;
			item.lastChapter = 0;
			item.lastPositon = 0;
			// Stored in whole seconds. For example, 90500 ms becomes 90.
			item.lastDate = System.currentTimeMillis() / 1000;
			item.onlineID = mBookID;
			item.needUpdate = 1;
			item.userid = AppData.getConfig().getUserID();
			AppData.getDB().insertBook(item);
			// Raises the static flag on BookshelfMain after a new book is inserted; it is not
			// raised when the book was already present.
			BookshelfMain.IS_UPDATE_BOOK = true;
		}
	}

	/**
	 * Exactly one tab is selected and its panel VISIBLE; every other panel is set to GONE, so the
	 * hidden panels take up no layout space.
	 */
	private void setRankSelected(int select) {
		for (int i = 0; i < mBtnRank.length; i++) {
			if (i == select) {
				mBtnRank[i].setSelected(true);
				mSelectView[i].setVisibility(View.VISIBLE);
			} else {
				mBtnRank[i].setSelected(false);
				mSelectView[i].setVisibility(View.GONE);
			}
		}
	}

	private void getResquestInfo() {
		String url = UrlHelper.bookDetail(mBookID);
		DebugLog.d(url);
		// The progress dialog stays up until either the success callback or the error callback
		// hides it.
		showProgress("", "加载中...");
		getRequestQueue().add(new StringRequest(url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The whole response body is mapped by Gson onto BookDetailInfo. updateUI
						// then reads the parsed fields, so it must run after this assignment.
						mInfo = AppData.getGson().fromJson(response,
								BookDetailInfo.class);
						updateUI();
						hideProgress();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.d(error.toString());
						hideProgress();
						showToast("请检查网络状态", Toast.LENGTH_LONG);
					}
				}));
	}

	/**
	 * Copies the parsed detail into the views. It reads the first three Guess entries and the
	 * first two Heavy entries, one per slot.
	 */
	private void updateUI() {
		// top
		mBookCoverNiv.setImageUrl(mInfo.image, getImageLoader());
		mBookNameTv.setText(mInfo.bookName);
		mAuthorTv.setText(mInfo.author);
		mClassifyTv.setText(mInfo.classify);
		// The click count is turned into a String first, because TextView.setText(int) would treat
		// a bare int as a string resource ID.
		mClickTv.setText(String.valueOf(mInfo.click));
		mWordsTv.setText(mInfo.words);
		// A status of 0 shows the serial label. Any other value shows the complete label.
		if (mInfo.status == 0) {
			mStatusTv.setText(R.string.book_serial);
		} else {
			mStatusTv.setText(R.string.book_complete);
		}
		mLatestTimeTv.setText(mInfo.latestTime);
		mLatestSectionTv.setText(mInfo.latestSection);
		mBriefTv.setText(mInfo.brief);
		// guess
		for (int i = 0; i < mTvGuessBookName.length; i++) {
			mTvGuessClassify[i].setText(mInfo.Guess[i].classify);
			mTvGuessBookName[i].setText(mInfo.Guess[i].bookName);
		}
		// heavy
		for (int i = 0; i < mTvHeavyBookName.length; i++) {
			mTvHeavyClassify[i].setText(mInfo.Heavy[i].classify);
			mTvHeavyBookName[i].setText(mInfo.Heavy[i].bookName);
		}
	}

	/**
	 * Caches the text views of one review row so they are looked up only once, in initView.
	 */
	private class ReviewHolder {
		TextView id;
		TextView content;
		TextView time;
		TextView reply;
	}

	/**
	 * Caches the text views of one largess row, filled by index in getRequestLargess.
	 */
	private class LargessHolder {
		TextView id;
		TextView count;
		TextView time;
	}

	private void getRequestReview() {
		String url = UrlHelper.review(mBookID);
		DebugLog.d(url);
		getRequestQueue().add(new StringRequest(url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							// The anonymous TypeToken subclass keeps the generic type
							// List<BookReviewInfo> at runtime, which Gson needs to build typed
							// list elements.
							Type type = new TypeToken<List<BookReviewInfo>>() {
							}.getType();
							mReviewList = AppData.getGson().fromJson(response,
									type);
							if (mReviewList != null) {
								// Review i fills row i and makes that row visible, so rows with no
								// matching review keep the visibility they had.
								for (int i = 0; i < mReviewList.size(); i++) {
									BookReviewInfo item = mReviewList.get(i);
									mReviewHolder[i].id.setText(item.user_name);
									mReviewHolder[i].content
											.setText(item.content);
									mReviewHolder[i].time
											.setText(item.datetime);
									String reply = "回复(" + item.reply + ")";
									mReviewHolder[i].reply.setText(reply);
									mReviewView[i].setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (response != null)
								DebugLog.d(response);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.d(error.toString());
					}
				}));
	}

	private void getRequestLargess() {
		String lUrl = UrlHelper.largess(mBookID);
		DebugLog.d(lUrl);
		// With a null request body, Volley's JsonObjectRequest sends a GET and parses the reply as
		// a JSONObject.
		getRequestQueue().add(
				new JsonObjectRequest(lUrl, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									int total = response.getInt("Largess_total");
									String sum = "总共打赏了" + total + "长江币";
									mTvLargessSum.setText(sum);

									JSONArray array = response
											.getJSONArray("Laress_list");
									// Caps the rows at SIZE_LARGESS. For example, 5 entries show 3
									// rows, and 1 entry fills and shows only row 0.
									int len = Math.min(SIZE_LARGESS,
											array.length());
									for (int i = 0; i < len; i++) {
										JSONObject obj = array.getJSONObject(i);
										// getString and getInt throw JSONException when a key is
										// missing. The loop then stops, and rows already filled
										// stay visible.
										String time = obj.getString("time");
										String user = obj.getString("user_name");
										int count = obj.getInt("amount");
										mLargessHolder[i].id.setText(user);
										mLargessHolder[i].time.setText(time);
										String amount = "打赏了" + count + "长江币";
										SpannableStringBuilder style = new SpannableStringBuilder(
												amount);
										// Highlight only the amount between the prefix and the currency name
										int start = 3;
										int end = amount.length() - 2;
										int color = getResources().getColor(
												R.color.largess_count);
										ForegroundColorSpan textSpan = new ForegroundColorSpan(
												color);
										style.setSpan(textSpan, start, end,
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										mLargessHolder[i].count.setText(style);
										mLargessView[i].setVisibility(View.VISIBLE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								DebugLog.d(error.toString());
							}
						}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 4097:
			getRequestReview();
			break;
		case 4098:
			getRequestLargess();
			break;
		}
	}
}
