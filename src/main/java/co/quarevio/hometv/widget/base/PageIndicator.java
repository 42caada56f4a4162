/*
 * Contract for an indicator bound to a ViewPager; it receives page changes as a listener and can
 * forward them to another listener.
 */
package co.quarevio.hometv.widget.base;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public void setViewPager(ViewPager view);
	public void setViewPager(ViewPager view, int initialPosition);
	public void notifyDataSetChanged();
	public void setCurrentItem(int item);
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
