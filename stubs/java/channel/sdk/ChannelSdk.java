/*
 * Stand-in for the channel's sign-in and billing service (its SDK and servers are not part of this
 * project). Sign-in signs in one local account with a new session credential each time; every
 * payment is answered unpaid, since no cashier here takes money.
 */
package channel.sdk;

import android.os.Bundle;

import java.util.UUID;

public final class ChannelSdk {
	public static final String LOCAL_ACCOUNT_ID = "local";
	public static final int PAY_RESULT_UNPAID = 0;
	public static final int PAY_RESULT_PAID = 1;

	public interface LoginListener {
		void onLogin(boolean success, String accountId, String credential);
	}

	public interface PayListener {
		void onPayResult(Bundle result);
	}

	/** Takes the money for an order; answers whether it was paid. */
	public interface Cashier {
		boolean charge(String orderId, int gold);
	}

	private static Cashier s_Cashier = new Cashier() {
		@Override
		public boolean charge(String orderId, int gold) {
			return false;
		}
	};

	private ChannelSdk() {
	}

	public static void login(LoginListener listener) {
		listener.onLogin(true, LOCAL_ACCOUNT_ID, UUID.randomUUID().toString());
	}

	public static void pay(String cpOrder, int gold, PayListener listener) {
		boolean paid = s_Cashier.charge(cpOrder, gold);
		Bundle result = new Bundle();
		result.putInt("retCode", paid ? PAY_RESULT_PAID : PAY_RESULT_UNPAID);
		result.putString("orderId", cpOrder);
		result.putInt("count", gold);
		listener.onPayResult(result);
	}
}
