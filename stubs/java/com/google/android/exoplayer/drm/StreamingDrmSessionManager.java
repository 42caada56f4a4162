// Stand-in for ExoPlayer v1: the DRM session manager for streams (Widevine). The stand-in
// renderers decrypt nothing, so it opens no MediaDrm session and requests no keys: it keeps the
// callback that would carry the requests and never reports keys it has not got. Not the library's code.
package com.google.android.exoplayer.drm;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class StreamingDrmSessionManager implements DrmSessionManager {

  /** DRM events, delivered on the event handler. */
  public interface EventListener {
    void onDrmKeysLoaded();
    void onDrmSessionManagerError(Exception e);
  }

  public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

  private final UUID uuid;
  private final MediaDrmCallback callback;

  private StreamingDrmSessionManager(UUID uuid, MediaDrmCallback callback) {
    this.uuid = uuid;
    this.callback = callback;
  }

  /**
   * A Widevine session manager whose key requests go through callback.
   * @throws UnsupportedDrmException never in the stand-in, which needs no platform DRM.
   */
  public static StreamingDrmSessionManager newWidevineInstance(Looper playbackLooper, MediaDrmCallback callback,
      HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener)
      throws UnsupportedDrmException {
    // The looper, request parameters, handler and listener are dropped, so no event ever arrives;
    // the library posts key and error events.
    return new StreamingDrmSessionManager(WIDEVINE_UUID, callback);
  }
}
