/*
 * Ends the update screen by starting YouciGameActivity and finishing itself, so Back cannot return
 * here.
 */
package com.dalvevel.youciBD;

import android.content.Intent;

import com.dalvevel.qc.base.GameUpdateActivity;

public class YouciUpdateActivity extends GameUpdateActivity {

	@Override
	protected void startGameActivity() {
		startActivity(new Intent(this, YouciGameActivity.class));
		finish();
	}
}
