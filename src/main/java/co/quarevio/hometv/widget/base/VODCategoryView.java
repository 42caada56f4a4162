/*
 * Custom view that inflates the category layout into itself and shows one VODCategory's thumbnail
 * and name, both filled by setVODCategory.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODCategory;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class VODCategoryView extends FrameLayout {
    private TextView name;
    private ImageView thumbnail;
    private VODCategory category;

    public VODCategoryView(Context context) {
        super(context);
        init();
    }

    public VODCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VODCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // With attachToRoot true, the inflated views become children of this FrameLayout, so the
        // lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.vod_category_view, this, true);
        thumbnail = (ImageView) findViewById(R.id.categoryImage);
        name = (TextView) findViewById(R.id.categoryName);
    }

    /**
     * The category must not be null; the thumbnail load is queued through
     * Utilities.addPictureTask, and each view is skipped if the layout lacked its id.
     */
    public void setVODCategory(VODCategory category){
        this.category = category;
        if(thumbnail != null) {
            // cache the image for twenty days
            Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable(thumbnail, category.getThumbnail(), 0, 1728000000L), true);
        }
        if(name != null){
            name.setText(category.getName());
        }
    }
}
