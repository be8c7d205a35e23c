/*
 * Copies a WxPayEntity field by field into a WeChat PayReq, with strPackage going to packageValue,
 * and sends it through the static WeChat API that MyApplication creates at start-up.
 */
package com.ixsario.huidaojia.wxpay;

import com.ixsario.command.MyApplication;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 调起微信支付
 */
public class WXPay {

	public void myWxPay(WxPayEntity entity) {
		PayReq req = new PayReq();
		req.appId = entity.appid;
		req.partnerId = entity.partnerId;
		req.prepayId = entity.prepayId;
		req.nonceStr = entity.noncestr;
		req.timeStamp = entity.timeStamp;
		req.packageValue = entity.strPackage;
		req.sign = entity.sign;
		MyApplication.wxApi.sendReq(req);
	}
}
