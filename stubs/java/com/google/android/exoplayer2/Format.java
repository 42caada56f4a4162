// Stand-in for ExoPlayer 2 (2.7-era API): the description of one track. Not the library's code.
package com.google.android.exoplayer2;

public final class Format {

    /** A field whose value is not known. */
    public static final int NO_VALUE = -1;

    public final String id;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final int channelCount;
    public final int sampleRate;
    public final String language;

    /**
     * The library has no public constructor like this and builds formats through its static create
     * methods.
     */
    public Format(String id, String containerMimeType, String sampleMimeType, int bitrate, int width,
            int height, int channelCount, int sampleRate, String language) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
    }
}
