/*
 * Listing section shown as a ViewPager of VODItemPagerView pages, one for each video of the
 * listing's current alternative, with a title, an alternatives area and a "page / total" counter.
 * setListing binds a listing and restores its saved page, and saveData writes the current page
 * back into the listing. The inner Adapter builds its pages from the stored listing and listener,
 * so both are assigned before the adapter is attached.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.vod.iVODListing;
import co.quarevio.hometv.widget.CirclePageIndicator;

public class VODListingPagerView extends FrameLayout implements iVODListing {
    ListView alternativesList;
    TextView alternative;
    VODListing listing;
    TextView name;
    ViewPager pager;
    Adapter adapter;
    CirclePageIndicator indicator;
    View bottomArrow;
    private TextView slideNumber;
    private View.OnClickListener listener;

    public VODListingPagerView(Context context) {
        super(context);
        init();
    }

    public VODListingPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VODListingPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // This two-argument inflate attaches the layout to this view because the root is not null.
        LayoutInflater.from(getContext()).inflate(R.layout.vod_listing_pager, this);

        slideNumber = (TextView) findViewById(R.id.slideNumber);
        pager = (ViewPager) findViewById(R.id.pager);
        name = (TextView) findViewById(R.id.listingName);

        bottomArrow = findViewById(R.id.vod_bottom_arrow);
        alternative= (TextView) findViewById(R.id.alternativeName);
        alternativesList= (ListView) findViewById(R.id.alternativesList);

        // The header is hidden only inside HRTHomeActivity and only when the inflated layout has a
        // vod_header view.
        if(getContext() instanceof HRTHomeActivity && findViewById(R.id.vod_header)!=null) {
            findViewById(R.id.vod_header).setVisibility(GONE);
        }
    }

    @Override
    public void setListing(VODListing listing, View.OnClickListener listener, boolean search) {
        this.listing = listing;
        this.listener = listener;

        // The search title joins the search-results label, the listing name and, when
        // VODActivity.searchTerm is not empty, the "for" label and the term, each separated by a
        // space.
        if(search){
            String tmp = L10N.getTarget("messages/lbl_search_results_a", "Search results from") + " ";
            tmp += listing.getName();
            if (!TextUtils.isEmpty(VODActivity.searchTerm)) {
                tmp = tmp + ' ' + L10N.getTarget("messages/lbl_search_results_b", " for:");
                tmp = tmp + ' ' + VODActivity.searchTerm;
            }
            name.setText(tmp);
        }else {
            name.setText(listing.getName());
        }
        // Exactly one alternative hides the alternatives area; zero or several show it.
        if (listing.getAlternatives().size() == 1) {
            alternative.setVisibility(GONE);
            alternativesList.setVisibility(GONE);
            bottomArrow.setVisibility(GONE);
        } else{
            alternative.setVisibility(View.VISIBLE);
            alternativesList.setVisibility(View.VISIBLE);
            bottomArrow.setVisibility(View.VISIBLE);
        }

        // The adapter is created once and reused across listings; it reads the listing field,
        // which was already replaced above.
        if(adapter == null)
            adapter = new Adapter();
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);

        // The count is captured here, and the page listener keeps this value until setListing runs
        // again.
        final int count = adapter.getCount();

        slideNumber.setText("1 / "+count);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The parentheses make position+1 an integer sum: page index 2 of 5 shows "3 / 5".
                slideNumber.setText(""+(position+1)+" / "+count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A saved selection of 0 keeps the "1 / count" text set above and skips setCurrentItem.
        if(listing.getSelection()==0)
            return;

        pager.setCurrentItem(listing.getSelection());
        // Evaluated left to right, selection + 1 is added as numbers before the text is appended:
        // selection 2 gives "3 / count".
        slideNumber.setText(listing.getSelection()+1+" / "+count);
    }

    @Override
    public void saveData() {
        if(listing == null)
            return;
        listing.setSelection(pager.getCurrentItem());
    }

    class Adapter extends PagerAdapter{

        @Override
        public int getCount() {
            // The count and the pages both come from the videos of the alternative being shown.
            return listing.getVideos(listing.getShowingAlternative()).size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            VODItemPagerView vodItemPagerView = new VODItemPagerView(getContext());
            vodItemPagerView.setVODItem(listing.getVideos(listing.getShowingAlternative()).get(position));
            container.addView(vodItemPagerView);
            vodItemPagerView.setOnClickListener(listener);
            return vodItemPagerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself, so the object here is the view to
            // remove, and isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }
}
