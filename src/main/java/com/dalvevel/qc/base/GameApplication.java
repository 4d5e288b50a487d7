/*
 * Sets up process-wide state before any activity runs. It picks a root folder for game files,
 * computes the path GameActivity loads its native library from, and reads platform, channel and
 * update URL from manifest meta-data into a GamePlatform. It also starts push messaging and tracks
 * the current GameActivity so low-memory events can be forwarded to it.
 */
package com.dalvevel.qc.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.io.File;

public abstract class GameApplication extends Application {

	private static String nativeLibraryPath = null;
	private File appRootFile = null;
	private GameActivity gameActivity = null;
	private int supportLevel = 0;
	private GamePlatform gp = null;

	@Override
	public void onCreate() {
		super.onCreate();

		ApplicationInfo appInfo = this.getApplicationInfo();

		// A hidden folder named "." plus the package name, e.g. ".com.example.app". It is placed
		// on external storage when that is mounted, otherwise under the app's data directory.
		String baseFolder = String.format(".%s", appInfo.packageName);
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			appRootFile = new File(appInfo.dataDir, baseFolder);
		} else {
			File sdcardDir = Environment.getExternalStorageDirectory();
			appRootFile = new File(sdcardDir, baseFolder);
		}

		nativeLibraryPath = String
				.format("/data/data/%s/libnative.so", appInfo.packageName);
		
		gp = new GamePlatform();
		// If meta-data is absent the lookup throws and is caught; values set before the failure
		// are kept and the rest keep GamePlatform's defaults. A missing "platform" key reads as 0.
		try {
			ApplicationInfo applicationInfos = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);

			gp.setPlatform(applicationInfos.metaData.getInt("platform"));
			gp.setChannelIdentifier(applicationInfos.metaData
					.getString("channel"));
			gp.setUpdateServerBaseUrl(applicationInfos.metaData
					.getString("update_base_url"));
		} catch (Exception e) {
			Log.e("youci", "failed to get platform information");
		}
		
		JPushInterface.init(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Forwarded only while an activity is registered, between its onCreate and onDestroy.
		if (gameActivity != null) {
			gameActivity.onLowMemory();
		}
	}

	public String getAppResourcePath() {
		File resourceRootFile = new File(appRootFile, "resources");
		// The trailing slash lets callers append relative file names directly.
		return String.format("%s/", resourceRootFile.getAbsolutePath());
	}

	public String getAppRootPath() {
		return appRootFile.getAbsolutePath();
	}

	public static String getNativeLibraryPath() {
		return nativeLibraryPath;
	}

	public GameActivity getGameActivity() {
		return gameActivity;
	}

	public void setGameActivity(GameActivity activity) {
		this.gameActivity = activity;
	}

	public int getSupportLevel() {
		return supportLevel;
	}

	public void setSupportLevel(int supportLevel) {
		this.supportLevel = supportLevel;
	}

	public GamePlatform getPlatformInformation() {
		return gp;
	}


}
