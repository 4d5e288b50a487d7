/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this project).
 * It is a plain Activity; the engine's GL thread is this thread: runOnGLThread runs the task at once.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable task) {
		task.run();
	}
}
