/*
 * A base class for named tasks that report back through the app-wide ReadClient; each sendMessage
 * overload passes its message id and any arguments on to the matching sendCallBackMsg.
 */
package com.cyvidor.cjreader.reader.task;

import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.ReadClient;
import com.cyvidor.cjreader.model.task.Task;

public abstract class CallBackTask extends Task{
    /**
     * Read once when the task is built, so if it is null then, every send returns false and
     * nothing is sent.
     */
    private ReadClient client = AppData.getClient();//客服端

    public CallBackTask(String taskName) {
        super(taskName);
    }

    protected boolean sendMessage(int msgID) {
        return client == null ? false : client.sendCallBackMsg(msgID);
    }

    protected boolean sendMessage(int msgID, Object obj) {
        return client == null ? false : client.sendCallBackMsg(msgID, obj);
    }

    protected boolean sendMessage(int msgID, int arg1, int arg2) {
        return client == null ? false : client.sendCallBackMsg(msgID, arg1, arg2);
    }

    protected boolean sendMessage(int msgID, int arg1, int arg2, Object obj) {
        return client == null ? false : client.sendCallBackMsg(msgID, arg1, arg2, obj);
    }
}
