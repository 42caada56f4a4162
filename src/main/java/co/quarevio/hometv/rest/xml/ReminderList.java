/*
 * Simple XML list of reminders, read from reminder elements directly under response.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.rest.response.Response;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reminders: <response><reminder>…</reminder>…</response>.
 */
@Root(name = "response", strict = false)
public class ReminderList implements Response<Reminder> {

    /**
     * The entries sit inline with no wrapper; the starting empty list keeps getData from returning
     * null when no reminder is sent.
     */
    @ElementList(entry = "reminder", inline = true, required = false)
    private List<Reminder> reminders = new ArrayList<Reminder>();

    @Override
    public List<Reminder> getData() {
        return reminders;
    }
}
