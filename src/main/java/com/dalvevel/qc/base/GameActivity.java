/*
 * Base Cocos2d-x activity that connects Java platform services with the game's native code.
 * Requests for login, exit, payment and toasts are moved onto the UI thread and passed to hooks
 * that subclasses implement. Results going back to the game (login credentials, payment success,
 * account binding, other services) are queued on the GL thread and passed to static native
 * methods. onCreate registers the activity with GameApplication and calls nativeInit; the getters
 * read m_Application, so they work only after onCreate has run.
 */
package com.dalvevel.qc.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalvevel.qc.base.util.QcUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;


public abstract class GameActivity extends Cocos2dxActivity {
	static {
		// The path is set only in GameApplication.onCreate, so the application must have been
		// created before this class is first loaded.
		System.load(GameApplication.getNativeLibraryPath());
	}

	/**
	 * Assigned in onCreate; every getter below dereferences it.
	 */
	private GameApplication m_Application = null;

	@Override
	public void onResume() {
		super.onResume();

		// ACCELEROMETER_ROTATION is 1 when system auto-rotate is on; the sensor then picks either
		// landscape side, otherwise landscape is fixed. The check runs on each resume, so a
		// changed setting applies when the user returns.
		if (Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Starts the analytics session that onPause closes.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void uMengT(String label, String progress) {
		// Records event "userValue" with a single "value" entry holding progress.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("value", progress);
		MobclickAgent.onEvent(this, "userValue", map);
	}

	public int getPlatformId() {
		return m_Application.getPlatformInformation().getPlatform();
	}

	public String getGameResourceRootPath() {
		return m_Application.getAppResourcePath();
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The native low-memory handler is queued on the GL thread instead of being called from
		// the UI thread that delivers this callback.
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				GameActivity.onNativeLowMemory();
			}
		});
	}


	public void performPlatformLogin() {
		// Subclass login code always runs on the UI thread, whatever thread calls this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				performPlatformLoginImpl();
			}
		});
	}

	protected abstract void performPlatformLoginImpl();

	public void performPlatformExit() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				performPlatformExitImpl();
			}
		});
	}

	protected abstract void performPlatformExitImpl();

	public void performPay(String cpOrder, int gold, String param) {
		// The arguments are captured in a Runnable object because the work runs later on another
		// thread.
		runOnUiThread(new PayRunnable(cpOrder, gold, param));
	}

	private class PayRunnable implements Runnable {

		private String cpOrder;
		private int gold;
		private String param;

		public PayRunnable(String cpOrder, int gold, String param) {
			this.cpOrder = cpOrder;
			this.gold = gold;
			this.param = param;
		}

		@Override
		public void run() {
			performPayImpl(cpOrder, gold, param);
		}

	}

	protected abstract void performPayImpl(String cpOrder, int gold,
			String param);


	public void doGameLogin(String accountId, String accountCredential,
			String param) {
		// Account data goes back to native code on the GL thread.
		runOnGLThread(new GameLoginRunnable(accountId, accountCredential, param));
	}

	private class GameLoginRunnable implements Runnable {

		private String accountId;
		private String accountCredential;
		private String param;

		public GameLoginRunnable(String accountId, String accountCredential,
				String param) {
			this.accountId = accountId;
			this.accountCredential = accountCredential;
			this.param = param;
		}

		@Override
		public void run() {
			doNativeGameLogin(accountId, accountCredential, param);
		}

	}

	private static native void doNativeGameLogin(String accountId,
			String accountCredential, String param);

	public void doSendPaySuccMsg(String orderId) {
		runOnGLThread(new sendPaySuccMsgRunnable(orderId));
	}

	private class sendPaySuccMsgRunnable implements Runnable {
		private String orderId;

		public sendPaySuccMsgRunnable(String orderId) {
			this.orderId = orderId;
		}

		@Override
		public void run() {
			doNativePaySucc(orderId);
		}
	}

	private static native void doNativePaySucc(String orderId);

	public void doSendBingAccountSuccMsg(String sid) {
		runOnGLThread(new bingAccountSuccRunnable(sid));
	}

	private class bingAccountSuccRunnable implements Runnable {
		private String sid;

		public bingAccountSuccRunnable(String sid) {
			this.sid = sid;
		}

		@Override
		public void run() {
			doNativeBingAccountSucc(sid);
		}
	}

	private static native void doNativeBingAccountSucc(String sid);

	public void showToast(String strText) {
		runOnUiThread(new ToastRunnable(strText));
	}

	private class ToastRunnable implements Runnable {

		private String toastText;

		public ToastRunnable(String toastText) {
			this.toastText = toastText;
		}

		@Override
		public void run() {
			Toast.makeText(GameActivity.this, this.toastText, Toast.LENGTH_SHORT)
					.show();
		}

	}

	public void doOtherService(String serialId, String param) {
		runOnGLThread(new OtherServiceRunnable(serialId, param));
	}

	private class OtherServiceRunnable implements Runnable {
		private String serialId;
		private String param;

		public OtherServiceRunnable(String serialId, String param) {
			this.serialId = serialId;
			this.param = param;
		}

		@Override
		public void run() {
			performOtherServiceImpl(this.serialId, this.param);
		}

	}

	/**
	 * Does nothing by default. Unlike the other hooks, it runs on the GL thread because
	 * doOtherService queues it there.
	 */
	protected void performOtherServiceImpl(String serialId, String parm){
		
	}

	public void exitGame() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				exitGameImpl();
			}
		});
	}

	/**
	 * exitGame first moves to the UI thread, then this default moves back to the GL thread to tell
	 * native code. An override can do UI work, such as a confirmation, before calling super.
	 */
	protected void exitGameImpl() {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				notifyNativeExit();
			}
		});
	}

	private static native void onNativeLowMemory();

	private static native void notifyNativeExit();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stops the screen from dimming during play.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		m_Application = (GameApplication) getApplication();
		m_Application.setGameActivity(this);

		// Called after the activity is registered with the application, so getters used from
		// native code find m_Application set.
		nativeInit(this);

	}

	private static native void nativeInit(GameActivity activity);

	@Override
	protected void onDestroy() {
		// The reference is cleared only if it still points here, so a newer instance that
		// registered in its own onCreate is kept.
		if (m_Application.getGameActivity() == this) {
			m_Application.setGameActivity(null);
		}
		super.onDestroy();
	}

	public String getQueryServerListUrl() {
		return "http://192.168.1.20:8080/game_server/list";
	}

	/**
	 * Any exception from QcUtil.encrypt is swallowed, and the input is then returned unchanged.
	 */
	public static String encrypt(String clearText) {
		String encryptedString = clearText;
		try {
			encryptedString = QcUtil.encrypt("ENCRYPTION_KEY_PLACEHOLDER",
					clearText);
		} catch (Exception e)
		{
		}
		return encryptedString;
	}
	
	/**
	 * On any exception the input is returned unchanged, like encrypt.
	 */
	public static String decrypt(String encryptText) {
		String clearText = encryptText;
		try {
			clearText = QcUtil.decrypt("ENCRYPTION_KEY_PLACEHOLDER",
					encryptText);
		} catch (Exception e)
		{
		}
		return clearText;
	}
	
	public int getSupportLevel() {
		return m_Application.getSupportLevel();
	}

	/**
	 * The Player object comes from native code.
	 */
	public static Player pickupPlayer() {
		return nativePlayer();
	}

	private static native Player nativePlayer();
}
