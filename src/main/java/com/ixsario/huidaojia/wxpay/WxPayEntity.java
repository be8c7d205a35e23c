/*
 * Plain holder of the seven strings that WXPay copies into a PayReq.
 */
package com.ixsario.huidaojia.wxpay;

/**
 * 微信支付参数
 */
public class WxPayEntity {
	public String appid;
	public String noncestr;
	public String strPackage;
	public String partnerId;
	public String prepayId;
	public String timeStamp;
	public String sign;
}
