package com.cyvidor.cjreader.model.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

/**
 * The app's configuration: its mode (from the manifest's "app_mode" meta-data), the signed-in user,
 * the reader's settings and the folders the app keeps its files in.
 */
public class Config
{
	public enum APP_MODE
	{
		CJREADER(1, "cjreader"), STAFF_HOME(2, "staffhome");

		private final int appId;
		private final String appName;

		APP_MODE(int appId, String appName)
		{
			this.appId = appId;
			this.appName = appName;
		}

		public int getAppId()
		{
			return appId;
		}

		public String getAppName()
		{
			return appName;
		}
	}

	private final Context mContext;
	private final SharedPreferences mPrefs;
	private final ClientUser mClientUser;
	private final ReadConfig mReadConfig;

	public Config(Context context)
	{
		mContext = context.getApplicationContext();
		mPrefs = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		mClientUser = new ClientUser(mContext);
		mReadConfig = new ReadConfig(mContext);
	}

	public APP_MODE getAppMode()
	{
		Bundle meta = mContext.getApplicationInfo().metaData;
		String name = meta == null ? null : meta.getString("app_mode");
		for (APP_MODE mode : APP_MODE.values())
		{
			if (mode.getAppName().equals(name))
			{
				return mode;
			}
		}
		return APP_MODE.CJREADER;
	}

	public String getAppName()
	{
		return getAppMode().getAppName();
	}

	public ClientUser getClientUser()
	{
		return mClientUser;
	}

	public ReadConfig getReadConfig()
	{
		return mReadConfig;
	}

	public int getUserID()
	{
		return mPrefs.getInt("userID", 0);
	}

	public void setUserID(int userID)
	{
		mPrefs.edit().putInt("userID", userID).apply();
	}

	private String dir(String path)
	{
		File dir = new File(mContext.getFilesDir(), path);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** the newer reader's cache: one folder per book */
	public String getReadCacheRoot()
	{
		return dir("read");
	}

	/** the newer shelf's offline copy */
	public String getShelfCacheDir()
	{
		return dir("shelf");
	}

	public String getDownloadDirPath()
	{
		return dir("download");
	}

	/** the older reader's files of one online book */
	public String getOnlineBookDir(int onlineID)
	{
		return dir("online/" + onlineID);
	}

	/** the chapter list of an online book */
	public String getOnlineContentsFilePath(int onlineID)
	{
		return getOnlineBookDir(onlineID) + "/contents";
	}

	/** a chapter's text; the chapter's update time is part of the name, so an update is fetched anew */
	public String getOnlineChapterFilePath(int onlineID, int chapterId, long time)
	{
		return getOnlineBookDir(onlineID) + "/" + chapterId + "_" + time;
	}

	/** the chapter list of a local book (its shelf id) */
	public String getLocalContentsFilePath(int id)
	{
		return dir("local") + "/" + id + ".contents";
	}
}
