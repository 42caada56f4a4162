/*
 * Builds ExoPlayer renderers for one HLS URL in two stages. buildRenderers starts a single
 * asynchronous playlist load on the player's main looper. The callback then creates the chunk
 * sources, sample sources and MediaCodec renderers and passes them to the player with the
 * bandwidth meter. One load control and one bandwidth meter are shared by the main stream and the
 * separate audio stream, when there is one. cancel only sets a flag, so a playlist or error that
 * arrives later is dropped instead of delivered.
 */
package co.quarevio.hometv.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

public class HlsRendererBuilder implements ExoPlayerImpl.RendererBuilder {

  /**
   * Allocation unit of 64 KiB. The main buffer is 256 × 64 KiB = 16 MiB, and the audio buffer is
   * 54 × 64 KiB = 3456 KiB.
   */
  private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
  private static final int MAIN_BUFFER_SEGMENTS = 256;
  private static final int AUDIO_BUFFER_SEGMENTS = 54;
  private static final int TEXT_BUFFER_SEGMENTS = 2;

  private final Context context;
  private final String userAgent;
  private final String url;

  /**
   * Holds the most recently started load; cancel uses it to silence that load.
   */
  private AsyncRendererBuilder currentAsyncBuilder;

  public HlsRendererBuilder(Context context, String userAgent, String url) {
    this.context = context;
    this.userAgent = userAgent;
    this.url = url;
  }

  @Override
  public void buildRenderers(ExoPlayerImpl player) {

    // With a missing argument it returns without calling onRenderers or onRenderersError, so the
    // player receives neither.
    if (context == null || userAgent == null || userAgent.isEmpty() || url == null || url.isEmpty()) {
      return;
    }

    currentAsyncBuilder = new AsyncRendererBuilder(context, userAgent, url, player);
    currentAsyncBuilder.init();

  }

  @Override
  public void cancel() {
    if (currentAsyncBuilder != null) {
      currentAsyncBuilder.cancel();
      currentAsyncBuilder = null;
    }
  }

  private static final class AsyncRendererBuilder implements ManifestFetcher.ManifestCallback<HlsPlaylist> {

    private final Context context;
    private final String userAgent;
    private final String url;
    private final ExoPlayerImpl player;
    private final ManifestFetcher<HlsPlaylist> playlistFetcher;

    /**
     * Checked at the start of both manifest callbacks.
     */
    private boolean canceled;

    public AsyncRendererBuilder(Context context, String userAgent, String url, ExoPlayerImpl player) {
      this.context = context;
      this.userAgent = userAgent;
      this.url = url;
      this.player = player;
      HlsPlaylistParser parser = new HlsPlaylistParser();
      playlistFetcher = new ManifestFetcher<HlsPlaylist>(url, new DefaultUriDataSource(context, userAgent), parser);
    }

    public void init() {
      // Callbacks arrive on the player's main looper, the same thread that the player's handler
      // uses.
      playlistFetcher.singleLoad(player.getMainHandler().getLooper(), this);
    }

    public void cancel() {
      canceled = true;
    }

    @Override
    public void onSingleManifestError(IOException e) {
      if (canceled) {
        return;
      }

      player.onRenderersError(e);
    }

    @Override
    public void onSingleManifest(HlsPlaylist manifest) {
      if (canceled) {
        return;
      }

      Handler mainHandler = player.getMainHandler();
      DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
      DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

      PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();
      // A separate audio path is built only for a master playlist that lists audio renditions; a
      // plain media playlist gives false.
      boolean haveAudios = manifest instanceof HlsMasterPlaylist && !((HlsMasterPlaylist) manifest).audios.isEmpty();

      DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
      // true marks the main chunk source; ADAPTIVE_MODE_SPLICE lets it switch variants during
      // playback.
      HlsChunkSource chunkSource = new HlsChunkSource(true, dataSource, url, manifest,
          DefaultHlsTrackSelector.newDefaultInstance(context), bandwidthMeter, timestampAdjusterProvider,
          HlsChunkSource.ADAPTIVE_MODE_SPLICE);

      // Track types: 0 = video, 1 = audio
      HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, loadControl, MAIN_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, player,
          0);
      // Allows 5000 ms of joining time and reports dropped frames once 50 have accumulated.
      MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource, MediaCodecSelector.DEFAULT,
          MediaCodecVideoTrackRenderer.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mainHandler, player, 50);
      MediaCodecAudioTrackRenderer audioRenderer;

      if (haveAudios) {
        DefaultUriDataSource audioDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        HlsChunkSource audioChunkSource = new HlsChunkSource(false, audioDataSource, url, manifest, DefaultHlsTrackSelector.newAudioInstance(),
            bandwidthMeter, timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);
        HlsSampleSource audioSampleSource = new HlsSampleSource(audioChunkSource, loadControl, AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE,
            mainHandler, player, 1);
        // The audio renderer reads from both sample sources, so audio can come from the main
        // stream or from the separate rendition.
        audioRenderer = new MediaCodecAudioTrackRenderer(new SampleSource[] { sampleSource, audioSampleSource }, MediaCodecSelector.DEFAULT, null,
            true, player.getMainHandler(), player, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
      } else {
        // Build the audio renderer.
        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, player.getMainHandler(), player,
            AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
      }

      // Positions 0 and 1 match the track type indexes given to the sample sources above.
      TrackRenderer[] renderers = new TrackRenderer[3];
      renderers[0] = videoRenderer;
      renderers[1] = audioRenderer;
      player.onRenderers(renderers, bandwidthMeter);
    }

  }

}
