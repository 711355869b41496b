package com.cyvidor.cjreader.model.protocol;

import java.io.Serializable;

/**
 *
 * @description：一条章节信息
 *
 */
public class OnlineChapterInfo implements Serializable {

	/**
	 * id : 11
	 * ch_name : 19
	 * ch_id : 218080
	 * ch_vip : 1
	 * ch_update : 1417160908
	 */
	/** 章节id */
	public int id;
	/** 章节名 */
	public String name;
	/** 章节收费类别 */
	public int type;
	/** 章节更新时间 */
	public long time;

	/** 在线书籍特有的状态信息 */
	public Status status;

    /** 如果为收费，则为1.*/
    public static final int TYPE_VIP =1;
    /** 如果为免费，则为0.*/
    public static final int TYPE_PUBLIC = 0;


    /**
     * getOnlineBookContentInfo sets every parsed chapter to UNLOAD; there id comes from ch_id and
     * type from ch_vip.
     */
    public static enum Status {
        /** 未下载. */
        UNLOAD,
        /** 下载中，章节顺序排序不能打乱.*/
        LOADING
    }
}
