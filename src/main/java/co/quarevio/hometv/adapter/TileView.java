/*
 * A plain RelativeLayout subclass with the three standard view constructors, so it can be built in
 * code or inflated from XML, with or without a style attribute; it adds no behaviour of its own.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of a home screen cover tile (home_cover_tile, hrthome_cover_tile): the channel cover with
 * its logo, current programme, progress and lock, stacked.
 */
public class TileView extends RelativeLayout {

    public TileView(Context context) {
        super(context);
    }

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
