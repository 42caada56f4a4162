/*
 * A multi-select row of filter buttons, led by an "all" toggle created in init. Each button is an
 * IndicatorButton tagged with its genre id. setSelectionState keeps a view's selected flag and
 * mSelectedSelectors in step. After a regular selector is selected, the toggle is switched on only
 * when every other selector is selected. Clicking the toggle selects or deselects all selectors,
 * and onAttachedToWindow wires up that click and syncs the toggle once.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.IndicatorButton;
import co.quarevio.hometv.widget.base.MultipleSelectorMenu;

import java.util.List;
import java.util.Map;

public class FiltersMenu extends MultipleSelectorMenu
{
	protected Context mContext;
	protected View mToggleSelector;
	private static final String TAG = "FiltersMenu";

	public FiltersMenu(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public FiltersMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public FiltersMenu(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	protected void init()
	{
		// The toggle is preselected and carries genre id -1. It is read back from mSelectors using
		// the id that addFilterOption returns.
		int id = addFilterOption(new Option(L10N.getTarget("epg/lbl_all", "Sve"), null, true, -1));
		mToggleSelector = mSelectors.get(id);
	}
	
	protected void setSelectionState(View selector, boolean isSelect)
	{
		selector.setSelected(isSelect);
		if ( isSelect )
		{
			mSelectedSelectors.add(selector);
		}
		else
		{
			mSelectedSelectors.remove(selector);
		}
	}
	
	protected int getSelectedSelectorsCount()
	{
		// Counts only the regular selectors, subtracting the toggle when it is selected.
		int result = mSelectedSelectors.size();
		if ( mSelectedSelectors.contains(mToggleSelector) )
		{
			--result;
		}
		
		return result;
	}
	
	protected void handleSelect( int selectorId )
	{
		// Skipped for clicks on the toggle itself and when no toggle exists. With a toggle plus 4
		// genres, n is 4: 4 selected genres switch the toggle on, and 3 switch it off.
		if ( ( mToggleSelector != null ) && ( selectorId != mToggleSelector.getId() ) )
		{
			// get the number of elements minus EPG toggle selector
			int n = mSelectors.size() - 1;
			
			// if a number of selected elements is equal to n, toggle epg selector on, otherwise toggle it off
			if ( getSelectedSelectorsCount() == n )
			{
				setSelectionState(mToggleSelector, true);
			}
			else
			{
				setSelectionState(mToggleSelector, false);
			}
		}
	}
	
	@Override
	protected boolean select( int selectorId )
	{
		// handleSelect runs after the superclass select, so it sees whatever selection state that
		// call left behind.
		boolean result = super.select(selectorId);
		handleSelect( selectorId );
		return result;
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				// The toggle's own state decides the action: unselected clears every selector, and
				// selected selects every selector, including the toggle.
				if ( !view.isSelected() )
				{
					deselectAllSelectors();
				}
				else
				{
					selectAllSelectors();
				}
			}
		};
		
		// The listener is attached here rather than in init. The toggle is then synced with the
		// options already added, using the same rule as handleSelect.
		addOnSelectorClickListener(mToggleSelector.getId(), onClickListener);
		
		// get the number of elements minus EPG toggle selector
		int n = mSelectors.size() - 1;
		
		// if a number of selected elements is equal to n, toggle epg selector on, otherwise toggle it off
		if ( getSelectedSelectorsCount() == n )
		{
			setSelectionState(mToggleSelector, true);
		}
		else
		{
			setSelectionState(mToggleSelector, false);
		}
	}
	
	public void deselectAllSelectors()
	{
		selectAllSelectors(false);
	}
	
	public void selectAllSelectors()
	{
		selectAllSelectors(true);
	}
	
	protected void selectAllSelectors(boolean isSelect)
	{
		for ( Map.Entry<Integer, View> entry : mSelectors.entrySet() )
		{
			View selector = entry.getValue();
			setSelectionState(selector, isSelect);
		}
	}

	public int addFilterOption( String text, String urlImage, boolean preSelected, int genreID )
	{
		IndicatorButton b = new IndicatorButton( mContext, R.drawable.epg_indicator, R.drawable.selectable_text_filters, text, urlImage );
		b.setId( Utilities.generateViewId() );
		// Preselection is recorded in the view's selected flag and in the tag text, which becomes
		// "button selected" instead of "button".
		b.setSelected( preSelected );
		
		String btnTag = "button";
		if ( preSelected )
		{
			btnTag += " selected";
		}
		
		b.setTag(btnTag);
		b.setTag(R.id.genre_id, genreID);
		addView( b );
		int padding = Utilities.getUnitConverter(mContext).dp2px(12.0F);
		// Layout params are read after addView, which assigns them, and the cast assumes the
		// parent's params support margins. The button gets a 12dp right margin and fills the row's
		// height.
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)b.getLayoutParams();
		param.rightMargin = padding;
		b.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		b.requestLayout();
		return b.getId();
	}
	
	public static class Option
	{
		public String name;
		public String iconUrl;
		public boolean selected = false;
		public int genreID;
		
		/**
		 * Leaves selected false.
		 */
		public Option(String aName, String aIconUrl , int id)
		{
			name = aName;
			iconUrl = aIconUrl;
			genreID = id;
		}
		
		public Option(String aName, String aIconUrl , boolean isSelected, int id)
		{
			name = aName;
			iconUrl = aIconUrl;
			selected = isSelected;
			genreID = id;
		}
	}
	
	public int addFilterOption(Option option)
	{
		return addFilterOption(option.name, option.iconUrl, option.selected, option.genreID);
	}
	
	public void addFilterOptions(List< Option > options)
	{
		for ( Option option : options )
		{
			addFilterOption(option);
		}
	}
}
