/*
 * Page view for the pager listing that shows one video's picture, its lock or program state, an
 * unavailable marker, the title with its year, a star rating and up to three actor names.
 * setVODItem does all the binding and tags the view with its item.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODVideoItem;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class VODItemPagerView extends FrameLayout{
    private TextView name, actors;
    private ImageView rating;
    private LockView lock;
    private ImageView notAvailableImg;
    /**
     * Static, so all instances share it; each init writes the app's package name, which is the
     * same every time.
     */
    private static String packageName;

    public VODItemPagerView(Context context) {
        super(context);
        init();
    }

    public VODItemPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VODItemPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        packageName = getContext().getPackageName();
        LayoutInflater.from(getContext()).inflate(R.layout.vod_item_pager, this, true);
        lock = (LockView) findViewById(R.id.lockView);
        notAvailableImg = (ImageView) findViewById(R.id.img_not_available);
        name = (TextView) findViewById(R.id.vod_item_name);
        actors = (TextView) findViewById(R.id.vod_item_actors);
        rating = (ImageView) findViewById(R.id.vod_item_rating);

        // Inside HRTHomeActivity the actor list is hidden, though setVODItem still fills it.
        if(getContext() instanceof HRTHomeActivity){
            actors.setVisibility(GONE);
        }
    }

    public void setVODItem(VODVideoItem item){
        setTag(item);
        ImageView image = (ImageView) findViewById(R.id.image);
        String url = item.getImageUrl(VODListing.Type.PAGER);
        // cache the image for twenty days
        Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable(image, url, 0, 1728000000L), true);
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
            // The year goes on its own line in parentheses: year Y gives "Title\n(Y)".
            vodItemName = vodItemName + '\n' + '(' + item.getProperties().getYear() + ')';
        }

        name.setText(vodItemName);

        // A user rating of 3 looks up white_star_3; getIdentifier returns 0 when no drawable has
        // that name.
        int vodItemRatingResource = getResources().getIdentifier("white_star_" + item.getUserRating(), "drawable", packageName);
        rating.setBackgroundResource(vodItemRatingResource);
        int i = 0;
        String tmp = "";
        for(VODVideoItem.Credit credit : item.getCredits().getActors()){
            // Post-increment stops the loop at the fourth credit: i is 0, 1 and 2 for the first
            // three, and then 3 > 2 breaks, so at most three names are added, each ending in a
            // newline.
            if(i++>2) break;
            tmp += credit.getName()+"\n";
        }
        actors.setText(tmp);
    }
}
