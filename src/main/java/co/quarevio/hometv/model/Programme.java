/*
 * Abstract, serializable model of one programme guide entry, holding its timing, episode, rating,
 * credit, genre and category data in public fields, plus a link to the owning channel. Its methods
 * derive display and sharing values from those fields. They compute progress percentages from
 * start and stop against the current time, build icon and image URLs, and build a share URL from
 * the channel's share address and dbId. Share payloads for the link-share and tweet builders reuse
 * that URL. Only calculateProgress writes state, keeping its last result in progress.
 */
package co.quarevio.hometv.model;

import android.content.Context;
import android.net.Uri;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.utilities.Utilities;

import com.facebook.share.model.ShareLinkContent;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

abstract class Programme implements Serializable
{
    public String id;
    public long dbId;
    public String title;
    public String originalTitle;
    public ProgrammeType type;
    public long start;
    public long stop;
    public String description;
    public String subtitle;
    public String imageUri;
    public String resizableImageUri;
    public String episodeName;
    public String seasonNum;
    public String episodeNum;
    public String partNum;
    public String partsNum;
    public String rawEpisodeInfo;
    public int categoryID = -1;
    public String categoryName;
    public String categoryIcon;
    public String starRating;
    public int year;
    public Integer date;
    /**
     * Stays -1 until setRating receives a positive value; then it holds that value divided by its
     * scale.
     */
    public float rating = -1;

    public String ageRating = "";
    public int ageRatingInt = 0;
    public ArrayList<String> actors = new ArrayList<>();
    public ArrayList<String> directors = new ArrayList<>();
    public ArrayList<String> writers = new ArrayList<>();
    public HashMap<String, String> credits = new HashMap<>();
	public ArrayList<Integer> genres = new ArrayList<>();

	public String timezone;
	/**
	 * Last in-range percentage from calculateProgress; calls that fall outside the programme
	 * return 0 but leave it unchanged.
	 */
	public int progress;

	public String disableCatchup;

    /**
     * Channel that owns this programme
     */
    public co.quarevio.hometv.rest.xml.Channel channel;

    /**
     * Elapsed share of the programme as a truncated whole percentage: start 1000, stop 4600 and
     * now 2800 give 1800*100/3600 = 50. Before start or after stop it returns 0.
     */
    public int calculateProgress()
    {
        long programDuration = stop - start;
        long currentDuration = (Utilities.getCurrentLocalTime() - start);
        if (currentDuration >= 0 && currentDuration <= programDuration)
            return progress = (int) ((currentDuration * 100.0f) / (programDuration));
        else
            return 0;
    }
    /**
     * Like calculateProgress with the clock moved back by offsetSeconds, but the second test
     * accepts any elapsed time up to 10 seconds past the end. So with a duration of 3600, an
     * elapsed time of -60 gives -1 and 3605 gives 100. Only more than 10 seconds past the end
     * yields 0.
     */
    public int getProgressWithOffset(long offsetSeconds)
    {
        long programDuration = stop - start;
        long currentDuration = (Utilities.getCurrentLocalTime() - offsetSeconds - start);
        if((currentDuration >= 0 && currentDuration <= programDuration) || !((currentDuration - programDuration) > 10)) {
            return (int) ( (currentDuration*100.0f)/programDuration );
        }
        else
            return 0;
    }

    public String getCategoryIconUrl()
    {
        return categoryIcon == null ? "" : categoryIcon;
    }

    public String getGenreIconUrl()
    {
        if (genres.size() == 0)
            return "";
        FiltersHelper.Genre genre = FiltersHelper.getGenreById(genres.get(0));
        if (genre == null)
            return "";
        return genre.getIcon(64);
    }

    /**
     * Expects text like "7,5/10": the comma becomes a dot, giving 7.5/10 = 0.75. A value of zero
     * or less leaves rating as it was, and text without a slash or with non-numeric parts throws.
     */
    public void setRating(String ratingString)
    {
        if (ratingString == null)
            return;

        String[] parts = ratingString.split("/"); // 0 - rating
        float r1 = Float.parseFloat(parts[0].replaceAll(",", "."));
        float r2 = Float.parseFloat(parts[1]);
        if (r1 <= 0)
            return;
        rating = r1 / r2;
    }

    public String getImageUri()
    {
        return AppData.getImagesBaseUrl() + "/epg_program_id/" + dbId;
    }

    public String getShareUrl()
    {
        if (channel == null || !channel.hasShareUrl())
            return null;
        return channel.shareUrl + "?program_id=" + dbId + "&lang=" + AppData.defaultLanguage;
    }

    public ShareLinkContent getShareLinkContent()
    {
        if (getShareUrl() == null)
            return null;

        Uri uri = Uri.parse(getShareUrl());
        return new ShareLinkContent.Builder().setContentUrl(uri)
                .build();
    }

    /**
     * Fits the description, share URL and a 3-character ellipsis into 140 characters. With a
     * 40-character URL the budget is 97, so a longer description is cut to 97 characters plus
     * "...". With no share URL, new URL(null) throws, and the builder is returned without a link.
     */
    public TweetComposer.Builder getTwitterBuilder(Context context)
    {
        if (context == null)
            return null;

        TweetComposer.Builder twitterBuilder = new TweetComposer.Builder(context);

        String twitterText = "";
        if (!(description == null || description.isEmpty()))
        {
            String shareUrl = getShareUrl();
            int twitterTextLength = 140 - (shareUrl == null ? 0 : shareUrl.length()) - 3;
            twitterTextLength -= 0;
            twitterText += twitterTextLength > description.length() ? description.trim() : description.substring(0, twitterTextLength).trim() + "...";
        }

        twitterBuilder.text(twitterText);
        twitterBuilder.image(Uri.parse(getImageUri()));
        try
        {
            twitterBuilder.url(new URL(getShareUrl()));
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        return twitterBuilder;
    }

    /**
     * True when all four episode fields are null, or when season and episode are both empty
     * strings; a mix such as season "" with episode null returns false.
     */
    public boolean seriesInfoNotExists()
    {
        return (((seasonNum == null) && (episodeNum == null) && (partNum == null) && (partsNum == null)) || ("".equals(seasonNum) && "".equals(episodeNum)));
    }
    public boolean starRatingExists()
    {
        return starRating != null && !starRating.isEmpty();
    }
	public boolean isPlayingNow()
	{
		long currentTime = System.currentTimeMillis() / 1000;
		return (this.start <= currentTime && this.stop > currentTime);
	}

}
