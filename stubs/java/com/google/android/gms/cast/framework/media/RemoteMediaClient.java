// Stand-in for Google Cast framework (media.RemoteMediaClient): a pretend cast receiver. It keeps what was loaded (media
// and queue), the play state and the position (advancing with SystemClock while playing), and tells ProgressListeners on
// the main looper. Not the library's code.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RemoteMediaClient {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    /** The MediaInfo the app builds carries no duration, so progress reports it as unknown. */
    private static final long UNKNOWN_DURATION = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ProgressListener, Long> progressListeners = new LinkedHashMap<>();
    private final List<MediaQueueItem> queue = new ArrayList<>();
    private int nextItemId = 1;
    private MediaInfo mediaInfo;
    private int playerState = PLAYER_STATE_IDLE;
    private long position;
    private long positionSetAt;
    private boolean released;

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public void load(MediaInfo mediaInfo) {
        load(mediaInfo, new MediaLoadOptions.Builder().build());
    }

    /**
     * Takes effect at once and returns nothing, where Cast returns a PendingResult that settles
     * when the receiver answers.
     */
    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        queue.clear();
        MediaQueueItem item = new MediaQueueItem.Builder(mediaInfo).build();
        item.setItemId(nextItemId++);
        queue.add(item);
        startPlaying(mediaInfo, options.getPlayPosition());
    }

    public void load(MediaLoadRequestData request) {
        load(request.getMediaInfo());
    }

    /** Puts the item in the queue before the item with that id (at the end when there is none) and plays it. */
    public void queueInsertAndPlayItem(MediaQueueItem item, int insertBeforeItemId, JSONObject customData) {
        // customData is ignored and nothing is returned; Cast sends the data to the receiver and
        // returns a PendingResult.
        item.setItemId(nextItemId++);
        int index = queue.size();
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getItemId() == insertBeforeItemId) {
                index = i;
                break;
            }
        }
        queue.add(index, item);
        startPlaying(item.getMedia(), 0);
    }

    /**
     * play, pause, stop and seek act at once and return nothing, where Cast returns a
     * PendingResult for each.
     */
    public void play() {
        if (mediaInfo != null && playerState != PLAYER_STATE_PLAYING) {
            setState(PLAYER_STATE_PLAYING, getApproximateStreamPosition());
        }
    }

    public void pause() {
        if (playerState == PLAYER_STATE_PLAYING) {
            setState(PLAYER_STATE_PAUSED, getApproximateStreamPosition());
        }
    }

    public void stop() {
        setState(PLAYER_STATE_IDLE, 0);
    }

    public void seek(long positionMs) {
        if (mediaInfo != null) {
            setState(playerState, Math.max(0, positionMs));
        }
    }

    public boolean isPlaying() {
        return playerState == PLAYER_STATE_PLAYING;
    }

    public int getPlayerState() {
        return playerState;
    }

    public long getApproximateStreamPosition() {
        if (playerState == PLAYER_STATE_PLAYING) {
            return position + (SystemClock.elapsedRealtime() - positionSetAt);
        }
        return position;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** Stand-in only: the queue as the receiver holds it, in play order. */
    public List<MediaQueueItem> getQueueItems() {
        return new ArrayList<>(queue);
    }

    /**
     * Returns nothing, where Cast returns whether the listener was added.
     */
    public void addProgressListener(ProgressListener listener, long periodMs) {
        if (listener != null) {
            progressListeners.put(listener, Math.max(1, periodMs));
            scheduleProgress(listener);
        }
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /** Called when the session ends: no more progress is reported. */
    public void release() {
        released = true;
        progressListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void startPlaying(MediaInfo media, long startMs) {
        mediaInfo = media;
        setState(PLAYER_STATE_PLAYING, Math.max(0, startMs));
    }

    private void setState(int state, long positionMs) {
        playerState = state;
        position = positionMs;
        positionSetAt = SystemClock.elapsedRealtime();
        for (ProgressListener l : new ArrayList<>(progressListeners.keySet())) {
            l.onProgressUpdated(getApproximateStreamPosition(), UNKNOWN_DURATION);
            scheduleProgress(l);
        }
    }

    private void scheduleProgress(final ProgressListener listener) {
        if (released || playerState != PLAYER_STATE_PLAYING || !progressListeners.containsKey(listener)) {
            return;
        }
        handler.removeCallbacksAndMessages(listener);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (playerState == PLAYER_STATE_PLAYING && progressListeners.containsKey(listener)) {
                    listener.onProgressUpdated(getApproximateStreamPosition(), UNKNOWN_DURATION);
                    scheduleProgress(listener);
                }
            }
        }, listener, SystemClock.uptimeMillis() + progressListeners.get(listener));
    }
}
