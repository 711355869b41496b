/*
 * Writes to the Android log under one tag, starting each message with the calling class's simple
 * name and method; d, i and trace log only while debuggable is set, while w and e always log.
 */
package com.cyvidor.cjreader.sdk.util;

import android.util.Log;

/**
 * Log helper: each line is tagged with the calling class and method.
 */
public class DebugLog
{
	private static final String TAG = "cjreader";
	private static boolean debuggable = true;

	public static boolean isDebuggable()
	{
		return debuggable;
	}

	public static void d(String msg)
	{
		if (debuggable) Log.d(TAG, where() + msg);
	}

	public static void i(String msg)
	{
		if (debuggable) Log.i(TAG, where() + msg);
	}

	public static void w(String msg)
	{
		Log.w(TAG, where() + msg);
	}

	public static void e(String msg)
	{
		Log.e(TAG, where() + msg);
	}

	/** Logs the calling method's name. */
	public static void trace()
	{
		if (debuggable) Log.d(TAG, where());
	}

	private static String where()
	{
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length < 3) return "";
		// Index 0 is where(), 1 is the public log method and 2 is its caller; for example, caller
		// com.a.Foo.bar gives "Foo.bar(): ".
		StackTraceElement e = stack[2];
		String cls = e.getClassName();
		return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName() + "(): ";
	}
}
