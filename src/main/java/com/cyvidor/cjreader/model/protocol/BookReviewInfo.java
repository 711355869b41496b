package com.cyvidor.cjreader.model.protocol;

/**
 * 
 * @description：书评基本数据
 *
 */
public class BookReviewInfo {

	/**
	 * id : 1
	 * content : 《弯刀血满刀4家族终极对决》，充满痞性的语言、精彩的情节、绚丽的画面，这或许不是本年度最好看的一本漫
	 * datetime : 2015-01-12 10:55:06
	 */
	/**
	 * 点评内容id
	 */
	public int id;
	/**
	 * 点评内容
	 */
	public String content;
	/**
	 * 该条点评的回复数
	 */
	public int reply;
	/**
	 * 用户名
	 */
	public String user_name;
	/**
	 * 时间（带时分秒）
	 */
	public String datetime;
}
