package com.valtavik.game;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.valtavik.dummycasino.GameActivity;

/**
 * 
 * 应用安装检查、启动接口
 *
 */
public class AppManager {

	// 判断是否安装应用程序
	public static boolean AppInstall(String packageName) {

		boolean installed = false;

		PackageManager packageManager = GameActivity.activity.getPackageManager();

		try {
			// Presence is decided by whether this lookup throws NameNotFoundException.
			// GET_ACTIVITIES only widens what the returned info holds.
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, PackageManager.GET_ACTIVITIES);

			if (packageInfo != null) {
				installed = true;
			}
		} catch (NameNotFoundException e) {

			installed = false;
		}

		return installed;
	}

	// 根据包名打开应用程序
	public static boolean OpenApp(String packageName)
	{	
		boolean re=false;
		PackageManager packageManager = GameActivity.activity.getPackageManager();
		// The launch is attempted only for an installed package with a launch activity. re becomes
		// true once the install check passes, before the launch intent is read.
		if(AppInstall(packageName))
		{	
			re=true;
			Intent intent = packageManager.getLaunchIntentForPackage(packageName); 	
			if (intent != null)
				GameActivity.activity.startActivity(intent); 
		}
		
		return re;
	}
	
}
