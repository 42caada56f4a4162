// Stand-in for ExoPlayer 2's IMA extension (2.7-era API): once a player with its AdsMediaSource is
// ready, it fetches the ad tag (VMAP/VAST) over HTTP. A failed fetch is reported with onError. The
// first inline linear ad's <Duration> is "played" (nothing is decoded): onLoaded, onPlay, and
// onEnded when that time has passed on the main looper; while it lasts isPlayingAd() is true. An
// answer with no inline linear ad plays no ad. Wrapper ad tags are not followed. Not the library's code.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ImaAdsLoader implements AdsLoader {

    /**
     * Only the first <Duration> after a <Linear> element is read, with this pattern; the library
     * hands the whole ad tag to the IMA SDK, which also loads and plays the ad media.
     */
    private static final Pattern LINEAR_DURATION = Pattern.compile(
            "<Linear[\\s>].*?<Duration>\\s*(\\d+):(\\d+):(\\d+)(?:\\.(\\d{1,3}))?\\s*</Duration>", Pattern.DOTALL);

    private final Context context;
    private final Uri adTagUri;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Runnable adEnded = new Runnable() {
        @Override
        public void run() {
            playingAd = false;
            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                callback.onEnded();
            }
        }
    };

    private Player player;
    private boolean requested;
    private boolean playingAd;
    private boolean released;

    public ImaAdsLoader(Context context, Uri adTagUri) {
        this.context = context;
        this.adTagUri = adTagUri;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    /** The ads are requested once, on the first attach. */
    @Override
    public void attachPlayer(Player player) {
        this.player = player;
        if (requested || released) {
            return;
        }
        requested = true;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final long adDurationMs = fetchAdDurationMs();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAdResponse(adDurationMs);
                    }
                });
            }
        });
    }

    /** Returns the first linear ad's duration in ms, 0 for no linear ad, -1 when the fetch fails. */
    private long fetchAdDurationMs() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(adTagUri.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() / 100 != 2) {
                return -1;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            Matcher m = LINEAR_DURATION.matcher(body.toString("UTF-8"));
            if (!m.find()) {
                return 0;
            }
            // A fraction is padded to milliseconds, so 00:00:15.5 gives 15 * 1000 + 500 = 15500,
            // and 01:02:03 gives 3723000.
            long ms = m.group(4) == null ? 0 : Long.parseLong((m.group(4) + "00").substring(0, 3));
            return ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                    + Long.parseLong(m.group(3))) * 1000 + ms;
        } catch (Exception e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void onAdResponse(long adDurationMs) {
        if (released || player == null) {
            return;
        }
        if (adDurationMs < 0) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                callback.onError();
            }
            return;
        }
        if (adDurationMs == 0) {
            return;
        }
        for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
            callback.onLoaded();
        }
        playingAd = true;
        for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
            callback.onPlay();
        }
        mainHandler.postDelayed(adEnded, adDurationMs);
    }

    @Override
    public boolean isPlayingAd() {
        return playingAd;
    }

    /** A player that goes away stops the ad without an onEnded. */
    @Override
    public void detachPlayer() {
        mainHandler.removeCallbacks(adEnded);
        playingAd = false;
        player = null;
    }

    @Override
    public void release() {
        detachPlayer();
        released = true;
    }
}
