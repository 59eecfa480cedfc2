/*
 * Plays the camera's live stream in a full-screen VideoView built in code. Playback starts in
 * onCreate and is stopped in onDestroy.
 */
package com.Branomex.JACMotors.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.VideoView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.util.HttpUtils;

/**
 * Live view: the camera's stream at HttpUtils.RTSP_URL, decoded by the platform's player.
 */
public class PlayerActivity extends Activity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionBarColor));
		actionBar.setTitle(getString(R.string.live_view));
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setVideoURI(Uri.parse(HttpUtils.RTSP_URL));
		// start may be called before the stream is prepared; VideoView begins playing once
		// preparation ends.
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Releases the media player and its connection to the stream.
		videoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
