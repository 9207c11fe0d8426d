/*
 * Shows an about page from a bundled HTML asset and, on visits before the user has answered, a
 * one-time prompt asking for their favorite video. PopUpTask reads the "Answerd" value from the
 * "signshine" shared preferences on a background thread and, if it is 0, waits five seconds before
 * onPostExecute builds the dialog. Picking either song writes Answerd=1 and a FavoriteSong string,
 * so later visits skip the prompt; the other button only closes the dialog. onDestroy cancels the
 * task and dismisses any dialog still showing.
 */
package com.pelveria.signshine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

public class InfoActivity extends Activity {

	PopUpTask task;

	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.infopage);

		WebView webView = (WebView) findViewById(R.id.webView);

		// The asset file name is "About-" followed by the page_type string resource and ".html".
		webView.loadUrl("file:///android_asset/About-"
				+ getResources().getString(R.string.page_type) + ".html");

		// The task starts on every creation, including recreations, and each run checks the
		// preference again.
		task = new PopUpTask();

		task.execute();

		Button done = (Button) findViewById(R.id.done_button);

		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Every branch finishes, so the button always closes the screen whatever the
				// "flag" extra holds, or if there are no extras at all.
				Bundle b = InfoActivity.this.getIntent().getExtras();

				if (b != null) {

					boolean isFromMainScreen = b.getBoolean("flag");

					if (isFromMainScreen) {
						InfoActivity.this.finish();
					} else {
						InfoActivity.this.finish();
					}
				} else {

					InfoActivity.this.finish();
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isFinished = false;

		// Back is consumed by returning true after finishing; any other key returns false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Bundle b = getIntent().getExtras();

			if (b != null) {

				boolean isFromMainScreen = b.getBoolean("flag");

				if (isFromMainScreen) {
					finish();
				} else {
					finish();
				}
			} else {
				finish();
			}

			isFinished = true;
		}

		return isFinished;
	}

	@Override
	protected void onDestroy() {

		// cancel(true) interrupts the sleep, and a cancelled AsyncTask does not get onPostExecute,
		// so no dialog opens on a destroyed screen.
		task.cancel(true);

		// A prompt still showing would leak its window from the destroyed activity.
		if (dialog != null) {
			dialog.dismiss();
		}

		super.onDestroy();
	}

	public class PopUpTask extends AsyncTask<String, Boolean, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean result = false;

			// A missing key reads as the default 0, which means the prompt has not been answered
			// yet.
			if (getSharedPreferences("signshine", Context.MODE_PRIVATE)
					.getInt("Answerd", 0) == 0) {

				try {

					Thread.sleep(5000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// This is set even when the sleep is interrupted, so only cancellation stops the
				// dialog.
				result = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);

			if (result) {

				dialog = new Dialog(InfoActivity.this);

				dialog.setContentView(R.layout.dialog_lay);

				dialog.setTitle("What is YOUR favorite video?");

				Button song1 = (Button) dialog.findViewById(R.id.Song1);

				song1.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						dialog.dismiss();

						// Saving it to Shared Preferences
						Editor e = getSharedPreferences("signshine",
								Context.MODE_PRIVATE).edit();

						// Storing 1 makes doInBackground return false on later visits, so the
						// prompt never returns after a choice.
						e.putInt("Answerd", 1);

						e.putString("FavoriteSong", "Mommy and Baby");

						e.commit();
					}
				});

				Button song2 = (Button) dialog.findViewById(R.id.Song2);

				song2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						dialog.dismiss();

						// Saving it to Shared Preferences
						Editor e = getSharedPreferences("signshine",
								Context.MODE_PRIVATE).edit();

						e.putInt("Answerd", 1);

						e.putString("FavoriteSong", "Sister and Brother");

						e.commit();
					}
				});

				Button ans_lat = (Button) dialog.findViewById(R.id.ans_lat);

				ans_lat.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// This button stores nothing, so Answerd stays 0 and the prompt appears
						// again the next time this page opens.
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		}

	}

}
