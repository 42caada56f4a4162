/*
 * Turns a ListView into a channel picker: the row under a fixed two-row overlay near the bottom is
 * drawn at double height, and the overlay shows its title, times, channel image and progress. init
 * reads row sizes from SetupElements, pads the list with blank header and footer rows and installs
 * a scroll listener. onAttachedToWindow inflates the overlays and places them in the parent
 * RelativeLayout. On each scroll the listener finds the child under the overlay from the scroll
 * offset modulo 100, loads its MyListItem through the adapter, and slides and fades the overlay
 * text as a row crosses its halfway point. When scrolling stops it snaps to the nearest row. The
 * idle path uses overlay views and layout params that onAttachedToWindow creates, so attachment
 * must come first.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.Drawer;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class ScrollingListView extends ListView {

    private static final String TAG = ScrollingListView.class.getSimpleName();

    private ScrollingListView MyListView;

    private View topOverlay, nowItem, oldItem, bottomOverlay, gradientTop, gradientBottom, overlayGradient,
    		 overlayTransparency;
    private TextView text, start, end, textBottom, startBottom, endBottom;
	private ImageView channelImage, cover, notAvailableImg, coverBottom;
	private RelativeLayout listHolder;
	private LinearLayout.LayoutParams textParamsTop, startParamsTop, endParamsTop, textParamsBottom, startParamsBottom, endParamsBottom;
	private MyListItem myListItem, myListItemNext;
	private ScreenInfo info;
    private ArrayList items;
    private LayoutInflater vi;
    private Context mContext;
    public MyListAdapter adapter;
    private ProgressIndicator progress, progressBottom;
    private SetupElements elements;

    /**
     * Layout sizes copied from SetupElements in init, plus per-scroll animation state (percentA,
     * percentB, marginTop, marginBottom, next) that onScroll recomputes on every call.
     */
    private int changeNum, fromTop, fromBottom, itemHeight, itemsOnScreen, overlayed, listViewHeight, overlayHeight, 
    			gradientHeight, marginText, marginTop, marginBottom, currentProgram, next, animationPercentage, percentA, 
    			percentB, imagePadding, leftPadding, oldWeight;

    private float firstX, percentTop, percentBottom;

    private boolean isIdle = false, scrollUp = false, firstBuild = true;

    private AbsListView.LayoutParams params;
    /**
     * mChange is the scroll offset modulo 100. mMinVisible starts at 100 and only ever decreases
     * to the smallest visibleItemCount seen, so it records the row count of a screen with no
     * partly visible row.
     */
    private int mScrollY = 0, mChange = 0, mMinVisible = 100, mFirstVisible, oldChange = 0;
    private ScrollListener mScrollListener;
    private boolean swiping = false;
    
    private View.OnClickListener overlayClickHandler;
    private View.OnTouchListener overlayTouchHandler;

    public ScrollingListView(Context context) {
        super(context);
        this.mContext = context;
        elements = new SetupElements(context);
        init();
    }

    public ScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        elements = new SetupElements(context);
        init();
    }

    public ScrollingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        elements = new SetupElements(context);
        init();
    }
    
    public void init(){
    	
        vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // ---- All these elements come from the SetupElements class, which calculates the layout data ----//
        itemHeight = elements.getElementHeight();
        itemsOnScreen = elements.getNumberOfElements();
        listViewHeight = elements.getListViewHeight();
        fromBottom = elements.getNumberFromBottom();
        fromTop = elements.getNumberFromTop();
        changeNum = elements.getChangeNum();
        marginText = elements.getMarginText();
        leftPadding = elements.getLeftPadding();
        imagePadding = elements.getImagePadding();
        // Halved because it is used as a half-width either side of 50; an incoming value of 20
        // gives 10, so the crossfade runs for mChange from 41 to 60.
        animationPercentage = elements.getAnimationPercentage() / 2;
        // The overlay spans two rows, matching the single child that onScroll stretches to double
        // height.
        overlayHeight = itemHeight*2;
        gradientHeight = itemHeight / 2;
        
    	View header = new View(mContext);
    	View header_1 = new View(mContext);
    	View header_2 = new View(mContext);
    	View header_3 = new View(mContext);
    	
    	header.setBackgroundResource(R.drawable.selected_60);
    	header_1.setBackgroundResource(R.drawable.selected_60);
    	header_2.setBackgroundResource(R.drawable.selected_60);
    	header_3.setBackgroundResource(R.drawable.selected_60);

        // Blank header and footer rows, up to four each, pad the list so the first and last real
        // rows can be scrolled into the overlay position. Footers use their own views.
        if(fromTop>0)
        	this.addHeaderView(header);
        if(fromTop>1)
        	this.addHeaderView(header_1);
        if(fromTop>2)
        	this.addHeaderView(header_2);
        if(fromTop>3)
        	this.addHeaderView(header_3);
        if(fromBottom>0)
        	this.addFooterView(newPaddingView());
        if(fromBottom>1)
        	this.addFooterView(newPaddingView());
        if(fromBottom>2)
        	this.addFooterView(newPaddingView());
        if(fromBottom>3)
        	this.addFooterView(newPaddingView());
        
        this.setOnScrollListener(new OnScrollListener() {
        	
        	// Channel id shown before the current update, so the channel image is reloaded only
        	// when the channel changes; -1 until the first item is read.
        	long prevItemId = -1;
        	
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Drawer.restartTimer();
					// State 0 is SCROLL_STATE_IDLE; any other state means touch scrolling or a
					// fling is under way.
					if (scrollState != 0) {
						isIdle = false;
							} else {

						oldChange = mChange;
						// Snap to the nearest row: 50 or less keeps the current first row, 51 or
						// more moves to the next.
						if(mChange<51)
							setSelectionFromTop(mFirstVisible, 0);
						else
							setSelectionFromTop(mFirstVisible+1, 0);
						isIdle = true;
						// With the list at rest, only the top overlay shows and its text margins
						// go back to zero, undoing the offsets onScroll applied during the
						// crossfade.
						bottomOverlay.setAlpha(0);
						topOverlay.setAlpha(1);	
						overlayGradient.setAlpha(0);
						final View nowItem = ScrollingListView.this.nowItem;
						if(progress != null && myListItem != null){
							progress.animatePercent(myListItem.weight, 100);
							oldWeight = myListItem.weight;
						}
						startParamsTop.setMargins(0, 0, 0, 0);
						endParamsTop.setMargins(0, 0, 0, 0);
						textParamsTop.setMargins(0, 0, 0, 0);
						text.setLayoutParams(textParamsTop);
						start.setLayoutParams(startParamsTop);
						end.setLayoutParams(endParamsTop);
						requestLayout();
					}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				Log.d("LeftMenuProject", "first visible " + firstVisibleItem);

				if (mScrollListener != null) {
					mScrollListener.onScroll(computeVerticalScrollOffset());
				}
				mFirstVisible = firstVisibleItem;
				if(visibleItemCount<mMinVisible)
					mMinVisible = visibleItemCount;
				// Taken as how far, out of 100, the first row has scrolled past the top; an offset
				// of 1234 gives 34.
				mChange = computeVerticalScrollOffset() % 100;
				// Rows below the overlay: fromBottom + 2 while mChange is 1 to 50, else fromBottom
				// + 1. With 8 visible rows, fromBottom 2 and mChange 30, this gives 4, so
				// overlayed is 4.
				int percentageChange = (mChange<51 && mChange!=0) ? fromBottom + 2 : (mChange==0) ? fromBottom + 1 : fromBottom + 1;
				// A screen showing more rows than mMinVisible has a partly visible extra row, so
				// during the first half of a row the extra row is counted below the overlay as
				// well.
				percentageChange = (mMinVisible<visibleItemCount && mChange<51) ? (fromBottom+2) : percentageChange;
				overlayed = visibleItemCount - percentageChange;
				if(!isIdle){
				// While moving, every visible child is reset to itemHeight except the one at
				// visibleItemCount - fromBottom - 2, which gets twice that height.
				for (int j = 0; j < visibleItemCount; j++) {
					final View child = getChildAt(j);
					if (child != null) {
						child.setAlpha(1);
						params = (AbsListView.LayoutParams) child
								.getLayoutParams();
						// A child already at double height halves to itemHeight here, so h*2
						// matches and setLayoutParams is skipped; a child at itemHeight gets h*2
						// different and is enlarged.
						int h = (params.height > itemHeight) ? params.height / 2 : params.height;
						if (j == (visibleItemCount - fromBottom - 2)) {
							if(params.height!=h*2){
								params.height = itemHeight*2;
								child.setLayoutParams(params);}
						} else {
							params.height = itemHeight;
							child.setLayoutParams(params);
						}
					}
				}}

				// Crossfade window around the halfway point. Outside it the overlay shows one row
				// steadily; if animationPercentage is 0 the window is empty.
				if (mChange > (50 - animationPercentage) && (mChange <= (50 + animationPercentage))) {

					if (!isIdle && bottomOverlay !=null)
						bottomOverlay.setAlpha(1);
					if (!isIdle && overlayGradient !=null)
						overlayGradient.setAlpha(1);

					// Example with animationPercentage 10, marginText 30 and mChange 45: percentA
					// 16, percentB 4, marginTop -(int)(4/12.0*30) = -10, marginBottom
					// (int)(16/12.0*30) = 40.
					if (mChange < 51) {
						next = 1;
						percentA = animationPercentage + 51 - mChange;
						percentB = animationPercentage * 2 - percentA;
						marginTop = -(int) (percentB / (animationPercentage*1.2) * marginText);
						marginBottom = (int) (percentA / (animationPercentage*1.2) * marginText);
					} else {
						// Past halfway, with mChange 55 and the same sizes: percentB 6, percentA
						// 14, marginTop 15, marginBottom -35. next -1 picks the previous item as
						// the neighbour.
						next = -1;
						percentB = animationPercentage + 51 - mChange;
						percentA = animationPercentage * 2 - percentB;
						marginTop = (int) (percentB / (animationPercentage*1.2) * marginText);
						marginBottom = -(int) (percentA / (animationPercentage*1.2) * marginText);
					}

				} else {
					if(bottomOverlay !=null)
						bottomOverlay.setAlpha(0);
					if(overlayGradient !=null)
						overlayGradient.setAlpha(0);
					// Outside the window percentTop works out to 1 and percentBottom to 0, so the
					// top overlay is fully visible and its text sits at its normal margin.
					next = 0;
					percentA = animationPercentage * 2;
					percentB = 0;
					marginTop = 0;
					marginBottom = 0;
				}

					int ival = (((mChange > -1 && mChange < changeNum) || mMinVisible == visibleItemCount)) ? overlayed + 1 : overlayed; //find which part of the overlay need to measured (NowItem is measured)
				final View nowItem = getChildAt(ival); //get the NowItem
				percentTop = (float) (percentA / ((double) animationPercentage * 2)); //find the relative percentage of the animation
				// In the mChange 45 example this is 4/20 = 0.2, while percentTop above is 16/20 =
				// 0.8.
				percentBottom = (percentB != 0) ? (float) ((double) percentB / ((double) animationPercentage*2)) : 0; 
				if(startParamsBottom != null)
					startParamsBottom.setMargins(0, marginBottom, 0, 0);
				if(endParamsBottom != null)
					endParamsBottom.setMargins(0, marginBottom, 0, 0);
				if(textParamsBottom != null)
					textParamsBottom.setMargins(0, marginBottom, 0, 0);
				if(startParamsTop != null)
					startParamsTop.setMargins(0, marginTop, 0, 0);
				if(endParamsTop != null)
					endParamsTop.setMargins(0, marginTop, 0, 0);
				if(textParamsTop != null)
					textParamsTop.setMargins(0, marginTop, 0, 0);
				
				// Replaces the alpha of 1 set inside the window with the crossfade fraction.
				if (!isIdle && overlayGradient !=null) 
					overlayGradient.setAlpha(percentBottom);

				Object tag = null;
				if(nowItem!=null){
					tag = nowItem.getTag(R.id.cover_position);
					
					ScrollingListView.this.nowItem = nowItem; // remember the item currently under the overlay
				}
				// The tag holds the row's position in the data. ListView's getAdapter() counts the
				// header rows too, so fromTop is added before getItem.
				if (tag != null) {
					int z = Integer.valueOf((tag.toString())); //Position
					z += fromTop;
					
					// Records the old item's channel before myListItem is replaced, for the image
					// check below.
					if( myListItem != null ) {
						if( prevItemId != myListItem.channelId )
							prevItemId = myListItem.channelId;
					}
					
					myListItem = (MyListItem) getAdapter().getItem(z);
					myListItemNext = (MyListItem) getAdapter().getItem(z+next);
				}


				if(myListItem!=null){
					
					if(text!=null) {
						
						if( myListItem.hide ) {
							text.setVisibility(View.INVISIBLE);
						} else {
							text.setVisibility(View.VISIBLE);	
						}
						
						text.setText(myListItem.title);
						if (!isIdle)
							text.setLayoutParams(textParamsTop);
						
					}
					// Tries UrlImageViewHelper's cached bitmap first and falls back to an
					// asynchronous URL load only when nothing is cached.
					if( myListItem.channelId != prevItemId && channelImage!=null ) {
						
						Bitmap bmp = UrlImageViewHelper.getCachedBitmap(myListItem.icon);
						if( bmp!=null )
							channelImage.setImageBitmap( bmp );
						else
							UrlImageViewHelper.setUrlDrawable(channelImage, myListItem.icon);
							
					}
					if (notAvailableImg != null) {
						if (!myListItem.isAvailable()) {
					    	notAvailableImg.setVisibility(View.VISIBLE);
					    } else {
					    	notAvailableImg.setVisibility(View.GONE);
					    }
					}
					if(start!=null) {
						start.setText(myListItem.start);
						if (!isIdle)
							start.setLayoutParams(startParamsTop);
					}
					if(end!=null) {
						end.setText(myListItem.end);
						if (!isIdle)
							end.setLayoutParams(endParamsTop);
					}
					if(progress!=null){
						// Restarts the progress animation only when the weight changes, so
						// repeated scroll callbacks on the same item don't replay it.
						if(oldWeight != myListItem.weight)
							progress.animatePercent(myListItem.weight, 100);
						oldWeight = myListItem.weight;
						progress.applyBrandingForProgressRemainingTime();
						if( myListItem.isCatchupEnabled )
							progress.applyBrandingForCatchupChannels();
						else
							progress.applyBrandingForNonCatchupChannels();
					}
					
					if(!isIdle && topOverlay !=null)
							topOverlay.setAlpha(percentTop);

				}
			}
		});
    }
  
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // The parent must be a RelativeLayout; the overlays and gradients are added to it as
        // siblings of the list.
        listHolder = (RelativeLayout)getParent();
        firstBuild = true;
        // One dp in pixels, used as a 1dp top margin here and to offset the overlay margins below.
        int px = Utilities.getUnitConverter(mContext).dp2px(1);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listViewHeight);
        layoutParams.setMargins(0, px, 0, 0);
        this.setLayoutParams(layoutParams);

        gradientTop = new View(mContext);
        gradientBottom = new View(mContext);
        overlayTransparency = new View(mContext);
        overlayGradient = new View(mContext);
        
        // HRT uses its own overlay layout without side padding, and overlayGradient stays the
        // plain View created above.
        if( App.getCurrentType() == App.Type.HRT ) {
        
	        bottomOverlay = vi.inflate(R.layout.hrt_overlay, null); 
	        topOverlay = vi.inflate(R.layout.hrt_overlay, null); 
        	
        } else {
        
        	bottomOverlay = vi.inflate(R.layout.overlay, null); 
        	topOverlay = vi.inflate(R.layout.overlay, null); 
        	
        	overlayGradient = vi.inflate( R.layout.bottom_overlay, null );
        	
			bottomOverlay.setPadding(leftPadding, 0, leftPadding, 0);
			topOverlay.setPadding(leftPadding, 0, leftPadding, 0);
			overlayGradient.setPadding(leftPadding, 0, leftPadding, 0);
        }
        
        gradientTop.setBackgroundResource(R.drawable.gradient_top);
        gradientBottom.setBackgroundResource(R.drawable.gradient_bottom);
       
        topOverlay.setId(Utilities.generateViewId());
        bottomOverlay.setId(Utilities.generateViewId());
        
        // Whatever handler is set at this moment is installed, so setOverlayTouchHandler must be
        // called before the view is attached.
        topOverlay.setOnTouchListener( overlayTouchHandler );
        
        final RelativeLayout.LayoutParams layoutParamsOverlay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, overlayHeight);
        // Lifts the overlay fromBottom rows above the holder's bottom edge, less 1dp, over the
        // double-height row.
        layoutParamsOverlay.setMargins(0, 0, 0 , itemHeight*fromBottom-px);
        layoutParamsOverlay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlayTransparency.setBackgroundColor(Color.parseColor("#000000"));
        // All three share one set of params. Views added later draw on top, so topOverlay covers
        // bottomOverlay and the black backing.
        listHolder.addView(overlayTransparency, layoutParamsOverlay);
        listHolder.addView(bottomOverlay, layoutParamsOverlay);
        listHolder.addView(topOverlay, layoutParamsOverlay);
        
        channelImage = (ImageView)topOverlay.findViewById(R.id.channelImage);
        
        if(App.getCurrentType() != App.Type.HRT)
        	channelImage.setPadding(0, imagePadding, 0, imagePadding);
        
        notAvailableImg = (ImageView) topOverlay.findViewById(R.id.img_not_available);

        text = (TextView)topOverlay.findViewById(R.id.title); text.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 16 );
        start = (TextView)topOverlay.findViewById(R.id.channel_current_programme_start); start.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 16 );
        end = (TextView)topOverlay.findViewById(R.id.channel_current_programme_end); end.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 16 );

        progress = (ProgressIndicator) topOverlay.findViewById(R.id.channel_current_programme_progress);
        if( progress != null )
        	progress.disable();
        
        progressBottom = (ProgressIndicator) bottomOverlay.findViewById(R.id.channel_current_programme_progress);
        progressBottom.setVisibility( View.INVISIBLE );
        
        textBottom = (TextView)bottomOverlay.findViewById(R.id.title);
        startBottom = (TextView)bottomOverlay.findViewById(R.id.channel_current_programme_start);
        endBottom = (TextView)bottomOverlay.findViewById(R.id.channel_current_programme_end);
        
     	// These are the params that onScroll edits in place to slide the top and bottom overlay
     	// text.
     	textParamsTop = (LinearLayout.LayoutParams)text.getLayoutParams();
       	endParamsTop = (LinearLayout.LayoutParams)end.getLayoutParams();
        startParamsTop = (LinearLayout.LayoutParams)start.getLayoutParams();
        textParamsBottom = (LinearLayout.LayoutParams)textBottom.getLayoutParams();
       	endParamsBottom = (LinearLayout.LayoutParams)endBottom.getLayoutParams();
        startParamsBottom = (LinearLayout.LayoutParams)startBottom.getLayoutParams();
        
        final RelativeLayout.LayoutParams layoutParamsgradient = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gradientHeight);
        layoutParamsgradient.addRule(RelativeLayout.ABOVE, topOverlay.getId());
        listHolder.addView(gradientTop, layoutParamsgradient);
        
        final RelativeLayout.LayoutParams layoutParamsgradient_ = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gradientHeight);
        // RelativeLayout adds the anchor's bottom margin when placing a view BELOW it. This
        // negative margin cancels the overlay's bottom margin, so the gradient starts at the
        // overlay's lower edge.
        layoutParamsgradient_.setMargins(0, -itemHeight*fromBottom+px, 0, 0);
        layoutParamsgradient_.addRule(RelativeLayout.BELOW, topOverlay.getId());
        listHolder.addView(gradientBottom, layoutParamsgradient_);
        // The gradients were added after topOverlay, so it is raised again to draw above them.
        topOverlay.bringToFront();
   }

    public int getScrollOffset() {
        return computeVerticalScrollOffset();
    }

    /**
     * Caches the offset in mScrollY; onScroll derives mChange from this value.
     */
    @Override protected int computeVerticalScrollOffset() {
        mScrollY = super.computeVerticalScrollOffset();
        return mScrollY;
    }

    public int getScrollRange() {
        return computeVerticalScrollRange();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    public interface ScrollListener {
    	public void onScroll(int scrollY);
    }

	/**
	 * Always reports that the list cannot scroll vertically, whatever the direction.
	 */
	@Override
	public boolean canScrollVertically(int direction) {
		return false;
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0f;
	}

	@Override
	protected float getTopFadingEdgeStrength() {
		return 0f;
	}

	/**
	 * Returns without calling super, so the list gets no over-scroll behaviour and onOverScrolled
	 * is not reached from here.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return false;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		
	}
	
	/**
	 * Places the first visible row fromTop positions before now, 2px past its top. The 2px smooth
	 * scroll then makes the list report a scroll, so the listener fills the overlay for the new
	 * position and its idle handling snaps the rows.
	 */
	public void scrollToProgram(int now){
		 this.setSelectionFromTop(now-fromTop, 2);
		 this.setSelectionFromTop(now-fromTop, -2);
		 this.smoothScrollBy(2, 10);
		 this.requestLayout();
	}
	
	/**
	 * Unlike scrollToProgram, now is used as the list position directly, with no offset and no
	 * scroll animation.
	 */
	public void justScroll(int now){
		 this.setSelectionFromTop(now, 0);
	}
	
	public void setCurrentProgram(int program){
		currentProgram = program;
	}
	
	public int fromTop(){
		return fromTop;
	}
	
	/**
	 * Returns the first visible list position from the last onScroll, which counts the header
	 * rows.
	 */
	public int getCurrentProgram(){
		return mFirstVisible;
	}
	
	public void setOverlayClickHandler( View.OnClickListener hlr ) {
		overlayClickHandler = hlr;
	}
	
	public void setOverlayTouchHandler( View.OnTouchListener hlr ) {
		overlayTouchHandler = hlr;
	}

	/**
	 * Each footer needs its own view instance, since a view can have only one parent; all use the
	 * same background as the headers.
	 */
	private View newPaddingView() {
		View v = new View(mContext);
		v.setBackgroundResource(R.drawable.selected_60);
		return v;
	}
}
