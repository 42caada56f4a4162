/*
 * Models the guide's fourteen days in one enum and moves between them relative to
 * Utilities.getTodaysDay(). Day numbers differ from ordinals by a fixed offset of six. The step
 * methods cross the join between PASTDAY1 and today, and getNextDaysCatchup chains getNextDay.
 */
package co.quarevio.hometv.utilities;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.model.ProgrammeItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The days of the programme guide. Ordinals 0-6 are the catch-up days before today, PASTDAY7
 * (seven days back) to PASTDAY1 (yesterday), with day numbers -6 to 0; ordinals 7-13 are the
 * weekdays Sunday to Saturday with day numbers 1 to 7, as Calendar.DAY_OF_WEEK counts them.
 * A weekday stands for its next occurrence from today on, today included.
 */
public enum Day {
	PASTDAY7, PASTDAY6, PASTDAY5, PASTDAY4, PASTDAY3, PASTDAY2, PASTDAY1,
	SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

	private static final int PAST_DAYS = 7;
	private static final String[] WEEKDAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

	/**
	 * -6..0 for the past days, 1 (Sunday) .. 7 (Saturday) for the weekdays.
	 */
	public int getDayNumber() {
		// PASTDAY7 (ordinal 0) gives -6, PASTDAY1 (6) gives 0, SUNDAY (7) gives 1 and SATURDAY
		// (13) gives 7.
		return ordinal() - (PAST_DAYS - 1);
	}

	/**
	 * The Day of a day number: Calendar.DAY_OF_WEEK for weekdays, -6..0 for past days; null for
	 * any other number.
	 */
	public static Day byDayNumber(int dayNumber) {
		// Inverse of getDayNumber. 3 gives ordinal 9, which is TUESDAY, while 8 gives ordinal 14
		// and falls outside.
		int ordinal = dayNumber + (PAST_DAYS - 1);
		Day[] values = values();
		if (ordinal < 0 || ordinal >= values.length) {
			return null;
		}
		return values[ordinal];
	}

	/**
	 * The label of the current day.
	 */
	public static String today() {
		return L10N.getTarget("culture/lbl_today", "Today");
	}

	/**
	 * The weekday's localized name, or the date ("dd.MM.") of a past day.
	 */
	public String label() {
		if (getDayNumber() <= 0) {
			return Utilities.getDayLabelInPast(getDayNumber());
		}
		// Weekday numbers 1..7 index the array at 0..6. The English name serves as both key suffix
		// and fallback, as in "culture/lbl_monday" and "Monday".
		String name = WEEKDAY_NAMES[getDayNumber() - 1];
		return L10N.getTarget("culture/lbl_" + name.toLowerCase(), name);
	}

	/**
	 * The calendar day after this one: PASTDAY1 is followed by today, a weekday by the next
	 * weekday. null after the last day the guide holds (the day before today's weekday).
	 */
	public Day getNextDay() {
		Day today = Utilities.getTodaysDay();
		if (this == PASTDAY1) {
			return today;
		}
		if (getDayNumber() <= 0) {
			return values()[ordinal() + 1];
		}
		// Saturday wraps to Sunday (7 % 7 + 1 = 1). With today WEDNESDAY, TUESDAY gives null
		// because its next day would be today.
		Day next = byDayNumber(getDayNumber() % 7 + 1);
		return next == today ? null : next;
	}

	/**
	 * The calendar day before this one: today is preceded by PASTDAY1, another weekday by the
	 * previous weekday, a past day by the one further back. null before PASTDAY7.
	 */
	public Day getPreviousDay() {
		if (this == PASTDAY7) {
			return null;
		}
		if (getDayNumber() <= 0) {
			return values()[ordinal() - 1];
		}
		if (this == Utilities.getTodaysDay()) {
			return PASTDAY1;
		}
		return byDayNumber(getDayNumber() == 1 ? 7 : getDayNumber() - 1);
	}

	/**
	 * This day and the days after it up to today, in calendar order, as far as the map holds
	 * them: the days whose programmes can be watched as catch-up from this day on.
	 */
	public ArrayList<Day> getNextDaysCatchup(LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap) {
		ArrayList<Day> days = new ArrayList<Day>();
		Day today = Utilities.getTodaysDay();
		Day day = this;
		// The size bound caps the walk at fourteen steps. From a past day the walk stops after
		// today. From a weekday it ends when getNextDay returns null: with today MONDAY, THURSDAY
		// visits THURSDAY through SUNDAY.
		while (day != null && days.size() < values().length) {
			if (programmesMap.containsKey(day)) {
				days.add(day);
			}
			if (day == today) {
				break;
			}
			day = day.getNextDay();
		}
		return days;
	}
}
