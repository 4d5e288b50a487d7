/*
 * Runs a step-by-step startup update on a background thread before handing off to the game: it
 * checks connectivity, compares the installed version with the server's, can download and install
 * a new package, prepares bundled assets once per package checksum, loads or fetches the resource
 * manifest, and downloads resources whose MD5 differs. performUpdate walks a bitmask of pending
 * actions and clears each bit on success. When the user must confirm, it posts a message and
 * returns, and the dialog callbacks start a new thread that resumes from the bits still set.
 * Worker threads reach the UI only through m_UpdateHandler, packing status, parameter and message
 * kind into one int. Subclasses supply startGameActivity, which runs when the sequence ends
 * successfully.
 */
package com.dalvevel.qc.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvevel.qc.base.util.IProcessUpdater;
import com.dalvevel.qc.base.util.QcUtil;
import com.dalvevel.youci.base.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * Implements IProcessUpdater so helper routines such as QcUtil.unzipFile can report progress back
 * through updateCurrentValue and updateSecondaryCurrentValue.
 */
public abstract class GameUpdateActivity extends Activity implements IProcessUpdater {

	/** 初始化
	 * */
	private static final int UPDATE_STATUS_INITIALIZED = 1;

	/** 检查网络环境
	 * */
	private static final int UPDATE_STATUS_CHECK_NETWORK = 2;

	/** 检查APK的版本
	 * */
	private static final int UPDATE_STATUS_CHECK_APK = 3;

	/** 下载APK
	 * */
	private static final int UPDATE_STATUS_DOWNLOAD_APK = 4;

	/** 安装APK
	 * */
	private static final int UPDATE_STATUS_INSTALL_APK = 5;

	/** 初始化运行环境
	 * */
	private static final int UPDATE_STATUS_INIT_RUNTIME_CONTEXT = 6;

	/** 检查资源配置
	 * */
	private static final int UPDATE_STATUS_CHECK_RES_CONFIG = 7;

	/** 检查资源信息
	 * */
	private static final int UPDATE_STATUS_CHECK_RES = 8;

	/** 下载资源
	 * */
	private static final int UPDATE_STATUS_DOWNLOAD_RES = 9;

	/** 更新结束
	 * */
	private static final int UPDATE_STATUS_END = 10;

	/**
	 * Step methods return 0 for success and 1 for failure; isSuccess tests only for 0.
	 */
	private static final int UPDATE_RESULT_SUCCESS = 0;
	private static final int UPDATE_RESULT_ERROR = 1;

	/** 监测网络联通状态
	 * */
	private static final int UPDATE_ACTION_CHECK_NETWORK = 0x4;

	/** 检查是否有更新apk文件 有新版本时添加UPDATE_ACTION_DOWNLOAD_APK
	 * */
	private static final int UPDATE_ACTION_CHECK_APK = 0x8;

	/** 下载APK文件
	 * 下载完成后 添加 UPDATE_ACTION_INSTALL_APK
	 * */
	private static final int UPDATE_ACTION_DOWNLOAD_APK = 0x10;

	/** 安装APK
	 * */
	private static final int UPDATE_ACTION_INSTALL_APK = 0x20;

	/** 更新客户端资源
	 * */
	private static final int UPDATE_ACTION_INIT_RUNTIME_CONTEXT = 0x40;

	/** 检测资源配置是否有更新
	 * */
	private static final int UPDATE_ACTION_CHECK_RES_CONFIG = 0x80;

	/** 检测本地资源与目标版本的差异  有差异时添加UPDATE_ACTION_DOWNLOAD_RES
	 * */
	private static final int UPDATE_ACTION_CHECK_RES = 0x100;

	/** 下载资源文件
	 * */
	private static final int UPDATE_ACTION_DOWNLOAD_RES = 0x200;

	/** UPDATE_ACTION_CHECK_NETWORK|UPDATE_ACTION_CHECK_RES|
	 * UPDATE_ACTION_CHECK_RES_CONFIG|UPDATE_ACTION_INIT_RUNTIME_CONTEXT|UPDATE_ACTION_CHECK_APK
	 * */
	private static final int UPDATE_ACTION_ESSENTIAL = 0x1CC;

	/** 正常显示处理流程 解析消息传入的值
	 * 显示下载的APK进度
	 * 显示下载的资源文件
	 * */
	private static final int UPDATE_MSG_STATUS_PROCESS_PROCEEDED = 2;

	/** 显示下载的文件进度
	 * */
	private static final int UPDATE_MSG_STATUS_SECONDARY_PROCESS_PROCEEDED = 3;

	/** 状态切换
	 * */
	private static final int UPDATE_MSG_STATUS_TOGGLE = 1;

	/** 用户反馈提示窗口
	 * */
	private static final int UPDATE_MSG_WAITING_CONFIRM = 4;
	/**
	 * Bitmask of the UPDATE_ACTION_* steps still pending. onCreate seeds it with 0x1CC, which is
	 * 0x4 network + 0x8 apk check + 0x40 runtime context + 0x80 res config + 0x100 res check. The
	 * download and install bits are only ever added by performUpdate after a check finds something
	 * to fetch.
	 */
	private  int m_iActionFlag = 0;
	/**
	 * Current UPDATE_STATUS_* step. Each step method writes it on the worker thread, and it is
	 * packed into every handler message so the UI knows which view to update.
	 */
	private  int m_iStatus;
	/**
	 * Main progress pair, posted through updateCurrentValue and read back on the UI thread by
	 * getPercentage.
	 */
	private  int m_iCurrentValue;
	private int m_iTargetValue;
	/**
	 * Per-file progress pair, used only while resource files are downloading.
	 */
	private int m_iSecondaryCurrentValue;
	private int m_iSecondaryTargetValue;
	/**
	 * Holds the step that was running when a run failed, because m_iStatus is overwritten with
	 * UPDATE_STATUS_END. showUpdateFailureDialog picks its message from this value.
	 */
	private int m_iFailureStatus;

	private TextView m_tvUpdateDesp;
	private ProgressBar m_progressBar;
	private Button m_btnLaunchGame;
	private TextView m_tvProgressDesp;
	private TextView m_tvProgress;
	private TextView m_tvVersionInfo;

	/**
	 * Created on the first performUpdate run and kept across restarts, so the log helpers may only
	 * be called once that run has begun.
	 */
	private StringBuilder m_LogSb = null;
	private String m_strLogTag;
	/**
	 * Set only when a SocketException ends a run. It switches the failure dialog to the variant
	 * that can still start the game.
	 */
	private boolean m_SocketError = false ;
	/**
	 * Non-null after checkApk only when a newer package should be offered. Relative server paths
	 * are turned into full URLs there.
	 */
	private String  m_ApkUrl = null;
	private boolean m_MustUpdate  = false;
	/**
	 * Resource version reported by the server in checkApk. checkResConfig compares it with the
	 * local manifest and stamps it onto a freshly downloaded one.
	 */
	private String m_ResourceVersion = null;
	/**
	 * Set when the installed version is newer than the server's. updateRuntimeContext then uses
	 * dev_init.bin as its flag file and passes true to unzipFile.
	 */
	private boolean m_MustInitRuntimeContext = false;

	/**
	 * Download target for the new package. If the file still exists after downloadApk returns,
	 * that is the signal to queue installation.
	 */
	private File   m_ApkTmpFile = null;
	/**
	 * Set from the UI thread by the download dialog's cancel button and polled after each chunk in
	 * downloadApk.
	 */
	private boolean m_CancelDownloadApk  = false;
	private File m_ResConfigFile = null;

	private GameUpdater m_GameUpdater  = null;
	/**
	 * Resources whose local copy is missing or has a wrong MD5. It is rebuilt by each checkRes run
	 * and consumed by downloadRes.
	 */
	private ArrayList<ResourceFile> m_UpdateList = null;
	/**
	 * Name of the file being fetched, shown in the secondary progress text.
	 */
	private String m_DownloadingFileName  = null;

	private GameApplication m_Application;
	private File m_DevApkInitFile = null;
	/**
	 * Stays true unless checkResConfig finds a local manifest whose version matches the server's.
	 * A false value skips the manifest download, the resource comparison and the manifest save.
	 */
	private boolean downloadFlag = true;

	/**
	 * Progress bar inside the package download dialog. It is null until that dialog is shown,
	 * which showProcessUpdate checks before using it.
	 */
	private ProgressBar m_DownloadApkPb = null;
	private Dialog  m_DownloadApkDialog = null;
	/**
	 * 获取主体进度的目标值
	 * @return
	 */
	public int getTargetValue() {
		return m_iTargetValue;
	}


	/**
	 * 获取主体进度的当前值
	 * @return
	 */
	public int getCurrentValue() {
		return m_iCurrentValue;
	}


	/**
	 * 检查主体进度是否完成
	 * @return
	 */
	public boolean isCompleted() {
		// A target of 0 counts as complete, because 0 >= 0.
		return m_iCurrentValue >= m_iTargetValue;
	}


	/**
	 * 获取主体进度的百分比
	 * @return
	 */
	public int getPercentage() {
		// Guards against division by zero by reporting 100 when there is no target. Otherwise the
		// integer math truncates: 37 of 200 gives 3700 / 200 = 18.
		return m_iTargetValue == 0 ? 100 : 100 * m_iCurrentValue
				/ m_iTargetValue;
	}


	/**
	 * 获取次序进度的目标值
	 * @return
	 */
	public int getSecondaryTargetValue() {
		return m_iSecondaryTargetValue;
	}


	/**
	 * 获取次序进度的当前值
	 * @return
	 */
	public int getSecondaryCurrentValue() {
		return m_iSecondaryCurrentValue;
	}


	/**
	 * 检查次序进度是否完成
	 * @return
	 */
	public boolean isSecondaryCompleted() {
		return m_iSecondaryCurrentValue >= m_iSecondaryTargetValue;
	}


	/**
	 * 获取次序进度的百分比
	 * @return
	 */
	public int getSecondaryPercentage() {
		// Same rule as getPercentage, applied to the per-file pair: 5 of 8 gives 500 / 8 = 62.
		return m_iSecondaryTargetValue == 0 ? 100 : 100
				* m_iSecondaryCurrentValue / m_iSecondaryTargetValue;
	}
	
	@Override
	public void updateCurrentValue(int targetValue, int currentValue) {
		// Called from the worker thread. The handler reads the fields when it runs, so it displays
		// the latest stored values rather than the ones current at posting time.
		m_iTargetValue = targetValue;
		m_iCurrentValue = currentValue;
		m_UpdateHandler.sendEmptyMessage(getNotifyMessage(m_iStatus, 0, UPDATE_MSG_STATUS_PROCESS_PROCEEDED));
	}

	@Override
	public void updateSecondaryCurrentValue(int targetValue, int currentValue) {
		m_iSecondaryTargetValue = targetValue;
		m_iSecondaryCurrentValue = currentValue;
		// Tagged with the current m_iStatus, so showSecondaryProcessUpdate shows it only while
		// resources are downloading.
		m_UpdateHandler.sendEmptyMessage(getNotifyMessage(m_iStatus, 0, UPDATE_MSG_STATUS_SECONDARY_PROCESS_PROCEEDED));
	}


	/**
	 * 设置activity的显示方式
	 */
	@Override
	public void onResume() {
		super.onResume();
		// When the system auto-rotate setting is 1, either landscape direction is allowed to
		// follow the sensor. Otherwise the screen is fixed to plain landscape.
		if(android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION , 0) == 1){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * 更新事件发送 封装
	 */
	private Handler m_UpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Unpacks the int built by getNotifyMessage; msg.what carries all three values and no
			// other Message field is used.
			int iStatus = getStatusFromNotifyMessage(msg.what);
			int iParam = getParamFromNotifyMessage(msg.what);
			int iMsg = getMsgFromNotifyMessage(msg.what);

			switch (iMsg) {
				case UPDATE_MSG_STATUS_TOGGLE:
					showUpdateStatusToggle(iStatus, iParam);
					break;
				case UPDATE_MSG_STATUS_PROCESS_PROCEEDED:
					showProcessUpdate(iStatus);
					break;
				case UPDATE_MSG_STATUS_SECONDARY_PROCESS_PROCEEDED:
					showSecondaryProcessUpdate(iStatus);
					break;
				case UPDATE_MSG_WAITING_CONFIRM:
					showWaitingConfirmDialog(iStatus);
					break;
			}
		}
	};

	/**
	 * 日志拼装及写入
	 * @param msg
	 * @param flag
	 */
	private void appendLog(String msg, String flag) {
		// Each entry becomes one line of the form "[time]Flag:msg" ending in CRLF, with the time
		// taken from QcUtil.getNowDateString.
		m_LogSb.append(String.format("[%s]%s:%s\r\n", QcUtil.getNowDateString(), flag, msg));
	}


	/**
	 * 拼装info信息
	 * @param msg
	 */
	private void appendInfoLog(String msg) {
		appendLog(msg, "Info");
		Log.d(m_strLogTag, msg);
	}


	/**
	 * 拼装警告 WARNING 信息
	 * @param msg
	 */
	private void appendWarnLog(String msg) {
		appendLog(msg, "Warn");
		Log.w(m_strLogTag, msg);
	}


	/**
	 * 输出错误日志 ERROR
	 * @param msg
	 */
	private void appendErrorLog(String msg) {
		appendLog(msg, "Error");
		Log.e(m_strLogTag, msg);
	}


	/** Check operations and functions success or failure.
	 * 对比整形值 返回成功或失败
	 * @param value
	 * @return boolean
	 */
	private boolean isSuccess(int value) {
		return value == UPDATE_RESULT_SUCCESS;
	}

	/** Encode Status msg and param to a integer.
	 * 返回含iStatus  iParam  iMsg 的消息值
	 * @param iStatus
	 * @param iParam
	 * @param iMsg
	 * @return
	 */
	private int getNotifyMessage(int iStatus, int iParam, int iMsg) {
		// Status occupies bits 16–23, parameter bits 8–15 and message kind bits 0–7, so each value
		// must lie in 0–255. For example, status END (10), param ERROR (1) and msg TOGGLE (1) give
		// 655360 + 256 + 1 = 0x0A0101.
		return (iStatus << 16) | (iParam << 8) | iMsg;
	}

	/**
	 * Translate the status of the integer representation.
	 * 解析有限状态机的值为iStatus
	 * @param iCombinedMsg
	 * @return msg & 0xFF0000
	 */
	private int getStatusFromNotifyMessage(int iCombinedMsg) {
		// Reverses the packing: 0x0A0101 & 0xFF0000 is 0x0A0000, which shifted right by 16 gives
		// status 10.
		return (iCombinedMsg & 0xFF0000) >> 16;
	}


	/**
	 * Translate the param of the integer representation.
	 * 解析格式化后的iParam值
	 * @param iCombinedMsg
	 * @return msg & 0xFF00
	 */
	private int getParamFromNotifyMessage(int iCombinedMsg) {
		return (iCombinedMsg & 0x00FF00) >> 8;
	}


	/**
	 * Translate the message of the integer representation.
	 * 解析格式化后的iMsg值
	 * @param iCombinedMsg
	 * @return msg & 0x00FF
	 */
	private int getMsgFromNotifyMessage(int iCombinedMsg) {
		return iCombinedMsg & 0x0000FF;
	}

	/**
	 * 移除Action状态
	 * @param iAction
	 * 需要清除的动作
	 */
	private void clearAction(int iAction) {
		// Clearing a bit marks the step as done, so a restarted run skips it.
		m_iActionFlag &= ~iAction;
	}


	/**
	 * 判断函数标识是否存在action标识
	 * @param iAction
	 * 预期Action
	 * @return（m_iActionFlag & iAction) != 0
	 */
	private boolean isHasAction(int iAction) {
		return (m_iActionFlag & iAction) != 0;
	}

	/** 添加Action操作信息
	 * @param iAction
	 */
	private void addAction(int iAction) {
		m_iActionFlag |= iAction;
	}


	/**
	 * Launches the update thread.
	 */
	private void startUpdateThread() {
		// Each call starts a new thread running performUpdate from the currently set action bits.
		// Restarts are issued from dialog callbacks after the previous run has posted its waiting
		// message.
		Thread updateThread = new Thread(new Runnable() {

			@Override
			public void run() {
				performUpdate();
			}
		});

		updateThread.start();
	}


	/**
	 * Update the activity startup
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears all texts, sets the bar to 0–100 and hides the launch button before any worker
		// message can arrive.
		setContentView(R.layout.activity_update);

		m_tvUpdateDesp = (TextView) findViewById(R.id.update_description);

		m_progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		m_progressBar.setMax(100);
		m_progressBar.setProgress(0);

		m_tvProgress = (TextView) findViewById(R.id.progress_number);
		m_tvProgress.setText("");

		m_tvProgressDesp = (TextView) findViewById(R.id.progress_prompt);
		m_tvProgressDesp.setText("");

		m_btnLaunchGame = (Button) findViewById(R.id.button);
		m_btnLaunchGame.setVisibility(View.INVISIBLE);

		m_tvVersionInfo = (TextView) findViewById(R.id.version_label);
		m_tvVersionInfo.setText("");

		try {
			m_Application = (GameApplication)getApplication();
			m_strLogTag = getResources().getString(R.string.update_tag);
			m_GameUpdater = null;

			// Seeds the state machine and starts the first run. Any exception here is only
			// printed, and no update thread is started in that case.
			m_iStatus = UPDATE_STATUS_INITIALIZED;
			m_iActionFlag = UPDATE_ACTION_ESSENTIAL;
			startUpdateThread();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 更新执行器
	 * 建立线程下载更新 以及下载后的日志封装
	 * 更新步骤:
	 * 1网络检测
	 * 2检测APK
	 * 3下载APK
	 * 4安装本地APK
	 * 5更新客户端运行时环境
	 * 6检测本地资源配置版本
	 * 7比对检测需要更新的资源
	 * 8下载更新资源
	 */
	private void performUpdate() {
		// Starts as success so that a run whose every step is already cleared still reaches the
		// end handling as a success.
		int iResult = UPDATE_RESULT_SUCCESS;

		// 中断步骤后统一处理结果
		steps:
		try {
			// Restarted runs reuse the existing buffer, so the log covers every run of this
			// activity.
			if (m_LogSb == null) {
				m_LogSb = new StringBuilder();
				appendInfoLog("Update thread was initalized 1st time.");
			}

			// A failure here returns ERROR without throwing, so the run ends with m_iFailureStatus
			// set to CHECK_NETWORK.
			if (isHasAction(UPDATE_ACTION_CHECK_NETWORK)) {
				iResult = checkNetworkStatus();

				if (!isSuccess(iResult)){
					break steps;
				}

				clearAction(UPDATE_ACTION_CHECK_NETWORK);
			}

			if (isHasAction(UPDATE_ACTION_CHECK_APK)) {
				
				// The path is set before checkApk because updateRuntimeContext uses it as the flag
				// file when the installed build is newer than the server's.
				m_DevApkInitFile = new File(m_Application.getAppRootPath(), "dev_init.bin");
				iResult = checkApk();
				
				if (!isSuccess(iResult)){
					break steps;
				}

				clearAction(UPDATE_ACTION_CHECK_APK);
				
				// An update is on offer. The run queues the download bit, posts a confirm request
				// tagged CHECK_APK and stops without posting END. Both check bits are already
				// cleared, so the restarted run begins at the download, or at runtime context if
				// the user declines an optional update.
				if (m_ApkUrl != null) {
					addAction(UPDATE_ACTION_DOWNLOAD_APK);
					m_UpdateHandler.sendEmptyMessage(getNotifyMessage(m_iStatus, 0, UPDATE_MSG_WAITING_CONFIRM));
					break steps;
				}
			}

			if (isHasAction(UPDATE_ACTION_DOWNLOAD_APK)) {
				// A fixed name under the app root, so each download replaces the previous
				// temporary package.
				m_ApkTmpFile = new File(m_Application.getAppRootPath(), "tmp.apk");
				iResult = downloadApk();

				if (!isSuccess(iResult)) {
					break steps;
				}

				clearAction(UPDATE_ACTION_DOWNLOAD_APK);
				// A cancelled download deletes this file, so no install bit is added and the run
				// goes on to the resource steps in the else branch.
				if (m_ApkTmpFile.exists()) {
					addAction(UPDATE_ACTION_INSTALL_APK);
				}
			}

			// The install branch skips every resource step. m_iStatus stays INSTALL_APK, so no END
			// toggle is posted and the run ends once the installer has been launched.
			if (isHasAction(UPDATE_ACTION_INSTALL_APK)) {
				iResult = installApk();
				if (isSuccess(iResult)) {
					clearAction(UPDATE_ACTION_INSTALL_APK);
				}
			}
			else {
				if (isHasAction(UPDATE_ACTION_INIT_RUNTIME_CONTEXT)) {
					iResult = updateRuntimeContext();

					if (!isSuccess(iResult)) {
						break steps;
					}
					else{
						clearAction(UPDATE_ACTION_INIT_RUNTIME_CONTEXT);
					}
				}

				if (isHasAction(UPDATE_ACTION_CHECK_RES_CONFIG)) {
					// The local resource manifest is read from this file in checkResConfig and
					// written back here through m_GameUpdater.save.
					m_ResConfigFile = new File(m_Application.getAppRootPath(), ".site_.bin");
					iResult = checkResConfig();

					if (!isSuccess(iResult)) {
						break steps;
					}
					else{
						clearAction(UPDATE_ACTION_CHECK_RES_CONFIG);
					}
				}

				if (isHasAction(UPDATE_ACTION_CHECK_RES)) {
					// Reset so that a list left over from an earlier run cannot trigger a download
					// when checkRes skips its comparison.
					m_UpdateList = null;
					iResult = checkRes();

					if (!isSuccess(iResult)) {
						break steps;
					}

					clearAction(UPDATE_ACTION_CHECK_RES);
					// Files differ, so the run asks for confirmation, tagged CHECK_RES, and stops.
					// The wifi dialog restarts the thread, which resumes at DOWNLOAD_RES because
					// the earlier bits are cleared.
					if (m_UpdateList != null && !m_UpdateList.isEmpty()) {
						addAction(UPDATE_ACTION_DOWNLOAD_RES);
						m_UpdateHandler.sendEmptyMessage(getNotifyMessage(m_iStatus, 0, UPDATE_MSG_WAITING_CONFIRM));
						break steps;
					}
					else {
						// Nothing to fetch, but a new manifest was downloaded, so it is saved now.
						// When downloadFlag is false the local manifest is already current and
						// nothing is written.
						if(downloadFlag){
							m_GameUpdater.save(m_ResConfigFile.toString());
						}
					}
				}

				if (isHasAction(UPDATE_ACTION_DOWNLOAD_RES)) {
					iResult = downloadRes();

					if (!isSuccess(iResult)) {
						break steps;
					}

					clearAction(UPDATE_ACTION_DOWNLOAD_RES);
					// Saved only after every file has downloaded and matched its MD5. A failed run
					// leaves the old manifest, whose version differs from the server's, so the
					// next start fetches and compares again.
					m_GameUpdater.save(m_ResConfigFile.toString());
				}

				// Runs on every successful path through the resource steps, including when nothing
				// was downloaded. It copies libnative.so from the resource folder to the native
				// library path.
				String  nativeLibrary = QcUtil.joinPath(m_Application.getAppResourcePath(), "libnative.so");
				QcUtil.copyFile(nativeLibrary, GameApplication.getNativeLibraryPath(), true);
				
				m_iStatus = UPDATE_STATUS_END;
				iResult = UPDATE_RESULT_SUCCESS;
			}
		}
		catch (SocketException se) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
			PrintStream ps = new PrintStream(bos);
			se.printStackTrace(ps);

			appendWarnLog("network issue error:");
			appendWarnLog(bos.toString());
			iResult = UPDATE_RESULT_ERROR;
			m_SocketError = true;
		}
		catch (Exception ex) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
			PrintStream ps = new PrintStream(bos);
			ex.printStackTrace(ps);

			appendErrorLog(bos.toString());
			iResult = UPDATE_RESULT_ERROR;
		}

		// Keeps the failing step for the dialog message, then forces END so the toggle below
		// reports the error.
		if (!isSuccess(iResult)) {
			m_iFailureStatus = m_iStatus;
			m_iStatus = UPDATE_STATUS_END;
		}

		// Early exits that wait for confirmation leave m_iStatus at CHECK_APK or CHECK_RES and
		// post nothing here. Only a finished or failed run reaches the UI as END.
		if (m_iStatus == UPDATE_STATUS_END) {
			m_UpdateHandler.sendEmptyMessage(getNotifyMessage(m_iStatus, iResult , UPDATE_MSG_STATUS_TOGGLE));
		}
	}

	/**
	 * 检测网络连接的状态
	 * @return
	 */
	private int checkNetworkStatus() {
		// Starts as ERROR and succeeds only if the wifi or mobile network reports itself
		// connected. getNetworkInfo can return null for a type the device lacks, which the checks
		// allow for.
		int iResult = UPDATE_RESULT_ERROR;

		m_iStatus = UPDATE_STATUS_CHECK_NETWORK;
		appendInfoLog("Begin to check network connectivity.");
		m_UpdateHandler.sendEmptyMessage(getNotifyMessage(m_iStatus, 0, UPDATE_MSG_STATUS_TOGGLE));

		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if ((wifiNetInfo != null && wifiNetInfo.isConnected()) || (mobileNetInfo != null && mobileNetInfo.isConnected())) {
			iResult = UPDATE_RESULT_SUCCESS;
			appendInfoLog("End to check network connectivity.");
		}

		return iResult;
	}


	/** Check APK
	 * 请求服务端的验证是否更新apk 检测版本信息
	 * 判断本地的版本是否需要更新
	 * @return
	 * @throws Exception
	 */
	private int checkApk() throws Exception {

		// Expects a JSON body with apkVersion, apkUrl and resVersion. JSONObject.getString throws
		// if any is missing, which performUpdate catches as a failure at CHECK_APK.
		m_iStatus = UPDATE_STATUS_CHECK_APK;
		GamePlatform gp = m_Application.getPlatformInformation();
		appendInfoLog(String.format("Begin to check apk version on the server. %s", gp.getCheckUpdateUrl()));
		m_UpdateHandler.sendEmptyMessage(getNotifyMessage(m_iStatus, 0, UPDATE_MSG_STATUS_TOGGLE));
		HttpURLConnection connection = null;


		try {
			URL url = new URL(gp.getCheckUpdateUrl());
			connection = (HttpURLConnection)url.openConnection();
			// Only the connect timeout is set, to 10 seconds; reads use the connection's default
			// timeout.
			connection.setConnectTimeout(10 * 1000);
			connection.connect();

			InputStream is = connection.getInputStream();
			byte[] buffer = new byte[1024];
			int count;

			// Collects the whole body in memory. ByteArrayOutputStream.toString decodes it with
			// the platform default charset.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((count = is.read(buffer)) != -1) {

				bos.write(buffer, 0, count);
			}
			
			String jsonString = bos.toString();
			appendInfoLog(jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			String apkVersion = jsonObject.getString("apkVersion");
			m_ApkUrl = jsonObject.getString("apkUrl");
			
			// A server path without an http or https scheme is joined onto the update server's
			// base URL.
			if (m_ApkUrl != null && !m_ApkUrl.startsWith("http://") && !m_ApkUrl.startsWith("https://")) {
				m_ApkUrl = QcUtil.joinUrl(gp.getUpdateServerBaseUrl(), m_ApkUrl);
			}
			
			m_ResourceVersion = jsonObject.getString("resVersion");

			PackageManager pm = getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);

			String localVersion = pInfo.versionName;
			String[] locaVersions = localVersion.split("\\.");
			String[] updateVersions = apkVersion.split("\\.");

			// Only three-part dotted versions are compared; any other shape disables the package
			// update. Integer.parseInt throws on a non-numeric part, which ends the run as a
			// CHECK_APK failure.
			if (locaVersions.length == 3 && updateVersions.length == 3) {
				int iLocalRelease = Integer.parseInt(locaVersions[0]);
				int iLocalMajor = Integer.parseInt(locaVersions[1]);
				int iLocalMinor = Integer.parseInt(locaVersions[2]);
				int iUpdateRelease = Integer.parseInt(updateVersions[0]);
				int iUpdateMajor = Integer.parseInt(updateVersions[1]);
				int iUpdateMinor = Integer.parseInt(updateVersions[2]);

				// 逐段比较 判断本地版本是否比服务端版本新
				boolean bLocalNewer = iLocalRelease != iUpdateRelease ? iLocalRelease > iUpdateRelease
						: iLocalMajor != iUpdateMajor ? iLocalMajor > iUpdateMajor
						: iLocalMinor > iUpdateMinor;

				// Examples: local 1.3.0 vs server 1.2.9 is newer (major 3 > 2), so this is treated
				// as a dev build. Local 1.2.3 vs server 1.2.5 has release and major equal with
				// minor 5 > 3, so it is optional. Local 1.2.3 vs server 1.2.3 is the same, so the
				// URL is dropped. Local 1.2.5 vs server 1.3.0 has a higher server major, so the
				// update is mandatory.
				if (bLocalNewer) {
					appendInfoLog("Check lcoal apk is dev apk.");
					m_ApkUrl = null;
					m_MustInitRuntimeContext = true;
				}
				else if (iUpdateRelease <= iLocalRelease && iUpdateMajor <= iLocalMajor) {

					if (iUpdateMinor > iLocalMinor) {
						appendInfoLog("There is one optional updated apk on the server.");
					}
					else {
						appendInfoLog("Local apk is the same as the one on the server.");
						m_ApkUrl = null;
					}
				}
				else {
					appendInfoLog("Lcoal apk must be updated!");
					m_MustUpdate = true;
				}
			}
			else {
				appendWarnLog(String.format("Unexpected apk version format. local %s, server %s", localVersion, apkVersion));
				m_ApkUrl = null;
			}
		}
		finally {
			// The connection is released even when parsing throws. Any exception still propagates
			// to performUpdate.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return UPDATE_RESULT_SUCCESS;
	}


	/** Download APK
	 * 下载服务端的apk
	 * 1构造URL Connection 连接 并连接 发送数据
	 * 2获得 InputStream
	 * 3新建数据输入流
	 * @return
	 * @throws Exception
	 */
	private int downloadApk() throws Exception {

		m_iStatus = UPDATE_STATUS_DOWNLOAD_APK;
		appendInfoLog(String.format("Begin to download apk %s", m_ApkUrl));
		m_UpdateHandler.sendEmptyMessage(getNotifyMessage(m_iStatus, 0, UPDATE_MSG_STATUS_TOGGLE));

		HttpURLConnection connection = null;
		InputStream is = null;
		FileOutputStream os = null;

		try {
			URL url = new URL(m_ApkUrl);
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.connect();

			// HttpURLConnection.getContentLength returns -1 when the server sends no length. The
			// value is passed straight through as the progress target.
			int iTotalLength = connection.getContentLength();
			is = connection.getInputStream();

			File location = m_ApkTmpFile.getParentFile();

			if (!location.exists()) {
				// mkdir creates only the last missing directory level.
				location.mkdir();
			}

			// Removes any leftover package before writing, so a partial file from an earlier
			// attempt is not appended to or installed.
			if (m_ApkTmpFile.exists()) {
				m_ApkTmpFile.delete();
			}

			os = new FileOutputStream(m_ApkTmpFile);

			int count = 0;
			int read;
			byte[] buffer = new byte[1024];

			// Progress is posted after every chunk of up to 1024 bytes. Cancellation is checked
			// after each write, so it takes effect at the next chunk boundary.
			while ((read = is.read(buffer)) > 0) {
				count += read;
				updateCurrentValue(iTotalLength, count);
				os.write(buffer, 0, read);

				if (m_CancelDownloadApk) {
					break;
				}
			}

			// The stream is closed before deleting the partial file, and set to null so the
			// finally block does not close it again. The method still returns success; the missing
			// file is what tells performUpdate not to install.
			if (m_CancelDownloadApk) {
				appendInfoLog("Player cancelled the apk download progress.");
				os.close();
				os = null;
				m_ApkTmpFile.delete();
			}
			else {
				appendInfoLog("End to downlad the apk.");
			}
		}
		finally {
			if (is != null) {
				is.close();
			}

			if (connection != null) {
				connection.disconnect();
			}

			if (os != null) {
				os.close();
			}
		}

		return UPDATE_RESULT_SUCCESS;
	}


	/**
	 * 更新apk
	 * 新建意图 下发信息指定apk
	 * @return
	 */
	private int installApk() {
		// Always returns success. An exception from startActivity, such as
		// ActivityNotFoundException, propagates and ends the run as an INSTALL_APK failure.
		int iResult = UPDATE_RESULT_SUCCESS;

		m_iStatus = UPDATE_STATUS_INSTALL_APK;
		appendInfoLog(String.format("Begin to install apk %s", m_ApkTmpFile.toString()));
		m_UpdateHandler.sendEmptyMessage(getNotifyMessage(m_iStatus, 0, UPDATE_MSG_STATUS_TOGGLE));

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the downloaded file by its file URI with the package-archive MIME type, which
		// hands it to the system package installer.
		intent.setDataAndType(Uri.parse("file://" + m_ApkTmpFile.toString()), "application/vnd.android.package-archive");

		startActivity(intent);
		return iResult;
	}


	/**
	 * 更新运行时环境
	 * 1 检查app 相对路径 目录
	 * 2 文件路径
	 * 3 获取需要更新的APK包中的资源信息
	 * @return
	 * @throws Exception
	 */
	private int updateRuntimeContext() throws Exception {
		// Uses a flag file holding the installed package's MD5, so the asset step runs only once
		// per package. A dev build uses dev_init.bin instead of .init.bin.
		int iResult = UPDATE_RESULT_SUCCESS;

		m_iStatus = UPDATE_STATUS_INIT_RUNTIME_CONTEXT;
		File appRootFile = new File(m_Application.getAppRootPath());

		if (!appRootFile.exists()) {
			appRootFile.mkdirs();
		}

		File flagFile = new File(m_Application.getAppRootPath(), ".init.bin");
		
		if (m_MustInitRuntimeContext) {
			flagFile = m_DevApkInitFile;
		}
		String md5Sum = null;
		if (flagFile.exists()) {
			InputStreamReader read = new InputStreamReader(new FileInputStream(flagFile), "UTF-8");
			BufferedReader reader = new BufferedReader(read);

			try {
				String curMD5 = reader.readLine();
				md5Sum = fetchPackageMd5();
				
				// A matching checksum means the assets for this exact package are already in
				// place. An empty flag file gives a null first line and forces the work to run
				// again.
				if (curMD5 != null && md5Sum.compareTo(curMD5) == 0) {
					appendInfoLog("Runtime context is alreay initilized.");
					return iResult;
				}
			}
			finally {
				reader.close();
			}
		}

		appendInfoLog("Begin to initilize runtime context.");
		m_UpdateHandler.sendEmptyMessage(getNotifyMessage(m_iStatus, 0, UPDATE_MSG_STATUS_TOGGLE));
		ApplicationInfo ai = getApplicationInfo();

		// Passes the installed package file, the resource directory, the "assets" name, the dev
		// flag and this activity as progress receiver to QcUtil.unzipFile. Progress appears
		// because showProcessUpdate handles INIT_RUNTIME_CONTEXT.
		QcUtil.unzipFile(new File(ai.sourceDir), new File(m_Application.getAppResourcePath()), "assets", m_MustInitRuntimeContext, this);

		appendInfoLog("End to check runtime context.");

		// The flag is written only after unzipFile returns. If it throws, the flag keeps its old
		// contents and the next start repeats the work.
		OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(flagFile), "UTF-8");
		BufferedWriter writer = new BufferedWriter(write);

		try {
			// Reuses the checksum computed during the comparison so the package is hashed at most
			// once per call.
			if (md5Sum == null) {
				md5Sum = fetchPackageMd5();
			}

			writer.write(md5Sum);
			writer.newLine();
		}
		finally {
			writer.close();
		}

		return iResult;
	}


	/**
	 * 检查文件配置资源
	 * 更新原则:
	 * 版本是否相同
	 *
	 * @return
	 * @throws Exception
	 */
	private int checkResConfig() throws Exception {
		int iResult = UPDATE_RESULT_SUCCESS;
		m_iStatus = UPDATE_STATUS_CHECK_RES_CONFIG;

		appendInfoLog(String.format("Begin to check resource config"));

		// A local manifest whose version equals the server's resVersion (ignoring case) is reused
		// and marks the run as not needing downloads. Any other case falls through to fetching a
		// fresh manifest.
		if (m_ResConfigFile.exists()) {
			appendInfoLog(String.format("ResConfigFile is exists"));
			m_GameUpdater = GameUpdater.createFromLocalConfig(m_ResConfigFile.toString());
			String version = m_GameUpdater.getResourceVersion();

			if((m_ResourceVersion.equalsIgnoreCase(version))){
				appendInfoLog(String.format("resource config file version is the same as one on the server."));
				downloadFlag = false;
			}
		}
		if(downloadFlag==true){
			appendInfoLog(String.format("ResConfigFile is not exists,start download the ResConfigFile"));
			HttpURLConnection connection = null;
			InputStream is = null;
			try {
				GamePlatform gp = m_Application.getPlatformInformation();
				URL url = new URL(gp.getCheckResourceList());
				connection = (HttpURLConnection)url.openConnection();
				connection.setConnectTimeout(10 * 1000);
				connection.connect();

				is = connection.getInputStream();
				// The downloaded manifest is parsed straight from the response stream and stamped
				// with the version from checkApk. It stays in memory and reaches disk only through
				// performUpdate's save calls.
				m_GameUpdater = GameUpdater.createFromUpdateSource(is);
				m_GameUpdater.setResourceVersion(m_ResourceVersion);
				appendInfoLog(String.format("Downloaded resource configuration file %s successfully.",gp.getCheckResourceList()));
			}
			finally {
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		// Applies the support level from whichever manifest was loaded, local or downloaded.
		m_Application.setSupportLevel(m_GameUpdater.getSupportLevel());
		
		return iResult;
	}

	/**
	 * 比对本地资源文件的md5 生成需要更新的资源列表
	 * @return
	 * @throws Exception
	 */
	private int checkRes() throws Exception {
		int iResult = UPDATE_RESULT_SUCCESS;

		m_iStatus = UPDATE_STATUS_CHECK_RES;
		// Skipped entirely when the local manifest is current, leaving m_UpdateList null, so
		// performUpdate queues no download and this step posts no toggle.
		if(downloadFlag==true){
			appendInfoLog(String.format("Begin to check updated resource list"));

			GamePlatform gp = m_Application.getPlatformInformation();

			ArrayList<ResourceFile> lists = m_GameUpdater.getUpdatedFilesWithoutLevelRestriction(m_Application.getAppResourcePath(),
					gp.getUpdateServerBaseUrl());

			m_UpdateList = new ArrayList<ResourceFile>();
			int i = 0;

			// An entry is queued when its local file is missing or its MD5 differs, ignoring case.
			// Progress is posted before each file, so 4 files show 0, 25, 50 and 75 percent.
			for(Iterator<ResourceFile>j = lists.iterator(); j.hasNext(); ) {
				ResourceFile rf = j.next();
				int total = lists.size();
				updateCurrentValue(total, i++);
				String localPath = rf.getPath();
				File localFile = new File(localPath);

				if (localFile.exists()) {
					InputStream is = new FileInputStream(localFile);
					String md5 = QcUtil.getMd5Sum(is);
					is.close();

					if (!md5.equalsIgnoreCase(rf.getMd5())) {
						m_UpdateList.add(rf);
					}
				}
				else {
					m_UpdateList.add(rf);
				}
			}

			appendInfoLog(String.format("End to check updated resource list"));
			// This toggle, posted after the scan, is what shows the resource version label and
			// resets the main bar to 0.
			m_UpdateHandler.sendEmptyMessage(getNotifyMessage(m_iStatus, 0, UPDATE_MSG_STATUS_TOGGLE));
		}

		return iResult;
	}


	/**
	 * 下载需要更新的资源文件
	 * @return
	 * @throws Exception
	 */
	private int downloadRes() throws Exception {
		int iResult = UPDATE_RESULT_SUCCESS;

		m_iStatus = UPDATE_STATUS_DOWNLOAD_RES;
		appendInfoLog(String.format("Begin to download updated resources"));
		m_UpdateHandler.sendEmptyMessage(getNotifyMessage(m_iStatus, 0, UPDATE_MSG_STATUS_TOGGLE));

		int count = 0;

		// Files are processed in list order, each downloaded and then re-hashed from disk before
		// the next begins.
		for(Iterator<ResourceFile>j = m_UpdateList.iterator(); j.hasNext(); ) {
			ResourceFile rf = j.next();
			downloadFile(rf.getUri(), rf.getPath());

			InputStream is = new FileInputStream(rf.getPath());
			String md5 = QcUtil.getMd5Sum(is);
			is.close();

			// A mismatched file is deleted and the run fails at DOWNLOAD_RES, so the manifest is
			// not saved and the next start retries.
			if (!md5.equalsIgnoreCase(rf.getMd5())) {
				new File(rf.getPath()).delete();
				throw new IOException(String.format("Downloaded file %s does not match its md5 %s", rf.getPath(), rf.getMd5()));
			}
			// Counted after each verified file: with 3 files the bar reads 33, 66 and then 100
			// percent.
			updateCurrentValue(m_UpdateList.size(), ++count);
		}

		appendInfoLog(String.format("End to download updated resources"));
		return iResult;
	}

	/**
	 * 显示版本
	 */
	private void showVersion() {
		try {
			// Any exception, including m_GameUpdater not being set, is caught and shown as the
			// error label followed by the exception message.
			m_tvVersionInfo.setText(getResources().getString(R.string.lbl_version) + m_GameUpdater.getResourceVersion());
		}
		catch (Exception e) {
			m_tvVersionInfo.setText(getResources().getString(R.string.lbl_version_error) + e.getMessage());
		}
	}

	/**
	 * 获取apk的更新描述信息
	 */
	private void showUpdateDescriptions() {
		appendInfoLog(String.format("Begin to get updated description"));

		try {
			String[] updates = m_GameUpdater.getUpdateDescriptions();

			// A null array, an empty array, or a single empty string all count as no description,
			// and the text is cleared.
			if (updates ==null || updates.length == 0 || (updates.length == 1 && updates[0].equals(""))) {
				m_tvUpdateDesp.setText("");
			}
			else {
				StringBuilder sb = new StringBuilder();
				sb.append(m_GameUpdater.getResourceVersion());
				sb.append(getResources().getString(R.string.text_update_content) + "\r\n");

				// Numbering starts at 1, so ["a", "b"] becomes "1.a" and "2.b", each ending in
				// CRLF, after the version and heading.
				for (int i = 1; i <= updates.length; ++i) {
					sb.append(String.format("%d.%s\r\n", i, updates[i - 1]));
				}

				m_tvUpdateDesp.setText(sb);
			}

		}
		catch (Exception e) {
			m_tvUpdateDesp.setText(String.format("showUpdates error:%s", e.getMessage()));
		}

		appendInfoLog(String.format("End to get updated description"));
	}

	/**
	 * 下载文件
	 * @param uri
	 * @param path
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private void downloadFile(String uri, String path) throws ClientProtocolException, IOException {
		HttpURLConnection connection = null;
		InputStream is = null;
		OutputStream os = null;

		appendInfoLog(String.format("Begin to download updated file %s", uri));

		try {
			// java.net mode
			URL url = new URL(uri);
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.connect();

			is = connection.getInputStream();
			int total = 0;
			byte[] buffer = new byte[1024];

			File file = new File(path);
			// Missing parent directories are created, and FileOutputStream overwrites any existing
			// file at the path.
			File folder = new File(file.getParent());

			if (!folder.exists()) {
				folder.mkdirs();
			}

			// Stored before the loop so that the secondary progress text names this file.
			m_DownloadingFileName = file.getName();
			os = new FileOutputStream(file);
			int count;

			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
				total += count;
				// Posts per-file progress after each chunk, with the server's content length as
				// the target.
				updateSecondaryCurrentValue(connection.getContentLength(), total);
			}
		}
		finally {
			if (is != null) {
				is.close();
			}

			if (connection != null) {
				connection.disconnect();
			}

			if (os != null) {
				os.close();
			}
		}

		appendInfoLog(String.format("End to download updated file %s", path));
	}

	/**
	 * 更新失败处理事件
	 */
	private void showUpdateFailureDialog() {
		String errMsg = null;
		appendInfoLog(String.format("Begin to show updated failure dialog"));

		// Picks the message from the step that failed. A status value not listed leaves errMsg
		// null.
		switch (m_iFailureStatus) {
			case UPDATE_STATUS_CHECK_NETWORK:
				errMsg = getResources().getString(R.string.status_failure_check_network);
				break;
			case UPDATE_STATUS_CHECK_APK:
				errMsg = getResources().getString(R.string.status_failure_check_apk);
				break;
			case UPDATE_STATUS_DOWNLOAD_APK:
				errMsg = getResources().getString(R.string.status_failure_download_apk);
				break;
			case UPDATE_STATUS_INSTALL_APK:
				errMsg = getResources().getString(R.string.status_failure_install_apk);
				break;
			case UPDATE_STATUS_INIT_RUNTIME_CONTEXT:
				errMsg = getResources().getString(R.string.status_failure_init_runtime_context);
				break;
			case UPDATE_STATUS_CHECK_RES_CONFIG:
				errMsg = getResources().getString(R.string.status_failure_check_res_config);
				break;
			case UPDATE_STATUS_CHECK_RES:
				errMsg = getResources().getString(R.string.status_failure_check_res);
				break;
			case UPDATE_STATUS_DOWNLOAD_RES:
				errMsg = getResources().getString(R.string.status_failure_downlad_resources);
				break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errMsg);

		// After a network error the user can still continue. OK copies the native library as a
		// successful run would and starts the game with the files already present; Cancel ends the
		// process.
		if (m_SocketError == true ) {
			builder.setTitle(R.string.text_update_socket_execption);
			
			builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						String  nativeLibrary = QcUtil.joinPath(m_Application.getAppResourcePath(), "libnative.so");
						QcUtil.copyFile(nativeLibrary, GameApplication.getNativeLibraryPath(), true);					
						GameUpdateActivity.this.startGameActivity();
					}
					catch (Exception e) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						PrintStream ps = new PrintStream(bos);
						e.printStackTrace(ps);

						appendErrorLog("failed to resume game from socket exception");
						appendErrorLog(bos.toString());
						System.exit(0);
					}
				}
			});
			builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});
		}
		else {
			// Any other failure offers only an exit, and the dialog cannot be dismissed without
			// choosing it.
			builder.setTitle(R.string.text_update_failure);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					System.exit(0);
				}
			});	
		}
		
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * apk 更新下载进度条
	 */
	private void showDownloadApkDialog() {
		AlertDialog.Builder  builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.text_apk_download);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Keeping the inflated bar in m_DownloadApkPb lets showProcessUpdate route DOWNLOAD_APK
		// progress into this dialog. The INSTALL_APK toggle dismisses the dialog.
		View v = inflater.inflate(R.layout.progress, null);
		m_DownloadApkPb = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);

		builder.setNegativeButton(R.string.text_apk_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only raises the flag; the worker stops at its next chunk and deletes the partial
				// file.
				m_CancelDownloadApk = true;
			}
		});
		m_DownloadApkDialog = builder.create();

		m_DownloadApkDialog.show();
	}

	/**
	 * 显示更新的提示消息框
	 */
	private void showMustDownloadApkDialog() {
		AlertDialog.Builder  builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_wifi_title);
		builder.setMessage(R.string.text_apk_must_update);

		// The mandatory prompt has only the download button, which leads to the wifi check.
		builder.setPositiveButton(R.string.text_apk_download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showWifiConfirmDialog(UPDATE_STATUS_DOWNLOAD_APK);
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 可选更新的提示消息框
	 */
	private void showApkOptionalUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_wifi_title);
		builder.setMessage(R.string.text_apk_has_optional_update);

		builder.setPositiveButton(R.string.text_apk_download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showWifiConfirmDialog(UPDATE_STATUS_DOWNLOAD_APK);
			}
		});

		builder.setNegativeButton(R.string.text_apk_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining clears the download bit and restarts the thread. With both check bits
				// already cleared, the run continues at the runtime-context step.
				dialog.dismiss();
				clearAction(UPDATE_ACTION_DOWNLOAD_APK);
				startUpdateThread();
			}

		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 非wifi网络时提示用户确认后继续更新
	 * @param iStatus
	 */
	private void showWifiConfirmDialog(final int iStatus) {
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// On wifi the step proceeds without asking. For a package download the progress dialog is
		// created before the thread starts, so m_DownloadApkPb exists when the first progress
		// message arrives.
		if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
			if (iStatus == UPDATE_STATUS_DOWNLOAD_APK) {
				showDownloadApkDialog();
			}

			startUpdateThread();
		}
		else {
			// Off wifi the user must choose: OK continues exactly as the wifi path does, and
			// Cancel ends the process.
			new AlertDialog.Builder(this)
			.setTitle(R.string.alert_wifi_title)
			.setMessage(R.string.alert_wifi_text)
			.setCancelable(false)
			.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					if (iStatus == UPDATE_STATUS_DOWNLOAD_APK) {
						showDownloadApkDialog();
					}

					startUpdateThread();
				}
			})
			.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			}).show();
		}
	}

	/**
	 * Prints the update status toggle.
	 * @param iStatus
	 * @param iResult
	 */
	private void showUpdateStatusToggle(int iStatus, int iResult) {
		// Sets the step text for each status. CHECK_RES also shows the version label, and
		// DOWNLOAD_RES shows the update notes.
		switch (iStatus) {
			case UPDATE_STATUS_CHECK_NETWORK:
				m_tvProgressDesp.setText(getResources().getString(R.string.status_check_network));
				break;
			case UPDATE_STATUS_CHECK_APK:
				m_tvProgressDesp.setText(getResources().getString(R.string.status_check_apk));
				break;
			case UPDATE_STATUS_DOWNLOAD_APK:
				m_tvProgressDesp.setText(getResources().getString(R.string.status_download_apk));
				break;
			case UPDATE_STATUS_INSTALL_APK:
				if (m_DownloadApkDialog != null) {
					m_DownloadApkDialog.dismiss();
				}

				m_tvProgressDesp.setText(getResources().getString(R.string.status_install_apk));
				break;
			case UPDATE_STATUS_INIT_RUNTIME_CONTEXT:
				m_tvProgressDesp.setText(getResources().getString(R.string.status_init_runtime_context));
				break;
			case UPDATE_STATUS_CHECK_RES_CONFIG:
				m_tvProgressDesp.setText(getResources().getString(R.string.status_check_res_config));
				break;
			case UPDATE_STATUS_CHECK_RES:
				// show resource version
				showVersion();
				m_tvProgressDesp.setText(getResources().getString(R.string.status_check_res));
				break;
			case UPDATE_STATUS_DOWNLOAD_RES:
				// show updated descriptions
				showUpdateDescriptions();
				m_tvProgressDesp.setText(getResources().getString(R.string.status_downlad_resources));
				break;
			// END carries the run result in the param byte: ERROR opens the failure dialog,
			// anything else starts the game.
			case UPDATE_STATUS_END:
				if (iResult == UPDATE_RESULT_ERROR) {
					showUpdateFailureDialog();
				}
				else {
					m_tvProgressDesp.setText(getResources().getString(R.string.text_update_success));
					startGameActivity();
				}
				break;
		}

		// Every step change except END resets the main bar, so each phase starts its progress from
		// 0.
		if (iStatus != UPDATE_STATUS_END) {
			m_progressBar.setProgress(0);
		}
	}

	/**
	 * Prints the progress update.
	 * @param iStatus
	 */
	private void showProcessUpdate(int iStatus) {
		// Statuses not listed ignore progress posts. During a package download the dialog's bar
		// moves while the main bar stays still.
		switch (iStatus) {
			case UPDATE_STATUS_CHECK_RES:
				m_progressBar.setProgress(getPercentage());
				break;
			case UPDATE_STATUS_DOWNLOAD_APK:
				if (m_DownloadApkPb != null) {
					m_DownloadApkPb.setProgress(getPercentage());
				}
				break;
			case UPDATE_STATUS_DOWNLOAD_RES:
				m_progressBar.setProgress(getPercentage());
				m_tvProgress.setText(String.format("%d%%", getPercentage()));
				break;
			case UPDATE_STATUS_INIT_RUNTIME_CONTEXT:
				m_progressBar.setProgress(getPercentage());
				break;
		}
	}

	/**
	 * Prints the secondary progress update.
	 * @param iStatus
	 */
	private void showSecondaryProcessUpdate(int iStatus) {
		// Only resource downloads show per-file progress, as the download label, the file name and
		// a percentage.
		switch (iStatus) {
			case UPDATE_STATUS_DOWNLOAD_RES:
				m_tvProgressDesp.setText(getResources().getString(R.string.text_download) + " "
						+ m_DownloadingFileName + " " + getSecondaryPercentage() + "%");
				break;
		}
	}

	/**
	 * 更新提示事件
	 * @param iStatus
	 */
	private void showWaitingConfirmDialog(int iStatus) {
		// CHECK_APK chooses between the mandatory and optional prompts using m_MustUpdate.
		// CHECK_RES goes straight to the wifi check.
		switch (iStatus) {
			case UPDATE_STATUS_CHECK_NETWORK:
				break;
			case UPDATE_STATUS_CHECK_APK:
				if (m_MustUpdate) {
					showMustDownloadApkDialog();
				}
				else {
					showApkOptionalUpdateDialog();
				}
				break;
			case UPDATE_STATUS_CHECK_RES:
				showWifiConfirmDialog(iStatus);
				break;
		}
	}

	/**
	 * 结束进程
	 * @param view
	 */
	public void exitGame(View view) {
		// Ends the whole process immediately with exit status 0.
		System.exit(0);
	}



	/**
	 * Hashes the installed package file at ApplicationInfo.sourceDir. The finally block closes the
	 * stream even if hashing throws.
	 */
	private String fetchPackageMd5() throws Exception{
		ApplicationInfo ai = getApplicationInfo();
		FileInputStream  input = new FileInputStream(new File(ai.sourceDir));
		
		try {
			return QcUtil.getMd5Sum(input);
		}
		finally{
			input.close();
		}
	}
	
	/** 启动游戏activity
	 * */
	protected abstract void startGameActivity();
}
