/*
 * Connects GameActivity's login, payment and exit hooks to ChannelSdk and turns each SDK callback
 * into a toast and, on success, a call back into GameActivity. A successful login passes the
 * account id, the credential and the platform's channel identifier on to doGameLogin. A payment
 * reports its order only when the parsed result code equals PAY_RESULT_PAID. Exit goes straight to
 * exitGame.
 */
package com.dalvevel.youciBD;

import android.os.Bundle;

import channel.sdk.ChannelSdk;

import com.dalvevel.qc.base.GameActivity;
import com.dalvevel.qc.base.GameApplication;
import com.dalvevel.qc.base.PayCallBackBean;

public class YouciGameActivity extends GameActivity {

	@Override
	protected void performPlatformLoginImpl() {
		ChannelSdk.login(new ChannelSdk.LoginListener() {
			@Override
			public void onLogin(boolean success, String accountId, String credential) {
				if (success) {
					// The channel is read from the application's platform information, so the
					// application object must be a GameApplication or this cast throws.
					String channel = ((GameApplication) getApplication())
							.getPlatformInformation().getChannelIdentifier();
					doGameLogin(accountId, credential, channel);
					showToast(getString(R.string.msg_login_success));
				} else {
					showToast(getString(R.string.msg_login_fail));
				}
			}
		});
	}

	@Override
	protected void performPayImpl(String cpOrder, int gold, String param) {
		ChannelSdk.pay(cpOrder, gold, new ChannelSdk.PayListener() {
			@Override
			public void onPayResult(Bundle result) {
				PayCallBackBean bean = PayCallBackBean.parseFormBundle(result);
				// Any other code, whatever it means to the SDK, only shows the failure toast and
				// sends nothing.
				if (bean.getRetCode() == ChannelSdk.PAY_RESULT_PAID) {
					doSendPaySuccMsg(bean.getOrderId());
					showToast(getString(R.string.msg_pay_success));
				} else {
					showToast(getString(R.string.msg_pay_fail));
				}
			}
		});
	}

	@Override
	protected void performPlatformExitImpl() {
		exitGame();
	}
}
