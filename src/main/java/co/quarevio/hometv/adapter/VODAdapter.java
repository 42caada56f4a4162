/*
 * Lays out a vertical list of VOD listings, one row per VODListing. Each row is either a pager
 * view or a listing view backed by its own VODListingAdapter. The listings come from the holder's
 * VOD object, maxCount can cap the number of rows, and the click listener and search flag are
 * handed to every row when it is bound.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODType;
import co.quarevio.hometv.vod.iVODHolder;
import co.quarevio.hometv.vod.iVODListing;
import co.quarevio.hometv.widget.base.VODListingPagerView;
import co.quarevio.hometv.widget.base.VODListingView;

import java.util.ArrayList;

public class VODAdapter extends BaseAdapter {

	private final Context mContext;
	private ArrayList<VODListing> listings = new ArrayList<>();
	private View.OnClickListener listener;
	private boolean isSearch = false;
	/**
	 * Integer.MAX_VALUE means no cap. Only the third constructor lowers it; for example, a value
	 * of 3 shows at most three rows even when ten listings exist.
	 */
	private int maxCount = Integer.MAX_VALUE;

	public VODAdapter(Context context) {
		this.mContext = context;
	}

	public VODAdapter(Context context, iVODHolder vodHolder) {
		this.mContext = context;

		if (vodHolder != null) {
			this.listings = vodHolder.getVOD().getListings();
			this.isSearch = vodHolder.getType() == VODType.SEARCH;
		}
	}

	public VODAdapter(Context context, iVODHolder vodHolder, int maxCount) {
		this.mContext = context;

		if (vodHolder != null) {
			this.listings = vodHolder.getVOD().getListings();
		}

		this.maxCount = maxCount;
	}

	@Override
	public int getCount() {
		if (listings == null) {
			return 0;
		}

		return Math.min(listings.size(), maxCount);
	}

	@Override
	public VODListing getItem(int i) {
		if (listings == null) {
			return null;
		}

		return listings.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (getItem(i).getType() == VODListing.Type.PAGER) {
			// A recycled row is kept only when it is already the kind this listing needs; a view
			// of the other kind is replaced with a new one.
			if (view == null || view instanceof VODListingView) {
				view = new VODListingPagerView(mContext);
			}

			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, VODData.getPagerHeight(mContext)));
		} else {
			if (view == null || view instanceof VODListingPagerView) {
				view = new VODListingView(mContext, new VODListingAdapter(mContext, getItem(i)));
			}

			// Non-pager rows use the thumbnail item height, except SINGLE_NARROW listings, which
			// use the poster item height.
			int size = VODData.getThumbItemHeight(mContext);

			if (getItem(i).getType() == VODListing.Type.SINGLE_NARROW) {
				size = VODData.getPosterItemHeight(mContext);
			}

			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
		}

		((iVODListing) view).saveData();
		((iVODListing) view).setListing(getItem(i), listener, isSearch);

		return view;
	}

	/**
	 * The listener is read when a row is bound, so rows bound before this call keep the previous
	 * listener until they are bound again.
	 */
	public void addOnItemClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
