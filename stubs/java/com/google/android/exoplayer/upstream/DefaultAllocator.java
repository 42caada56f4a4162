// Stand-in for ExoPlayer v1: hands out buffer segments of a fixed size. The stand-in sources buffer
// nothing, so it only keeps the size. Not the library's code.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

  private final int individualAllocationSize;

  public DefaultAllocator(int individualAllocationSize) {
    this.individualAllocationSize = individualAllocationSize;
  }
}
