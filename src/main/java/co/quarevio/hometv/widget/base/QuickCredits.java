/*
 * Lays out credits as the given title followed by a single text view that lists every item on its
 * own line in white, rather than one view per item.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.R;

import java.util.ArrayList;

public class QuickCredits extends Credits {
	
	public QuickCredits(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void populateItems(LinearLayout content, ArrayList<String> items, TextView title) {
		content.removeAllViews();
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(title);
		
		TextView itemsText=new TextView(mContext);
		// For example, the items "A", "B", "C" become "A\nB\nC"; an empty list leaves the text
		// empty.
		String itemsString="";
		int i=0;
		
		for (String item : items) {
			if(i==0) {
				itemsString += item;
			}else {
				itemsString += "\n"+item;
			}
			
			i++;
		}
		
		itemsText.setText(itemsString);
		itemsText.setTextColor(mContext.getResources().getColor(R.color.white));
		content.addView(itemsText);
	}
	
	

}
