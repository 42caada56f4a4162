/*
 * Builds a row of day selectors inflated from R.layout.day_selector, each tagged with its Day
 * under R.id.day. setCurrent adds the catch-up days first when catch-up is active, then the
 * current day labelled with Day.today() and selected, then six more days with truncated labels.
 * Label length and style come from styleable attributes or from the programmatic constructor.
 * clean removes every selector so that setCurrent can rebuild the row.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.TextField;

public class DaysSelectorMenu extends SelectorMenu
{
	private Context mContext;
	private int mCount = 0;
	private int mLabelLength = 3;
	private Style mLabelStyle = Style.ALL_CAPS;
	
	public enum Style 
	{
		CAPITILIZED_FIRST,
		ALL_CAPS;

		public int value() {
	        return this.ordinal();
		}
	
		/**
		 * Any value other than 1, including out-of-range values, yields CAPITILIZED_FIRST.
		 */
		public static Style fromValue(int value) {
	        switch (value) {
		        default:
			    case 0:
		            return CAPITILIZED_FIRST;
				case 1:
					return ALL_CAPS;
	        }
	    }
	}
	
	public DaysSelectorMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		collectLabelProperties(context, attrs);
	}
	
	public DaysSelectorMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		collectLabelProperties(context, attrs);
	}
	
	public DaysSelectorMenu(Context context, Style labelStyle, int labelLength)
	{
		super(context);
		mContext = context;
		mLabelLength = labelLength;
		mLabelStyle = labelStyle;
	}
	
	private void collectLabelProperties(Context context, AttributeSet attrs)
	{
		// Index 0 holds the style and index 1 the label length, and each falls back to the current
		// field value when the attribute is absent. recycle is called only after both values have
		// been read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DaysSelectorMenu);
		mLabelLength = a.getInteger(1, mLabelLength);
		mLabelStyle = Style.fromValue(a.getInteger(0, mLabelStyle.value()));
		a.recycle();		
	}
	
	private boolean addDaySelector(Day day, String label, boolean selected)
	{
		// Inflated with attachToRoot false so that the row's layout params apply while the view is
		// added explicitly below. The layout's first child must be a TextField and its second an
		// ImageView.
		LinearLayout daySelectorLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.day_selector, this, false);
		
		TextField selectorText = (TextField)daySelectorLayout.getChildAt(0);
		ImageView daySelectorImageView = (ImageView)daySelectorLayout.getChildAt(1);
		
		if ( ( selectorText == null ) || ( daySelectorImageView == null ) )
		{
			// When either child is missing, nothing is added and mCount is not incremented.
			return false;
		}
		
        selectorText.setText(label);
        
        daySelectorLayout.setId(Utilities.generateViewId());
        daySelectorLayout.setTag("button");
        daySelectorLayout.setTag(R.id.day, day);
        
        // will use this a proxy for day index
        ++mCount;

        // add the newly created day selector to the view
		addView(daySelectorLayout);
		if ( selected )
		{
			// Selection happens after addView, so the generated id belongs to a child that is
			// already in the menu.
			select(daySelectorLayout.getId());
		}
		
		return true;
	}
	
	private Day dayAt(int index)
	{
		return Day.values()[index];
	}
	
	private String processLabel(String originalLabel, boolean truncate)
	{
		String newLabel = originalLabel;
		// When truncating, the label must hold at least mLabelLength characters, otherwise
		// substring throws StringIndexOutOfBoundsException.
		if ( truncate )
			newLabel = originalLabel.substring(0, mLabelLength);
		
		if ( mLabelStyle.equals(Style.ALL_CAPS) )
			newLabel = newLabel.toUpperCase();
		
		return newLabel;
	}
	
	// place day selectors such that: first 7-x days are selectable through app (not epg), then first day, then next 6 days
	public void setCurrent(Day current)
	{
		final int daysCount = Day.values().length;
		final int currentIndex = current.ordinal();
		int index;
		
		// only for catchup, not npvr
		if (App.isCatchupActive())
		{
			// The catch-up duration sets how many of the indexes just below 7 are shown. A
			// duration of 3 adds the days at indexes 4, 5 and 6, untruncated and unselected.
			for (index = 7 - EPGData.getCatchupDuration(); index < 7; ++index)
			{
				Day day = dayAt(index);
				String selectorLabel = processLabel(day.label(), false);
				addDaySelector(day, selectorLabel, false);
			}
		}

		index = (currentIndex + 1) % daysCount;
		
		// special case for current day, always select
		String selectorLabel = processLabel(Day.today(), false);
		addDaySelector(current, selectorLabel, true);
		
		for (int daysAdded = 1; daysAdded < 7; ++daysAdded)
		{
			if ( index <= 0 )
			{
				index += 7;
			}
			
			Day day = dayAt(index);
			selectorLabel = processLabel(day.label(), true);

			addDaySelector(day, selectorLabel, false);
			
			index = ++index % daysCount;
		}
	}
	
	// removes all the subviews
	public void clean()
	{
		removeAllViews();
	}
}
