package com.pelveria.signshine.pushservice;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmPushManager {

	GoogleCloudMessaging gcm;
	GcmPushTokenRequestInterface mTokenInterface;

	Context mContext;
	Activity receiver;

	String regid;
	String SERVER_ID = "YOUR_GCM_SERVER_KEY";
	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	static final String TAG = "GCM Manager";

	public GcmPushManager(Context context, Activity _receiver) {
		mContext = context;
		receiver = _receiver;

	}

	public void setGcmPushListener(GcmPushTokenRequestInterface tokenInterface) {
		mTokenInterface = tokenInterface;
	}

	/**
	 * Requires setGcmPushListener to be called first, because the token callback runs without a
	 * null check. When Play Services is missing, the listener is never told.
	 */
	public void StartGcmPushTokenRequest() {

		if (checkPlayServices()) {

			gcm = GoogleCloudMessaging.getInstance(mContext);
			regid = GcmPreferences.getRegistrationId(mContext);

			// A stored token is delivered at once, and no new registration starts.
			if (regid.length() > 0) {

				mTokenInterface.onTokenRecevied(regid);
				showMessage("Token: " + regid);
			}

			if (regid.isEmpty()) {
				registerInBackground();
			}

		} else {
			showMessage("No valid Google Play Services APK found.");
		}

	}

	// region GCM Stuff

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mContext);
		// Both failure branches return false. On an unsupported device the receiver activity is
		// also finished.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, receiver,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				showMessage("This device is not supported.");
				receiver.finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID in the application's preferences.
	 */
	private void registerInBackground() {
		// doInBackground runs off the UI thread and sets regid. onPostExecute reads it back on the
		// UI thread, so the listener is called there.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}
					regid = gcm.register(SENDER_ID);
					Log.i(TAG, "Token: " + regid);

					// Persist the regID - no need to register again.
					GcmPreferences.storeRegistrationId(mContext, regid);
				} catch (IOException ex) {
					// Clearing regid on failure makes onPostExecute skip the callback. Because
					// register threw first, nothing is stored.
					regid = "";
					Log.i(TAG, "Error :" + ex.getMessage());
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

				if (regid.length() > 0) {

					mTokenInterface.onTokenRecevied(regid);
				}

			}
		}.execute(null, null, null);
	}

	// endregion

	public interface GcmPushTokenRequestInterface {
		void onTokenRecevied(String token);
	}

	private void showMessage(String message) {

		Log.i(TAG, message);

	}

}
