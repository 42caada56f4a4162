/*
 * Holds the display fields of one channel row, filled in by Item and read by MyListAdapter, plus a
 * lazily computed availability flag.
 */
package co.quarevio.hometv.davor;

import co.quarevio.hometv.vod.VODData;

public class MyListItem {
	public String icon;
	public String cover;
	public String channelName;
	public String title;
	public String start;
	public String end;
	public int weight;
	public String rating;
	public int ratingInt;
	public String streamUrl;
    public String channelRating;
    public int channelRatingInt;
    public boolean hide;
    public boolean isAdultChannel;
    public boolean isRadio;
    public long channelId;
    public boolean isCatchupEnabled;

	private boolean isAvailable = false;
	private boolean availabilityChecked = false;
	public  float aspectRatio;
	public boolean isAvailable() {
	
	// The VOD purchase lookup runs only on the first call, with channelId cast to int.
	if(availabilityChecked==false )
	{
		isAvailable = VODData.isVODPurchased((int)this.channelId);
		availabilityChecked=true;
	}

	return isAvailable;
	}

}
