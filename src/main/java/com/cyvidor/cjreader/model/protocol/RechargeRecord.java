package com.cyvidor.cjreader.model.protocol;

/**
 * 
 * @description：记录单个充值记录
 */
public class RechargeRecord {
	/**
	 * Times and validity are kept as unparsed strings.
	 */
	public String datetime;//创建时间
	public int amount;//实际支付
	public String deadline;//有效期
	public String memo;//事件简述
}
