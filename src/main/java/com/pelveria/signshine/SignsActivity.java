/*
 * Shows one sign-language screen, chosen by the "index" extra, as a horizontal gallery of video
 * thumbnails and, on layouts that include it, a side list, both filled from one section of the
 * bundled collection_list.json asset. Picking an item in either view goes through setSelection,
 * which updates the title and preview image and points the preview's click at handleVideoRequest.
 * That method plays an already downloaded file if there is one; otherwise it consults the billing
 * state that the asynchronous setup and inventory listeners keep in mBillingStatus,
 * mInventoryStatus and mInventory, then offers streaming or download, or a purchase prompt.
 * Downloads run in DownloadTask with a reusable progress dialog that downloadFromUrl updates, and
 * are saved under the name isOnSDcard later looks for.
 */
package com.pelveria.signshine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelveria.signshine.billingutils.IabHelper;
import com.pelveria.signshine.billingutils.IabResult;
import com.pelveria.signshine.billingutils.Inventory;
import com.pelveria.signshine.billingutils.Purchase;
import com.pelveria.signshine.bo.CustomProgressBar;
import com.pelveria.signshine.bo.VideoInfo;
import com.pelveria.signshine.constants.GeneralConstants;
import com.pelveria.signshine.utills.ListViewAdapter;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SignsActivity extends Activity {

    protected static final String TAG = "SignsActivity";
    
    /**
     * Set per screen to a video button background: red for index 3, blue for index 4, and 0 for
     * any other index.
     */
    int vocabResource = 0;
    
    /**
     * Starts at 1000 so it matches no position in a shorter list, which lets the first selection
     * through the listeners' duplicate check.
     */
    int priviousPosition = 1000;
    
    GalleryViewAdapter adapter;

    Gallery galleryView;
    
    Dialog mProgressDialog;

    /**
     * Shared by both adapters and every listener; an item's index here also becomes part of its
     * downloaded file name.
     */
    ArrayList<VideoInfo> galleryList;

    /**
     * Raw JSON text of the asset, held only until the chosen section is parsed.
     */
    String bufferString;
	Random rand = new Random();
	private ListViewAdapter listViewAdapter;
	
	
	/**
	 * Remembered by showPurchasePromptDialog so purchaseListener can reopen the play options for
	 * the same item once the purchase succeeds.
	 */
	protected int position;
	private int type;
	
	ListView leftGallery;
	/**
	 * Written by the billing setup callback; it stays false until setup finishes, so a tap before
	 * then reports a connection failure.
	 */
	protected boolean mBillingStatus;
	private IabHelper mHelper;
	private AlertDialog mPromptDialog;

	/**
	 * Written by mGotInventoryListener; chechVideoPurchaseStatus reads both fields to decide
	 * whether the screen's item is owned.
	 */
	protected boolean mInventoryStatus;
	protected Inventory mInventory;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signs_activity);
		
		// Billing setup starts before the UI is built, so the inventory query can finish while the
		// user browses; its results arrive later through the listeners.
		initializeInAppBilling();

		galleryList = new ArrayList<VideoInfo>();

		Button btnSuggestion = (Button) findViewById(R.id.btn_suggestion);
		btnSuggestion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent mIntent = new Intent(Intent.ACTION_SEND);
				mIntent.setType("text/html");
				String[] toEmail = { "contact@mail.example" };
				mIntent.putExtra(Intent.EXTRA_EMAIL, toEmail);
				mIntent.putExtra(Intent.EXTRA_SUBJECT, "Song Suggestion for SignShine");
				mIntent.putExtra(Intent.EXTRA_TEXT, "");

				try {
					startActivity(Intent.createChooser(mIntent, "Send Email"));
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Button albumsBtn = (Button) findViewById(R.id.btn_albums);
		albumsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				System.gc();
			}
		});

		Button signShineBtn = (Button) findViewById(R.id.btn_signshine);
		signShineBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(SignsActivity.this, InfoActivity.class);
				in.putExtra("flag", true);
				startActivity(in);
				System.gc();
			}
		});

		// Reads the whole asset into memory at once; whichever screen is chosen is parsed from
		// this one string.
		try {
			InputStream is = this.getBaseContext().getAssets()
					.open("collection_list.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			bufferString = new String(buffer);

		} catch (IOException e) {
			e.printStackTrace();
		}

		leftGallery = (ListView) findViewById(R.id.left_gallery);
		
		// The "index" extra selects the screen: 3 gives red styling and the "Color Signs" section,
		// 4 gives blue styling and "Alphabets Signs". For any other value no section is read and
		// galleryList stays empty.
		if (this.getIntent().getExtras().getInt("index") == 3) {
			((RelativeLayout) this.findViewById(R.id.main_bg))
					.setBackgroundResource(R.drawable.img_main_bg_red);
			((Button) this.findViewById(R.id.btn_albums))
					.setBackgroundResource(R.drawable.btn_bg_pink);
			((Button) this.findViewById(R.id.btn_signshine))
					.setBackgroundResource(R.drawable.btn_bg_pink);
			((Button) this.findViewById(R.id.btn_suggestion))
					.setBackgroundResource(R.drawable.btn_bg_pink);
			// A non-null leftGallery means the inflated layout variant has the side list and its
			// title views; without it only title_lay is restyled.
			if(leftGallery != null) {
				((TextView) this.findViewById(R.id.main_title_text)).setText("Color Signs");
				((LinearLayout) this.findViewById(R.id.gallery_lay)).setBackgroundResource(R.drawable.red_top_bg);
				((LinearLayout) this.findViewById(R.id.title_lay_main)).setBackgroundResource(R.drawable.title_bg_shade_red);
				((TextView) this.findViewById(R.id.song_list_title)).setText("List of Colors");
			} else {
				((RelativeLayout) this.findViewById(R.id.title_lay))
						.setBackgroundResource(R.drawable.red_top_bg);
			}
			((ImageView) findViewById(R.id.album_cover))
					.setImageResource(R.drawable.color_signs);
			vocabResource = R.drawable.video_btn_bg_red;

			// The cast requires the album cover drawable to be a frame animation. start is posted
			// so it runs once the view is attached, because starting it during onCreate can leave
			// it on its first frame.
			final AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) this
					.findViewById(R.id.album_cover)).getDrawable();

			((ImageView) this.findViewById(R.id.album_cover))
					.post(new Runnable() {
						@Override
						public void run() {
							frameAnimation.start();
						}
					});

			try {

				// Each element of "Videos" is turned back into a string and mapped by Gson onto
				// VideoInfo. Array order is kept, so array index equals list index.
				JSONObject json = new JSONObject(bufferString);
				for (int i = 0; i < json.getJSONObject("Color Signs")
						.getJSONArray("Videos").length(); i++) {
					VideoInfo obj = new Gson().fromJson(
							json.getJSONObject("Color Signs")
									.getJSONArray("Videos").getJSONObject(i)
									.toString(), VideoInfo.class);
					galleryList.add(obj);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (this.getIntent().getExtras().getInt("index") == 4) {
			((RelativeLayout) this.findViewById(R.id.main_bg))
					.setBackgroundResource(R.drawable.img_main_bg_blue);
			((Button) this.findViewById(R.id.btn_albums))
					.setBackgroundResource(R.drawable.btn_bg_blue);
			((Button) this.findViewById(R.id.btn_signshine))
					.setBackgroundResource(R.drawable.btn_bg_blue);
			((Button) this.findViewById(R.id.btn_suggestion))
					.setBackgroundResource(R.drawable.btn_bg_blue);
			if(leftGallery != null) {
				((TextView) this.findViewById(R.id.main_title_text)).setText("Alphabets Signs");
				((LinearLayout) this.findViewById(R.id.gallery_lay)).setBackgroundResource(R.drawable.blue_top_bg);
				((LinearLayout) this.findViewById(R.id.title_lay_main)).setBackgroundResource(R.drawable.title_bg_shade_blue);
				((TextView) this.findViewById(R.id.song_list_title)).setText("List of Alphabets");
			} else {
				((RelativeLayout) this.findViewById(R.id.title_lay))
						.setBackgroundResource(R.drawable.blue_top_bg);
			}
			((ImageView) findViewById(R.id.album_cover))
					.setImageResource(R.drawable.alpha_signs);
			vocabResource = R.drawable.video_btn_bg_blue;

			final AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) this
					.findViewById(R.id.album_cover)).getDrawable();

			((ImageView) this.findViewById(R.id.album_cover))
					.post(new Runnable() {
						@Override
						public void run() {
							frameAnimation.start();
						}
					});

			try {

				JSONObject json = new JSONObject(bufferString);
				for (int i = 0; i < json.getJSONObject("Alphabets Signs")
						.getJSONArray("Videos").length(); i++) {
					VideoInfo obj = new Gson().fromJson(
							json.getJSONObject("Alphabets Signs")
									.getJSONArray("Videos").getJSONObject(i)
									.toString(), VideoInfo.class);
					galleryList.add(obj);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// The JSON text is no longer needed once galleryList is filled.
		bufferString = null;

		galleryView = (Gallery) findViewById(R.id.myGallery);
		adapter = new GalleryViewAdapter(this);
		galleryView.setAdapter(adapter);
		
		// Opens on the middle item, e.g. 9 items give index 4.
		galleryView.setSelection(galleryList.size() / 2, false);		

		((TextView) findViewById(R.id.video_title)).setText(galleryList.get(galleryList.size() / 2).getVidName());
		// The preview image is named by the second comma-separated part of getVidTutor,
		// lowercased, with a random 1 or 2 appended; for a value such as "a,Foo" the drawable
		// looked up is "foo1" or "foo2".
		String[] arr = galleryList.get(galleryList.size() / 2).getVidTutor().split(",");
		int n  = rand.nextInt(2) + 1;
		arr[0] = arr[0].toLowerCase() + n;
		arr[1] = arr[1].toLowerCase() + n;

		ImageView img_video = (ImageView) findViewById(R.id.img_video);
		img_video.setImageResource(getResources().getIdentifier(
				arr[1], "drawable", getPackageName()));

		galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				// Wraps a position past the end back into range, e.g. position 23 in a list of 10
				// becomes 3.
				if(position >= galleryList.size()) {
					position = position%galleryList.size();
				}
				// Tapping the item already shown does nothing, so the preview image is not
				// re-picked.
				if(position != priviousPosition) {
					setSelection(position);
				}
			}
		});

		// Selection also updates the preview, so scrolling an item into the centre changes it
		// without a tap.
		galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				if(position >= galleryList.size()) {
					position = position%galleryList.size();
				}		
				if(position != priviousPosition) {
					setSelection(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		arr = null;
		// Unlike the lines above, setSelection also attaches the preview's click listener and
		// records priviousPosition; without this call the first preview would not respond to taps.
		setSelection(galleryList.size() / 2);

		if(leftGallery != null){
			leftGallery.setCacheColorHint(Color.TRANSPARENT);
			Log.d("crossed","large video gallery");
			// The side list shares galleryList, so its positions line up with the gallery's.
			listViewAdapter = new ListViewAdapter(SignsActivity.this, R.layout.list_item, galleryList);
			leftGallery.setAdapter(listViewAdapter);
			
			leftGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
						int position, long id) {
					if(position >= galleryList.size()) {
						position = position%galleryList.size();
					}
					if(position != priviousPosition) {
						setSelection(position);
					}
				}
			});
		}
		
	}

	
/**
 * Creates the billing helper and starts its asynchronous setup; the callback records the outcome
 * and, only on success, starts the inventory query.
 */
private void initializeInAppBilling() {

		
		mHelper = new IabHelper(this, GeneralConstants.base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					mBillingStatus = false;
					Log.d(TAG, "Setup Failed." + result.getMessage());
					return;
				} else {
					// Hooray, IAB is fully set up. Now, let's get an inventory
					// of stuff we own.
					mBillingStatus = true;
					Log.d(TAG, "Setup successful. Querying inventory.");
					// The inventory result arrives later in mGotInventoryListener; until then
					// mInventoryStatus stays false.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

/**
 * Offers streaming, download or cancel for one item. A type of 1 selects getVidFileUrl and the
 * "video" tag; any other type selects getVidDictUrl and "dict".
 */
private void showPlayOptionsDialog(final int position, final int type) {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("Play Options");
	builder.setPositiveButton("Live Stream", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent mIntent = new Intent(SignsActivity.this, VideoPlayerActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("videoURL", (type == 1)?galleryList.get(position).getVidFileUrl():galleryList.get(position).getVidDictUrl());
			// The "isOnSDCard" flag is passed as a string: "0" means videoURL is a remote address,
			// "1" means a local file path.
			mIntent.putExtra("isOnSDCard", "0");
			startActivity(mIntent);
		}
	});
	
	builder.setNegativeButton("Download", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			
			DownloadTask task = new DownloadTask();
			// Parameters are URL, position as text and type tag, in that order; doInBackground
			// joins the last two with the screen index to name the file.
			task.execute(((type == 1)?galleryList.get(position).getVidFileUrl():galleryList.get(position).getVidDictUrl()), position+"", ((type == 1)?"video":"dict"));
		}
	});
	
	builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	});
	
	AlertDialog dialog = builder.create();
	dialog.show();
}

/**
 * Streams the URL into a file in the SignShine directory on external storage and returns it, or
 * null after an IOException, in which case the partial file is deleted. It reports progress
 * through the dialog that DownloadTask.onPreExecute creates, so it depends on that having run.
 */
public File downloadFromUrl(String DownloadUrl, String fileName) {
	File file = null;
	InputStream input = null;
	OutputStream output = null;
	try {
		
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root.getAbsolutePath() + "/SignShine");
		if (dir.exists() == false) {
			dir.mkdirs();
		}
        URL url = new URL(DownloadUrl);
        file = new File(dir, fileName);

        /* Open a connection to that URL. */
        URLConnection ucon = url.openConnection();

        // The content length is -1 when the server does not send it; progress then stays at 0 and
        // no time estimate is made.
        int fileLength = ucon.getContentLength();
		input = new BufferedInputStream(url.openStream());
		output = new FileOutputStream(file);

		byte data[] = new byte[1024];
		long total = 0;

        /*
         * Read bytes to the Buffer until there is nothing more to read(-1).
         */

		long timeLeft = -1;
		int bytesSinceCheck = 0;
		long lastCheckTime = System.currentTimeMillis();

		int count;
		while ((count = input.read(data)) != -1) {
            // Percentage reported to view 9999, e.g. 512000 of 1024000 bytes gives 50; timeLeft is
            // -1 until the first estimate.
            total += count;
            ((CustomProgressBar)mProgressDialog.findViewById(9999)).publishProgress(fileLength > 0 ? (int) ((total * 100) / fileLength) : 0, timeLeft);
			output.write(data, 0, count);

			// About once a second the rate is bytes counted since the last check times 1000 over
			// elapsed milliseconds. E.g. 200000 bytes in 1250 ms gives 160000 bytes per second,
			// and 800000 bytes remaining then gives a timeLeft of 5 seconds.
			if (System.currentTimeMillis() - lastCheckTime > 1000) {
				long currentRate = (bytesSinceCheck * 1000L) / (System.currentTimeMillis() - lastCheckTime);
				if (currentRate > 0 && fileLength > 0) {
					timeLeft = (fileLength - total) / (int) currentRate;
				}
				lastCheckTime = System.currentTimeMillis();
				bytesSinceCheck = 0;
			} else {
				bytesSinceCheck += count;
			}

		}

		Log.d("finish", "finished downloading...");
		output.flush();
		output.close();
		input.close();
		System.gc();

    } catch (IOException e) {
        Log.d("DownloadManager", "Error: " + e);
        try {
            if (output != null) output.close();
            if (input != null) input.close();
        } catch (IOException ignored) {
        }
        // A partial file would later be found by isOnSDcard and played as if complete.
        if (file != null) file.delete();
        file = null;
    }

    return file;
}

/**
 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread, so
 * the dialog is shown before the download starts and dismissed after it ends.
 */
public class DownloadTask extends AsyncTask<String, String, File> {
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is built once and reused by later downloads.
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(SignsActivity.this);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	        
			mProgressDialog.setCancelable(true);
			mProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			View parent = SignsActivity.this.findViewById(R.id.main_bg);
			int w = parent.getWidth();
			int h = parent.getHeight();
			
			// The progress view is a square 80% of the smaller side of the main layout, e.g.
			// 720x1280 gives 576x576.
			int f = 200;
			if(w < h) f = w;
			else if(h <= w) f = h;
			
			CustomProgressBar progressView = new CustomProgressBar(SignsActivity.this);
			// Id 9999 is how both this method and downloadFromUrl find the progress view inside
			// the dialog.
			progressView.setId(9999);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(f*0.8f), (int)(f*0.8f));
			mProgressDialog.setContentView(progressView, params);
		}
		((CustomProgressBar)mProgressDialog.findViewById(9999)).publishProgress(0, 0);
		mProgressDialog.show();
	}

	@Override
	protected File doInBackground(String... params) {

		// E.g. index 3, position 5 and tag "video" give "3_5_video.mp4", the same name isOnSDcard
		// builds, so the file is found on later taps.
		return downloadFromUrl(params[0], getIntent().getExtras().getInt("index") + "_" + params[1] + "_" + params[2] + ".mp4");
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		// Null means the download failed and no file remains, so nothing is played.
		if (result == null) {
			return;
		}
		Intent mIntent = new Intent(SignsActivity.this, VideoPlayerActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("videoURL", result.getAbsolutePath());
		mIntent.putExtra("isOnSDCard", "1");
		startActivity(mIntent);
	}
}

/**
 * Shows the item's title and preview image and binds the preview click to that item's main video;
 * priviousPosition then lets the listeners skip repeat picks of it.
 */
public void setSelection(final int tempPosition) {
	((TextView) findViewById(R.id.video_title)).setText(galleryList.get(tempPosition).getVidName());
	String[] arr = galleryList.get(tempPosition).getVidTutor().split(",");
	int n  = rand.nextInt(2) + 1;
	arr[0] = arr[0].toLowerCase() + n;
	arr[1] = arr[1].toLowerCase() + n;

	ImageView img_video = (ImageView) findViewById(R.id.img_video);
	img_video.setImageResource(getResources().getIdentifier(
			arr[1], "drawable", getPackageName()));
	img_video.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// tempPosition is captured per call, so each rebinding replaces the previous item's
			// handler; type 1 selects the main video URL.
			handleVideoRequest(tempPosition, 1);
		}
	});
	priviousPosition = tempPosition;
}

/**
 * A local copy is checked first, so a downloaded video plays without network or billing checks.
 */
public void handleVideoRequest(final int position, final int type) {
	String path = isOnSDcard(position, type);
	if(path != null) {
		Intent mIntent = new Intent(SignsActivity.this, VideoPlayerActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("videoURL", path);
		mIntent.putExtra("isOnSDCard", "1");
		startActivity(mIntent);
	} else {
		// A status of NONE only shows the message, which covers failed billing setup and a failed
		// inventory query.
		VideosActivity.PurchaseError mError = chechVideoPurchaseStatus();
		if (mError.status == VideosActivity.PurchaseStatus.PURCHASED) {
			showPlayOptionsDialog(position, type);
		} else if (mError.status == VideosActivity.PurchaseStatus.NOT_PURCHASED) {
			showPurchasePromptDialog(position, type);
		} else if (mError.status == VideosActivity.PurchaseStatus.NONE) {
			Toast.makeText(this, mError.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}

/**
 * Builds the purchase status for the current screen. When billing setup failed or the inventory
 * query failed, only a message is set and the status is left as the PurchaseError constructor sets
 * it.
 */
private VideosActivity.PurchaseError chechVideoPurchaseStatus() {
	VideosActivity.PurchaseError mError = new VideosActivity.PurchaseError();

	if (!mBillingStatus) {
		mError.setMessage("Could not connect to In-app billing server.");
	} else if (mInventoryStatus) {
		if (mInventory != null) {
			int index = getIntent().getExtras().getInt("index"); 
			String sku = null;
			// Each screen has one product; owning it unlocks every video on that screen, as the
			// purchase prompt tells the user.
			if(index == 3) {
				sku = GeneralConstants.KSU_COLORSIGNS_ACTIVITY;
			} else if(index == 4) {
				sku = GeneralConstants.KSU_ALPHABETSIGNS_ACTIVITY;
			}
			Purchase purchase = mInventory.getPurchase(sku);
			if (purchase != null) {
				mError.setStatus(VideosActivity.PurchaseStatus.PURCHASED);
			} else {
				mError.setStatus(VideosActivity.PurchaseStatus.NOT_PURCHASED);
				mError.setMessage("You have not purchased this video.");
			}
		} else {
			mError.setStatus(VideosActivity.PurchaseStatus.NOT_PURCHASED);
			mError.setMessage("You have not purchased this video.");
		}
	} else {
		mError.setMessage("In app purchase not supported.");
	}

	return mError;
}

/**
 * The purchase flow returns here; handing the result to mHelper is what completes the purchase and
 * calls purchaseListener.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Pass on the activity result to the helper for handling
	if(mHelper != null) {
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}
}

/**
 * On success it reopens the play options for the item stored by showPurchasePromptDialog and
 * re-queries the inventory so later status checks see the purchase. Failures are ignored.
 */
private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		if (result.isSuccess()) {
			showPlayOptionsDialog(position, type);
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	}
};

// Listener that's called when we finish querying the items and subscriptions
//we own
IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	// On failure mInventoryStatus becomes false while any earlier mInventory object is kept, so
	// the status check then reports the purchase as unsupported.
	public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
		Log.d(TAG, "Query inventory finished.");
		if (result.isFailure()) {
			mInventoryStatus = false;
		} else {
			mInventoryStatus = true;
			mInventory = inventory;
			Log.d(TAG, "Query inventory was successful.");
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	}
};

private void showPurchasePromptDialog(final int position, final int type) {
	
	// Inside the button listener "this" is the listener, so the activity is captured here for
	// launchPurchaseFlow.
	final SignsActivity signsActivity = this;
	
	// Stored in fields because purchaseListener is created once and has no other way to know which
	// item triggered the purchase.
	this.position = position;
	this.type = type;
	
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("Buy Now");
	builder.setMessage("Do you want to buy all the video? (By purchasing 1 video, you will have access to all videos for this screen)");
	builder.setPositiveButton("Buy Now", new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			int index = getIntent().getExtras().getInt("index"); 
			String sku = null;
			if(index == 3) {
				sku = GeneralConstants.KSU_COLORSIGNS_ACTIVITY;
			} else if(index == 4) {
				sku = GeneralConstants.KSU_ALPHABETSIGNS_ACTIVITY;
			}
			// Request code 1234 is what onActivityResult passes to mHelper to finish this flow.
			mHelper.launchPurchaseFlow(signsActivity, sku, "inapp", 1234, purchaseListener, "VideosActivity");
		}
	});
	
	builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
		      
		}
	});
	mPromptDialog = builder.create();	
	mPromptDialog.show();
}

/**
 * Returns the absolute path of the downloaded file for this screen, position and type, or null if
 * it does not exist; it also creates the SignShine directory if it is missing.
 */
protected String isOnSDcard(int tempPosition, int typeId) {
	String type = "";
	if(typeId == 1) {
		type = "video";
	} else {
		type = "dict";
	}
	File root = Environment.getExternalStorageDirectory();
	File dir = new File(root.getAbsolutePath() + "/SignShine");
	if (dir.exists() == false) {
		dir.mkdirs();
	}
	
	// The name must stay in step with DownloadTask.doInBackground, e.g. index 4, position 2 and
	// type 2 give "4_2_dict.mp4".
	File tmpFile = new File(dir.getAbsolutePath() + "/" +  getIntent().getExtras().getInt("index") + "_" + tempPosition + "_" + type + ".mp4");
	if(tmpFile.exists()) {
		return tmpFile.getAbsolutePath();
	} else {
		return null;
	}
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	// Back finishes the activity and consumes the key; every other key returns false.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		System.gc();
		return true;
	}
	return false;
}

/**
 * Drops references to the list, list adapter and JSON text when the activity is destroyed.
 */
@Override
protected void onDestroy() {
	super.onDestroy();
	galleryList=null;
	  listViewAdapter=null;
	  bufferString=null;
	  System.gc();
}

/**
 * Gallery adapter that reads galleryList live, so its count and items always reflect the list's
 * current contents.
 */
public class GalleryViewAdapter extends BaseAdapter {

    private Context context;


    public GalleryViewAdapter(Context c) {
        this.context = c;
    }

    public int getCount() {        
    	return galleryList.size();
    }

    public Object getItem(int position) {
        return galleryList.get(position);
    }

    public long getItemId(int position) {
        // The item id is the position itself, which is the id the click listener receives.
        return position;
    }

    @SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The thumbnail is looked up by name from getVidImage among the app's drawables; a new
        // ImageView is made for every call.
        iv.setImageResource(getResources().getIdentifier(galleryList.get(position).getVidImage(), "drawable", getPackageName()));

        return iv;
    }

}

}
