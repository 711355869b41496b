/*
 * Requests an SMS verification code for a phone number by posting to the SMS endpoint and reports
 * the outcome through OnGetYzmListener. The caller passes one of the four type constants, and the
 * bind and unbind types also send the stored user id. Success calls onSuccess with the phone
 * number, and a transport failure calls onError. A server rejection only shows the server message
 * as a toast.
 */
package com.cyvidor.cjreader.ui.personal;

import android.content.Context;

import com.cyvidor.cjreader.bean.SignLoginBean;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class YzmManager {
	public static final int BIND_YZM=0;
	public static final int SIGN_YZM=1;
	public static final int FORGET_YZM=2;
	public static final int UNBIND_YZM=3;
	private Context mContext;

	public interface OnGetYzmListener{
		void onSuccess(String msg);
		void onError();
	}
	public YzmManager(Context context){
		mContext=context;

	}

	public void getYzm(final String phone, int ver_type, final OnGetYzmListener l) {
		ToastUtils.showText(mContext, "获取中...");
		String url = "https://www.novelapp.example/interface/sms/sms.php?act=get";
		Map<String,String> paramsMap=new HashMap<String,String>();
		paramsMap.put("mob",phone);
		// Unbind is folded into bind here, so both send the user id and the same type value.
		if(ver_type==BIND_YZM||ver_type==UNBIND_YZM){
			String userID = SharedPreUtil.readData(mContext, "userID");
			paramsMap.put("uid", userID);
			ver_type=BIND_YZM;
		}
		// The sent type is ver_type plus 21: BIND and UNBIND send 21, SIGN sends 22 and FORGET
		// sends 23.
		paramsMap.put("type",""+(ver_type+21));
		OkHttpUtils
		.post()
		.url(url)
		.params(paramsMap)
		.build()
		.execute(new Callback<SignLoginBean>() {

			@Override
			public SignLoginBean parseNetworkResponse(Response response) throws Exception {
				String json = response.body().string();
				Gson gson=new Gson();
				SignLoginBean request=gson.fromJson(json, SignLoginBean.class);
				return request;
			}

			@Override
			public void onError(Call call, Exception e) {
				l.onError();
			}

			@Override
			public void onResponse(SignLoginBean request) {
				// A null parsed body or a code other than 1 never reaches the listener, so the
				// caller gets no callback in those cases.
				if(request!=null){
					if(request.code==1){
						l.onSuccess(phone);
					}else{
						ToastUtils.showText(mContext,""  + request.msg);
					}
				}
			}
		});
	}

}
