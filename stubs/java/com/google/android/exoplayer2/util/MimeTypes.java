// Stand-in for ExoPlayer 2 (2.7-era API): MIME type names and tests. Not the library's code.
package com.google.android.exoplayer2.util;

public final class MimeTypes {

    public static final String VIDEO_UNKNOWN = "video/x-unknown";
    public static final String AUDIO_UNKNOWN = "audio/x-unknown";

    private MimeTypes() {
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
