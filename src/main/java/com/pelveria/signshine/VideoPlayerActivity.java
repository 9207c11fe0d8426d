/*
 * Plays a single video named by the "videoURL" extra, with a MediaController attached to the
 * VideoView. The "isOnSDCard" string decides the source. "0" streams the value as a URI and shows
 * a buffering toast, while any other value treats it as a file path. Without that extra the
 * activity finishes at once, and onDestroy stops playback.
 */
package com.pelveria.signshine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity {

	VideoView mVideoView;
	MediaController mMediaController;
	ProgressDialog mDialog;

	String mVideoURL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String isOnSDCard = ((String) extras.get("isOnSDCard"));

			// Without the source flag nothing can be played, so the screen closes. A missing
			// "videoURL" instead leaves the screen open with nothing started.
			if (isOnSDCard == null) {
				finish();
				return;
			} else {

				mVideoURL = (String) extras.get("videoURL");

				if (mVideoURL != null) {
					mVideoView = (VideoView) findViewById(R.id.videoview);
					mMediaController = new MediaController(VideoPlayerActivity.this);
					mMediaController.setAnchorView(mVideoView);
					mVideoView.setMediaController(mMediaController);
					// Only the exact string "0" selects streaming, and "1" or any other text is
					// taken as a local path.
					if (isOnSDCard.equals("0")) {
						playVideo(mVideoURL, false);
					} else {
						playVideo(mVideoURL, true);
					}
				}
			}
		}
	}

	public void playVideo(String url, boolean isOnSDCard) {
		if (isOnSDCard) {
			mVideoView.setVideoPath(url);
		} else {
			Toast.makeText(VideoPlayerActivity.this, "Buffering...", Toast.LENGTH_LONG).show();
			Toast.makeText(VideoPlayerActivity.this, "Buffering...", Toast.LENGTH_LONG).show();
			mVideoView.setVideoURI(Uri.parse(url));
		}

		// start is called right after the source is set. VideoView begins playback once the media
		// is prepared.
		mVideoView.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mVideoView != null) {

			mMediaController = null;

			// Playback is stopped here, so the video's resources are released when the screen goes
			// away.
			mVideoView.stopPlayback();

			mVideoView.clearAnimation();

			mVideoView = null;

		}

	}

}
