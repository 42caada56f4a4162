// Stand-in for ExoPlayer v1: the audio encodings the output (e.g. HDMI) can take. Not the library's code.
package com.google.android.exoplayer.audio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;

import java.util.Arrays;

public final class AudioCapabilities {

  /** What an output that reports nothing can play: stereo PCM. */
  public static final AudioCapabilities DEFAULT_AUDIO_CAPABILITIES =
      new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);

  /** The current capabilities, read from the sticky HDMI audio plug broadcast. */
  public static AudioCapabilities getCapabilities(Context context) {
    Intent intent = context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
    return getCapabilities(intent);
  }

  static AudioCapabilities getCapabilities(Intent intent) {
    if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
      return DEFAULT_AUDIO_CAPABILITIES;
    }
    return new AudioCapabilities(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
        intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0));
  }

  /**
   * No supportsEncoding or getMaxChannelCount here, unlike ExoPlayer's class, so nothing outside
   * can read these fields.
   */
  private final int[] supportedEncodings;
  private final int maxChannelCount;

  AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
    if (supportedEncodings != null) {
      this.supportedEncodings = supportedEncodings.clone();
      Arrays.sort(this.supportedEncodings);
    } else {
      this.supportedEncodings = new int[0];
    }
    this.maxChannelCount = maxChannelCount;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof AudioCapabilities)) {
      return false;
    }
    AudioCapabilities that = (AudioCapabilities) other;
    return Arrays.equals(supportedEncodings, that.supportedEncodings) && maxChannelCount == that.maxChannelCount;
  }

  @Override
  public int hashCode() {
    return maxChannelCount + 31 * Arrays.hashCode(supportedEncodings);
  }
}
