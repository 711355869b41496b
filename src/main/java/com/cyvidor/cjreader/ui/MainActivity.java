/*
 * Hosts the app's bottom tab bar and its content area, choosing five or four tabs by app mode, and
 * starts CJService and subscribes to EventBus when created. initView fills three parallel arrays
 * of tab names, icon selectors and fragment classes, and the tab loop reads them at the same
 * index. A static INSTANCE, set at the end of onCreate, lets toMain and toBookshelfTab switch tabs
 * from other classes. Tabs can also be chosen through a "page" extra in onNewIntent or a
 * "readFinish" event. showPopwindow and cancelPop open and close a pair of popups over the tab
 * host that form the shelf's delete bar.
 */
package com.cyvidor.cjreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.EventBean;
import com.cyvidor.cjreader.fragment.ShelfFragment;
import com.cyvidor.cjreader.fragment.StoreFragment;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.Config;
import com.cyvidor.cjreader.service.CJService;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseFragmentActivity;
import com.cyvidor.cjreader.ui.bookshelf.BookshelfMain;
import com.cyvidor.cjreader.ui.bookstore.BookstoreMain;
import com.cyvidor.cjreader.ui.discover.DiscoverMain;
import com.cyvidor.cjreader.ui.mine.MineMain;
import com.cyvidor.cjreader.ui.staff.StaffMain;

import de.greenrobot.event.EventBus;

/**
 * TabHost 顶层Activity
 * 
 */
public class MainActivity extends BaseFragmentActivity {
	private FragmentTabHost mTabHost;
	private String[] mTabNames;
	private int[] mTabImages;
	private Class<?>[] mTabFragments;
	/**
	 * Index of the tab shown once onCreate has built the tabs.
	 */
	private int mDefaultPage = 0;

	/**
	 * toMain and toBookshelfTab need onCreate to have run at least once; until then this is null
	 * and they throw.
	 */
	public static MainActivity INSTANCE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		initData();
		initView();
		CJService.startBoyiService(this);
		// Registered only after the tabs exist, since onEvent switches tabs through mTabHost.
		EventBus.getDefault().register(this);
		// Must follow initView, because a tab index only means something once the tabs have been
		// added.
		mTabHost.setCurrentTab(mDefaultPage);
		INSTANCE = this;
	}

	private void initData() {
		initImageCacheCount(25);
	}

	private void initView() {
		Config.APP_MODE app_mode = AppData.getConfig().getAppMode();
		DebugLog.d(String.format("APP_MODE, appId:%s, appName:%s",
				app_mode.getAppId(), app_mode.getAppName()));
		// Staff mode adds StaffMain as the fourth tab, giving five; the other mode uses four and
		// skips the fourth icon selector. In both, the matching string array must not be longer
		// than the other two arrays, because the loop counts by the names.
		if (app_mode == Config.APP_MODE.STAFF_HOME) {
			mTabNames = getResources().getStringArray(R.array.tab_names_staff);
			mTabImages = new int[] { R.drawable.tab_menu_01_selector,
					R.drawable.tab_menu_02_selector,
					R.drawable.tab_menu_03_selector,
					R.drawable.tab_menu_04_selector,
					R.drawable.tab_menu_05_selector };
			mTabFragments = new Class<?>[] { BookstoreMain.class,
					BookshelfMain.class, DiscoverMain.class,
					StaffMain.class, MineMain.class };
		} else { 
			mTabNames = getResources().getStringArray(R.array.tab_names_cjreader);
			mTabImages = new int[] { R.drawable.tab_menu_01_selector,
					R.drawable.tab_menu_02_selector,
					R.drawable.tab_menu_03_selector,
					R.drawable.tab_menu_05_selector };
			mTabFragments = new Class<?>[] { BookstoreMain.class,
					BookshelfMain.class, DiscoverMain.class, MineMain.class };
		}

		mTabHost = (FragmentTabHost) findViewById(R.id.main_tabhost);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				DebugLog.d("Press Tab tabId=" + tabId);
				// a page's back handling ends with its tab; the shown tab's page registers its own on resume
				setOnBackPressedListener(null);
			}
		});
		// setup supplies the fragment manager and container that addTab uses to create each tab's
		// fragment, so it has to come before the loop.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.main_container);
		mTabHost.getTabWidget().setDividerDrawable(R.color.white);
		int count = mTabNames.length;
		for (int i = 0; i < count; i++) {
			View indicator = getIndicatorView(mTabImages[i], mTabNames[i]);
			// The tab name is also the tab's tag, so onTabChanged receives the name as its tabId.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabNames[i]);
			tabSpec.setIndicator(indicator);
			mTabHost.addTab(tabSpec, mTabFragments[i], null);
			// The child at index i is the indicator just added, since tabs are appended in order.
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.bottom_bg);
		}
	}

	private View getIndicatorView(int imageId, String name) {
		View tab = getLayoutInflater().inflate(R.layout.main_tab_item, null);
		ImageView img = (ImageView) tab.findViewById(R.id.tab_img);
		img.setImageResource(imageId);
		return tab;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DebugLog.d("onNewIntent");
		// -1 marks an intent with no "page" extra; in that case the current tab stays as it is.
		int page = intent.getIntExtra("page", -1);
		if (-1 != page) {
			mTabHost.setCurrentTab(page);
		} else {
			DebugLog.d("page:" + page);
		}

	}

	/**
	 * Tab 0 is BookstoreMain in both modes.
	 */
	public static void toMain() {
		INSTANCE.setCurrentTab(0);
	}

	/**
	 * Tab 1 is BookshelfMain in both modes.
	 */
	public static void toBookshelfTab() {
		INSTANCE.setCurrentTab(1);
	}

	private void setCurrentTab(int pageID) {
		mTabHost.setCurrentTab(pageID);
	}

	public void replacePage(Fragment frg) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// This replaces whatever is in the tab host's container, including the current tab's own
		// fragment.
		ft.replace(R.id.main_container, frg);

		// commit only schedules the change; it runs later on the main thread unless it is forced.
		ft.commit();

	}

	/** Shows the store page of the given channel (0 women, 1 men, 2 completed, 3 published). */
	public void setPage(int page, int sub) {
		StoreFragment store = new StoreFragment();
		replacePage(store);
		// Forces the queued replace to run now, so choseChannel is called on a fragment that has
		// already been added.
		getSupportFragmentManager().executePendingTransactions();
		store.choseChannel(sub);
	}

	private PopupWindow mPopTop;
	private PopupWindow mPopBottom;

	/** The shelf's delete bar: the top view (title, select all, cancel) and the bottom view (delete). */
	public View[] showPopwindow() {
		View top = getLayoutInflater().inflate(R.layout.shelf_pop_top, null);
		View bottom = getLayoutInflater().inflate(R.layout.shelf_pop_bottom, null);
		// Only the cancel button is wired here; the returned views let the caller wire the rest.
		top.findViewById(R.id.pop_cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPop();
			}
		});
		// Both popups span the full width and are as tall as their content.
		mPopTop = new PopupWindow(top, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopBottom = new PopupWindow(bottom, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popups are placed in the tab host's window, pinned to its top and bottom edges.
		mPopTop.showAtLocation(mTabHost, Gravity.TOP, 0, 0);
		mPopBottom.showAtLocation(mTabHost, Gravity.BOTTOM, 0, 0);
		return new View[] { top, bottom };
	}

	/** Closes the delete bar and leaves the shelf's delete mode. */
	public void cancelPop() {
		// A second call finds mPopTop null and skips the dismissals, but still tells every shelf
		// fragment to leave delete mode.
		if (mPopTop != null) {
			mPopTop.dismiss();
			mPopBottom.dismiss();
			mPopTop = null;
		}
		// Checks every fragment the support manager holds and calls closeDelete on each
		// ShelfFragment.
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof ShelfFragment) {
				((ShelfFragment) f).closeDelete();
			}
		}
	}

	/** The reader's end-of-book view asks for a tab: 0 the store, 1 the shelf. */
	public void onEvent(EventBean event) {
		// The constant comes first, so an event whose name is null is ignored rather than
		// throwing; event.page is used directly as the tab index.
		if ("readFinish".equals(event.event)) {
			setCurrentTab(event.page);
		}
	}

	/**
	 * These lifecycle overrides only log and call through to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.d("onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.d("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.d("onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugLog.d("onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so a destroyed activity stops receiving events.
		EventBus.getDefault().unregister(this);
		DebugLog.d("onDestroy");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

}
