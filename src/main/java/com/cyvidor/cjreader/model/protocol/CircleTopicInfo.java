package com.cyvidor.cjreader.model.protocol;

/**
 * 
 * @description：单条话题信息
 */
public class CircleTopicInfo {

	/** 主题内容id */
	public int id;
	/** 书籍id */
	public int bk_id;
	/** 用户名 */
	public String User_name;
	/** 日期 */
	public String Datetime;
	/** 标题 */
	public String Title;
	/** 主题内容 */
	public String Content;
	/** 评论数 */
	public int Rreply;
}
