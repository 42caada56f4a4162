/*
 * Builds a map of reminders keyed by programmeId, in list order. Each reminder whose channel is
 * found in EPGData.channelMap gets that channel's logo URL and the matching ProgrammeItem.
 * Reminders whose channel is missing are still stored, just without these fields.
 */
package co.quarevio.hometv.epg;

import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;

import java.util.LinkedHashMap;
import java.util.List;

public class ReminderMap extends LinkedHashMap<Long, Reminder> {
	public ReminderMap(List<Reminder> list) {
		for(Reminder reminder : list) {
			// If the channel map is not loaded or the reminder has no channel id, the reminder is
			// stored unchanged.
			if (EPGData.channelMap != null & reminder.channelId != null) {
				if (EPGData.channelMap.get(reminder.channelId) != null) {
					Channel channel = EPGData.channelMap.get(reminder.channelId);

					reminder.channelLogoUrl = channel.logoUrl;

					// programmeId is the programme's database id, as everywhere else reminders are keyed
					for (SafeList<ProgrammeItem> programmes : channel.programmesMap.values())
						for (ProgrammeItem programme : programmes)
							if (programme.dbId == reminder.programmeId) reminder.programme = programme;
				}
			}

			// A repeated programmeId replaces the earlier reminder, but the entry keeps its first
			// insertion position.
			put(reminder.programmeId, reminder);
		}
	}
	
	/**
	 * Returns the reminders in insertion order, which matches the order of the source list.
	 */
	public Reminder[] toArray() {
		return Utilities.linkedHashMap2Array(this, Reminder.class);
	}
}
