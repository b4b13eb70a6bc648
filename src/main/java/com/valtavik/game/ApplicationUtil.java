package com.valtavik.game;

import com.valtavik.dummycasino.GameActivity;

/**
 * The app's name and the advertising id looked up at start.
 */
public class ApplicationUtil {
	private static String deviceIDFA = "";

	// The label the package manager shows for this app.
	public static String getApplicationName() {
		return GameActivity.context.getPackageManager()
				.getApplicationLabel(GameActivity.context.getApplicationInfo()).toString();
	}

	public static void setDeviceIDFA(String idfa) {
		deviceIDFA = idfa;
	}
}
