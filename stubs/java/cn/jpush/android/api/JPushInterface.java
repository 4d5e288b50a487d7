/*
 * Stand-in for the JPush push service's client (not served by any registry).
 * init registers nothing with a push server: it logs that the app asked for it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	public static void init(Context context) {
		Log.i("JPush", "init " + context.getPackageName());
	}
}
