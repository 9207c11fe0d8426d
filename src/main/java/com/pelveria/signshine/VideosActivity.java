/*
 * Shows one album of sign-language song videos, picked by the "index" extra (0, 1 or 2), by
 * loading that album's entries from a bundled JSON asset into galleryList and theming the screen
 * to match. A Gallery, plus a ListView in layouts that have one, drives setSelection. setSelection
 * fills in the title, theme, tutor images and vocabulary grid, and wires their clicks to
 * handleVideoRequest. handleVideoRequest plays a file that was already downloaded; if there is
 * none, free items and bought albums go to the play options dialog, and anything else gets a
 * purchase prompt. Billing setup starts in onCreate and completes asynchronously, setting the
 * flags and inventory that checkVideoPurchaseStatus reads later. Downloads run through
 * DownloadTask into per-album file names that isOnSDcard looks up again.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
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
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VideosActivity extends Activity {

	/**
	 * Entries of the current album in JSON order; every position used by the gallery, list,
	 * dialogs and download file names is an index into this list.
	 */
	ArrayList<VideoInfo> galleryList;
	GalleryViewAdapter adapter;
	ListView leftGallery;
	/**
	 * Raw JSON text of the asset; only needed while onCreate parses it, then set to null.
	 */
	String bufferString;
	Gallery galleryView;
	/**
	 * Background drawable for vocabulary cells; set per album in onCreate before any
	 * VocabularyAdapter builds views.
	 */
	int vocabResource = 0;
	/**
	 * Last position passed to setSelection, used by the selection listeners to skip refreshing the
	 * item already shown; starts at 1000 so it differs from any index of an album with fewer
	 * entries.
	 */
	int priviousPosition = 1000;
	/**
	 * Set when a DownloadTask starts and cleared in its onPostExecute, so the Download button
	 * refuses a second download while one is running.
	 */
	boolean isDownloading = false;
	private ListViewAdapter listViewAdapter;
	/**
	 * Created on the first download and reused for later ones; downloadFromUrl reaches its
	 * progress view through id 9999.
	 */
	Dialog mProgressDialog;
	
	IabHelper mHelper;
	/**
	 * Together with type, stored by showPurchasePromptDialog so purchaseListener knows which item
	 * to offer once a purchase completes.
	 */
	protected int position;
	private int type;
	protected static final String TAG = "SignShine";
	protected Inventory mInventory;
	/**
	 * True only after billing setup succeeds; mInventoryStatus becomes true only after an
	 * inventory query succeeds.
	 */
	protected boolean mBillingStatus = false;
	protected boolean mInventoryStatus = false;
	private AlertDialog mPromptDialog;
	/**
	 * NONE means ownership could not be determined because billing or the inventory is
	 * unavailable.
	 */
	public enum PurchaseStatus { PURCHASED,NOT_PURCHASED,NONE }
	/**
	 * Result of checkVideoPurchaseStatus; status starts as NONE and message holds the text shown
	 * in a toast for that case.
	 */
	public static class PurchaseError
	{
		PurchaseStatus status = PurchaseStatus.NONE;
		String message;
		public PurchaseStatus getStatus() {
			return status;
		}
		public void setStatus(PurchaseStatus status) {
			this.status = status;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after setup and again after each successful purchase; a failure sets
        // mInventoryStatus false but keeps the previous mInventory, while success replaces it.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
            	mInventoryStatus = false;
                return;
            }
            else
            {
            	mInventoryStatus = true;
            	mInventory = inventory;
            	Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    // After a successful purchase, offer the play options and refresh the inventory
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On success it shows the play options for the stored item and re-queries the inventory so
        // later checks see the new purchase; failed or cancelled purchases do nothing.
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result.isSuccess()) {
                showPlayOptionsDialog(position, type);
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        }
    };

    /**
     * Picks suffix 1 or 2 for the tutor images each time an item is shown, alternating between two
     * image variants.
     */
    Random rand = new Random();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video);
		
		
		// Billing results arrive later through callbacks, so a purchase check made before setup
		// finishes sees mBillingStatus false and reports that it could not connect.
		initializeInAppBilling();
		
		galleryList = new ArrayList<VideoInfo>();
		((ImageView) findViewById(R.id.img_guide)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ImageView) findViewById(R.id.img_guide)).setVisibility(View.GONE);
			}
		});
		((ImageView) findViewById(R.id.btn_help)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ImageView) findViewById(R.id.img_guide)).setVisibility(View.VISIBLE);
			}
		});
		((Button) findViewById(R.id.btn_suggestion)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	
		 		// Prepares an email with a fixed recipient and subject; the chooser lets the user
		 		// pick a mail app, and any failure to start it is only printed.
		 		Intent mIntent= new Intent(Intent.ACTION_SEND);
		 		mIntent.setType("text/html");
		 		
		 		 String recipient = "contact@kidsapp.example";
		 		mIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
		 		mIntent.putExtra(Intent.EXTRA_SUBJECT, "Song Suggestion for SignShine");
		 		mIntent.putExtra(Intent.EXTRA_TEXT, "");
		 		
		 		try
		 		{
		 			startActivity(Intent.createChooser(mIntent, "Send Email"));
		 		}
		 		catch (Exception e) 
		 		{
					e.printStackTrace();
				}
				
			}
		});
		
		((Button) findViewById(R.id.btn_albums)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				
				// Closes this screen, returning to whatever screen started it.
				VideosActivity.this.finish();
				System.gc();
			}
		});
		((Button) findViewById(R.id.btn_signshine)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(VideosActivity.this, InfoActivity.class);
				in.putExtra("flag", true);
				startActivity(in);
				
				System.gc();
			}
		});
		
		InputStream is;
		try 
		{
			is = getBaseContext().getAssets().open("collection_list.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			bufferString = new String(buffer);			
			
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		
		
		// Layout variants differ: when this ListView exists, the title text and gallery header are
		// themed, otherwise the title_lay view is themed instead.
		leftGallery = ((ListView) findViewById(R.id.left_gallery));
		
		// The album index decides the colour theme, title, cover animation, vocabulary background
		// and which top-level JSON key is read; an index other than 0, 1 or 2 leaves galleryList
		// empty.
		if (getIntent().getExtras().getInt("index") == 0)
		{	
			((RelativeLayout) findViewById(R.id.main_bg)).setBackgroundResource(R.drawable.img_main_bg_red);
			((Button) findViewById(R.id.btn_albums)).setBackgroundResource(R.drawable.btn_bg_pink);
			((Button) findViewById(R.id.btn_signshine)).setBackgroundResource(R.drawable.btn_bg_pink);
			((Button) findViewById(R.id.btn_suggestion)).setBackgroundResource(R.drawable.btn_bg_pink);

			if(leftGallery != null)
			{
				((TextView) findViewById(R.id.main_title_text)).setText("Children's Activity");
				((LinearLayout) findViewById(R.id.gallery_lay)).setBackgroundResource(R.drawable.red_top_bg);
				((LinearLayout) findViewById(R.id.title_lay_main)).setBackgroundResource(R.drawable.title_bg_shade_red);
			}
			else
			{
				((RelativeLayout) findViewById(R.id.title_lay)).setBackgroundResource(R.drawable.red_top_bg);			
			}
			
			((ImageView) findViewById(R.id.album_cover)).setImageResource(R.drawable.children_activity);
			vocabResource = R.drawable.video_btn_bg_red;
			
			// The cover image is expected to be an AnimationDrawable; start is posted to the
			// view's queue so it runs after the view is attached to a window.
			final AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.album_cover)).getDrawable();
			((ImageView) findViewById(R.id.album_cover)).post(new Runnable() 
			{
				public void run() 
				{
					frameAnimation.start();
				}
			});
			try 
			{
				// Each element of the Videos array is turned back into JSON text and mapped onto
				// VideoInfo by Gson; a JSONException ends the loop, keeping the entries already
				// added.
				JSONObject json = new JSONObject(bufferString);
				for (int i = 0; i < json.getJSONObject("Children's Activity").getJSONArray("Videos").length(); i++)
				{
					VideoInfo obj = new Gson().fromJson(json.getJSONObject("Children's Activity").getJSONArray("Videos").getJSONObject(i).toString(), VideoInfo.class);
					galleryList.add(obj);
				}				
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else if (getIntent().getExtras().getInt("index") == 1)
		{
			((RelativeLayout) findViewById(R.id.main_bg)).setBackgroundResource(R.drawable.img_main_bg_blue);
			((Button) findViewById(R.id.btn_albums)).setBackgroundResource(R.drawable.btn_bg_blue);
			((Button) findViewById(R.id.btn_signshine)).setBackgroundResource(R.drawable.btn_bg_blue);
			((Button) findViewById(R.id.btn_suggestion)).setBackgroundResource(R.drawable.btn_bg_blue);
			
			if(leftGallery != null)
			{
				((TextView) findViewById(R.id.main_title_text)).setText("First Classics");
				((LinearLayout) findViewById(R.id.gallery_lay)).setBackgroundResource(R.drawable.blue_top_bg);
				((LinearLayout) findViewById(R.id.title_lay_main)).setBackgroundResource(R.drawable.title_bg_shade_blue);
			}
			else
			{
				((RelativeLayout) findViewById(R.id.title_lay)).setBackgroundResource(R.drawable.blue_top_bg);
			}
			
			((ImageView) findViewById(R.id.album_cover)).setImageResource(R.drawable.first_classic);
			vocabResource = R.drawable.video_btn_bg_blue;
			
			final AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.album_cover)).getDrawable();
			((ImageView) findViewById(R.id.album_cover)).post(new Runnable() 
			{
				public void run() 
				{
					frameAnimation.start();
				}
			});
		
			try 
			{
				JSONObject json = new JSONObject(bufferString);
				for (int i = 0; i < json.getJSONObject("First Classics").getJSONArray("Videos").length(); i++) 
				{
					VideoInfo obj = new Gson().fromJson(json.getJSONObject("First Classics").getJSONArray("Videos").getJSONObject(i).toString(), VideoInfo.class);
					galleryList.add(obj);
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else if (getIntent().getExtras().getInt("index") == 2)
		{
			((RelativeLayout) findViewById(R.id.main_bg)).setBackgroundResource(R.drawable.img_main_bg_green);
			((Button) findViewById(R.id.btn_albums)).setBackgroundResource(R.drawable.btn_bg_green);
			((Button) findViewById(R.id.btn_signshine)).setBackgroundResource(R.drawable.btn_bg_green);
			((Button) findViewById(R.id.btn_suggestion)).setBackgroundResource(R.drawable.btn_bg_green);

			if(leftGallery != null)
			{
				((TextView) findViewById(R.id.main_title_text)).setText("Holiday Favorites");
				((LinearLayout) findViewById(R.id.gallery_lay)).setBackgroundResource(R.drawable.green_top_bg);
				((LinearLayout) findViewById(R.id.title_lay_main)).setBackgroundResource(R.drawable.title_bg_shade_green);
			}
			else
			{
				((RelativeLayout) findViewById(R.id.title_lay)).setBackgroundResource(R.drawable.green_top_bg);
			}
			
			((ImageView) findViewById(R.id.album_cover)).setImageResource(R.drawable.holiday_favorites);
			vocabResource = R.drawable.video_btn_bg_green;
			
			final AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.album_cover)).getDrawable();
			((ImageView) findViewById(R.id.album_cover)).post(new Runnable() 
			{
				public void run() 
				{
					frameAnimation.start();
				}
			});
			
			
			try 
			{
				JSONObject json = new JSONObject(bufferString);
				for (int i = 0; i < json.getJSONObject("Holiday Favorites").getJSONArray("Videos").length(); i++) 
				{
					VideoInfo obj = new Gson().fromJson(json.getJSONObject("Holiday Favorites").getJSONArray("Videos").getJSONObject(i).toString(), VideoInfo.class);
					galleryList.add(obj);
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}

		}

		// The parsed entries now live in galleryList, so the raw text is released.
		bufferString = null;

		
		
		galleryView = (Gallery) findViewById(R.id.myGallery);
		((TextView) findViewById(R.id.video_title)).setText(galleryList.get(galleryList.size() / 2).getVidName());
		((TextView) findViewById(R.id.song_theme)).setText(galleryList.get(galleryList.size() / 2).getVidTheme());
		
		// The tutor field holds two comma-separated image names, sign image first and video image
		// second; with n = 0 the pair "A,B" becomes "a1" and "b1".
		String[] arr = galleryList.get(galleryList.size() / 2).getVidTutor().split(",");
		int n=rand.nextInt(2);
		arr[0] = arr[0].toLowerCase() + (n + 1);
		arr[1] = arr[1].toLowerCase() + (n + 1);		

		ImageView img_video = (ImageView) findViewById(R.id.img_video);
		// getIdentifier finds a drawable by name in this package and returns 0 when no drawable
		// has that name.
		img_video.setImageResource(this.getResources().getIdentifier(arr[1], "drawable", this.getPackageName()));
		
		ImageView img_sign = (ImageView) findViewById(R.id.img_signs);
		img_sign.setImageResource(this.getResources().getIdentifier(arr[0], "drawable", this.getPackageName()));
		

		String[] arr2 = galleryList.get(galleryList.size() / 2).getVidVocabulary().split(",");
		((GridView) findViewById(R.id.vid_vocab)).setAdapter(new VocabularyAdapter(getBaseContext(), arr2));
		
		adapter = new GalleryViewAdapter(this);
		galleryView.setAdapter(adapter);
		// Opens the gallery on the same middle entry that the text and images were filled from.
		galleryView.setSelection(galleryList.size() / 2, false);
		galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// Wraps positions past the end back into range, for example position 7 with 5
				// entries becomes 2.
				if (position >= galleryList.size())
				position = position % galleryList.size();
				// Skips rebuilding the panel when the same item is chosen again.
				if (position != priviousPosition) 
				{
					setSelection(position);
				}
			}
		});
		galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
			{
				if (position >= galleryList.size())
				position = position % galleryList.size();
				if (position != priviousPosition) 
				{
					setSelection(position);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Wires the image, dictionary and grid handlers for the middle item right away and records
		// it in priviousPosition, so the gallery's own selection event for that item is ignored.
		setSelection(galleryList.size() / 2);
		if (leftGallery != null) 
		{
			// A transparent cache colour hint keeps the list background showing through while it
			// scrolls.
			leftGallery.setCacheColorHint(Color.TRANSPARENT);
			listViewAdapter = new ListViewAdapter(VideosActivity.this, R.layout.list_item, galleryList);
			leftGallery.setAdapter(listViewAdapter);
			leftGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
				{
					if (position >= galleryList.size())
					position = position % galleryList.size();
					if (position != priviousPosition) 
					{
						setSelection(position);
					}
				}
			});
		}
	}


	/**
	 * Offers streaming or downloading of one item; type 1 means the song video and its file URL,
	 * any other type means the dictionary clip and its dict URL.
	 */
	private void showPlayOptionsDialog(final int position,final int type) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Play Options");
		
		builder.setPositiveButton("Live Stream", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
				Intent mIntent = new Intent(VideosActivity.this,VideoPlayerActivity.class);				
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("videoURL",(type == 1)?galleryList.get(position).getVidFileUrl():galleryList.get(position).getVidDictUrl());						
				// "0" tells the player that videoURL is a remote address, while "1" marks a local
				// file path.
				mIntent.putExtra("isOnSDCard","0");						

				startActivity(mIntent);
			}
		});
		builder.setNegativeButton("Download", new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only one download at a time: while one is running the request is refused with a
				// toast.
				if(isDownloading)
				{
					Toast.makeText(VideosActivity.this, "Previous downloading is not complete yet. Please wait while it finishes.", Toast.LENGTH_LONG).show();
				}
				else
				{
					DownloadTask task = new DownloadTask();
					// Passes the URL, the position as text and the kind ("video" or "dict");
					// doInBackground builds from them the same file name that isOnSDcard checks.
					task.execute(new String[]{(type == 1)?galleryList.get(position).getVidFileUrl():galleryList.get(position).getVidDictUrl(),position+"",(type == 1)?"video":"dict"});
					// Set right after execute on the main thread; onPostExecute also runs on the
					// main thread, so it cannot clear the flag before this line.
					isDownloading = true;
				}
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
	 * Shows a reused progress dialog, downloads on a background thread, then opens the player on
	 * the saved file if the download succeeded.
	 */
	public class DownloadTask extends AsyncTask<String, String, File>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mProgressDialog == null)
			{
				mProgressDialog = new Dialog(VideosActivity.this);
				mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				mProgressDialog.setCancelable(true);
				mProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				View parent = findViewById(R.id.main_bg);
				// The progress view is a square 80% of the smaller side of main_bg; for 1280 by
				// 720 the side is 720 * 0.8 = 576, and the 200 default is always replaced by one
				// of the two branches.
				int w = parent.getWidth();
				int y = parent.getHeight();
				int f = 200;
				if(w < y)
				{
					f = w;
				}
				else if(y <= w)
				{
					f = y;
				}
				CustomProgressBar progressView = new CustomProgressBar(VideosActivity.this);
				// The fixed id lets onPreExecute and downloadFromUrl find this view inside the
				// dialog again.
				progressView.setId(9999);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(f*0.8f),(int)(f*0.8f));
				mProgressDialog.setContentView(progressView, params);
			}
			((CustomProgressBar) mProgressDialog.findViewById(9999)).publishProgress(0.0f,0L);
			mProgressDialog.show();
		}

		@Override
		protected File doInBackground(String... params) {
			// Saves as "<album index>_<position>_<kind>.mp4", for example album 1, item 3,
			// dictionary clip gives "1_3_dict.mp4".
			return downloadFromUrl(params[0], getIntent().getExtras().getInt("index")+"_"+params[1]+"_"+params[2]+".mp4");
		}

		@Override
		protected void onPostExecute(File result) {
			// Cleared before anything else, so a failed download also allows a new one.
			isDownloading = false;
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			
			// the download returns null when it failed
			if (result != null)
			{
				Intent mIntent = new Intent(VideosActivity.this,VideoPlayerActivity.class);				
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("videoURL",result.getAbsolutePath());						
				mIntent.putExtra("isOnSDCard","1");						
				startActivity(mIntent);
			}
			System.gc();
		}		
	}
	
	/**
	 * Streams the URL into a SignShine folder on external storage in 10 KB chunks, updating the
	 * progress view after each chunk; returns the file, or null after closing the streams and
	 * deleting the partial file when an IOException occurs.
	 */
	public File downloadFromUrl(String DownloadUrl, String fileName)
	{
		File file = null;
		InputStream input = null;
		OutputStream output = null;
		try
		{	
			File root = Environment.getExternalStorageDirectory();
						
			File dir = new File (root.getAbsolutePath() + "/SignShine");
			if(dir.exists() == false) {
				dir.mkdirs();
		    }
			
			URL url = new URL(DownloadUrl);
			file = new File(dir, fileName);
			// Size of the file, used for the progress
			
			int fileLength = url.openConnection().getContentLength();

			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(file);

			byte data[] = new byte[10240]; // 10kb buffer
			long total = 0;
			int count;
			long timeRemaining = -1l;
			long startTime = System.currentTimeMillis();
			int bytesSinceCheck = 0;
			while ((count = input.read(data)) != -1) {
				total += count;
				((CustomProgressBar) mProgressDialog.findViewById(9999)).publishProgress(fileLength > 0 ? (int) (total * 100 / fileLength) : 0,timeRemaining);
				output.write(data, 0, count);
				// Once more than a second has passed since the last check, speed is taken from the
				// bytes counted in that window; 204800 bytes over 1250 ms gives 163840 bytes per
				// second.
				if(System.currentTimeMillis() - startTime > 1000)
				{
					float bps = bytesSinceCheck * 1000f / (System.currentTimeMillis() - startTime);
					if ((int) bps > 0 && fileLength > 0)
					{
						// Seconds left, since bps is bytes per second: with 819200 bytes remaining
						// at 163840 per second this gives 5.
						timeRemaining = (fileLength - total) / (int) bps;
					}
					startTime = System.currentTimeMillis();
					bytesSinceCheck = 0;
				}
				else
				{
					bytesSinceCheck += count;
				}
			}

			output.flush();
			output.close();
			input.close();

			data = null;
			System.gc();
			
			
			return file;
		}
		catch (IOException e) 
		{
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (IOException ignored) {
			}
			// A partial file would later be found by isOnSDcard and played as if complete.
			if (file != null) file.delete();
			return null;
		}
	}

/**
 * Builds one centred black TextView per vocabulary word, using the album's vocabResource as its
 * background; a new view is created on every call.
 */
public class VocabularyAdapter extends BaseAdapter {
		
		Context MyContext;
		String[] vocab;
		VocabularyAdapter(Context context, String[] words) {
			MyContext = context;
			vocab = words;
		}
		
		public int getCount() {
			return vocab.length;
			}
		/**
		 * getItem and getItemId carry no data; the grid's click handler ignores the item and plays
		 * the dictionary clip of the selected video.
		 */
		public Object getItem(int position) {
		return null;
		}
		public long getItemId(int position) {
		return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
		
			TextView MyView = new TextView(MyContext);
			MyView.setText(vocab[position]);
			MyView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));			
			MyView.setBackgroundResource(vocabResource);
			MyView.setTextColor(Color.BLACK);
			MyView.setGravity(Gravity.CENTER);
			// The dimension resource is already in pixels, so the size is applied in pixel units
			// to avoid scaling it twice.
			MyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.vocab_text_size));
			
			return MyView;
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes the screen; every other key reports not handled without reaching the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			VideosActivity.this.finish();
			
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Releases the billing helper; with mHelper null, onActivityResult no longer passes
		// results to it.
		if(mHelper != null)
	        mHelper.dispose();
	    mHelper = null;
		galleryList = null;
		
		listViewAdapter = null;
		
		bufferString = null;

		System.gc();
	}


	private void initializeInAppBilling() {

		// The helper checks purchases with the app's public key from GeneralConstants; debug
		// logging is turned on for it.
		mHelper = new IabHelper(this, GeneralConstants.base64EncodedPublicKey);
		
        // enable debug logging
        mHelper.enableDebugLogging(true);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On failure mBillingStatus stays false and no inventory is queried, so every paid
                // item later reports a connection problem.
                if (!result.isSuccess()) 
                {
                	mBillingStatus = false;
                	Log.d(TAG, "Setup Failed."+result.getMessage());
                    return;
                }
                else
                {
                	// Billing is set up, now query the inventory of owned items
                	mBillingStatus = true;
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    // The inventory query is started only after setup succeeds, because the helper
                    // must be set up before it can query.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
        
	}

	
	/**
	 * Supplies one ImageView per album entry, looking up the drawable named by the entry's image
	 * field; views are not recycled and the constructor ignores its context.
	 */
	public class GalleryViewAdapter extends BaseAdapter {
		
		public GalleryViewAdapter(Context context) {
		}
		
		public int getCount() {
			return galleryList.size();
			}
		public Object getItem(int position) {
		return galleryList.get(position);
		}
		public long getItemId(int position) {
		return position;
		}
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
		
			ImageView iv = new ImageView(VideosActivity.this);
			iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setImageResource(getResources().getIdentifier(galleryList.get(position).getVidImage(), "drawable", getPackageName()));
			return iv;
		}		
	}

	/**
	 * Decision order: an already downloaded file plays at once; otherwise the first five items
	 * (positions 0 to 4) of album 0 are free; otherwise the album's purchase status decides
	 * between play options, a purchase prompt, or a toast.
	 */
	public void handleVideoRequest(int position,int type)
	{		
		String path = isOnSDcard(position,type);
		if (path != null)
		{
			Intent mIntent = new Intent(VideosActivity.this, VideoPlayerActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("videoURL", path);
			mIntent.putExtra("isOnSDCard", "1");
			startActivity(mIntent);
		}
		else if(position<=4 && getIntent().getExtras().getInt("index") == 0)
		{
			showPlayOptionsDialog(position,type);
		}
		else
		{
			PurchaseError mError = checkVideoPurchaseStatus();
			if(mError.status == PurchaseStatus.PURCHASED)
				showPlayOptionsDialog(position,type);
			else if(mError.status == PurchaseStatus.NOT_PURCHASED)
			{
				showPurchasePromptDialog(position,type);
			}
			else if(mError.status == PurchaseStatus.NONE)
			{
				// NONE covers both billing setup failing and the inventory not being available,
				// and the message says which.
				Toast.makeText(this, mError.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Remembers the item, then on "Buy Now" starts the purchase flow for the current album's SKU
	 * with request code 1234; one purchase unlocks the whole album, and purchaseListener opens the
	 * play options for the remembered item.
	 */
	private void showPurchasePromptDialog(final int position,final int type) {
		this.position=position;
		this.type=type;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Buy Now");
		builder.setMessage("Do you want to buy all the video? (By purchasing 1 video, you will have access to all videos for this screen)");
		builder.setPositiveButton("Buy Now", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Album index 0, 1 or 2 selects the SKU; any other index leaves sku null.
				int index = getIntent().getExtras().getInt("index");
				String sku = null;
				if(index == 0)
				{
					sku = GeneralConstants.KSU_CHILDREN_ACTIVITY;
				}
				else if(index == 1)
				{
					sku = GeneralConstants.KSU_FIRSTCLASSIC_ACTIVITY;
				}
				else if(index == 2)
				{
					sku = GeneralConstants.KSU_HOLIDAYFAVORITE_ACTIVITY;
				}
				mHelper.launchPurchaseFlow(VideosActivity.this, sku, "inapp", 1234, purchaseListener, "VideosActivity");
			}
		});
		builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		mPromptDialog = builder.create();
		mPromptDialog.show();
		
	}
	
	/**
	 * Reports NONE with a message when billing setup or the inventory query has not succeeded,
	 * NOT_PURCHASED when the inventory is missing or holds no purchase for this album's SKU, and
	 * PURCHASED otherwise.
	 */
	private PurchaseError checkVideoPurchaseStatus() {
		PurchaseError mError = new PurchaseError();
		if(mBillingStatus == false)
		{
			mError.setMessage("Could not connect to In-app billing server.");
			return mError;
		}
		
		if(mInventoryStatus == true)
		{
			if(mInventory != null)
			{
				
				
				int index = getIntent().getExtras().getInt("index");
				
				String sku = null;
				if(index == 0)
				{
					sku = GeneralConstants.KSU_CHILDREN_ACTIVITY;
				}
				else if(index == 1)
				{
					sku = GeneralConstants.KSU_FIRSTCLASSIC_ACTIVITY;
				}
				else if(index == 2)
				{
					sku = GeneralConstants.KSU_HOLIDAYFAVORITE_ACTIVITY;
				}
				
				Purchase purchase = mInventory.getPurchase(sku);
				if(purchase!= null)
				{
					mError.setStatus(PurchaseStatus.PURCHASED);
					return mError;
				}
				else
				{
					mError.setStatus(PurchaseStatus.NOT_PURCHASED);
					mError.setMessage("You have not purchased this video.");
					return mError;
				}
			}
			else
			{
				mError.setStatus(PurchaseStatus.NOT_PURCHASED);
				mError.setMessage("You have not purchased this video.");
				return mError;
			}
		}
		else
		{
			mError.setMessage("In app purchase not supported.");
			return mError;
		}
	}
	
	/**
	 * Builds the same path that DownloadTask writes to, creating the SignShine folder if needed,
	 * and returns it only when the file exists; typeId 1 maps to "video", any other value to
	 * "dict".
	 */
	protected String isOnSDcard(int pos,int typeId)
	{
		String type;
		if(typeId == 1)
			type = "video";
		else
			type = "dict";			
		
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root.getAbsolutePath() + "/SignShine");
		if(dir.exists() == false) {
			dir.mkdirs();
	    }
		File tmpFile = new File(dir.getAbsolutePath()+"/"+getIntent().getExtras().getInt("index")+"_"+pos+"_"+type+".mp4");
		if(tmpFile.exists())
			return tmpFile.getAbsolutePath();
		else
			return null;
		
	}
	
	/**
	 * Results of the purchase flow are handed to the billing helper first; only results it does
	 * not handle reach the superclass, and nothing is done once the helper has been disposed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       
		if (mHelper == null) 
        {
			
        }
		else
		{
			// Pass on the activity result to the helper for handling
	        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        	// not handled, so handle it ourselves
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	        else {
	        	Log.d(TAG, "onActivityResult handled by IABUtil.");
	        }
		}
		
       
    }
	
	/**
	 * Refreshes the detail panel for one album entry and replaces the handlers on the video image,
	 * dictionary area and vocabulary grid.
	 */
	public void setSelection(int position) {
		
		// Final copy captured by the listeners below, so each one requests the item that was
		// selected when it was wired.
		final int tempPosition = position;
		
		((TextView) findViewById(R.id.video_title)).setText(galleryList.get(position).getVidName());		
		((TextView) findViewById(R.id.song_theme)).setText(galleryList.get(position).getVidTheme());
		
		String[] arr = galleryList.get(position).getVidTutor().split(",");
		// A new random suffix is drawn on each selection, so returning to an item may show the
		// other image variant.
		int n=rand.nextInt(2);
		arr[0] = arr[0].toLowerCase() + (n + 1);
		arr[1] = arr[1].toLowerCase() + (n + 1);
		
		ImageView img_video = (ImageView) findViewById(R.id.img_video);
		
		img_video.setImageResource(this.getResources().getIdentifier(arr[1], "drawable", this.getPackageName()));
		img_video.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Type 1 plays the song video; the dictionary area and vocabulary grid below both
				// request type 2.
				VideosActivity.this.handleVideoRequest(tempPosition,1);
			}
		});
		
		ImageView img_sign = (ImageView) findViewById(R.id.img_signs);
		img_sign.setImageResource(this.getResources().getIdentifier(arr[0], "drawable", this.getPackageName()));
		
		((RelativeLayout) findViewById(R.id.dict_lay)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideosActivity.this.handleVideoRequest(tempPosition,2);				
			}
		});
		
		GridView mGrid = ((GridView) findViewById(R.id.vid_vocab));
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int itemPosition, long id) {
			
				VideosActivity.this.handleVideoRequest(tempPosition,2);
			}
		});
		String[] arr2 = galleryList.get(position).getVidVocabulary().split(",");
		mGrid.setAdapter(new VocabularyAdapter(getBaseContext(), arr2));
		
		// Recorded last, after the panel is filled, so the selection listeners skip this item
		// until another one is chosen.
		priviousPosition = position;
	}
	

}
