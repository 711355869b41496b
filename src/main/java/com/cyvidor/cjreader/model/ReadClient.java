package com.cyvidor.cjreader.model;

import android.os.Handler;
import android.os.Message;

import com.cyvidor.cjreader.model.task.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's message bus. Screens install a callback handler that receives the results background
 * tasks send (from any thread); a service installs the proxy handler that screens send requests to.
 * Tasks run one after another on a worker thread, in the order they were added.
 */
public class ReadClient
{
	public static class TaskManager
	{
		private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

		public void addTask(Task task)
		{
			mExecutor.execute(task);
		}
	}

	private final TaskManager mTaskManager = new TaskManager();
	private volatile Handler mCallBackHandler;
	private volatile Handler mProxyHandler;

	public TaskManager getTaskManager()
	{
		return mTaskManager;
	}

	public void setCallBackHander(Handler handler)
	{
		mCallBackHandler = handler;
	}

	public void setCallBackHandler(Handler handler)
	{
		setCallBackHander(handler);
	}

	/** Removes the handler only if it is still the one installed. */
	public synchronized void setNullCallBackHander(Handler handler)
	{
		if (mCallBackHandler == handler)
		{
			mCallBackHandler = null;
		}
	}

	public void setNullCallBackHandler(Handler handler)
	{
		setNullCallBackHander(handler);
	}

	public void setProxyHandler(Handler handler)
	{
		mProxyHandler = handler;
	}

	public synchronized void setNullProxyHander(Handler handler)
	{
		if (mProxyHandler == handler)
		{
			mProxyHandler = null;
		}
	}

	public boolean sendProxyMsg(int what)
	{
		Handler h = mProxyHandler;
		return h != null && h.sendEmptyMessage(what);
	}

	public boolean sendCallBackMsg(int what)
	{
		return send(Message.obtain(null, what));
	}

	public boolean sendCallBackMsg(int what, Object obj)
	{
		return send(Message.obtain(null, what, obj));
	}

	public boolean sendCallBackMsg(int what, int arg1, int arg2)
	{
		return send(Message.obtain(null, what, arg1, arg2));
	}

	public boolean sendCallBackMsg(int what, int arg1, int arg2, Object obj)
	{
		return send(Message.obtain(null, what, arg1, arg2, obj));
	}

	private boolean send(Message msg)
	{
		Handler h = mCallBackHandler;
		if (h == null)
		{
			return false;
		}
		return h.sendMessage(msg);
	}
}
