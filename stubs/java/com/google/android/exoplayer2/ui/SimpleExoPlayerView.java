// Stand-in for ExoPlayer 2 (2.7-era API): the player's view, usable from XML: a SurfaceView for the video,
// an ImageView for the artwork shown while the surface is hidden (radio), and an overlay FrameLayout
// for ad UI. It shows no controls. Not the library's code.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class SimpleExoPlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private final ImageView artworkView;
    private final FrameLayout overlayFrameLayout;
    private SimpleExoPlayer player;
    private boolean useController = true;
    private boolean useArtwork = true;
    private Bitmap defaultArtwork;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        artworkView = new ImageView(context);
        artworkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        artworkView.setVisibility(View.GONE);
        overlayFrameLayout = new FrameLayout(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(artworkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayFrameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        if (player != null) {
            player.setVideoSurface(surfaceView.getHolder().getSurface());
        }
    }

    /**
     * Only stored; the library's view shows or hides its controls by it.
     */
    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setUseArtwork(boolean useArtwork) {
        this.useArtwork = useArtwork;
        updateArtwork();
    }

    /** Shown in place of the video while artwork is used; null takes it away. */
    public void setDefaultArtwork(Bitmap defaultArtwork) {
        this.defaultArtwork = defaultArtwork;
        updateArtwork();
    }

    /**
     * Artwork covers the video whenever it is used and set; the library shows it only when no
     * video track plays, preferring artwork from metadata.
     */
    private void updateArtwork() {
        boolean show = useArtwork && defaultArtwork != null;
        artworkView.setImageBitmap(show ? defaultArtwork : null);
        artworkView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }
}
