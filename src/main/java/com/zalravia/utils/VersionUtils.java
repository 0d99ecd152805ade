/*
 * Reads the installed app's versionName from the package manager. It returns an empty string when
 * looking up its own package throws NameNotFoundException.
 */
package com.zalravia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {

	public static String getAppVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		String versionName = "";
		try {
			PackageInfo packinfo = pm.getPackageInfo(context
					.getPackageName(), 0);
			versionName = packinfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
}
