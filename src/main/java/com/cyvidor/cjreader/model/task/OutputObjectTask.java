/*
 * Serializes objOut to filePath with Java object streams. Failures are only printed, and because
 * this extends Task rather than CallBackTask, no callback message is sent.
 */
package com.cyvidor.cjreader.model.task;

import com.cyvidor.cjreader.model.AppData;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class OutputObjectTask extends Task
{	
	private Object objOut;	
	private String filePath;
	/**
	 * Stays -1 unless setArgurment is called; only a positive ID triggers the database timestamp
	 * update.
	 */
	private int onlineID = -1;
	public OutputObjectTask(String strTaskName, Object obj, String filePath)
	{
		super(strTaskName);
		objOut = obj;
		this.filePath = filePath;
	}
	
	@Override
	public void cancelTask()
	{
		super.cancelTask();
	}
	

	public void setArgurment(int onlineID)
	{
		this.onlineID = onlineID;		
	}
	
	@Override
	protected void doTask()
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(filePath);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(objOut);
			fos.close();
			
			if(onlineID > 0)
			{
				// Runs only after the write succeeded, since an exception skips it; the stamp is
				// in whole seconds, e.g. 12,345 ms becomes 12.
				AppData.getDB().updateLastDate(onlineID, System.currentTimeMillis() / 1000);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
