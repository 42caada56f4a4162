/*
 * Concrete programme entry that adds guide-screen flags (reminder, visibility, selection,
 * recording) and two kinds of lookup through the owning channel. Catch-up availability reads the
 * channel's catch-up length once and caches it in seconds. It then compares start and stop against
 * now minus that window. Previous and next lookups scan the channel's per-day lists in
 * Day.values() order and locate this item with indexOf. When the item sits at either end of its
 * list, they step to the neighbouring day.
 */
package co.quarevio.hometv.model;

import android.util.Log;

import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;

import java.util.LinkedHashMap;

public class ProgrammeItem extends Programme
{
	private static final String TAG = "ProgrammeItem";
	public Reminder reminder;

	/**
	 * indicator of item in channel's selectionProgrammesList
	 */
	public boolean show;
	boolean selected = false;
	public boolean hide = false;
	public boolean hasReminder = false;
	public boolean emptyGenres = true;
	public boolean emptyCredits = true;
	public boolean isOld = false;

	/**
	 * Catch-up window in seconds, -1 until computed; a unit other than days or hours leaves it at
	 * -1, so it is recomputed on every call.
	 */
	private long catchupDurationInSeconds = -1;

	public boolean isRecording = false;
	public boolean isRpvrCreating = false;

	public ParentState getParentState()
	{
		return Utilities.getStateForRatingInt(this.ageRatingInt);
	}

	public boolean isOutOfCatchupAvailability()
	{
		if (disableCatchup != null && disableCatchup.equals("1"))
		{
			return true;
		}
		// Check how much time we have to archive data
		if (catchupDurationInSeconds == -1)
		{
			int catchupUnitCount = channel.getCatchupDuration();
			String catchupUnit = channel.getCatchupDurationUnit();
			if (catchupUnit.toLowerCase().equals("days"))
			{
				catchupDurationInSeconds = catchupUnitCount * 24 * 60 * 60;
			} else if (catchupUnit.toLowerCase().equals("hours"))
			{
				catchupDurationInSeconds = catchupUnitCount * 60 * 60;
			}
		}
		// Both ends must fall inside the window: with a 7-day window (604800 s), a programme that
		// started 604900 s ago is out even if it ended later. While the window is still -1, the
		// threshold is now plus one second, so past programmes count as out.
		long timeFromOutOfArchive = (System.currentTimeMillis() / 1000) - catchupDurationInSeconds;
		return !(stop >= timeFromOutOfArchive && start >= timeFromOutOfArchive);
	}

	public ProgrammeItem getPreviousProgramme()
	{
		ProgrammeItem programme = null;
		if (channel != null && channel.programmesMap != null && channel.programmesMap.size() > 0)
		{
			LinkedHashMap<Day, SafeList<ProgrammeItem>> programsMap = channel.programmesMap;
			for (Day day : Day.values())
			{
				SafeList<ProgrammeItem> programs = programsMap.get(day);
				if (programs != null && programs.size() > 0)
				{
					int index = programs.indexOf(this);
					if (index != -1)
					{
						if (index != 0)
						{
							programme = programs.get(index - 1); // get previous programme
							break;
						} else
						{ // programme at first position of list - get programme from previous day
							// Takes the second-to-last entry of the previous day's list, and only
							// when that list holds more than two items; otherwise the scan moves
							// on to later days.
							programs = programsMap.get(day.getPreviousDay());
							if (programs != null && programs.size() > 2)
							{
								programme = programs.get(programs.size() - 2);
								break;
							}
						}
					}
				}
			}
		}
		Log.e(TAG, "previous programme title:" + (programme == null ? "" : programme.title));
		return programme;
	}

	public ProgrammeItem getNextProgramme()
	{
		ProgrammeItem programme = null;
		if (channel != null && channel.programmesMap != null && channel.programmesMap.size() > 0)
		{
			LinkedHashMap<Day, SafeList<ProgrammeItem>> programsMap = channel.programmesMap;
			for (Day day : Day.values())
			{
				SafeList<ProgrammeItem> programs = programsMap.get(day);
				if (programs != null && programs.size() > 0)
				{
					int index = programs.indexOf(this);
					if (index != -1)
					{
						if (index != programs.size() - 1)
						{
							programme = programs.get(index + 1); // get next programme
							break;
						} else {
							// Crosses to the next day's list and takes its second entry, again
							// only when that list holds more than two items.
							programs = programsMap.get(day.getNextDay());
							if (programs != null && programs.size() > 2)
							{
								programme = programs.get(1);
								break;
							}
						}
					}
				}
			}
		}
		// Null comes back when the channel has no programmes or no neighbour is found; the title
		// is logged at error level either way.
		Log.e(TAG, "next programme title:" + (programme == null ? "" : programme.title));
		return programme;
	}
}
