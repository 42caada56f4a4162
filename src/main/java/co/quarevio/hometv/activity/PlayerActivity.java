/*
 * Plays an HLS stream from the launching intent's data URI on a SurfaceView. The player is created
 * on resume and released on pause, because enableBackgroundAudio is false. The player field is
 * shared state: preparePlayer builds it lazily, and releasePlayer saves its position into
 * playerPosition before dropping it, so the next preparePlayer seeks back to that point. New
 * intents, audio capability changes and surface callbacks each go through these two methods, or
 * act only when a player exists. The video frame's aspect ratio follows the player's reported
 * size, and a shutter view covers the surface until the first size report.
 */
package co.quarevio.hometv.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import co.quarevio.hometv.R;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class PlayerActivity extends Activity implements SurfaceHolder.Callback, ExoPlayerImpl.Listener, AudioCapabilitiesReceiver.Listener {

	private AspectRatioFrameLayout videoFrame;
	private SurfaceView surfaceView;
	private View shutterView;

	/**
	 * This is never changed here, so onPause always releases the player and never takes the branch
	 * that keeps it running in the background.
	 */
	private boolean enableBackgroundAudio = false;

	private Uri contentUri;

	private ExoPlayerImpl player;
	/**
	 * Saved by releasePlayer and applied by preparePlayer's seek when a new player is built. It is
	 * reset to 0 for a new intent, so new content starts from the beginning.
	 */
	private long playerPosition;
	/**
	 * Set when a player is built or after an error, so the next preparePlayer calls prepare once;
	 * it is cleared right after prepare.
	 */
	private boolean playerNeedsPrepare;

	private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

	// Activity lifecycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.player_activity);
		shutterView = findViewById(R.id.shutter);
		videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		surfaceView.getHolder().addCallback(this);

		CookieHandler currentHandler = CookieHandler.getDefault();
		// Installs the static cookie manager as the process-wide default only when some other
		// handler is set, so repeated creation leaves the same handler in place.
		if (currentHandler != defaultCookieManager) {
			CookieHandler.setDefault(defaultCookieManager);
		}

		audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
		audioCapabilitiesReceiver.register();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Drops the current player before the intent is replaced; onResume then reads the new data
		// URI and builds a fresh player from it.
		releasePlayer();
		playerPosition = 0;
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent intent = getIntent();
		contentUri = intent.getData();

		boolean playWhenReady = true;

		if (player == null) {
			preparePlayer(playWhenReady);
		} else {
			player.setBackgrounded(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (enableBackgroundAudio == false) {
			releasePlayer();
		} else {
			player.setBackgrounded(true);
		}
		shutterView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		audioCapabilitiesReceiver.unregister();
		releasePlayer();
	}

	// AudioCapabilitiesReceiver.Listener methods

	@Override
	public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
		if (player == null) {
			return;
		}
		// Backgrounded and play-when-ready states are captured before release and put back on the
		// rebuilt player. The position carries over through playerPosition, so playback resumes
		// where it was.
		boolean backgrounded = player.getBackgrounded();
		boolean playWhenReady = player.getPlayWhenReady();
		releasePlayer();
		preparePlayer(playWhenReady);
		player.setBackgrounded(backgrounded);
	}

	// Internal methods

	private ExoPlayerImpl.RendererBuilder getRendererBuilder() {
		String userAgent = Util.getUserAgent(this, "AndroidApp");

		return new HlsRendererBuilder(this, userAgent, contentUri.toString());
	}

	private void preparePlayer(boolean playWhenReady) {
		if (player == null) {
			player = new ExoPlayerImpl(getRendererBuilder());
			player.addListener(this);
			// The seek is set before prepare, so a rebuilt player starts at the saved position
			// rather than at 0.
			player.seekTo(playerPosition);
			playerNeedsPrepare = true;
		}
		if (playerNeedsPrepare) {

			player.prepare();
			playerNeedsPrepare = false;
		}
		player.setSurface(surfaceView.getHolder().getSurface());
		player.setPlayWhenReady(playWhenReady);
	}

	private void releasePlayer() {
		if (player != null) {
			playerPosition = player.getCurrentPosition();
			player.release();
			player = null;
		}
	}

	// ExoPlayer.Listener implementation

	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
	}

	@Override
	public void onError(Exception e) {
		// Makes the next preparePlayer call prepare again on the existing player, instead of only
		// rebinding the surface.
		playerNeedsPrepare = true;
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		shutterView.setVisibility(View.GONE);
		// Width is scaled by the pixel ratio before dividing by height: 1280x720 with square
		// pixels gives 1280*1.0/720 ≈ 1.78. A zero height falls back to 1 to avoid dividing by
		// zero.
		videoFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
	}

	// SurfaceHolder.Callback implementation

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) {
			player.setSurface(holder.getSurface());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Do nothing.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			// Detaches the surface from the player before it goes away; surfaceCreated hands a new
			// surface back when one exists.
			player.blockingClearSurface();
		}
	}

	private static final CookieManager defaultCookieManager;
	static {
		defaultCookieManager = new CookieManager();
		// ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that set them.
		defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

}
