/*
 * Reads one serialized object from filePath and posts it with INPUT_OBJECT_COMPLETED; any
 * exception while opening or deserializing prints its trace and posts INPUT_OBJECT_ERROR instead.
 */
package com.cyvidor.cjreader.model.task;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class InputObjectTask extends CallBackTask
{
	private String filePath;
	public InputObjectTask(String strTaskName, String filePath)
	{
		super(strTaskName);
		this.filePath = filePath;		
	}

	@Override
	protected void doTask()
	{
		try
		{
			FileInputStream fis = new FileInputStream(filePath);
			ObjectInputStream ois = new ObjectInputStream(fis);
			sendMessage(CallBackMsg.INPUT_OBJECT_COMPLETED,ois.readObject());
			ois.close();
			fis.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			sendMessage(CallBackMsg.INPUT_OBJECT_ERROR);
		}
	}
}
