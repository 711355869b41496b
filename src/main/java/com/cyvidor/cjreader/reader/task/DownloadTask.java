/*
 * Downloads one file on the shared executor, resuming from the stored offset with an HTTP Range
 * request and writing into the pre-sized local file. About every half second the worker saves
 * progress and speed and broadcasts ACTION_UPDATE. A pause or any exception saves status 2 and
 * broadcasts ACTION_DELETE, while reaching the end of the stream saves status 1 and broadcasts
 * ACTION_FINISHED. The same record object is changed in place and sent with each broadcast.
 */
package com.cyvidor.cjreader.reader.task;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.reader.beans.DownLoadThreadInfo;
import com.cyvidor.cjreader.reader.services.DownloadService;
import com.cyvidor.cjreader.sdk.util.DebugLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {
	/**
	 * Volatile so a pause set on the main thread is seen by the worker, which checks it after each
	 * chunk it writes.
	 */
	public volatile boolean isPause = false;

	private Context mContext;
	private DownLoadThreadInfo mThreadInfo;
	/**
	 * Running byte count used only to work out the speed; it starts from the stored finished
	 * value.
	 */
	private int mFinished;

	public DownloadTask() {
	}

	public DownloadTask(Context context, DownLoadThreadInfo pInfo) {
		this();
		this.mContext = context;
		this.mThreadInfo = pInfo;
	}

	public void download(){
		DownloadThread downloadThread=new DownloadThread(mThreadInfo);
		AppData.getDownloadExecutor().execute(downloadThread);
	}
	
	private class DownloadThread extends Thread {
		private DownLoadThreadInfo mThreadInfo;

		public DownloadThread(DownLoadThreadInfo pInfo) {
			this.mThreadInfo = pInfo;
		}
		
		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			InputStream is = null;
			try {
				//创建文件
				File file = new File(DownloadService.DOWNLOAD_PATH, mThreadInfo.getName());
				// With no local file the stored offset is meaningless, so the download restarts
				// from byte 0.
				if (!file.exists()) {//如果文件不存在
					mThreadInfo.setStart(0);
					mThreadInfo.setFinished(0);
				}
				URL url = new URL(mThreadInfo.getUrl());
				conn = (HttpURLConnection) url.openConnection();//获取连接
				conn.setConnectTimeout(DownloadService.TIMEOUT);//设置超时时间
				conn.setRequestMethod("GET");//设置请求方式
				//设置分配下载的开始和结束位置
				int start=mThreadInfo.getStart()+ mThreadInfo.getFinished();
				conn.setRequestProperty("Range", "bytes=" + start + "-" + mThreadInfo.getEnd());
				//打开本地文件并定位到开始位置
				raf = new RandomAccessFile(file, "rwd");
				raf.seek(start);
				//开始下载
				int responseCode=conn.getResponseCode();
				// Only a partial-content reply goes on; a 200 or any other code ends the run with
				// nothing saved or broadcast.
				if (responseCode == 206) {//表示部分资源请求成功
					mThreadInfo.setStatus(0);
					mFinished+= mThreadInfo.getFinished();
					is = conn.getInputStream();
					byte buf[] = new byte[10240];
					long time = System.currentTimeMillis();
					// Starts equal to mFinished, so the first speed counts only bytes read in this
					// run.
					int lastFinished=mFinished;
					int len = -1;
					while ((len = is.read(buf)) != -1) {
						raf.write(buf, 0, len);//写入到文件
						mFinished+=len;
						mThreadInfo.setFinished(mThreadInfo.getFinished()+len);
						// Updates are throttled: 300000 bytes read in 600 ms gives 300000*1000/600
						// = 500000 bytes per second, and the elapsed time is always over 500 ms,
						// so there is no division by zero.
						if(System.currentTimeMillis()-time>500){
							//计算下载的速度
							long speed=(mFinished-lastFinished) *1000/ (System.currentTimeMillis() - time);
							time=System.currentTimeMillis();
							lastFinished=mFinished;
							mThreadInfo.setSpeed(Formatter.formatFileSize(mContext, speed) + "/s");
							mThreadInfo.setStatus(0);
							//更新数据库
							AppData.getDB().updateDownLoadThread(mThreadInfo.getUrl(), mThreadInfo.getStatus(), mThreadInfo.getSpeed(),mThreadInfo.getFinished());
							//更新ui
							Intent intent = new Intent();
							intent.setAction(DownloadService.ACTION_UPDATE);
							intent.putExtra("mThreadInfo", mThreadInfo);
							mContext.sendBroadcast(intent);
						}
						//下载暂停的时候保存下载位置到到数据库
						if (isPause) {
							mThreadInfo.setStatus(2);
							mThreadInfo.setSpeed("暂停中");
							AppData.getDB().updateDownLoadThread(mThreadInfo.getUrl(),mThreadInfo.getStatus(),mThreadInfo.getSpeed(),mThreadInfo.getFinished());
							DebugLog.i( "update pause downloadThread " + mThreadInfo);
							Intent intent = new Intent();
							intent.setAction(DownloadService.ACTION_DELETE);
							intent.putExtra("mThreadInfo", mThreadInfo);
							mContext.sendBroadcast(intent);
							return;
						}
					}
					// Reached only when the stream ends without a pause.
					saveDownloadThreadInfo(mThreadInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.e("net error " + e);
				// A broken download is kept as paused, so the list shows it stopped and it can resume.
				mThreadInfo.setStatus(2);
				mThreadInfo.setSpeed("暂停中");
				AppData.getDB().updateDownLoadThread(mThreadInfo.getUrl(),mThreadInfo.getStatus(),mThreadInfo.getSpeed(),mThreadInfo.getFinished());
				mContext.sendBroadcast(new Intent(DownloadService.ACTION_DELETE).putExtra("mThreadInfo", mThreadInfo));
			} finally {
				try {
					if (conn != null) conn.disconnect();
					if (raf != null) raf.close();
					if (is != null) is.close();
				} catch (Exception e) {
					e.printStackTrace();
					DebugLog.e("connection error " + e);
				}
			}
		}
	}

	/**
	 * 更新保存下载信息
	 * @param pInfo
	 */
	private void saveDownloadThreadInfo(DownLoadThreadInfo pInfo) {
		// Seconds since the epoch, stored as the last-update time together with status 1.
		int time = (int) (System.currentTimeMillis() / 1000);
		pInfo.setStatus(1);
		AppData.getDB().updateDownLoadThreadLast(pInfo,time);
		Intent intent = new Intent(DownloadService.ACTION_FINISHED);
		intent.putExtra("mThreadInfo", pInfo);
		mContext.sendBroadcast(intent);
	}
}
