/*
 * Runs an Android service that, each time its handler gets an update message, fetches the next
 * page of system messages over HTTP and stores them. onCreate gives the handler to AppData's
 * client, and onDestroy passes the same handler to setNullProxyHander. The handler reads the saved
 * time and page from the client user and asks for the following page of ten. getRequestMessage
 * queues a Volley request whose listeners run later, turn the JSON array into unread CWMessage
 * objects, save them and report the outcome as a callback message. The saved page moves forward
 * only when a non-empty page arrives, and goes back to zero with a new time when the server
 * returns none.
 */
package com.cyvidor.cjreader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.ClientUser;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.model.protocol.CWMessage;
import com.cyvidor.cjreader.model.task.CallBackMsg;
import com.cyvidor.cjreader.sdk.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CJService extends Service {

	public static final String SERVICE_NAME = CJService.class.getName();

	private RequestQueue mRequestQueue;

	public static final int MSG_UPDATE_MESSAGE = 0x100;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, which for
	 * a service is the main thread, so handleMessage runs there.
	 */
	private Handler mHandlerProxy = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_MESSAGE:
				ClientUser clientUser = AppData.getConfig().getClientUser();
				long lastTime = clientUser.getLastMessageTime();
				int lastPage = clientUser.getLastMessagePage();
				// 在页码基础上+1
				lastPage += 1;
				int messageNum = 10;
				getRequestMessage(lastTime, lastPage, messageNum);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Created lazily on the first request and reused for every later one, so only one queue exists
	 * per service instance.
	 */
	protected RequestQueue getRequestQueue() {
		// Use the volley request queue
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppData.getClient().setProxyHandler(mHandlerProxy);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		 AppData.getClient().setNullProxyHander( mHandlerProxy );
	}

	/**
	 * 注意方法是异步返回！
	 */
	private void getRequestMessage(long requestTime, final int requestPage,
			final int requestMessageNum) {
		String token = AppData.getConfig().getClientUser().getToken();
		// With a null or empty token no request is queued and no callback message is sent, so the
		// caller hears nothing back.
		if (token != null && !token.equals("")) {
			String url = UrlHelper.sysMessage(token, requestTime, requestPage,
					requestMessageNum);
			DebugLog.d(url);
			// Volley delivers both listeners on the main thread, so they can reach AppData and the
			// database without extra hand-off.
			JsonArrayRequest request = new JsonArrayRequest(url,
					new Response.Listener<JSONArray>() {

						@Override
						public void onResponse(JSONArray response) {
							try {
								ArrayList<CWMessage> cwMessages = new ArrayList<CWMessage>();
								for (int i = 0; i < response.length(); i++) {
									JSONObject cwMessageJson = response
											.getJSONObject(i);
									CWMessage cwMessage = new CWMessage();
									// The user id comes from the current config, not from the
									// reply, so each stored message belongs to whoever is signed
									// in when the reply arrives.
									cwMessage.userid = AppData.getConfig()
											.getUserID();
									cwMessage.title = cwMessageJson
											.getString("title");
									cwMessage.content = cwMessageJson
											.getString("content");
									cwMessage.datetime = cwMessageJson
											.getString("datetime");
									// 默认读状态设置为未读
									cwMessage.status = 0;

									cwMessages.add(cwMessage);
								}
								ClientUser clientUser = AppData.getConfig()
										.getClientUser();

								// 服务器无消息
								if (cwMessages.size() == 0) {
									AppData.getClient()
											.sendCallBackMsg(CallBackMsg.SYSTEM_MESSAGE_NOMORE);
									// 记录本次访问时间
									clientUser
											.setLastMessageTime(System
													.currentTimeMillis());
									clientUser
											.setLastMessagePage(0);
								} else {
									// 持久化
									AppData.getDB().insertMessageList(
											cwMessages);
									AppData.getClient().sendCallBackMsg(
											CallBackMsg.SYSTEM_MESSAGE_SUCCESS);
									// Only the page is saved here; the last time stays as it was,
									// so the next request goes on to requestPage + 1 under the
									// same time.
									clientUser.setLastMessagePage(requestPage);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								AppData.getClient().sendCallBackMsg(
										CallBackMsg.SYSTEM_MESSAGE_FAILED);
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							DebugLog.d(error.toString());
							AppData.getClient().sendCallBackMsg(
									CallBackMsg.SYSTEM_MESSAGE_FAILED);
						}

					});
			getRequestQueue().add(request);
		}
	}

	/**
	 * 主线程开启服务方法，对外暴露方法不能堵塞主线程
	 */
	public static void startBoyiService(Context context) {
		Intent service = new Intent(context, CJService.class);
		context.startService(service);
	}

	/**
	 * 主线程停止服务方法，对外暴露方法不能堵塞主线程
	 */
	public static void stopBoyiService(Context context) {
		Intent service = new Intent(context, CJService.class);
		context.stopService(service);
	}

}
