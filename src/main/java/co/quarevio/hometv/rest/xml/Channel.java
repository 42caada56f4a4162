/*
 * A channel record deserialized from XML, extended with client-side programme data. The
 * constructor creates an empty programme list for every Day and points todayProgrammes at the list
 * for the current day, so filling programmesMap also fills todayProgrammes. getCurrentProgramme
 * caches one item and refreshes it once its stop time passes. Ratings combine the server's text
 * with the forcePin flag and the JustData adult setting, and the result is cached as an int. Logo,
 * cover and poster URLs are built by appending path segments to server-provided bases.
 */
package co.quarevio.hometv.rest.xml;

import android.text.TextUtils;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public final class Channel implements Serializable {

	/**
	 * The id element is required, so XML without it fails to deserialize.
	 */
	@Element
	public long id;

	@Element(required = false)
	public String name;

	@Element(required = false)
	public String description;

	@Element(name = "url", required = false)
	public String streamUrl;

	@Element(name = "img", required = false)
	public String logoUrl;

	@Element(name = "live_img", required = false)
	public String liveImageUrl;

	@Element(required = false)
	public int favorite;

	@Element(required = false)
	public int number;

	@Element(name = "rating", required = false)
	public String rating;

	@Element(name = "epg_channel_id", required = false)
	public long epgChannelId;

	@Element(name = "available", required = false)
	public int available;

	@Element(name = "audio_only", required = false)
	public String audioOnly;
	
	@Element(name = "share_url", required = false)
	public String shareUrl;
	
	@Element(name = "display_aspect_height", required = false)
	public Integer displayAspectHeight;
	
	@Element(name = "display_aspect_width", required = false)
	public Integer displayAspectWidth;
	
	@Element(name = "assets", required = false)
	public Assets assets;
	
    @Element(name = "npvr", required = false)
    public Npvr npvr;

	@Element(name = "catchup", required = false)
	public Catchup catchup;
	
	@Element(name = "content_audience", required = false)
	public ContentAudiance contentAudiance;  

	@Element(name = "drm", required = false)
	public Drm drm;
	
	@Element(name = "force_pin", required = false)
	public String forcePin;	
	
	/**
	 * A cached result for getCurrentProgramme; it is not part of the XML.
	 */
	private ProgrammeItem currentProgramme;
	public boolean showPrevious = false;

	/**
	 * The value -1 means the rating has not been parsed yet. After the first call it holds the
	 * parsed value, or 0.
	 */
	private int ratingInt = -1;
	
	// programmesMap has the same structure as days.
	public LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap = new LinkedHashMap<Day, SafeList<ProgrammeItem>>();
	public SafeList<ProgrammeItem> todayProgrammes;
	// a chosen day's programmes, set by RecommendedChannelsHelper; not in the XML
	public SafeList<ProgrammeItem> programmes;
	
	
	/**
	 * Recomputes only when there is no cached item or its stop time has passed. The stop field is
	 * in seconds, so it is scaled by 1000 to compare with the millisecond clock.
	 */
	public ProgrammeItem getCurrentProgramme() {
		if (todayProgrammes == null || todayProgrammes.isEmpty())
		    return null;

	    long now = System.currentTimeMillis();
		// if there is no current programme we check from the beginning of todayProgrammes.
        if (currentProgramme == null || now >= currentProgramme.stop * 1000) {
            currentProgramme = Utilities.getFirstProgrammeItem(todayProgrammes);
        }
        
        return currentProgramme;
	}
	
	/**
	 * Looks the programme up on the given day only. init fills programmesMap with a list for every
	 * Day, so the lookup finds a list for any Day value.
	 */
	public ProgrammeItem getProgramme(Day d, String id) {
		SafeList<ProgrammeItem> programmesList = programmesMap.get(d);
		for(ProgrammeItem pi : programmesList) {
			if (pi.id.equals(id))
				return pi;
		}
		return null;
	}
	
	/**
	 * Parses the id only to reject non-numeric input, then searches the days in Day.values() order
	 * and returns the first item whose id matches as a string.
	 */
	public ProgrammeItem getProgrammeByID(String id) {
		if (id == null || id.isEmpty())
			return null;

		// throws NumberFormatException for non-numeric ids
		Long.valueOf(id);
		for (Day day : Day.values()) {
			SafeList<ProgrammeItem> programmesList = programmesMap.get(day);
			for (ProgrammeItem pi : programmesList) {
				if (pi != null && pi.id.equals(id))
					return pi;
			}
		}
		return null;
	}
	
	// holding information if some days does not have data or should be hidden for any other reason.
	public LinkedHashMap<Day, Boolean> show = new LinkedHashMap<Day, Boolean>();
	
	// if true, no data is present, so the channel shouldn't be shown
	public boolean hide = false;

	public Channel() {
		init(this);
	}

	public boolean hasShareUrl() {
		return !TextUtils.isEmpty(shareUrl);
	}

	/**
	 * Returns width divided by height. For example, 16 and 9 give about 1.778. Returns 0f when
	 * either value is missing or zero.
	 */
	public Float getAspectRatio() {
		if (displayAspectHeight == null || displayAspectWidth == null || displayAspectHeight == 0 || displayAspectWidth == 0)
			return 0f;
		else
			return (float)displayAspectWidth / (float)displayAspectHeight;
	}

	/**
	 * Fills the maps of the Channel passed in, not necessarily this one. todayProgrammes becomes
	 * the same list object stored for today, not a copy.
	 */
	public void init(Channel i) {
		Day currentDay = Utilities.getTodaysDay();
		for (Day d : Day.values()) {
			SafeList<ProgrammeItem> programmesList = new SafeList<ProgrammeItem>();
			// init the programme list
			i.programmesMap.put(d, programmesList);
			// always showing content on beginning
			i.show.put(d, true);

			if (d.equals(currentDay)) {
				// set today programmes
				i.todayProgrammes = programmesList;
			}
		}
	}

	/**
	 * Appends a thumbnail path to logoUrl, with the height taken from Utilities.getLogoSize.
	 */
	public String getLogoUrl() {
		return logoUrl + "/tasks/thumbnail_h/height/" + Utilities.getLogoSize();
	}

	public String getLogoUrl(int height) {
		return logoUrl + "/tasks/thumbnail_h/height/" + height;
	}

	public String getCoverImageUrl() {
		return liveImageUrl + "/tasks/thumbnail_h/height/" + Utilities.getListCoverSize();
	}

	private ParentState parentState = ParentState.UNKOWN;

	public Npvr getNpvr() {
        return npvr;
    }

	public boolean isCatchupEnabled() {
		return this.catchup != null && this.catchup.enabled == 1;
	}

	public int getCatchupDuration() {
		return (!isCatchupEnabled() ? 0 : this.catchup.duration);
	}

	public String getCatchupDurationUnit() {
	    return (!isCatchupEnabled() ? "" : this.catchup.durationUnit);
	}

	public boolean isAvailable() {
		return this.available == 1;
	}
	
	public boolean isAdultChannel() {		
		// Returns false if content_audience was absent, because contentAudiance is then null.
		return this.contentAudiance != null && "1".equals(this.contentAudiance.isAdult);
	}

	public boolean hasSubtitles() {
		return getAssets() != null && getAssets().linear != null && getAssets().linear.closed_captions != null;
	}

	
	public Assets getAssets() {
		return assets;
	}

	public void setAssets(Assets assets) {
		this.assets = assets;
	}

	/**
	 * @return string from server
	 */
	public String getRating() {
		return this.isAdult() ? "99+" : this.rating;
	}

	/**
	 * When the adult PIN applies the rating is always 18, and the cache is skipped.
	 */
	public int getRatingInt() {
		if (this.isAdult())
			return 18;

		if (this.ratingInt >= 0)
			return this.ratingInt;

		try {
			// Drops the last character before parsing, so "12+" gives 12. A null or unparsable
			// rating caches 0, and later calls reuse that value without parsing again.
			this.ratingInt = Integer.parseInt(this.rating.substring(0, this.rating.length() - 1));
		} catch (Exception e) {
		    this.ratingInt = 0;
		}

		return this.ratingInt;
	}

	/**
	 * True only when adult content is not enabled in JustData and the server's force_pin is "1".
	 */
	public boolean isAdult() {
		if (!JustData.isAdultEnable() && this.forcePin != null && "1".equals(this.forcePin))
			return true;
		else
			return false;
	}

	public boolean isRadio() {
		return (!TextUtils.isEmpty(this.audioOnly)) && "1".equals(this.audioOnly);
	}

	public ParentState getParentState() {
		// Recomputes the state from the current rating on every call and stores it in parentState.
		return this.parentState = Utilities.getStateForRatingInt(this.getRatingInt());
	}

	public String getPosterUrl() {
		// Returns null until AppData._imageTransform is set; otherwise the poster URL is built
		// from it and the channel id.
		if (AppData._imageTransform == null)
			return null;
		else
			return AppData._imageTransform + "/video_id/" + this.id + "/format/poster";
	}

}
