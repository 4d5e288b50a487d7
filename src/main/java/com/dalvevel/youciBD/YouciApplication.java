/*
 * Application type for this package, adding no members to GameApplication.
 */
package com.dalvevel.youciBD;

import com.dalvevel.qc.base.GameApplication;

public class YouciApplication extends GameApplication {
}
