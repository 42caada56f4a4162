/*
 * Builds a list of MyListItem rows from the recommended channel map and hands it to a
 * DataObserver. Each row comes from an available channel, unless that channel or its current
 * programme is hidden. The constructor runs populateData synchronously when
 * EPGData.recommendedChannelsMap is set, and populateData notifies the observer when it finishes.
 * collectingData is true only while populateData runs. getRealItems either delivers the current
 * list at once or, while collecting, records the request in dataRequested.
 */
package co.quarevio.hometv.davor;

import android.content.Context;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;

import java.util.ArrayList;
import java.util.Random;

public class Item {

	public interface DataObserver {
		public void onDataObtained(Object items);
	}

	private ArrayList items;
	private Context mContext;
	private Random r = new Random();
	private boolean collectingData = false;
	private boolean dataRequested = false;
	private Item.DataObserver observer;
	
	
	

	public Item(Context context, Item.DataObserver obs) {
		
		this.mContext = context;
		this.items = new ArrayList<MyListItem>();
		this.observer = obs;

		// With no recommended map the list stays empty, and no observer is called until
		// getRealItems.
		if(EPGData.recommendedChannelsMap == null)
			return;
		
		this.collectingData = true;
		populateData(EPGData.recommendedChannelsMap, true);
		
	}
	
	
	
	private void populateData(final ChannelMap channels, boolean serverThread) {
		
		for (Channel channel : channels.toArray()) {
			
			
			if(channel.isAvailable())
			{
				// Uses the flat programme list when present, otherwise today's entry in
				// programmesMap.
				SafeList<ProgrammeItem> programmes = channel.programmes == null ? channel.programmesMap.get(Utilities.getTodaysDay()) : channel.programmes;
				ProgrammeItem currentProgram = null;
	
				currentProgram = Utilities.getFirstProgrammeItem(programmes);
	
				// skip channel if the channel or its current programme is hidden
				boolean skipChannel = false;
				// An exception, such as a null currentProgram, keeps skipChannel as already set.
				// So a channel without a current programme is skipped only when the channel itself
				// is hidden.
				try {
					if (channel.getParentState()==ParentState.HIDDEN) {
						skipChannel = true;
					}
					
					if (currentProgram.getParentState()==ParentState.HIDDEN) {
						skipChannel = true;
					}
				}
				catch (Exception e) {
				}
	
				if (skipChannel) {
					continue;
				}
	
				String url = "";
				if (channel.streamUrl != null)
				{
					// Removes every whitespace character from the stream URL, and a missing URL
					// becomes the empty string.
					url = channel.streamUrl.replaceAll("\\s*", "");
				}
	
				MyListItem item = new MyListItem();
				item.icon = channel.getLogoUrl(200);
				item.cover = channel.getCoverImageUrl();
				item.channelName = channel.name == null ? "" : channel.name;
				item.streamUrl = url;
				item.channelId = channel.id;
				item.aspectRatio = channel.getAspectRatio();
				item.channelRating = channel.getRating();
				item.channelRatingInt = channel.getRatingInt();
				item.isRadio = channel.isRadio();
				item.isAdultChannel = channel.isAdultChannel();
				item.isCatchupEnabled = channel.isCatchupEnabled();
				
				
	
				// Any exception leaves the item shown even if an earlier condition would have
				// hidden it.
				try {
					// Because && binds tighter than ||, the first term needs both
					// adultContentLocked and an adult channel. Any one of the four terms hides the
					// row.
					item.hide = App.adultContentLocked && item.isAdultChannel || Utilities.getStateForRatingInt(item.channelRatingInt) == ParentState.LOCKED
							|| (currentProgram != null && currentProgram.getParentState() == ParentState.LOCKED)
							|| (JustData.isAdultEnable()==false && channel.isAdultChannel());
				} catch (Exception e) {
					item.hide = false;
				}
	
				// Without a current programme the row shows placeholder times, the channel name as
				// title and zero progress, and the rating fields keep their defaults.
				if (currentProgram == null) {
					item.end = "--:--";
					item.start = "--:--";
					item.title = item.channelName;
					item.weight = 0;
				} else {
					// For the HRT type, start holds the whole range, e.g. "20:00 - 21:30", while
					// end still holds only the stop time.
					if (App.getCurrentType() == App.Type.HRT) {
						item.start = Utilities.getLocalTime(currentProgram.start, "HH:mm") + " - " + Utilities.getLocalTime(currentProgram.stop, "HH:mm");
					} else {
						item.start = Utilities.getLocalTime(currentProgram.start, "HH:mm");
					}
					item.end = Utilities.getLocalTime(currentProgram.stop, "HH:mm");
					item.title = currentProgram.title;
					item.weight = currentProgram.progress;
					item.rating = currentProgram.ageRating;
					item.ratingInt = currentProgram.ageRatingInt;
					
					
				}
	
				items.add(item);
			}
		}

		

		
		// The flag is cleared before the observer runs, so a getRealItems call from inside the
		// callback delivers at once instead of only setting dataRequested.
		collectingData = false;
		
		if (observer != null)
		observer.onDataObtained(items);
		
		
	}
	
	
	public void getRealItems(Item.DataObserver obs)
	{
		// The new observer replaces any earlier one, including the one given to the constructor or
		// setObserver.
		observer = obs;
		if(collectingData)
			this.dataRequested =true;
		else
		this.observer.onDataObtained(items);
		
	}

	public void setObserver(Item.DataObserver obs)
	{
		this.observer = obs;
	}
	
	public ArrayList getItems() {
		return items;
	}
	public int getNumberOfItems() {
		return items.size();
	}

	

}
