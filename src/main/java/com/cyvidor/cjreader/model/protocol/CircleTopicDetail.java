package com.cyvidor.cjreader.model.protocol;

/**
 * 
 * @description：单个话题的详细信息
 */
public class CircleTopicDetail {
	/**
	 * 帖子标题
	 */
	public String Title;
	/**
	 * 点评内容
	 */
	public String Contcent;
	/**
	 * 发帖人
	 */
	public String Author;
	/**
	 * 发帖时间
	 */
	public String Datetime;
}
