/*
 * Runs the whole app under Robolectric against UpdateServer, which is started once before the
 * class and stopped after it. The tests check the platform settings and the launcher's views. They
 * also check that a finished update copies the unpacked native library to the path the engine
 * loads from and starts the game activity. Login, payment, exit and start-up are judged by the
 * lines that the engine side writes to the log under its tag.
 */
package com.dalvevel.youciBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.WindowManager;

import channel.sdk.ChannelSdk;

import com.dalvevel.qc.base.GameApplication;
import com.dalvevel.qc.base.GamePlatform;
import com.dalvevel.qc.base.util.QcUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@BeforeClass
	public static void serve() throws Exception {
		UpdateServer.start();
	}

	@AfterClass
	public static void stopServing() {
		UpdateServer.stop();
	}

	@Test
	public void appStartsWithManifestSettingsAndLauncherViews() throws Exception {
		GamePlatform gp = ((YouciApplication) RuntimeEnvironment.getApplication()).getPlatformInformation();
		// The platform information must give platform 1, channel BD and the local update server's
		// base URL.
		assertEquals(1, gp.getPlatform());
		assertEquals("BD", gp.getChannelIdentifier());
		assertEquals("http://127.0.0.1:17935", gp.getUpdateServerBaseUrl());

		YouciUpdateActivity launcher = Screens.launch();
		for (int id : new int[] { R.id.update_description, R.id.progress_bar, R.id.progress_number,
				R.id.progress_prompt, R.id.button, R.id.version_label }) {
			assertNotNull(launcher.findViewById(id));
		}
		// Waits until the launcher shows its first dialog; the test leaves that dialog unanswered.
		Screens.nextDialog(null);
	}

	@Test
	public void updateEndsByCopyingTheEngineAndStartingTheGame() throws Exception {
		File engine = new File(GameApplication.getNativeLibraryPath());
		// With the engine library deleted first, matching MD5 sums below can only come from the
		// update copying it again.
		engine.delete();
		YouciUpdateActivity launcher = Screens.launch();
		// The first dialog is the wifi confirmation, as in UpdateScreenTest's updateToGameStart;
		// accepting it lets the update run through to the game's start.
		Screens.press(Screens.nextDialog(null), AlertDialog.BUTTON_POSITIVE);
		Intent game = Screens.gameStart(launcher);

		assertEquals(new ComponentName(launcher, YouciGameActivity.class), game.getComponent());
		// The launcher must have called finish after starting the game, as
		// YouciUpdateActivity.startGameActivity does.
		assertTrue(launcher.isFinishing());
		File unpacked = new File(((GameApplication) launcher.getApplication()).getAppResourcePath(), "libnative.so");
		assertEquals(QcUtil.getMd5Sum(Files.readAllBytes(unpacked.toPath())),
				QcUtil.getMd5Sum(Files.readAllBytes(engine.toPath())));
	}

	@Test
	public void gameStartCallsTheEngineInitAndKeepsTheScreenOn() throws Exception {
		YouciGameActivity game = Screens.openGame(null);
		assertTrue(Screens.engineLog().contains("nativeInit(activity=" + game));
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void loginReachesTheEngineWithAccountAndChannel() throws Exception {
		YouciGameActivity game = Screens.openGame(null);
		game.performPlatformLogin();

		// The account id local comes from ChannelSdk's login answer and BD from the platform's
		// channel identifier, passed on by YouciGameActivity; the credential's value is not
		// checked.
		assertTrue(Screens.engineLog().contains("doNativeGameLogin(accountId=local, accountCredential="));
		assertTrue(Screens.engineLog().contains(", param=BD)"));
		assertEquals(game.getString(R.string.msg_login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payIsAnsweredUnpaid() throws Exception {
		YouciGameActivity game = Screens.openGame(null);
		// ChannelSdk's cashier answers unpaid here, so no success message reaches the engine and
		// the failure toast is the latest one.
		game.performPay("order-7", 60, "");

		assertFalse(Screens.engineLog().contains("doNativePaySucc"));
		assertEquals(game.getString(R.string.msg_pay_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidPaySendsTheOrderToTheEngine() throws Exception {
		// Swaps ChannelSdk's private static cashier for one that answers every order as paid. The
		// finally block restores the previous cashier, so later tests still see unpaid answers.
		Field cashier = ChannelSdk.class.getDeclaredField("s_Cashier");
		cashier.setAccessible(true);
		Object unpaid = cashier.get(null);
		cashier.set(null, (ChannelSdk.Cashier) (orderId, gold) -> true);
		try {
			YouciGameActivity game = Screens.openGame(null);
			game.performPay("order-8", 60, "");

			assertTrue(Screens.engineLog().contains("doNativePaySucc(orderId=order-8)"));
			assertEquals(game.getString(R.string.msg_pay_success), ShadowToast.getTextOfLatestToast());
		} finally {
			cashier.set(null, unpaid);
		}
	}

	@Test
	public void platformExitReachesTheEngine() throws Exception {
		Screens.openGame(null).performPlatformExit();
		assertTrue(Screens.engineLog().contains("notifyNativeExit()"));
	}
}
