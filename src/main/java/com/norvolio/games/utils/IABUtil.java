package com.norvolio.games.utils;

import android.content.Context;

import com.norvolio.games.jewel.Consts;

import java.util.Locale;

public class IABUtil {
	/**
	 * Get country from phone
	 */
	public static String getPhoneCountry() {
		// Reads the default locale's region, which follows device settings rather than the SIM or
		// network.
		return Locale.getDefault().getCountry();
	}

	 
	/**
	 * Check IAB can be executed in phone
	 */
	public static boolean checkIABEnable(Context context) {
		// It is determined by country
		return checkSupportIABArea();
	}

	/**
	 * Check whether the phone's country is in the list of countries supporting IAB
	 */
	public static boolean checkSupportIABArea() {
		boolean bRet = false;
		int nLen = Consts.SUPPORT_IN_APP_BILLING.length;
		String strCountry = IABUtil.getPhoneCountry();

		for (int i=0; i<nLen; i++) {
			// Exact, case-sensitive match, so "us" would not match "US".
			if (strCountry.equals(Consts.SUPPORT_IN_APP_BILLING[i])) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}

}
