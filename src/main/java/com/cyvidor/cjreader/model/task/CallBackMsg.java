/*
 * Integer message IDs that background tasks pass to the client's callback channel to report
 * outcomes, such as completed or failed object loads, file scans and chapter content updates. IDs
 * are grouped by their upper 16 bits, and the low half numbers each result within a group.
 */
package com.cyvidor.cjreader.model.task;

public class CallBackMsg
{
	/**
	 * 检查一个目录下的书是否有变化
	 */
	public static final int CHECK_CONTENTS_COMPLETED = 0x00030001;	
	public static final int CHECK_CONTENTS_FAILED = 0x00030002;
	
	/**
	 * 输入对象
	 */
	public static final int INPUT_OBJECT_COMPLETED = 0x00030003;
	public static final int INPUT_OBJECT_ERROR = 0x00030004;
	
	/**
	 * 输入文本文件
	 */
	public static final int INPUT_FILE_COMPLETED = 0x00030005;
	public static final int INPUT_FILE_ERRO = 0x00030006;
	
	/**
	 * 扫描文本文件
	 */
	public static final int SCAN_FILE_DIR_UPDATE = 0x00040001;
	public static final int SCAN_FILE_TXT_UPDATE = 0x00040002;
	public static final int SCAN_FILE_COMPLTEED = 0x00040003;
	
	/**
	 * 系统消息的返回消息
	 */
	public static final int SYSTEM_MESSAGE_SUCCESS = 0x00070001;
	public static final int SYSTEM_MESSAGE_NOMORE = 0x00070002;
	public static final int SYSTEM_MESSAGE_FAILED = 0x00070003;
	
	/**
	 * 章节购买信息的返回消息
	 */
	public static final int RESPONSE_CHAPTER_BUY = 0x00060001;
	
	/**
	 * 保存成功后的返回信息
	 */
	public static final int STAFF_BACK = 0x00080001;
	/**
	 * Same value as STAFF_BACK, so a receiver switching on the ID sees one case for both names.
	 */
	public static final int STORE_BACK = 0x00080001;
	
	/**
	 * 章节文件的内容更新的消息处理
	 */
	public static final int CHAPTER_CONTENT_COMPLETED = 0x00050001;
	public static final int CHAPTER_CONTENT_ERROR = 0x00050002;

}
