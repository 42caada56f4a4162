/*
 * Adapts a list of MyListItem rows to a list view and sizes every row from SetupElements screen
 * metrics. The constructor builds the shared layout params once. getView reuses recycled views
 * through a ViewHolder kept in the view tag, loads the channel logo by URL and chooses between the
 * lock and the programme display. getView reads mItems, while the ArrayAdapter's own list drives
 * the count.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.LockView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class MyListAdapter extends ArrayAdapter {

	
	private Context mContext;
	private ArrayList mItems;
	private LayoutInflater vi;
	private int leftPadding;
	private int imagePadding;
	private int fromTop;
	
	private RelativeLayout.LayoutParams params2;
	private RelativeLayout.LayoutParams imageParams;
	private RelativeLayout.LayoutParams imageParams2;


private AbsListView.LayoutParams params;
	
	public MyListAdapter(Context context, ArrayList items) {
        super(context, 0, items);
        mContext = context;
        mItems = items;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // setting many properties
        final SetupElements setupElements = new SetupElements(mContext);

		final int elementHeight = setupElements.getElementHeight();
		// Two thirds of the SetupElements padding, which is already capped at 40, truncated to
		// int; e.g. 30 becomes 20.
		imagePadding = (int)(setupElements.getImagePadding()/1.5);
		leftPadding = UnitConverter.withContext(getContext()).dp2px(10);
		fromTop = setupElements.getNumberFromTop();
		
		
		// These params objects are shared by every row, so changing one changes all rows, and each
		// uses elementHeight as its height.
		imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, elementHeight);
		imageParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, elementHeight);
		params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, elementHeight);
		params = new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, elementHeight);

	}
	
	
	/**
	 * Swaps this adapter's own list and the ArrayAdapter's, which getCount reads.
	 */
	public void refreshItems(ArrayList items) {
		// The copy is taken first because items may be the very list the ArrayAdapter holds, since
		// the constructor passes it in, and clear would then empty it before addAll.
		ArrayList copy = new ArrayList(items);
		mItems = items;
		clear();
		addAll(copy);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		MyListItem item = null;
		try
		{
			// A position outside mItems, or an element that isn't a MyListItem, leaves item null.
			// The view is then returned without being bound.
			item= (MyListItem)mItems.get(position);
		}
		catch(Exception e)
		{
			
		}
		
		if (convertView == null) {
			// Inflated without a parent, so the root layout params from the XML are not applied.
			convertView = vi.inflate(R.layout.item, null);
		}
		if (item != null) {
			 // The ViewHolder caches the child lookups in the view tag, so recycled rows skip
			 // findViewById.
			 ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) { //Create the cache
		          holder = new ViewHolder();
		          holder.icon = (ImageView) convertView.findViewById(R.id.icon);
		          holder.cover = (ImageView) convertView.findViewById(R.id.cover);
		          holder.back = convertView.findViewById(R.id.channel_back);
		          holder.lockView = (LockView) convertView.findViewById(R.id.lockView);
		          holder.notAvailableImg = (ImageView) convertView.findViewById(R.id.img_not_available);
		          
		          
		       }
			

			holder.back.setLayoutParams(params2);
			holder.icon.setLayoutParams(imageParams);
			holder.cover.setLayoutParams(imageParams2);
			
			
			 // Adult channels are locked whenever adult content is locked. Otherwise the programme
			 // rating and the channel rating must both pass allowRating against
			 // JustData.getRating() for the programme to show.
			 if (item.isAdultChannel && App.adultContentLocked) {
	                holder.lockView.showLock();
	            } else {
	                if (Utilities.allowRating(JustData.getRating(), item.rating) &&
	                		Utilities.allowRating(JustData.getRating(), item.channelRating)) {
	                    holder.lockView.showProgram();
	                } else {
	                    holder.lockView.showLock();
	                }
	            }
			 
             try {
 				
 				// Passes no placeholder drawable and a cache duration of 864000000 ms, which is
 				// ten days. A load failure is swallowed so the row still renders.
 				UrlImageViewHelper.setUrlDrawable(holder.icon,item.icon,null,864000000);
 				
 			} catch (Exception e) {
 			}

			holder.icon.setPadding(leftPadding, imagePadding, leftPadding, imagePadding);
			
			// The not-available marker may be absent from the layout, and isAvailable does its
			// lookup only once per item.
			if(holder.notAvailableImg!=null)
			{
				if(item.isAvailable()==false)
					holder.notAvailableImg.setVisibility(View.VISIBLE);
				else
					holder.notAvailableImg.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
			// The position is stored under its own tag key, separate from the ViewHolder tag.
			convertView.setTag(R.id.cover_position, Integer.valueOf(position));
			
			// Rows before index fromTop - 1 are made fully transparent. For example, fromTop 2
			// hides only position 0, and fromTop 1 hides none.
			if (position < fromTop - 1) {
				convertView.setAlpha(0);
			}
			else {
				convertView.setAlpha(1);
			}
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public void setNotifyOnChange(boolean notifyOnChange) {
		super.setNotifyOnChange(notifyOnChange);
	}

	class ViewHolder{
		   public ImageView icon;
		   public ImageView cover;
	        public View back;
	        public LockView lockView;
	        public ImageView notAvailableImg;
		  }
			
		
	public ArrayList getItems() {
		return mItems;
	}
	
	


}
