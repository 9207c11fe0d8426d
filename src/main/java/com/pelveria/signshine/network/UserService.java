/*
 * Sends a user's e-mail and push token to GeneralConstants.REGISTER_USER_URL as a URL-encoded form
 * POST, off the UI thread in an AsyncTask. The background step turns the outcome into one string
 * (the status and body, or the exception), and the UI-thread step only logs it under the
 * "UserService" tag.
 */
package com.pelveria.signshine.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelveria.signshine.constants.GeneralConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Registers the user's e-mail and push token with the app's server. */
public class UserService {

	static final String TAG = "UserService";

	/**
	 * Returns at once: the request runs on the AsyncTask executor, and its result reaches the
	 * caller only through the log.
	 */
	public void registerUser(final String email, final String token, Context context, Activity activity) {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Encoding keeps characters such as '@' or '&' in the values from splitting
					// the form fields.
					String body = "email=" + URLEncoder.encode(email, "UTF-8")
							+ "&token=" + URLEncoder.encode(token, "UTF-8");

					HttpURLConnection con = (HttpURLConnection) new URL(GeneralConstants.REGISTER_USER_URL).openConnection();
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = con.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();

					int code = con.getResponseCode();
					// Statuses of 400 and up are read from getErrorStream, which can be null; the
					// loop's null check then leaves the body empty.
					InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int count;
					while (in != null && (count = in.read(buffer)) != -1) {
						answer.write(buffer, 0, count);
					}
					con.disconnect();
					// For example, status 200 with the body "ok" gives "200 ok".
					return code + " " + answer.toString("UTF-8");
				} catch (IOException e) {
					// A network failure becomes a string too, so onPostExecute logs it the same
					// way as an answer.
					return "Error: " + e;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i(TAG, "Register user: " + result);
			}
		}.execute();
	}
}
