// Stand-in for ExoPlayer v1: shares one allocator between the sample sources that buffer media.
// The stand-in sources buffer nothing. Not the library's code.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DefaultAllocator;

public final class DefaultLoadControl {

  private final DefaultAllocator allocator;

  public DefaultLoadControl(DefaultAllocator allocator) {
    this.allocator = allocator;
  }
}
