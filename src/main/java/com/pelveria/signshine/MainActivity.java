/*
 * Home screen that shows a full-screen splash image, then a circular gallery of six sections that
 * each open a videos, signs or info screen. onCreate fills the shared
 * GeneralConstants.galleryListMain and starts SplashTask. SplashTask waits three seconds unless
 * the launch intent carries "restarted", then hides the splash and attaches the gallery adapter
 * and listeners. A tap on the item that is already current opens it according to its type id, and
 * a tap on any other item only makes it current. onCreate also starts a GCM token request. When
 * the token arrives, it is registered with UserService together with the first device account name
 * that looks like an email address.
 */
package com.pelveria.signshine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelveria.signshine.billingutils.IabHelper;
import com.pelveria.signshine.bo.GalleryObject;
import com.pelveria.signshine.constants.GeneralConstants;
import com.pelveria.signshine.network.UserService;
import com.pelveria.signshine.pushservice.GcmPushManager;
import com.pelveria.signshine.pushservice.GcmPushManager.GcmPushTokenRequestInterface;
import com.pelveria.signshine.utills.ImageAdapterCircularGallery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class MainActivity extends Activity implements OnClickListener, GcmPushTokenRequestInterface {

	Gallery main_gallery;

	/**
	 * This is -1 until prepareGalleryList sets it to 0. After that it holds the galleryListMain
	 * index of the last selected or tapped item, which the click listener compares against to tell
	 * a second tap from a first.
	 */
	int currentItemIndex = -1;

	View lastSelectedView = null;

	boolean isStart = true;

	ArrayList<AnimationDrawable> animList = new ArrayList<AnimationDrawable>();

	SplashTask task;

	protected static final String TAG = "SignShine";

	IabHelper mHelper;

	TextView lblCopyRight;

	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);

		lblCopyRight = (TextView) findViewById(R.id.copy_right_text);

		((ImageView) findViewById(R.id.img_splash)).setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
		        R.drawable.img_splash),
		        getWindowManager().getDefaultDisplay().getWidth(),
		        getWindowManager().getDefaultDisplay().getHeight(), true));

		((RelativeLayout) findViewById(R.id.main_bg)).setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
		        R.drawable.img_main_bg_red),
		        getWindowManager().getDefaultDisplay().getWidth(),
		        getWindowManager().getDefaultDisplay().getHeight(), true)));

		((ImageView) findViewById(R.id.btn_pink)).setOnClickListener(this);
		((ImageView) findViewById(R.id.btn_blue)).setOnClickListener(this);
		((ImageView) findViewById(R.id.btn_green)).setOnClickListener(this);
		((ImageView) findViewById(R.id.btn_next)).setOnClickListener(this);
		((ImageView) findViewById(R.id.btn_privious)).setOnClickListener(this);

		main_gallery = (Gallery) findViewById(R.id.main_gallery_view);

		// The list has to be filled before SplashTask's onPostExecute installs the listeners,
		// because they index galleryListMain.
		prepareGalleryList();

		Bundle b = getIntent().getExtras();

		if (b != null) {

			boolean restarted = b.getBoolean("restarted");

			// On a restart the splash is hidden at once, and SplashTask also skips its wait in
			// this case.
			if (restarted) {
				((ImageView) findViewById(R.id.img_splash)).setVisibility(View.GONE);
			}
		}

		task = new SplashTask();

		// The string argument is never read by doInBackground.
		task.execute("");

		// The year comes from the device clock when the screen is created.
		lblCopyRight.setText("Copyright 2004-" + currentYearStr() + " SignShine®");

		setupPuchNotification();

	}

	public void setupPuchNotification() {

		GcmPushManager gcmMan = new GcmPushManager(getApplicationContext(), MainActivity.this);

		gcmMan.setGcmPushListener(MainActivity.this);

		// The token arrives later through onTokenRecevied, because this activity is registered as
		// the listener.
		gcmMan.StartGcmPushTokenRequest();

	}

	@Override
	public void onTokenRecevied(String token) {

		String possibleEmail = "";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
		// The first account whose name matches EMAIL_ADDRESS is used. If none matches, an empty
		// string is sent along with the token.
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				possibleEmail = account.name;
				break;
			}
		}
		Log.i("Email", possibleEmail);

		UserService userService = new UserService();
		userService.registerUser(possibleEmail, token, getApplicationContext(), MainActivity.this);

	}

	@SuppressLint("SimpleDateFormat")
	public String currentYearStr() {

		return new SimpleDateFormat("yyyy").format(new Date());
	}

	public void prepareGalleryList() {

		// This replaces the shared static list each time the screen is created. In each entry the
		// last two arguments are the type id, which the click handler maps 1 to videos, 2 to signs
		// and 3 to info, and the index passed on as the "index" extra.
		GeneralConstants.galleryListMain = new ArrayList<GalleryObject>();

		GeneralConstants.galleryListMain.add(new GalleryObject(
		        R.drawable.children_activity,
		        R.drawable.cover_children_activity,
		        R.drawable.anim_children_activity19, 1, 0));
		GeneralConstants.galleryListMain.add(new GalleryObject(
		        R.drawable.first_classic,
		        R.drawable.cover_first_classic,
		        R.drawable.anim_first_classic25, 1, 1));
		GeneralConstants.galleryListMain.add(new GalleryObject(
		        R.drawable.holiday_favorites,
		        R.drawable.cover_holiday_fav,
		        R.drawable.anim_holiday_favorites23, 1, 2));
		GeneralConstants.galleryListMain.add(new GalleryObject(
		        R.drawable.color_signs,
		        R.drawable.cover_color_signs,
		        R.drawable.anim_color_signs25, 2, 3));

		GeneralConstants.galleryListMain.add(new GalleryObject(
		        R.drawable.alpha_signs,
		        R.drawable.cover_alpha_signs,
		        R.drawable.anim_alpha_signs01, 2, 4));

		GeneralConstants.galleryListMain.add(new GalleryObject(
		        R.drawable.good_tutor,
		        R.drawable.cover_good_tutors,
		        R.drawable.anim_good_tutors21, 3, 5));

		// The first entry starts as current, matching the gallery's initial selection.
		currentItemIndex = 0;
	}

	@Override
	public void onClick(View v) {

		// The color buttons set the background drawable directly, without the screen-size scaling
		// that onCreate applies to the red background.
		if (v.getId() == R.id.btn_pink) {

			((RelativeLayout) findViewById(R.id.main_bg)).setBackgroundResource(R.drawable.img_main_bg_red);

			((LinearLayout) findViewById(R.id.title_lay)).setBackgroundResource(R.drawable.title_bg_shade_red);

		} else if (v.getId() == R.id.btn_blue) {

			((RelativeLayout) findViewById(R.id.main_bg)).setBackgroundResource(R.drawable.img_main_bg_blue);

			((LinearLayout) findViewById(R.id.title_lay)).setBackgroundResource(R.drawable.title_bg_shade_blue);

		} else if (v.getId() == R.id.btn_green) {

			((RelativeLayout) findViewById(R.id.main_bg)).setBackgroundResource(R.drawable.img_main_bg_green);

			((LinearLayout) findViewById(R.id.title_lay)).setBackgroundResource(R.drawable.title_bg_shade_green);

		} else if (v.getId() == R.id.btn_next) {

			int selectedIndex = main_gallery.getSelectedItemPosition();

			// The position wraps forward over the six entries. For example, from position 5,
			// (5+1)%6 gives 0.
			selectedIndex = (++selectedIndex) % 6;

			main_gallery.setSelection(selectedIndex, true);

		} else if (v.getId() == R.id.btn_privious) {

			int selectedIndex = main_gallery.getSelectedItemPosition();

			selectedIndex--;

			if (selectedIndex < 0) {
				// The position wraps backward. For example, from position 0 the index becomes -1,
				// and 6-1 gives 5, the last entry.
				selectedIndex = 6 - Math.abs(selectedIndex);
			}

			main_gallery.setSelection(selectedIndex, true);

		}

	}

	/**
	 * Out-of-range results snap to the opposite end rather than wrapping by the excess. For
	 * example, 5+1 gives 0, 0-1 gives 5, and 4+3 also gives 0.
	 */
	int getItemIndexBy(int currentIndx, int units) {

		int newInd = currentIndx + units;

		if (newInd > 5) {
			newInd = 0;
		} else if (newInd < 0) {
			newInd = 5;
		}

		return newInd;
	}

	@Override
	protected void onPause() {

		super.onPause();

		// After any pause animList is null, so code that uses it later must create a new list
		// first.
		animList = null;

		System.gc();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Cancelling stops onPostExecute from touching the views of a finished activity.
			task.cancel(true);

			finish();
		}

		// Only Back is handled here; other keys (volume, menu) keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	public class SplashTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				// This applies the same "restarted" rule as onCreate, where only a missing extra
				// or false causes the three-second wait.
				Bundle b = MainActivity.this.getIntent().getExtras();

				if (b != null) {
					boolean restarted = b.getBoolean("restarted");

					if (!restarted) {
						Thread.sleep(3000);
					}
				} else {
					Thread.sleep(3000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return "pass";
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equals("pass")) {

				((ImageView) MainActivity.this.findViewById(R.id.img_splash)).setVisibility(View.GONE);

				// The adapter receives the gallery's width and height as they are measured at this
				// moment.
				ImageAdapterCircularGallery galleryAdapter = new ImageAdapterCircularGallery(
				        MainActivity.this,
				        MainActivity.this.main_gallery.getWidth(),
				        MainActivity.this.main_gallery.getHeight());

				MainActivity.this.main_gallery.setAdapter(galleryAdapter);

				MainActivity.this.main_gallery.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
					        int arg2, long arg3) {

						// The tag is parsed as the item's index into galleryListMain. Only a tap
						// on the item that is already current opens a screen.
						if (Integer.parseInt(arg1.getTag().toString()) == currentItemIndex) {

							if (GeneralConstants.galleryListMain.get(currentItemIndex).getTypeId() == 1) {

								Intent in = new Intent(MainActivity.this, VideosActivity.class);
								in.putExtra("index", GeneralConstants.galleryListMain.get(currentItemIndex).getItemIndex());

								MainActivity.this.startActivity(in);

							} else if (GeneralConstants.galleryListMain.get(currentItemIndex).getTypeId() == 2) {

								Intent in = new Intent(MainActivity.this, SignsActivity.class);
								in.putExtra("index", GeneralConstants.galleryListMain.get(currentItemIndex).getItemIndex());

								MainActivity.this.startActivity(in);

							} else if (GeneralConstants.galleryListMain.get(currentItemIndex).getTypeId() == 3) {

								Intent in = new Intent(MainActivity.this, InfoActivity.class);
								// Passing false still lets InfoActivity close with Done or Back,
								// because both finish regardless of the flag.
								in.putExtra("flag", false);
								MainActivity.this.startActivity(in);

							}

						} else {

							// A first tap on a different item only makes it current, and a second
							// tap on it opens it.
							currentItemIndex = Integer.parseInt(arg1.getTag().toString());

						}
					}

				});

				MainActivity.this.main_gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
					        int position, long arg3) {

						// Every selection change, including one from the next and previous
						// buttons, updates the current index, so the next tap on the centered item
						// opens it.
						currentItemIndex = Integer.parseInt(arg1.getTag().toString());

						try {
							ImageView view1 = (ImageView) arg1.findViewById(1);
						} catch (OutOfMemoryError e) {

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

			} else {

				Toast tost = Toast.makeText(MainActivity.this, "The Application's Demo Time is over... Please Install the full Version from Market", Toast.LENGTH_LONG);

				tost.setGravity(Gravity.CENTER, 0, 0);
				tost.show();
				tost.show();
			}
			super.onPostExecute(result);
		}
	}

}
