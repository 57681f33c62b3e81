/*
 * Stand-in for the maker's WAP plug-in (not part of this project, and no registry serves it): the
 * phone's device id.
 */
package com.norvolio.wapplugin.support;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CommonUtils {

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
