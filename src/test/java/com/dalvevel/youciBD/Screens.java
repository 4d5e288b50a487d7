package com.dalvevel.youciBD;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.dalvevel.qc.base.GameApplication;
import com.dalvevel.qc.base.util.QcUtil;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Drives the app's screens under Robolectric, whose main looper runs only when a test idles it. */
final class Screens {
	static final String NATIVE_TAG = "native";

	private Screens() {
	}

	static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the screen");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	static YouciUpdateActivity launch() {
		return Robolectric.buildActivity(YouciUpdateActivity.class).setup().get();
	}

	/** Opens the launcher, handing it to the hook once created, before the update's first message runs. */
	static YouciUpdateActivity launch(Consumer<YouciUpdateActivity> onCreated) {
		ActivityController<YouciUpdateActivity> controller = Robolectric.buildActivity(YouciUpdateActivity.class).create();
		onCreated.accept(controller.get());
		return controller.start().postCreate(null).resume().visible().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Hands each text that the view is given to the consumer. */
	static void watch(TextView view, Consumer<String> consumer) {
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				consumer.accept(s.toString());
			}
		});
	}

	/** Waits for a dialog other than the one given to show, and returns it. */
	static AlertDialog nextDialog(AlertDialog previous) throws Exception {
		idleUntil(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest != previous && latest.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the launcher starts the game activity, and returns that intent. */
	static Intent gameStart(YouciUpdateActivity launcher) throws Exception {
		idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** Opens the game activity; its class loads the engine from the native library path. */
	static YouciGameActivity openGame(Intent intent) throws Exception {
		QcUtil.copyFile("target/apk-assets/libnative.so", GameApplication.getNativeLibraryPath(), true);
		return Robolectric.buildActivity(YouciGameActivity.class, intent).setup().get();
	}

	/** The engine's calls so far, as its stand-in logged them. */
	static String engineLog() {
		return log(NATIVE_TAG);
	}

	/** The messages logged under that tag so far, a line each. */
	static String log(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}
}
