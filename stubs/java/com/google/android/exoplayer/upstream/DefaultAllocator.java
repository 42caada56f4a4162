// Stand-in for ExoPlayer v1: hands out buffer segments of a fixed size. The stand-in sources buffer
// nothing, so it hands out none. Not the library's code.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

  /**
   * The size is ignored and nothing is ever allocated, unlike the library's allocator, which hands
   * out segments of this size.
   */
  public DefaultAllocator(int individualAllocationSize) {
  }
}
