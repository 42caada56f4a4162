/*
 * Serializable Gson model, so a parsed list can be passed between components as one object. Field
 * names match the JSON keys, so Gson fills them by name without annotations.
 */
package co.quarevio.hometv.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the nPVR reminder list: {"reminder":[{…}]}. Every value is kept as the string
 * the server sent (numbers included).
 */
public class NpvrReminders implements Serializable {

    private ArrayList<Reminder> reminder = null;

    /**
     * Never null: an answer without reminders gives an empty list.
     */
    public List<Reminder> getReminder() {
        // Creates the list once and keeps it, so later calls return the same list and items added
        // through it stay.
        if (reminder == null) {
            reminder = new ArrayList<Reminder>();
        }
        return reminder;
    }

    /**
     * One recording (npvr) or recording request: id, programe_id, npvr_id, recorded ("1" once
     * recorded), title, description, icon, channel_id, channel_name, start, stop
     * ("yyyy-MM-dd H:mm:ss").
     */
    public static class Reminder implements Serializable {

        /**
         * Fields stay null for keys the server leaves out; the getters return them unchanged, so
         * callers check for null before parsing ids or times.
         */
        private String id;
        private String programe_id;
        private String npvr_id;
        private String recorded;
        private String title;
        private String description;
        private String icon;
        private String channel_id;
        private String channel_name;
        private String start;
        private String stop;

        public String getId() {
            return id;
        }

        public String getProgrameId() {
            return programe_id;
        }

        public String getNpvrId() {
            return npvr_id;
        }

        /**
         * A string, not a boolean: compare it with "1" rather than parsing it.
         */
        public String getRecorded() {
            return recorded;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public String getChannelId() {
            return channel_id;
        }

        public String getChannelName() {
            return channel_name;
        }

        public String getStart() {
            return start;
        }

        public String getStop() {
            return stop;
        }
    }
}
