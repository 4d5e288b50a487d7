/*
 * Drives the launcher's update flow under Robolectric against UpdateServer; the tests set its
 * answers, read its recorded requests and hold downloads with its gate. setUp starts the server
 * before each test, and stopServing stops it after the class. The scenarios reach the network
 * check, APK offers, a held APK download and its install intent, resource downloads checked by
 * MD5, a second launch, and failures shown as dialogs. The checks read dialog titles and messages,
 * view texts, files under the app's root and resource folders, log lines under the update tag, and
 * the paths requested.
 */
package com.dalvevel.youciBD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;

import com.dalvevel.qc.base.GameUpdater;
import com.dalvevel.qc.base.util.QcUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest {
	/**
	 * The request path for downloading the APK; tests check whether the launcher asked for it.
	 */
	private static final String APK = "/update/youciBD.apk";

	private YouciApplication m_App;

	@AfterClass
	public static void stopServing() {
		UpdateServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		UpdateServer.start();
		m_App = (YouciApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Replaces the version-check answer. In these tests apkVersion 1.0.0 brings no APK offer,
	 * 1.0.1 an optional one, 1.1.0 a forced one, and 0.9.0 a fresh unpack of the assets.
	 */
	private static void answerApkCheck(String apkVersion, String resVersion) {
		String json = String.format("{\"apkVersion\": \"%s\", \"apkUrl\": \"update/youciBD.apk\", \"resVersion\": \"%s\"}",
				apkVersion, resVersion);
		UpdateServer.answers.put("/update/check_update", json.getBytes(StandardCharsets.UTF_8));
	}

	private File appFile(String name) {
		return new File(m_App.getAppRootPath(), name);
	}

	private File resource(String path) {
		return new File(m_App.getAppResourcePath(), path);
	}

	private String updateLog() {
		return Screens.log(m_App.getString(R.string.update_tag));
	}

	private String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/** Runs the launcher through the wifi confirmation to the game's start. */
	private YouciUpdateActivity updateToGameStart() throws Exception {
		YouciUpdateActivity launcher = Screens.launch();
		Screens.press(Screens.nextDialog(null), AlertDialog.BUTTON_POSITIVE);
		Screens.gameStart(launcher);
		return launcher;
	}

	@Test
	public void noNetworkShowsTheNetworkFailureDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) m_App.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks mobile data as disconnected, so the launcher fails before making any request, as
		// the empty request list shows.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
		YouciUpdateActivity launcher = Screens.launch();
		AlertDialog dialog = Screens.nextDialog(null);

		assertEquals(launcher.getString(R.string.text_update_failure), title(dialog));
		assertEquals(launcher.getString(R.string.status_failure_check_network), shadowOf(dialog).getMessage());
		assertTrue(UpdateServer.requests.isEmpty());
	}

	@Test
	public void devApkUnpacksTheAssetsAgainWithOverride() throws Exception {
		updateToGameStart();
		File lib = resource("libnative.so");
		// A timestamp of 0 shows afterwards whether the second launch rewrote the library.
		assertTrue(lib.setLastModified(0));
		// With apkVersion 0.9.0 the second launch unpacks the assets again, overriding the
		// library, and leaves dev_init.bin in the app root.
		answerApkCheck("0.9.0", "1.0.1");
		Screens.gameStart(Screens.launch());

		assertNotEquals(0, lib.lastModified());
		assertTrue(appFile("dev_init.bin").exists());
	}

	@Test
	public void optionalUpdateCancelGoesOnWithoutTheApk() throws Exception {
		answerApkCheck("1.0.1", "1.0.1");
		YouciUpdateActivity launcher = Screens.launch();
		AlertDialog offer = Screens.nextDialog(null);
		assertEquals(launcher.getString(R.string.text_apk_has_optional_update), shadowOf(offer).getMessage());
		// Cancel declines the APK; the next dialog is then accepted and the launch goes on to the
		// game without ever requesting the APK.
		Screens.press(offer, AlertDialog.BUTTON_NEGATIVE);
		Screens.press(Screens.nextDialog(offer), AlertDialog.BUTTON_POSITIVE);
		Screens.gameStart(launcher);

		assertFalse(UpdateServer.requests.contains(APK));
	}

	/** Offers the APK at that version, and takes the offer up to a download held after its first part. */
	private AlertDialog startHeldApkDownload(YouciUpdateActivity launcher, byte[] apk) throws Exception {
		// The server sends the first part of the APK and holds the rest until the gate counts
		// down, so the download dialog can be seen mid-transfer.
		UpdateServer.answers.put(APK, apk);
		UpdateServer.gate = new CountDownLatch(1);
		AlertDialog offer = Screens.nextDialog(null);
		Screens.press(offer, AlertDialog.BUTTON_POSITIVE);
		AlertDialog wifi = Screens.nextDialog(offer);
		Screens.press(wifi, AlertDialog.BUTTON_POSITIVE);
		AlertDialog download = Screens.nextDialog(wifi);
		ProgressBar progress = download.findViewById(R.id.progress);
		// Progress above 0 proves the first part arrived while the rest is still held.
		Screens.idleUntil(() -> progress.getProgress() > 0);

		assertEquals(launcher.getString(R.string.text_apk_download), title(download));
		assertTrue(download.isShowing());
		assertEquals(launcher.getString(R.string.status_download_apk), Screens.text(launcher, R.id.progress_prompt));
		return download;
	}

	@Test
	public void optionalUpdateDownloadShowsProgressAndAsksToInstall() throws Exception {
		answerApkCheck("1.0.1", "1.0.1");
		byte[] apk = new byte[64 * 1024];
		Arrays.fill(apk, (byte) 7);
		YouciUpdateActivity launcher = Screens.launch();
		startHeldApkDownload(launcher, apk);
		// Releasing the gate lets the download finish; the launcher then starts a view intent to
		// install tmp.apk in place of the game.
		UpdateServer.gate.countDown();
		Intent install = Screens.gameStart(launcher);

		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + appFile("tmp.apk"), install.getDataString());
		// The saved file must match the 64 KiB of sevens that were served, byte for byte.
		assertArrayEquals(apk, Files.readAllBytes(appFile("tmp.apk").toPath()));
	}

	@Test
	public void httpsApkAddressIsDownloadedAsItIs() throws Exception {
		// The test only waits for the log line, so the download itself need not succeed; the https
		// address must be used as it is, not joined to the server base.
		String url = "https://127.0.0.1:1/update/youciBD.apk";
		UpdateServer.answers.put("/update/check_update", String.format(
				"{\"apkVersion\": \"1.0.1\", \"apkUrl\": \"%s\", \"resVersion\": \"1.0.1\"}", url).getBytes(StandardCharsets.UTF_8));
		Screens.launch();
		AlertDialog offer = Screens.nextDialog(null);
		Screens.press(offer, AlertDialog.BUTTON_POSITIVE);
		AlertDialog wifi = Screens.nextDialog(offer);
		Screens.press(wifi, AlertDialog.BUTTON_POSITIVE);
		Screens.idleUntil(() -> updateLog().contains("Begin to download apk "));

		// The trailing newline checks that nothing was appended to the address.
		assertTrue(updateLog().contains("Begin to download apk " + url + "\n"));
	}

	@Test
	public void forcedUpdateOffersDownloadOnlyAndCancelInstallsNothing() throws Exception {
		answerApkCheck("1.1.0", "1.0.1");
		YouciUpdateActivity launcher = Screens.launch();
		AlertDialog offer = Screens.nextDialog(null);
		assertEquals(launcher.getString(R.string.text_apk_must_update), shadowOf(offer).getMessage());
		// A forced offer shows no usable cancel button.
		assertNotEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		AlertDialog download = startHeldApkDownload(launcher, new byte[64 * 1024]);
		// Cancel is pressed while the transfer is held. After the release another dialog appears,
		// with no tmp.apk left and no intent started.
		Screens.press(download, AlertDialog.BUTTON_NEGATIVE);
		UpdateServer.gate.countDown();
		Screens.nextDialog(download);

		assertFalse(appFile("tmp.apk").exists());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void secondStartUnpacksNothingAndSkipsTheSameResourceVersion() throws Exception {
		updateToGameStart();
		// Clearing the requests isolates the second launch, which must ask for check_update alone.
		// The runtime-context log line must appear only once across both launches.
		UpdateServer.requests.clear();
		Screens.gameStart(Screens.launch());

		int unpacked = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(m_App.getString(R.string.update_tag))) {
			unpacked += item.msg.equals("Begin to initilize runtime context.") ? 1 : 0;
		}
		assertEquals(1, unpacked);
		assertEquals(Arrays.asList("/update/check_update"), UpdateServer.requests);
	}

	@Test
	public void changedResourcesAreDownloadedWithProgressVersionAndNotes() throws Exception {
		answerApkCheck("1.0.0", "1.0.2");
		File same = resource("config/game.json");
		File stale = resource("scripts/main.lua");
		// game.json receives the listed content and a 0 timestamp, while main.lua holds stale
		// text. The update must leave the first untouched and unrequested, and download only the
		// second.
		QcUtil.copyFile("stubs/update-server/res/config/game.json", same.getPath(), false);
		same.setLastModified(0);
		stale.getParentFile().mkdirs();
		Files.write(stale.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		List<String> status = new ArrayList<String>();
		YouciUpdateActivity launcher = Screens.launch(
				created -> Screens.watch(created.findViewById(R.id.progress_prompt), status::add));
		Screens.press(Screens.nextDialog(null), AlertDialog.BUTTON_POSITIVE);
		Screens.gameStart(launcher);

		assertEquals(0, same.lastModified());
		assertEquals("cca0a656145bf039535f77d423eea33b", QcUtil.getMd5Sum(Files.readAllBytes(stale.toPath())));
		assertFalse(UpdateServer.requests.contains("/res/config/game.json"));
		assertTrue(status.contains(launcher.getString(R.string.text_download) + " main.lua 100%"));
		assertEquals("100%", Screens.text(launcher, R.id.progress_number));
		assertEquals(launcher.getString(R.string.lbl_version) + "1.0.2", Screens.text(launcher, R.id.version_label));
		assertTrue(Screens.text(launcher, R.id.update_description).contains("2.Game settings tuned."));
		// Support level 1 and version 1.0.2 come from the downloaded list, and the version is also
		// saved in .site_.bin.
		assertEquals(1, m_App.getSupportLevel());
		assertEquals("1.0.2", GameUpdater.createFromLocalConfig(appFile(".site_.bin").getPath()).getResourceVersion());
	}

	@Test
	public void resourceNotMatchingItsListedMd5FailsTheUpdate() throws Exception {
		// The served bytes do not match the listed MD5, so the update fails and the file must not
		// be left in the resource folder.
		UpdateServer.answers.put("/res/scripts/main.lua", "changed".getBytes(StandardCharsets.UTF_8));
		YouciUpdateActivity launcher = Screens.launch();
		AlertDialog wifi = Screens.nextDialog(null);
		Screens.press(wifi, AlertDialog.BUTTON_POSITIVE);
		AlertDialog dialog = Screens.nextDialog(wifi);

		assertEquals(launcher.getString(R.string.status_failure_downlad_resources), shadowOf(dialog).getMessage());
		assertFalse(resource("scripts/main.lua").exists());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void unreachableServerOffersToPlayWithLocalResources() throws Exception {
		// The library copied into the resources first gives the launcher local resources to fall
		// back on, and port 1 leaves the server unreachable.
		QcUtil.copyFile("target/apk-assets/libnative.so", resource("libnative.so").getPath(), false);
		m_App.getPlatformInformation().setUpdateServerBaseUrl("http://127.0.0.1:1");
		YouciUpdateActivity launcher = Screens.launch();
		AlertDialog dialog = Screens.nextDialog(null);

		assertEquals(launcher.getString(R.string.text_update_socket_execption), title(dialog));
		assertEquals(launcher.getString(R.string.status_failure_check_apk), shadowOf(dialog).getMessage());
		// Accepting this dialog starts the game with what is already unpacked.
		Screens.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(YouciGameActivity.class.getName(), Screens.gameStart(launcher).getComponent().getClassName());
	}

	@Test
	public void malformedAnswerShowsTheFailedStep() throws Exception {
		// An unclosed root element cannot be parsed, so the failure dialog must name the
		// resource-config check step.
		UpdateServer.answers.put("/update/check_reslist", "<Root>".getBytes(StandardCharsets.UTF_8));
		YouciUpdateActivity launcher = Screens.launch();
		AlertDialog dialog = Screens.nextDialog(null);

		assertEquals(launcher.getString(R.string.text_update_failure), title(dialog));
		assertEquals(launcher.getString(R.string.status_failure_check_res_config), shadowOf(dialog).getMessage());
	}
}
