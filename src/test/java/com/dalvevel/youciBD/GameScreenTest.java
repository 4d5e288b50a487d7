/*
 * Checks the GameActivity methods that the engine side calls and the bundle round trip of a
 * payment answer. Each test opens the game activity through Screens.openGame, which puts the
 * engine library in place. It then inspects the latest toast, the engine log or the returned
 * values.
 */
package com.dalvevel.youciBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dalvevel.qc.base.GameActivity;
import com.dalvevel.qc.base.PayCallBackBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	@Test
	public void engineToastIsShown() throws Exception {
		Screens.openGame(null).showToast("level up");
		assertEquals("level up", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindAccountAndPaySuccessReachTheEngineWithTheirIds() throws Exception {
		YouciGameActivity game = Screens.openGame(null);
		game.doSendBingAccountSuccMsg("sid-3");
		game.doSendPaySuccMsg("order-4");

		// Both calls must appear on consecutive log lines, in call order, each carrying its id.
		assertTrue(Screens.engineLog().contains("doNativeBingAccountSucc(sid=sid-3)\ndoNativePaySucc(orderId=order-4)"));
	}

	@Test
	public void decryptGivesBackTheEncryptedText() throws Exception {
		// Opening the game first loads the activity class and, with it, the engine, before the
		// static calls below.
		Screens.openGame(null);
		String text = "player=12;gold=345";
		String encrypted = GameActivity.encrypt(text);

		assertNotEquals(text, encrypted);
		assertEquals(text, GameActivity.decrypt(encrypted));
	}

	@Test
	public void pickupPlayerReturnsTheEnginesPlayer() throws Exception {
		Screens.openGame(null);
		assertNotNull(GameActivity.pickupPlayer());
		assertTrue(Screens.engineLog().contains("nativePlayer()"));
	}

	@Test
	public void analyticsEventIsSent() throws Exception {
		// Passes as long as sending the event throws nothing; no result is checked.
		Screens.openGame(null).uMengT("level", "12");
	}

	@Test
	public void lowMemoryReachesTheEngine() throws Exception {
		Screens.openGame(null);
		// The low-memory signal is sent to the application, which must pass it on to the engine.
		RuntimeEnvironment.getApplication().onLowMemory();
		assertTrue(Screens.engineLog().contains("onNativeLowMemory()"));
	}

	@Test
	public void payAnswerSurvivesABundle() {
		PayCallBackBean bean = new PayCallBackBean();
		bean.setRetCode(1);
		bean.setOrderId("order-5");
		bean.setProductId("gold-60");
		bean.setProductName("60 gold");
		bean.setProductPrice(6.0);
		bean.setProductOrginalPrice(8.0);
		bean.setCount(60);
		bean.setPayDescription("paid");
		Bundle bundle = bean.transToBundle();
		PayCallBackBean back = PayCallBackBean.parseFormBundle(bundle);

		// Comparing both bundles' string forms checks that every field set above survived, not
		// only the two asserted after it.
		assertEquals(bundle.toString(), back.transToBundle().toString());
		assertEquals("order-5", back.getOrderId());
		assertEquals(8.0, back.getProductOrginalPrice(), 0);
	}
}
