/*
 * Sets up the application-wide shared objects when the process starts and exposes them through
 * static getters. onCreate registers itself as the singleton, installs the crash handler, then
 * builds the config, database, read client, Gson instance and download thread pool, and registers
 * the Weibo share API. All getters return null until onCreate has run. setDownloadExecutor can
 * later swap the pool and tell DownloadService about it.
 */
package com.cyvidor.cjreader.model;

import android.app.Application;
import android.content.Intent;

import com.cyvidor.cjreader.model.db.DB;
import com.cyvidor.cjreader.model.config.Config;
import com.cyvidor.cjreader.reader.services.DownloadService;
import com.cyvidor.cjreader.reader.utils.CrashHandler;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppData extends Application {

	private static AppData INSTANCE;

	public static Tencent mTencent;
	public static IWeiboShareAPI  mWeiboShareAPI; 
	public static IWXAPI mWxApi;

	public static AppData getInstance() {
		return INSTANCE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.d("create application");
		// Must be set before initDownloadExecutor, which reads its context through INSTANCE.
		INSTANCE = this;

		CrashHandler.getInstance().init(INSTANCE);

		config = new Config(getApplicationContext());
		db = new DB(getApplicationContext());

		client = new ReadClient();
		gson = new GsonBuilder().create();
		//根据配置文件的线程数刷新下载线程池
		initDownloadExecutor();
		// weibo shareapi
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		DebugLog.d("terminate application");
	}

	private static Config config;
	private static DB db = null;
	private static ReadClient client;
	private static Gson gson;

	public static Config getConfig() {
		return config;
	}

	public static DB getDB() {
		return db;
	}

	public static ReadClient getClient() {
		return client;
	}

	public static Gson getGson() {
		return gson;
	}

	private static ExecutorService downloadExecutor;

	/**
	 * Stores the new pool, then starts DownloadService with the "action_flush" action; getInstance
	 * must already be non-null, so this works only after onCreate.
	 */
	public static void setDownloadExecutor(ExecutorService downloadExecutor) {
		AppData.downloadExecutor = downloadExecutor;
		Intent intent = new Intent(getInstance(), DownloadService.class);
		intent.setAction("action_flush");
		getInstance().startService(intent);
	}

	public static ExecutorService getDownloadExecutor() {
		return downloadExecutor;
	}
	
	private static void initDownloadExecutor(){
		// The saved value is the thread count as text; for example "3" gives a pool of three
		// threads, and a non-numeric value makes parseInt throw.
		String maxdownload = SharedPreUtil.readData(INSTANCE.getApplicationContext(), SharedPreUtil.DOWNLOADCOUNTKEY);
		// An empty value means no count was saved yet, so one thread is used and "1" is written so
		// later launches read it back.
		if(maxdownload.equals("")){
			downloadExecutor = Executors.newFixedThreadPool(1);
			SharedPreUtil.writeData(INSTANCE.getApplicationContext(), SharedPreUtil.DOWNLOADCOUNTKEY, "1");
		}else
			downloadExecutor = Executors.newFixedThreadPool(Integer.parseInt(maxdownload));		
	}

}
