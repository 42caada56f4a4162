/*
 * Plays the video named by the "uri" string extra in a VideoView with standard media controls. A
 * progress view shows until the player is prepared, and the activity finishes when playback
 * completes.
 */
package co.quarevio.hometv.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import co.quarevio.hometv.R;

public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{
	private VideoView mVideoView;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		mVideoView = (VideoView) findViewById(R.id.surfacevideoview);
		// The launching intent must carry extras with a "uri" string; Uri.parse throws on a null
		// string.
		Uri video = Uri.parse(getIntent().getExtras().getString("uri"));
		mVideoView.setVideoURI(video);
		mVideoView.setOnCompletionListener(this);
		MediaController mediaController= new MediaController(this);
		mediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mediaController);
        mVideoView.setOnPreparedListener(this);
	}
 
	@Override
	public void onCompletion(MediaPlayer mp) {
 
		// do something when video completed
		finish();
 
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
				findViewById(R.id.progress).setVisibility(View.GONE);
	}
}
