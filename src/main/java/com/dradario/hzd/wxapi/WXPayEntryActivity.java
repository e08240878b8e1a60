/*
 * Takes WeChat's pay result. The SDK reads the launching intent and routes it to onResp: from
 * onCreate on a first launch, and from onNewIntent when the screen is reused. onResp turns a pay
 * response into a WXpayEvent on the default EventBus and then closes the screen.
 */
package com.dradario.hzd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradario.hzd.R;
import com.dradario.hzd.utils.event.WXpayEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信支付结果回调：微信把结果交给本页面，本页面把 errCode 以 WXpayEvent 发给 SelectPaymentActivity 后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_app_id));
		// 不是微信发来的 intent 时没有回调，直接关闭
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it and not the one the screen was
		// first started with.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any other type post nothing, but the screen still closes below.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 0 成功，-1 失败，-2 取消
			EventBus.getDefault().post(new WXpayEvent(resp.errCode));
		}
		// Closes the screen after every response, so the screen never stays open once a result has
		// been handled.
		finish();
	}
}
