/*
 * Constant tables read elsewhere in the game: the country codes where in-app billing is offered,
 * and the leaderboard ids indexed by game mode.
 */
package com.norvolio.games.jewel;

/**
 * Both arrays are final references, but any caller can still reassign their elements. In
 * BillingTest a US locale, which is listed, makes checkSupportIAB return 1, and AQ, which is not
 * listed, makes it return 0.
 */
public class Consts {

	/**
	 * ISO country codes, upper case as Locale.getCountry gives them, of the countries where
	 * Google Play sells in-app products.
	 */
	public static final String[] SUPPORT_IN_APP_BILLING = {
			"AE", "AG", "AM", "AO", "AR", "AT", "AU", "AW", "AZ", "BA", "BE", "BF", "BG", "BH",
			"BJ", "BO", "BR", "BS", "BY", "BZ", "CA", "CH", "CI", "CL", "CM", "CO", "CR", "CV",
			"CY", "CZ", "DE", "DK", "DO", "DZ", "EC", "EE", "EG", "ES", "FI", "FJ", "FR", "GA",
			"GB", "GE", "GH", "GR", "GT", "HK", "HN", "HR", "HT", "HU", "ID", "IE", "IL", "IN",
			"IQ", "IS", "IT", "JM", "JO", "JP", "KE", "KG", "KH", "KR", "KW", "KZ", "LA", "LB",
			"LI", "LK", "LT", "LU", "LV", "MA", "MD", "MK", "ML", "MM", "MT", "MU", "MX", "MY",
			"MZ", "NA", "NE", "NG", "NI", "NL", "NO", "NP", "NZ", "OM", "PA", "PE", "PG", "PH",
			"PK", "PL", "PR", "PT", "PY", "QA", "RO", "RS", "RU", "RW", "SA", "SE", "SG", "SI",
			"SK", "SN", "SV", "TG", "TH", "TJ", "TN", "TR", "TT", "TW", "TZ", "UA", "UG", "US",
			"UY", "UZ", "VE", "VN", "YE", "ZA", "ZM", "ZW" };

	/**
	 * The Play Games leaderboard of each game mode, by mode.
	 */
	public static final String[] LEADERBOARD_IDS = {
			"YOUR_MODE_0_LEADERBOARD_ID",
			"YOUR_MODE_1_LEADERBOARD_ID" };
}
