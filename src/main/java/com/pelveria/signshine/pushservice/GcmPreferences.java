package com.pelveria.signshine.pushservice;

import android.content.Context;

/** Keeps the push registration token in the app's preferences. */
public class GcmPreferences {

	static final String PREFS_NAME = "signshine";
	static final String PROPERTY_REG_ID = "registration_id";

	/** The stored token, or "" when none was stored yet. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void storeRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}
}
