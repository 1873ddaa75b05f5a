package com.daldevex.sctps.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video named by the "videoURL" extra (a downloaded file's path or the service's URL)
 * and closes when it ends.
 */
public class BCVidioActivity extends Activity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		// Gives the user play, pause and seek controls over the video.
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Leaves the screen as soon as playback ends.
				finish();
			}
		});
		// Takes a file path or a URL. start() only requests playback, which begins once the video
		// is prepared.
		mVideoView.setVideoPath(getIntent().getStringExtra("videoURL"));
		mVideoView.start();
	}
}
