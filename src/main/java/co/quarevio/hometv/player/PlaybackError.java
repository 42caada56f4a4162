/*
 * Static table from MediaPlayer error codes to ErrorDescription objects, filled once when the
 * class loads and only read afterwards.
 */
package co.quarevio.hometv.player;

import android.media.MediaPlayer;
import android.util.SparseArray;

/**
 * The media player's error codes (android.media.MediaPlayer MEDIA_ERROR_*) and their meaning.
 */
public final class PlaybackError {

    /**
     * SparseArray keys on the int code without boxing; a second add with the same code would
     * replace the first.
     */
    private static final SparseArray<ErrorDescription> DESCRIPTIONS = new SparseArray<ErrorDescription>();

    static {
        add(MediaPlayer.MEDIA_ERROR_UNKNOWN, "Unknown media error");
        add(MediaPlayer.MEDIA_ERROR_SERVER_DIED, "Media server died");
        add(MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, "Media not valid for progressive playback");
        add(MediaPlayer.MEDIA_ERROR_IO, "File or network I/O error");
        add(MediaPlayer.MEDIA_ERROR_MALFORMED, "Malformed bitstream");
        add(MediaPlayer.MEDIA_ERROR_UNSUPPORTED, "Unsupported media format");
        add(MediaPlayer.MEDIA_ERROR_TIMED_OUT, "Operation timed out");
    }

    private static void add(int code, String description) {
        DESCRIPTIONS.put(code, new ErrorDescription(code, description));
    }

    /**
     * The description of a code, or null for an unknown one.
     */
    public static ErrorDescription getDescription(int code) {
        // SparseArray.get gives null for any code not added in the static block.
        return DESCRIPTIONS.get(code);
    }
}
