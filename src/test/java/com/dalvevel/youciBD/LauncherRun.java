/*
 * Drives the launcher as a user would and prints its status text, version label, update notes and
 * each dialog to standard output. It starts UpdateServer itself and stops it in finally. It
 * presses the positive button of each new dialog and watches the screens until the update-failure
 * dialog appears, the game starts, or a minute passes.
 */
package com.dalvevel.youciBD;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would, against the update server stand-in, and prints what its screens
 * show. Kept out of the test run by its name: mvn -B test -Dtest=LauncherRun
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

	@Test
	public void run() throws Exception {
		// Sends Robolectric's log output to the console, next to the printed screen lines.
		ShadowLog.stream = System.out;
		UpdateServer.start();
		try {
			String[] labels = { "status", "version label", "update notes" };
			int[] ids = { R.id.progress_prompt, R.id.version_label, R.id.update_description };
			// The watchers are attached in the creation hook, so the first texts, set before the
			// update's first message runs, are printed too.
			YouciUpdateActivity launcher = Screens.launch(created -> {
				for (int i = 0; i < ids.length; ++i) {
					final String label = labels[i];
					Screens.watch(created.findViewById(ids[i]), text -> System.out.println("[screen] " + label + ": " + text));
				}
			});
			AlertDialog dialog = null;
			long end = System.currentTimeMillis() + 60000;
			while (shadowOf(launcher).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
				// Robolectric runs posted work only when the main looper is idled, so each pass
				// drains it before looking for a new dialog.
				shadowOf(Looper.getMainLooper()).idle();
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				// Comparing with the last handled dialog keeps one dialog from being reported and
				// pressed twice.
				if (latest != null && latest != dialog && latest.isShowing()) {
					dialog = latest;
					String title = String.valueOf(shadowOf(dialog).getTitle());
					System.out.println("[dialog] " + title + ": " + shadowOf(dialog).getMessage());
					// The failure dialog's only button ends the app, so pressing it would leave
					// nothing more to watch.
					if (title.equals(launcher.getString(R.string.text_update_failure))) {
						System.out.println("[dialog] its only button ends the app");
						return;
					}
					System.out.println("[dialog] pressing " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
					Screens.press(dialog, AlertDialog.BUTTON_POSITIVE);
				}
				Thread.sleep(5);
			}
			Intent game = shadowOf(launcher).getNextStartedActivity();
			if (game == null) {
				System.out.println("[screen] the update did not end within a minute");
				return;
			}
			System.out.println("[screen] starting " + game.getComponent().getClassName());
			Screens.openGame(game);
			System.out.println("[screen] the game activity is running");
		} finally {
			UpdateServer.stop();
		}
	}
}
