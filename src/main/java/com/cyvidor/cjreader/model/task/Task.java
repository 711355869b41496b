package com.cyvidor.cjreader.model.task;

/**
 * A unit of background work, run by the client's TaskManager on a worker thread.
 */
public abstract class Task implements Runnable
{
	private volatile boolean mCanceled = false;

	public Task(String strTaskName)
	{
	}

	protected abstract void doTask();

	/** A task canceled before it starts is skipped. */
	public void cancelTask()
	{
		mCanceled = true;
	}

	@Override
	public void run()
	{
		if (!mCanceled)
		{
			doTask();
		}
	}
}
