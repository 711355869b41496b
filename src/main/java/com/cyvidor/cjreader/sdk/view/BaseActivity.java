/*
 * Gives screens one shared Volley request queue and image loader, created lazily under a class
 * lock, plus a progress dialog and toasts that can be called from any thread because runOnMain
 * moves them onto the main thread. The instance helpers go through helperContext, so an object
 * made with new works once setContext has given it a context.
 */
package com.cyvidor.cjreader.sdk.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Base of the older screens: the app-wide request queue and image loader, a progress dialog and
 * toasts. The helpers may be called from worker threads, and they also work when the object is
 * made with new and handed a context through setContext.
 */
public class BaseActivity extends Activity {
	private static RequestQueue sRequestQueue;
	private static ImageLoader sImageLoader;
	private static LruCache<String, Bitmap> sImageCache;

	/**
	 * The handler is bound to the main looper, so runnables posted from worker threads run on the
	 * UI thread.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	private ProgressDialog mProgressDialog;

	public void setContext(Context context) {
		mContext = context;
	}

	private Context helperContext() {
		return mContext != null ? mContext : this;
	}

	public static synchronized RequestQueue getRequestQueue(Context context) {
		if (sRequestQueue == null) {
			// Using the application context keeps the shared queue from holding on to whichever
			// activity asked first.
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sRequestQueue;
	}

	/** The loader's memory cache holds the given number of images. */
	public static synchronized ImageLoader getImageLoader(Context context) {
		if (sImageLoader == null) {
			// LruCache counts entries here, so it holds 20 bitmaps until initImageCacheCount
			// resizes it.
			sImageCache = new LruCache<String, Bitmap>(20);
			sImageLoader = new ImageLoader(getRequestQueue(context), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return sImageCache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					sImageCache.put(url, bitmap);
				}
			});
		}
		return sImageLoader;
	}

	public static synchronized void initImageCacheCount(Context context, int count) {
		// Makes sure sImageCache exists before it is resized.
		getImageLoader(context);
		sImageCache.resize(count);
	}

	public RequestQueue getRequestQueue() {
		return getRequestQueue(helperContext());
	}

	public ImageLoader getImageLoader() {
		return getImageLoader(helperContext());
	}

	public void initImageCacheCount(int count) {
		initImageCacheCount(helperContext(), count);
	}

	public void showProgress(final String title, final String msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// One dialog is reused, and each call replaces its title and message.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(helperContext());
					mProgressDialog.setCancelable(true);
				}
				mProgressDialog.setTitle(title);
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
			}
		});
	}

	public void hideProgress() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Does nothing if the dialog was never created or is already hidden.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	public void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void showToast(final String msg, final int duration) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(helperContext(), msg, duration).show();
			}
		});
	}

	private void runOnMain(Runnable r) {
		// On the main thread the work runs at once, which keeps it in order with the caller; on
		// any other thread it is queued.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mUiHandler.post(r);
		}
	}
}
