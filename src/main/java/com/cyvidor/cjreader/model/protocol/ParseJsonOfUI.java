/*
 * Converts json arrays into arrays of data objects, reading each field by a fixed key. Both
 * methods return null for an empty array, but they react differently to a missing or mistyped key.
 */
package com.cyvidor.cjreader.model.protocol;

import com.cyvidor.cjreader.sdk.util.DebugLog;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将界面所需的json数据解析为数据类。
 */
public class ParseJsonOfUI {

    /**
     * Objects are created for every index first, so a JSONException returns an array with no null
     * entries. Earlier entries are complete, the failing entry keeps any fields read before the
     * bad key, and later entries keep defaults.
     */
    public static BooklistInfo[] getBooklistInfo(JSONArray jsonArray) {
        int length = jsonArray.length();
        if (length > 0) {
            BooklistInfo[] bookItemList = new BooklistInfo[length];
            for (int i = 0; i < length; i++) {
                bookItemList[i] = new BooklistInfo();
            }
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject jb = jsonArray.getJSONObject(i);
                    bookItemList[i].bookID = jb.getInt("bookID");
                    bookItemList[i].bookName = jb.getString("bookName");
                    bookItemList[i].image = jb.getString("image");
                    //作者
                    bookItemList[i].author = jb.getString("author");
                    //简介
                    bookItemList[i].brief = URLDecoder.decode(jb.getString
                            ("brief"));
                    bookItemList[i].status = jb.getInt("status");
                } catch (JSONException e) {
                     e.printStackTrace();
                    return bookItemList;
                }
            }
            return bookItemList;
        } else {
            return null;
        }
    }


	/**
	 * Any JSONException logs the whole array and discards all chapters by returning null. Each
	 * chapter maps ch_id to id, ch_vip to type and ch_update to time, and starts as UNLOAD.
	 */
	public static OnlineChapterInfo[] getOnlineBookContentInfo
            (JSONArray jsonArray){
		int length = jsonArray.length();

		if(length > 0){
			OnlineChapterInfo[] bookChapters = new OnlineChapterInfo
                    [length];
			for (int i = 0; i < length ; i++ ){
				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					bookChapters[i] = new OnlineChapterInfo();
					bookChapters[i].id = obj.getInt("ch_id");
					bookChapters[i].name = obj.getString
                            ("ch_name");
					bookChapters[i].type = obj.getInt("ch_vip");
					bookChapters[i].time = obj.getLong("ch_update");
                    bookChapters[i].status = OnlineChapterInfo.Status
                            .UNLOAD;
				} catch (JSONException e) {
					e.printStackTrace();
                    DebugLog.d(jsonArray.toString());
					return null;
				}
			}

			return bookChapters;
		}
		else
			return null;
	}
}
