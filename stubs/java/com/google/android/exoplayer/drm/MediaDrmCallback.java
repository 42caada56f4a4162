// Stand-in for ExoPlayer v1: carries MediaDrm provisioning and key requests to a license server.
// Not the library's code.
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;

import java.util.UUID;

public interface MediaDrmCallback {

  /** Sends a provisioning request and returns the server's response. */
  byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;

  /** Sends a key request and returns the server's response. */
  byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;
}
