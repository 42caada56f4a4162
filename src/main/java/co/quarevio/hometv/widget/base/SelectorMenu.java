/*
 * Single-choice menu built from descendant views tagged "button" or "button selected".
 * getSelectors walks the view tree, registers each such view by id and gives it a click handler. A
 * click goes to onSelected, which marks the view selected through select, then runs that id's own
 * click listeners, then the one generic SelectionListener. The VoD helpers show or hide
 * MainMenuItem selectors by matching their category enum name against a list of VOD categories.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.widget.menu.MainMenuItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectorMenu extends AbsSelectorMenu {
	
	private static final String TAG = "SelectorMenu";
	
	public interface SelectionListener {
		void onSelected(View selector);
	}

	/**
	 * Registered selectors keyed by view id; only getSelectors fills this map.
	 */
	protected HashMap<Integer, View> mSelectors = new HashMap<Integer, View>();
	/**
	 * Per-selector click listeners. Each registered id gets an empty list, so the add and clear
	 * methods need an id that getSelectors has already seen.
	 */
	protected HashMap<Integer, ArrayList<OnClickListener>> mOnClickListeners = new HashMap<Integer, ArrayList<OnClickListener>>();
	protected View mSelected = null;
	protected SelectionListener mListener = null;

	public SelectorMenu(Context context) {
		super(context);
	}

	public SelectorMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectorMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected boolean isButton(View view) {
		return view.getTag() != null &&
				(view.getTag().equals("button") || view.getTag().equals("button selected"));
	}
	
	protected boolean isSelected(View view) {
		return view.getTag() != null && view.getTag().equals("button selected");
	}

	// Collects all selector-like views.
	@Override
	protected void getSelectors(View view) {
		// A matching view is registered and its children are not searched; only non-matching
		// groups are descended into.
		if (isButton(view)) {
			final int id = view.getId(); 
			// -1 is View.NO_ID, so a selector without an id in the layout would have no map key.
			if (id == -1) {
				throw new RuntimeException("Selector must have id defined in xml!");
			}

			// A second view with the same id replaces the first and resets its listener list.
			mSelectors.put(id, view);
			mOnClickListeners.put(id, new ArrayList<OnClickListener>());
			
			if (isSelected(view)) {
				select(id);
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Clicking the view that is already selected does nothing, so listeners fire
					// only on a change.
					if (mSelected != null) {
						if (view.getId() == mSelected.getId()) {
							return;
						}
					}
					onSelected(view, view.getId());
				}
			});
		} else {
			
			if (!(view instanceof ViewGroup))
				return;

			ViewGroup parent = (ViewGroup) view;
			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				getSelectors(parent.getChildAt(i));
			}
		}
	}

	// Default selection.
	protected boolean select(int id) {
		Log.d("TAG","TEST");
		if (mSelectors.get(id) == null) {
			return false;
		}
		
		// Deselects the previous view first, so at most one selector stays selected.
		if (mSelected != null) {
			mSelected.setSelected(false);
		}
		
		mSelectors.get(id).setSelected(true);
		mSelected = mSelectors.get(id);
		Log.d(TAG, "Selected selector: id = " + id + " [" + mSelectors.get(id) + "]");
		return true;
	}
	
	// Primary selection listener.
	protected void onSelected(View view, int id) {
		// Selection happens before any listener runs, so listeners see the new state.
		select(id);
		for (OnClickListener l : mOnClickListeners.get(id)) {
			l.onClick(view);
		}
		
		if (mListener != null) {
			mListener.onSelected(view);
		}
	}
	
	// Public selection methods.
	public boolean performSelect(View view) {
		// A null view counts as success and changes nothing. Selecting through these methods does
		// not call any listener.
		if (view == null) {
			return true;
		}
		return select(view.getId());
	}
	
	public boolean performSelect(int id) {
		return select(id);
	}
	
	// Secondary selection listeners.
	public void addOnSelectorClickListener(int id, OnClickListener listener){
		mOnClickListeners.get(id).add(listener);
	}
	
	public void removeAllOnSelectorClickListeners(int id) {
		mOnClickListeners.get(id).clear();
	}
	
	// Tertiary (generic) selection listeners.
	public void setSelectionListener(SelectionListener listener){
		mListener = listener; 
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		mListener = null;
	}
	
	public void showView(int id) {
		View selector = findViewById(id);
		if (selector != null) {
			if (selector.getVisibility() != View.VISIBLE) {
				selector.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void hideView(int id) {
		View selector = findViewById(id);
		if (selector != null) {
			// Hidden views use GONE, so they take no space in the layout.
			if (selector.getVisibility() == View.VISIBLE) {
				selector.setVisibility(View.GONE);
			}
		}
	}
	
	public void hideVoDCategoryMenuItems(ArrayList<VODCategory> premapedCategories){
		// Get vod selectors
		ArrayList<MainMenuItem> vodSelectors = getVoDSelectors();
		
		// Iterate through the vod selectors, and if their vodCategory names match with the mapped categories - hide them
		for(MainMenuItem vodSelector : vodSelectors){
			if(vodSelector.isHidden()){
				continue;
			}
			for (VODCategory category : premapedCategories) {
				// Matches only on exact equality between the enum name and the category uriid.
				if(vodSelector.getVodCategoryUriId().name().equals(category.getUriid())){
					vodSelector.hide();
				}
			}
		}
	}
	
	public void showVoDCategoryMenuItems(ArrayList<VODCategory> premapedCategories){
		// Get vod selectors
		ArrayList<MainMenuItem> vodSelectors = getVoDSelectors();
		
		// Iterate through the vod selectors, and if their vodCategory names match with the mapped categories - show them
		for(MainMenuItem vodSelector : vodSelectors){
			if(vodSelector.isShown()){
				continue;
			}
			for (VODCategory category : premapedCategories) {
				String uriid = category.getUriid();
				String vodSelectorUriId = vodSelector.getVodCategoryUriId().name();
				String categoryName = category.getName();
				
				// Category names are compared in lower case
				String categoryNameLower = "";
				if(categoryName != null){
					categoryNameLower = categoryName.toLowerCase();
				}
				
				// Categories without a uriid are skipped. A selector is shown if any test passes:
				// equal uriid, equal lower-cased category name, a uriid that contains the enum
				// name, or both containing "video". For example, an enum name "movies" and a uriid
				// "vod_movies" match by containment. Categories marked hidden in the menu never
				// show a selector.
				if (uriid == null){
					continue;
				}else{
					
					if(uriid.equals(vodSelectorUriId) || 
							categoryNameLower.equals(vodSelectorUriId) || 
							uriid.contains(vodSelectorUriId) || 
							(vodSelectorUriId.contains("video") && categoryNameLower.contains("video"))){
						if(!category.isHiddenInMenu()){
							vodSelector.show();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Collects the MainMenuItem selectors that carry a VOD category; the order follows HashMap
	 * iteration and is not fixed.
	 */
	private ArrayList<MainMenuItem> getVoDSelectors(){
		ArrayList<MainMenuItem> selectors = new ArrayList<MainMenuItem>();
		for (View view : mSelectors.values()) {
			if(view instanceof MainMenuItem){
				MainMenuItem vodSelector = (MainMenuItem) view;
				if(vodSelector.getVodCategoryUriId() != null){
					selectors.add(vodSelector);
				}
			}
		}
		
		return selectors;
	}
	
	public void showPremapedVodCategoryMenuItems(){
		ArrayList<MainMenuItem> selectors = getVoDSelectors();
		for(MainMenuItem selector : selectors){
			if (selector == null) {
				continue;
			}
			if (!selector.isShown()) {
				selector.show();
			}
		}
	}

	public void hidePremapedVodCategoryMenuItems(){
		ArrayList<MainMenuItem> selectors = getVoDSelectors();
		for(MainMenuItem selector : selectors){
			if (selector == null) {
				continue;
			}
			if (!selector.isHidden()) {
				selector.hide();
			}
		}
	}

}
