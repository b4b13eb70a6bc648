/*
 * Returns the absolute paths of the app's private files and cache directories, read from the
 * static game context.
 */
package com.valtavik.game;

import com.valtavik.dummycasino.GameActivity;

public class FileStreamPathUtil
{
	public static String getAppFilesPath()
	{
		return GameActivity.context.getFilesDir().getAbsolutePath();
	}

	public static String getAppCachePath()
	{
		return GameActivity.context.getCacheDir().getAbsolutePath();
	}
}
