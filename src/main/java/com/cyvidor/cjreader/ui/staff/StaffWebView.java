/*
 * Builds and manages one WebView inside a given layout. It shows a spinner while pages load, swaps
 * in an error view with a retry button when loading fails, and adds fixed query parameters to
 * links on the matching host. It reports every finished page to the caller's handler. The
 * constructor must run before createWebView, and getWebView returns null until createWebView has
 * been called.
 */
package com.cyvidor.cjreader.ui.staff;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.model.task.CallBackMsg;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class StaffWebView extends BaseActivity {
	private WebView webView;
	/**
	 * Fills the parent in both directions with weight 1, so the WebView takes all the space in the
	 * LinearLayout.
	 */
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
	private final Context context;
	private Handler UIHandle;
	private Handler handler;
	private ProgressDialog pDialog;
	private View vError;
	private LinearLayout layout;

	@SuppressWarnings("deprecation")
	public StaffWebView(Context context, LinearLayout layout, View vError, Handler UIHandle) {
		this.context = context;
		setContext(context);
		this.layout = layout;
		this.vError = vError;
		this.UIHandle = UIHandle;
		// The handler is bound to the constructing thread's looper, so the dialog is shown and
		// dismissed on that thread whatever thread posts the message.
		Looper looper = Looper.myLooper();
		handler = new MessageHandler(looper); // 创建一个handler对象

		pDialog = new ProgressDialog(context);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 定义dialog显示的样式
		pDialog.setMessage("Loading...");
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// what 0 shows the spinner and 1 dismisses it. Exceptions from the dialog are
				// caught and logged so a failed show or dismiss does not crash the app.
				switch (msg.what) {
					// show the progress dialog
					case 0:
						pDialog.show();
						break;
	
					// dismiss the progress dialog
					case 1:
						pDialog.dismiss();
						break;
	
					default:
					}
			} catch (Exception e) {
				DebugLog.e(e.toString());
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public void createWebView(int viewID, final String URL) {
		DebugLog.d(String.format("viewID=%s, URL=%s", viewID, URL));
		webView = new WebView(context);
		webView.setId(viewID);
		webView.setLayoutParams(params);
		webView.getSettings().setJavaScriptEnabled(true); // 允许使用JavaScript
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus();
		// The spinner is shown before the first load. It is dismissed when progress reaches 100 or
		// when a link that is not a network URL is clicked.
		handler.sendEmptyMessage(0);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
				DebugLog.d("[shouldOverrideUrlLoading] strUrl=" + strUrl);
				// For a link that is not http or https, the spinner is dismissed and true is
				// returned, so the WebView does not load it.
				if (!URLUtil.isNetworkUrl(strUrl)) {
					handler.sendEmptyMessage(1);
				} else {
					URL url = null;
					try {
						url = new URL(strUrl);
					} catch (MalformedURLException e) {
						e.printStackTrace();
						// Returning false lets the WebView load a URL that java.net.URL cannot
						// parse.
						return false;
					}

					// Links on the matching host are loaded again with the extra parameters, and
					// true is returned so the original URL is not loaded too. Other network links
					// fall through to the default handling.
					if (isCJUrl(url)) {
						view.loadUrl(enhanceUrl(strUrl));
					} else {
						DebugLog.d("[shouldOverrideUrlLoading] end");
						return super.shouldOverrideUrlLoading(view, strUrl);
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On failure the WebView is replaced by the error view. Retry puts the same
				// WebView back and reloads it.
				layout.removeAllViews();
				layout.addView(vError);
				vError.findViewById(R.id.common_retry_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						layout.removeAllViews();
						layout.addView(webView);
						webView.reload();
					}
				});
			};
			
			@Override
			public void onPageFinished(WebView view, String strUrl) {
				Message msg = new Message();
				msg.what = CallBackMsg.STAFF_BACK;
				// obj carries whether back history exists, but StaffItem's handler reacts only to
				// what.
				msg.obj = webView.canGoBack();
				UIHandle.sendMessage(msg);
				super.onPageFinished(view, strUrl);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});

		webView.loadUrl(enhanceUrl(URL));
	}

	public WebView getWebView() {
		return webView;
	}

	private boolean isCJUrl(URL url) {
		// The host must end with the dotted suffix, so the bare domain with no subdomain in front
		// does not match.
		return ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol())) && url.getHost().endsWith(".staffportal.example");
	}

	/**
	 * Adds "nofr=1&app=…" after "?" when the URL has no query, or after "&" when it has one. A URL
	 * that already contains "nofr=1" is returned unchanged, so links rewritten earlier do not get
	 * the parameters appended again.
	 */
	private String enhanceUrl(String strUrl) {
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

}
