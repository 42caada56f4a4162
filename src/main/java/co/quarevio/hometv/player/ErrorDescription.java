/*
 * Immutable pair of a playback error code and its readable text, built by the PlaybackError table.
 */
package co.quarevio.hometv.player;

/**
 * A playback error code and what it means.
 */
public class ErrorDescription {

    public final int code;
    public final String description;

    public ErrorDescription(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
