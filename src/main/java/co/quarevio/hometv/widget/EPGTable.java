package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;

import co.quarevio.hometv.adapter.StaticsHelper;

import org.lucasr.twowayview.TwoWayView;

/**
 * Custom EPG table view.
 *
 */

public class EPGTable extends TwoWayView
{
	/** Duration of a scroll performed by the table. */
	private static final long SCROLL_DURATION = 250L;
	
	/** Movement listener instance. */
	public OnMovementListener mMovementListener;
	
	/** Channel column that is in focus. */
	private ChannelColumn mFocusedChannel = null;
	
	/** Programme that is selected. */
	private ProgrammeRow mSelectedProgramme = null;
	
	public EPGTable( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		
		init( context );
	}
	
	public EPGTable( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle);
		
		init( context );
	}
	
	private void init( Context context )
	{
		// The listener reads the adapter while the table is being constructed, so it holds
		// whatever adapter exists at that moment.
		mMovementListener = new OnMovementListener(context, this);
	}
	
	public OnMovementListener getMovementListener()
	{
		return mMovementListener;
	}
	
	/**
	 * Returns focused channel.
	 * @return EPG channel
	 */
	public ChannelColumn getFocusedChannel()
	{
		return mFocusedChannel;
	}
	
	/**
	 * Sets focused channel.
	 * @param channel - channel to get focus.
	 */
	public ChannelColumn setFocusedChannel(ChannelColumn channel)
	{
		mFocusedChannel = channel;
		return mFocusedChannel;
	}
	
	/**
	 * Sets selected programme cell on focused channel.
	 * @param programme - programme cell to be selected
	 */
	public ProgrammeRow setSelectedProgramme( ProgrammeRow programme )
	{
		// Deselects the view held in the shared StaticsHelper state unless it is the programme
		// being selected now; usedView is assumed to be non-null whenever activeProgramme is set.
		if ( ( StaticsHelper.activeProgramme != null ) && ( StaticsHelper.usedView != programme ) )
		{
			StaticsHelper.usedView.select(false, false);
		}
		
		// check preselected programme
		if ( mSelectedProgramme == programme )
		{
			return mSelectedProgramme;
		}
		
		// if preselected programme is not currently tuned, unfocus it
		if ( ( programme != null ) && ( mSelectedProgramme != null ) && ( StaticsHelper.usedView != mSelectedProgramme ) )
		{
			mSelectedProgramme.select(false, false);
		}

		// set preselected programme
		mSelectedProgramme = programme;
		
		return mSelectedProgramme;
	}
	
	public void performScroll(int direction) {
	    // Every scroll runs for the fixed SCROLL_DURATION of 250 ms.
	    super.smoothScrollBy(-direction, (int) SCROLL_DURATION);
	}
}
