/*
 * Runs file downloads as an Android service that is driven only by the action of each start
 * intent, keeping the download records in the app database. A START for a record whose length is
 * still -1 first runs InitDownloadThread to learn the size over HTTP and pre-size the local file;
 * it then hands the record to mHandler on the main thread, which starts the DownloadTask. Records
 * that already have a length are restarted directly. mTasks maps each URL to its running task so
 * it can be paused, and mList keeps the start order so FLUSH can restart them. Pausing only sets a
 * flag that the worker thread checks.
 */
package com.cyvidor.cjreader.reader.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.reader.beans.DownLoadThreadInfo;
import com.cyvidor.cjreader.reader.task.DownloadTask;
import com.cyvidor.cjreader.sdk.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadService extends Service {
	/**
	 * Static final, so it is read from AppData when the class initialises, and the app config must
	 * be ready before then.
	 */
	public static final String DOWNLOAD_PATH=AppData.getConfig().getDownloadDirPath();
	public static final int TIMEOUT = 5000;
	public static final String ACTION_INIT="action_init";
	public static final String ACTION_START="action_start";
	public static final String ACTION_STOP="action_stop";
	public static final String ACTION_UPDATE="action_update";
	public static final String ACTION_FINISHED="action_finished";
	public static final String ACTION_DELETE="action_delete";
	public static final String ACTION_EXIT="action_exit";
	public static final String ACTION_FLUSH="action_flush";

	/**
	 * The what code of the message InitDownloadThread posts once a file has been sized.
	 */
	public static final int MSG_init = 0;

	//存储多线程下载的信息
	private Map<String, DownloadTask> mTasks = new ConcurrentHashMap<>();
	/**
	 * URLs in the order their downloads were started; FLUSH restarts them in this order, and
	 * stopDownload removes one by value.
	 */
	private List<String> mList=new ArrayList<>();

	/**
	 * Created without a Looper argument while the service is built, so it runs on the main thread,
	 * the same thread that calls onStartCommand.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_init) {
				DownLoadThreadInfo mThreadInfo = (DownLoadThreadInfo) msg.obj;
				//启动线程进行下载
				DownloadTask task = new DownloadTask(DownloadService.this, mThreadInfo);
				// Only submits the work to the download executor and returns at once.
				task.download();
				//存入到集合当中（用于暂停）
				mTasks.put(mThreadInfo.getUrl(), task);
				//同时将下载的文件信息保存到队列集合里面
				mList.add(mThreadInfo.getUrl());
				// Saves the length and end found by the init thread, so the next START sees a
				// length other than -1 and resumes directly.
				AppData.getDB().updateDownLoadThreadLengthAndEnd(mThreadInfo.getLength(),mThreadInfo.getEnd(),mThreadInfo.getUrl());
			}
		}

		;
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_START.equals(intent.getAction())) {//更新数据库并开启下载
				DownLoadThreadInfo mThreadInfo = (DownLoadThreadInfo) intent.getSerializableExtra("threadInfo");
				DebugLog.i("startDownload");
				// Uses the stored record rather than the intent's copy, so the resume offset comes
				// from the database; a length of -1 means the size was never fetched.
				DownLoadThreadInfo threadInfo=AppData.getDB().getDownLoadThreadsByUrl(mThreadInfo.getUrl());
				if(threadInfo.getLength()==-1){
					new InitDownloadThread(threadInfo).start();
				} else {
					// Pauses and removes any task already running for this URL first; otherwise
					// two workers would write the same file.
					stopDownload(mThreadInfo);
					startDownload(threadInfo);
				}
			} else if (ACTION_STOP.equals(intent.getAction())) {//更新数据库并暂停下载
				DownLoadThreadInfo mThreadInfo = (DownLoadThreadInfo) intent.getSerializableExtra("threadInfo");
				DebugLog.i("stopDownload");
				stopDownload(mThreadInfo);
			} else if (ACTION_EXIT.equals(intent.getAction())) {//停止所有下载
				// The tasks stop only after their next read returns; the maps are cleared without
				// waiting for them.
				for (DownloadTask task : mTasks.values()){
					task.isPause=true;
				}
				mTasks.clear();
				mList.clear();
			} else if (ACTION_FLUSH.equals(intent.getAction())) {//暂停所有下载并重新下载
				for (DownloadTask task : mTasks.values()){
					task.isPause=true;
				}
				mTasks.clear();
				// Copied because startDownload adds each URL back to mList while the loop runs.
				List<String> temp=new ArrayList<>();
				temp.addAll(mList);
				mList.clear();
				for (int i=0;i<temp.size();i++){
					DownLoadThreadInfo threadInfo=AppData.getDB().getDownLoadThreadsByUrl(temp.get(i));
					// Status 1 is what a completed download is saved with, so finished files are
					// not started again.
					if(threadInfo.getStatus()!=1){
						startDownload(threadInfo);
					}
				}
			} else if (ACTION_INIT.equals(intent.getAction())) {//在服务开启时用于初始化
				// Records left over from an earlier run are marked paused (status 2), because no
				// worker is running for them now.
				List<DownLoadThreadInfo> threadInfos=AppData.getDB().getLastDownLoadThreads();
				for(DownLoadThreadInfo threadInfo:threadInfos){
					threadInfo.setSpeed("暂停中");
					threadInfo.setStatus(2);
					AppData.getDB().updateDownLoadThread(threadInfo.getUrl(),threadInfo.getStatus(),threadInfo.getSpeed(),threadInfo.getFinished());
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startDownload(DownLoadThreadInfo mThreadInfo) {
		DownloadTask task = new DownloadTask(DownloadService.this, mThreadInfo);
		// When the record is not finished, it is shown as waiting (status 3) until the executor
		// runs it, and the worker sets status 0 once the server answers.
		if(mThreadInfo.getStatus()!=1){
			mThreadInfo.setSpeed("等待中...");
			mThreadInfo.setStatus(3);
			AppData.getDB().updateDownLoadThread(mThreadInfo.getUrl(),mThreadInfo.getStatus(),mThreadInfo.getSpeed(),mThreadInfo.getFinished());
			task.download();
			mTasks.put(mThreadInfo.getUrl(), task);
			mList.add(mThreadInfo.getUrl());
		}
	}

	/**
	 * Does nothing for a URL with no running task; the worker saves its own paused state after it
	 * sees the flag.
	 */
	private void stopDownload(DownLoadThreadInfo mThreadInfo) {
		DownloadTask task = mTasks.get(mThreadInfo.getUrl());
		if (task != null) {
			task.isPause = true;
			mTasks.remove(mThreadInfo.getUrl());
			mList.remove(mThreadInfo.getUrl());
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is used only through start intents.
		return null;
	}

	/**
	 * 初始化下载文件
	 */
	private class InitDownloadThread extends Thread{

		private DownLoadThreadInfo mThreadInfo;

		public InitDownloadThread(DownLoadThreadInfo mThreadInfo) {
			this.mThreadInfo = mThreadInfo;
		}

		@Override
		public void run() {
			// Sends a GET only to read Content-Length; this method never reads the body.
			HttpURLConnection conn = null;
			int length = -1;
			RandomAccessFile raf = null;
			try {
				URL url = new URL(mThreadInfo.getUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setRequestMethod("GET");
				// Only a 200 response sets the length; otherwise it stays -1.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//如果请求成功
					length = conn.getContentLength();//获得文件长度
				}
				//判断文件长度是否有效
				if (length <= 0) {
					return;
				}
				//判断文件目录是否存在
				File dir = new File(DOWNLOAD_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				//在本地创建文件
				File file = new File(dir, mThreadInfo.getName());
				raf = new RandomAccessFile(file, "rwd");
				//将文件长度设置为下载文件长度
				raf.setLength(length);
				mThreadInfo.setLength(length);
				// HTTP byte ranges are inclusive, so a length of 1000 gives an end of 999 and a
				// range of bytes 0-999.
				mThreadInfo.setEnd(length - 1);
				//将DownLoadThreadInfo传到主界面采集存储起来
				mHandler.obtainMessage(MSG_init, mThreadInfo).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				//Toast需在主线程显示
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DownloadService.this, "请检查网络状态", Toast.LENGTH_LONG).show();
					}
				});
				DebugLog.e("initDownloadThread error"+e);
			} finally {
				if (conn != null) conn.disconnect();
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						DebugLog.e("raf is error"+ e);
					}
				}
			}
		}
	}
}
