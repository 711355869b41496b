/*
 * Base for tasks that report results through the client obtained from AppData, and subclasses call
 * one of the sendMessage overloads when their work ends.
 */
package com.cyvidor.cjreader.model.task;

import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.ReadClient;

public abstract class CallBackTask extends Task
{
	private ReadClient client;
	public CallBackTask(String strTaskName)
	{
		super(strTaskName);
		// Read once here, so a client set on AppData after construction does not reach this task.
		this.client = AppData.getClient();
	}
	
	protected boolean sendMessage(int msgID)
	{
		// With no client, every overload sends nothing and returns false; otherwise the client's
		// own result is returned.
		if(client == null)
		{
			return false;
		}
		return client.sendCallBackMsg(msgID);
	}
	
	protected boolean sendMessage(int msgID, Object obj)
	{
		if(client == null)
		{
			return false;
		}
		return client.sendCallBackMsg(msgID,obj);
	}
	
	protected boolean sendMessage(int msgID, int arg1, int arg2)
	{
		if(client == null)
		{
			return false;
		}
		return client.sendCallBackMsg(msgID,arg1,arg2);
	}
	
	protected boolean sendMessage(int msgID, int arg1, int arg2, Object obj)
	{
		if(client == null)
		{
			return false;
		}
		return client.sendCallBackMsg(msgID,arg1,arg2,obj);
	}
}
