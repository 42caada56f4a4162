/*
 * Grid item view for one video, which VODCellView uses for its main and bottom slots. setVODItem
 * binds the picture, lock state, availability marker, title and star rating, then shows or hides
 * the title, rating and gradient according to the listing type. setCellType then sets the text
 * size, margins, and rating and gradient sizes according to the cell type. Every init reads the
 * dimensions from resources into static fields that all instances share.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODVideoItem;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class VODItemView extends FrameLayout{
    private TextView name;
    private ImageView rating;
    private LockView lock;
    private ImageView notAvailableImg;
    private static String packageName;
    private View gradient;
    private static int bigMargin, smallMargin, bigGradient, smallGradient, marginBottom, ratingHeightSmall, ratingHeightBig;


    public VODItemView(Context context) {
        super(context);
        init();
    }

    public VODItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VODItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        packageName = getContext().getPackageName();
        LayoutInflater.from(getContext()).inflate(R.layout.vod_item, this, true);
        lock = (LockView) findViewById(R.id.lockView);
        notAvailableImg = (ImageView) findViewById(R.id.img_not_available);
        name = (TextView) findViewById(R.id.vod_item_name);
        rating = (ImageView) findViewById(R.id.vod_item_rating);
        gradient = findViewById(R.id.vod_item_gradient);

        bigMargin = (int) getResources().getDimension(R.dimen.vod_item_name_margin_big);
        smallMargin = (int) getResources().getDimension(R.dimen.vod_item_name_margin_small);
        bigGradient = (int) getResources().getDimension(R.dimen.vod_item_gradient_big);
        smallGradient = (int) getResources().getDimension(R.dimen.vod_item_gradient_small);
        marginBottom =(int) getResources().getDimension(R.dimen.vod_item_name_margin_bottom);
        ratingHeightSmall = (int) getResources().getDimension(R.dimen.vod_item_rating_height_small);
        ratingHeightBig = (int) getResources().getDimension(R.dimen.vod_item_rating_height_medium);
    }

    public void setVODItem(VODVideoItem item, VODListing.Type vodListingType){
        // Only a visible item loads its picture; a locked one gets a gray background and a null
        // drawable, so no picture from an earlier item stays in the view.
        if (item.getParentState() == ParentState.VISIBLE) {
            // cache the image for twenty days
            Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable((ImageView) findViewById(R.id.image), item.getImageUrl(vodListingType), 0, 1728000000L), true);
        } else {
            ((ImageView) findViewById(R.id.image)).setBackgroundColor(Color.GRAY);
            ((ImageView) findViewById(R.id.image)).setImageDrawable(null);
        }
        if (item.getParentState() == ParentState.VISIBLE) {
            lock.showProgram();
        } else {
            lock.showLock();
        }
        if (item.isAvailable()) {
            notAvailableImg.setVisibility(GONE);
        } else {
            notAvailableImg.setVisibility(VISIBLE);
        }

        String vodItemName = item.getTitle();
        if (item.getProperties().getYear() != null) {
            // Unlike the pager view, the year stays on the title line: year Y gives "Title (Y)".
            vodItemName = vodItemName + " (" + item.getProperties().getYear() + ')';
        }

        name.setText(vodItemName);

        // A rating of 4 resolves white_star_4; getIdentifier returns 0 when no drawable has that
        // name.
        int vodItemRatingResource = getResources().getIdentifier("white_star_" + item.getUserRating(), "drawable", packageName);
        rating.setImageResource(vodItemRatingResource);

        // Listing types not named here leave the visibility of all three views as it was.
        switch (vodListingType){
            case SINGLE_NARROW:
                name.setVisibility(View.GONE);
                rating.setVisibility(VISIBLE);
                gradient.setVisibility(GONE);
                // For narrow single items the title is cleared as well as hidden.
                name.setText("");
                break;
            case SINGLE_FAT:
                name.setVisibility(View.VISIBLE);
                rating.setVisibility(VISIBLE);
                gradient.setVisibility(View.VISIBLE);
                break;
            case DOUBLE_WITH_HEADER:
                name.setVisibility(View.VISIBLE);
                rating.setVisibility(VISIBLE);
                gradient.setVisibility(View.VISIBLE);
                break;
            case DOUBLE_SMALL:
                name.setVisibility(View.VISIBLE);
                rating.setVisibility(VISIBLE);
                gradient.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Edits the existing LayoutParams objects in place. The text sizes 18 and 15 are in scaled
     * pixels, the unit setTextSize(float) uses.
     */
    public void setCellType(VODCellView.Type type){
        switch (type){
            case FAT:
                // FAT: the name's bottom margin is twice bigMargin, and the rating is six times as
                // wide as it is tall, so a height of 20 px gives a width of 120 px.
                name.setTextSize(18);
                ((LayoutParams)name.getLayoutParams()).setMargins(bigMargin, 0, bigMargin, bigMargin*2);
                ((LayoutParams)rating.getLayoutParams()).setMargins(bigMargin, 0, bigMargin, marginBottom);
                ((LayoutParams)rating.getLayoutParams()).height = ratingHeightBig;
                ((LayoutParams)rating.getLayoutParams()).width = ratingHeightBig*6;
                gradient.getLayoutParams().height = bigGradient;
                break;
            // NARROW sets only the text size and the name margins; the rating and gradient keep
            // the size they had from inflation or an earlier call.
            case NARROW:
                name.setTextSize(18);
                ((LayoutParams)name.getLayoutParams()).setMargins(bigMargin, 0, bigMargin, bigMargin*2);
                break;
            // DOUBLE: the name's bottom margin is smallMargin plus bigMargin, so 8 and 12 give 20;
            // the rating and gradient take the small sizes.
            case DOUBLE:
                name.setTextSize(15);
                ((LayoutParams)name.getLayoutParams()).setMargins(smallMargin, 0, smallMargin, smallMargin+bigMargin);
                ((LayoutParams)rating.getLayoutParams()).setMargins(smallMargin, 0, smallMargin, marginBottom);
                ((LayoutParams)rating.getLayoutParams()).height = ratingHeightSmall;
                ((LayoutParams)rating.getLayoutParams()).width = ratingHeightSmall*6;
                gradient.getLayoutParams().height = smallGradient;
                break;
        }
    }
}
