/*
 * Stand-in for the phone's device control API (com.nokia.mid.ui.DeviceControl), which no package
 * registry serves. The emulated phone has no backlight to drive, so setting the lights does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	/**
	 * Ignores num and level. The real call sets that light's brightness.
	 */
	public static void setLights(int num, int level) {
	}
}
