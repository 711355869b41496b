/*
 * Keeps the signed-in user's fields in the private preferences file client_user, one key per
 * field. Missing strings read as empty, numbers read as 0, and sex reads as 3. setToken stamps the
 * period only when the token really changes. The message time and page are keyed by the stored
 * user name, so they follow whichever name is stored when they are read.
 */
package com.cyvidor.cjreader.model.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user of the older screens, kept across starts. The period is the time of the last
 * change of user (login, logout, another account), so pages can tell that their data is stale.
 */
public class ClientUser
{
	private final SharedPreferences mPrefs;

	ClientUser(Context context)
	{
		mPrefs = context.getSharedPreferences("client_user", Context.MODE_PRIVATE);
	}

	private void put(String key, String value)
	{
		// apply updates the in-memory value at once and writes to disk later, so a read right
		// after a write sees the new value.
		mPrefs.edit().putString(key, value).apply();
	}

	private String get(String key)
	{
		return mPrefs.getString(key, "");
	}

	public String getToken()
	{
		return get("token");
	}

	public void setToken(String token)
	{
		// A null token compares as empty. Replacing "" with null leaves the period alone, while
		// changing "a" to "b" stamps the current time. The stamp is written in its own edit,
		// before the token.
		if (!getToken().equals(token == null ? "" : token))
		{
			mPrefs.edit().putLong("period", System.currentTimeMillis()).apply();
		}
		put("token", token);
	}

	public long getPeriod()
	{
		return mPrefs.getLong("period", 0);
	}

	public boolean isLogin()
	{
		return mPrefs.getBoolean("login", false);
	}

	public void setLogin(boolean login)
	{
		mPrefs.edit().putBoolean("login", login).apply();
	}

	public String getUserName()
	{
		return get("userName");
	}

	public void setUserName(String userName)
	{
		put("userName", userName);
	}

	public String getPassword()
	{
		return get("password");
	}

	public void setPassword(String password)
	{
		put("password", password);
	}

	public int getBalance()
	{
		return mPrefs.getInt("balance", 0);
	}

	public void setBalance(int balance)
	{
		mPrefs.edit().putInt("balance", balance).apply();
	}

	public int getSex()
	{
		// 3 is what a user reads as before any setSex call.
		return mPrefs.getInt("sex", 3);
	}

	public void setSex(int sex)
	{
		mPrefs.edit().putInt("sex", sex).apply();
	}

	public String getRegDate()
	{
		return get("regDate");
	}

	public void setRegDate(String regDate)
	{
		put("regDate", regDate);
	}

	public String getEmail()
	{
		return get("email");
	}

	public void setEmail(String email)
	{
		put("email", email);
	}

	public String getBirthDay()
	{
		return get("birthDay");
	}

	public void setBirthDay(String birthDay)
	{
		put("birthDay", birthDay);
	}

	/** The system messages fetched so far, kept for each account */
	public long getLastMessageTime()
	{
		// The key is built from the current user name, for example lastMessageTime/reader1. With
		// no name stored, the key is lastMessageTime/.
		return mPrefs.getLong("lastMessageTime/" + getUserName(), 0);
	}

	public void setLastMessageTime(long time)
	{
		mPrefs.edit().putLong("lastMessageTime/" + getUserName(), time).apply();
	}

	public int getLastMessagePage()
	{
		return mPrefs.getInt("lastMessagePage/" + getUserName(), 0);
	}

	public void setLastMessagePage(int page)
	{
		mPrefs.edit().putInt("lastMessagePage/" + getUserName(), page).apply();
	}
}
