/*
 * Embeds the store's web pages in a given layout and turns some link clicks on the app's own host
 * into native actions. The constructor sets up a spinner dialog and a MessageHandler on the
 * calling thread's looper; createWebView sends message 0 to show the spinner, and message 1 later
 * dismisses it. The WebViewClient opens reading screens, adds books to the bookshelf through a
 * Volley request, or reloads own-host pages with extra query flags. After each page load it checks
 * the local bookshelf and reports to the UI handler whether the view can go back.
 */
package com.cyvidor.cjreader.ui.bookstore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvidor.cjreader.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.IntentActivity;
import com.cyvidor.cjreader.model.config.Config;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.model.protocol.BookBase;
import com.cyvidor.cjreader.model.task.CallBackMsg;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Must be built on a thread with a looper, since MessageHandler binds to Looper.myLooper();
 * createWebView must run before getWebView returns anything but null.
 */
public class BookstoreWebView extends BaseActivity {

	private final Context context;
	private Handler handler;
	/**
	 * Receives CallBackMsg.STORE_BACK after every finished page, carrying webView.canGoBack() as a
	 * Boolean.
	 */
	private Handler UIHandle;
	private ProgressDialog pDialog;
	private WebView webView;
	private LinearLayout layout;
	private View vError;
	/**
	 * Fill the parent in both directions with weight 1, so the web view takes the remaining space
	 * in the linear layout.
	 */
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT, 1);

	public BookstoreWebView(Context context, LinearLayout layout, View vError,
			Handler handler) {

		this.context = context;
		setContext(context);
		this.layout = layout;
		this.vError = vError;
		UIHandle = handler;
		Looper looper = Looper.myLooper();
		this.handler = new MessageHandler(looper);

		pDialog = new ProgressDialog(context);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("Loading...");
	}

	/**
	 * Picks the start page from the app mode: the staff home page in STAFF_HOME mode, the index
	 * page otherwise.
	 */
	public void createWebView(int viewID) {

		Config.APP_MODE appMode = AppData.getConfig().getAppMode();
		String strUrl = "";

		if (appMode == Config.APP_MODE.STAFF_HOME) {
			strUrl = "http://app.reader.example/staffhome.php";
		} else {
			strUrl = "http://app.reader.example/index.php";
		}

		createWebView(viewID, strUrl);
	}

	public void createWebView(int viewID, String url) {
		DebugLog.d(String.format("viewID=%s, URL=%s", viewID, url));

		webView = new WebView(context);
		webView.setId(viewID);
		webView.setLayoutParams(params);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.requestFocus();
		// Shows the spinner before loading starts; it is dismissed when progress reaches 100 or a
		// non-network link is clicked.
		handler.sendEmptyMessage(0);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
				DebugLog.d("[shouldOverrideUrlLoading] strUrl=" + strUrl);

				boolean isActionDone = false;
				// A non-network scheme is swallowed: nothing loads, and the spinner is dismissed.
				if (!URLUtil.isNetworkUrl(strUrl)) {
					handler.sendEmptyMessage(1);
					isActionDone = true;
				} else {
					URL url;
					try {
						url = new URL(strUrl);

					} catch (MalformedURLException e) {
						e.printStackTrace();
						return false;
					}

					if (isCJUrl(url)) {
						Map<String, String> map = getQueryMap(url.getQuery());
						String path = url.getPath();

						// Only read.php and add.php paths with an "act" parameter become native
						// actions; any other act value is still consumed without loading.
						if (map.containsKey("act")
								&& (path.startsWith("/book/read.php") || path
										.startsWith("/book/add.php"))) {
							String act = map.get("act");
							int bookId = getBookId(map);
							int chapterId = getChapterId(map);
							int chapterPos = getChapterPos(map);
							DebugLog.d(String
									.format("act:%s, bookId:%s, chapterId:%s, chapterPos:%s",
											act, bookId, chapterId, chapterPos));
							if (act.equalsIgnoreCase("read")) {
								IntentActivity.startOnlineReadingActivity(
										context, bookId, chapterPos);
							} else if (act.equalsIgnoreCase("add_bookshelf")) {
								DebugLog.d(String.format(
										"Add to bookshelf, bookId:%s", bookId));
								putBookshelf(bookId);
							}

							isActionDone = true;
						} else {
							// Other own-host links are reloaded with the nofr/app flags appended.
							// For example, /book/list.php becomes
							// /book/list.php?nofr=1&app=cjreader.
							view.loadUrl(enhanceUrl(strUrl));
							isActionDone = true;
						}
					} else {
						DebugLog.d("[shouldOverrideUrlLoading] end");
						isActionDone = super.shouldOverrideUrlLoading(view,
								strUrl);
					}
				}

				return isActionDone;
			}

			// Replaces the page with the error view; the retry button swaps the web view back in
			// and reloads the failed page.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				layout.removeAllViews();
				layout.addView(vError);
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						layout.removeAllViews();
						layout.addView(webView);
						webView.reload();
					}
				};

				vError.findViewById(R.id.common_retry_btn).setOnClickListener(
						listener);
			}

			@Override
			public void onPageFinished(WebView view, String strUrl) {
				checkBookshelfUrl(strUrl);

				Message msg = new Message();
				msg.what = CallBackMsg.STORE_BACK;
				msg.obj = webView.canGoBack();
				UIHandle.sendMessage(msg);

				super.onPageFinished(view, strUrl);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		webView.loadUrl(enhanceUrl(url));
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * True only for http or https URLs whose host ends with the app's site suffix; other schemes
	 * or hosts return false.
	 */
	private boolean isCJUrl(URL url) {
		return (url.getProtocol().equals("http") || url.getProtocol().equals(
				"https"))
				&& url.getHost().endsWith(".reader.example");
	}

	/**
	 * Splits "a=1&b" into {a:"1", b:""}. Values are not URL-decoded. A repeated key keeps its last
	 * value. A null or empty query gives an empty map.
	 */
	private Map<String, String> getQueryMap(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null && query.length() > 0) {
			for (String s : query.split("&")) {
				String[] keyValue = s.split("=");
				map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}

		return map;
	}

	private int getBookId(Map<String, String> map) {
		return getInt(map.get("bkid"), 0);
	}

	private int getChapterId(Map<String, String> map) {
		return getInt(map.get("chid"), 0);
	}

	private int getChapterPos(Map<String, String> map) {
		return getInt(map.get("chpos"), 0);
	}

	/**
	 * Returns defaultValue when the string is null, empty, or not an integer; for example "12"
	 * gives 12 and "x" logs the error and gives 0.
	 */
	private int getInt(String strValue, int defaultValue) {
		int value = defaultValue;
		if (strValue != null && !strValue.equals("")) {
			try {
				value = Integer.parseInt(strValue);
			} catch (Exception ex) {
				DebugLog.e(ex.getMessage());
			}
		}

		return value;
	}

	/**
	 * Adds the flags only once: if "nofr=1" is already present the URL is returned unchanged.
	 * Otherwise "?" or "&" is chosen depending on whether a query already exists.
	 */
	private String enhanceUrl(String strUrl) {
		// 增加标记<忽视frame标识>
		if (!strUrl.contains("nofr=1")) {
			StringBuilder sb = new StringBuilder(strUrl);

			if (!strUrl.contains("?")) {
				sb.append("?");
			} else {
				sb.append("&");
			}

			sb.append("nofr=1&app=cjreader");

			strUrl = sb.toString();
		}

		return strUrl;
	}

	/**
	 * Fetches the book's metadata as JSON, parses it into BookBase and stores it on the bookshelf.
	 * It then calls the page's addedBookshelf() script so the page shows the book as added. On a
	 * network error it hides the progress and shows a long toast.
	 */
	private void putBookshelf(final int bookId) {
		String bookUrl = UrlHelper.bookBase(bookId);
		DebugLog.d(bookUrl);

		showProgress("", "正在添加到书架...");
		Request<String> req = new StringRequest(bookUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						BookBase bookBase = AppData.getGson().fromJson(
								response, BookBase.class);
						IntentActivity.putBookshelf(bookId, bookBase.bookName,
								bookBase.image, bookBase.lastDate);

						hideProgress();
						webView.loadUrl("javascript:addedBookshelf()");
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.d(error.toString());
						hideProgress();

						showToast("请检查网络状态", Toast.LENGTH_LONG);
					}

				});

		getRequestQueue().add(req);
	}

	/**
	 * Runs after each page finishes: on an own-host /book/index.php page whose bkid is already in
	 * the local online-book table, tells the page through addedBookshelf(). Malformed URLs are
	 * only logged.
	 */
	private void checkBookshelfUrl(String strUrl) {
		URL url;
		try {
			url = new URL(strUrl);
			if (isCJUrl(url)) {
				Map<String, String> map = getQueryMap(url.getQuery());
				String path = url.getPath();

				if (path.startsWith("/book/index.php")) {
					int bookId = getBookId(map);

					DebugLog.d("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
					DebugLog.d(String.format(
							"Check is in bookshelf, bookId:%s", bookId));
					if (AppData.getDB().foundBookOnline(bookId)) {
						DebugLog.d(String.format("bookId:%s, 已在书架", bookId));
						webView.loadUrl("javascript:addedBookshelf()");
					}
					DebugLog.d("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the constructor thread's looper so the ProgressDialog calls happen on that thread;
	 * exceptions from show or dismiss are logged and swallowed.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				case 0:

					pDialog.show();
					break;
				case 1:
					pDialog.dismiss();
					break;
				}
			} catch (Exception e) {
				DebugLog.e(e.toString());
			}
		}
	}
}
