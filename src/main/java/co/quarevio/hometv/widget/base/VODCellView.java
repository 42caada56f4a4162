/*
 * A list cell that holds a main VODItemView and an optional bottom one, both wired to the click
 * listener passed to the constructor. setType picks the cell width and whether the bottom item
 * shows. setVODItems then fills the items and passes the stored type on to them, so setType has to
 * be called first.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODVideoItem;

import org.lucasr.twowayview.TwoWayView;

public class VODCellView extends FrameLayout{

    public enum Type{FAT, NARROW, DOUBLE}

    private final View.OnClickListener listener;
    private VODItemView bottomVod;
    private VODItemView mainVod;
    private Type type;
    private TwoWayView.LayoutParams narrowParams, fatParams;

    public VODCellView(Context context, VODListing.Type vodListingType, OnClickListener vodClicked) {
        super(context);
        // Must be assigned before init, which registers it on both item views.
        this.listener = vodClicked;
        init(vodListingType);
    }

    private void init(VODListing.Type vodListingType){
        Log.e("Marlow", vodListingType.toString());
        LayoutInflater.from(getContext()).inflate(R.layout.vod_cell, this, true);

        bottomVod = (VODItemView) findViewById(R.id.bottom_vod_item);
        mainVod = (VODItemView) findViewById(R.id.main_vod_item);

        bottomVod.setOnClickListener(listener);
        mainVod.setOnClickListener(listener);

        // Both sets of layout params are built once and reused by every setType call; FAT uses the
        // fat width, while NARROW and DOUBLE share the narrow one.
        narrowParams = new TwoWayView.LayoutParams(VODData.getNarrowItemWidth(getContext()), TwoWayView.LayoutParams.MATCH_PARENT);
        fatParams = new TwoWayView.LayoutParams(VODData.getFatItemWidth(getContext()), TwoWayView.LayoutParams.MATCH_PARENT);
    }

    public void setType(Type type){
        this.type = type;

        switch (type){
            case FAT:
                bottomVod.setVisibility(View.GONE);
                setLayoutParams(fatParams);
                break;
            case NARROW:
                bottomVod.setVisibility(View.GONE);
                setLayoutParams(narrowParams);
                break;
            case DOUBLE:
                bottomVod.setVisibility(View.VISIBLE);
                setLayoutParams(narrowParams);
                break;
        }
    }

    /**
     * If setType was never called, the null type makes the switch in setCellType throw a
     * NullPointerException.
     */
    public void setVODItems(VODVideoItem main, VODVideoItem bottom, VODListing.Type vodListingType){
        if(main != null && mainVod != null) {
            mainVod.setVODItem(main, vodListingType);
            mainVod.setTag(main);
            mainVod.setCellType(this.type);
        }
        if(bottom != null && bottomVod != null) {
            bottomVod.setVODItem(bottom, vodListingType);
            bottomVod.setTag(bottom);
            bottomVod.setCellType(this.type);
        }
        // The same reference, including both null, means there is no second video; INVISIBLE keeps
        // its space in the cell, and a later setType(DOUBLE) shows it again.
        if(main == bottom){
            if(bottomVod != null) {
                bottomVod.setVisibility(View.INVISIBLE);
            }
        }
    }


}
