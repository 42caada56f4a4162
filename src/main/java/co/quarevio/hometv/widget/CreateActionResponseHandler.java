/*
 * Handles the reply to a reminder-creation request, which the superclass parses into Reminder
 * objects through ReminderList. Failures and error replies are passed to a ResponseHandler built
 * with "setting". A data reply links its first reminder and the button's programme to each other,
 * stores the reminder in EPGData.reminderMap under the programme's dbId, and marks the button
 * active.
 */
package co.quarevio.hometv.widget;

import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.rest.xml.ReminderList;

import java.util.List;

public class CreateActionResponseHandler extends XMLListResponseHandler<Reminder>
{
	private ResponseHandler mResponseHandler = new ResponseHandler("setting");
	private ReminderButton mButton;
	
	/**
	 * Constructor
	 * @param button - action button
	 */
	public CreateActionResponseHandler( ReminderButton button )
	{
		super(ReminderList.class);
		mButton = button;
	}
	
	@Override
	public void onFailure( Throwable error, String content )
	{
		mResponseHandler.onFailure(error, content);
	}
	
	@Override
	public void onSuccessWithError( String error )
	{
		mResponseHandler.onSuccessWithError(error);
	}
	
	@Override
	public void onSuccessWithData( List<Reminder> data )
	{
	    // A null or empty list leaves the map, the programme and the button untouched, and any
	    // reminders after the first are ignored.
	    if (data != null && data.size() > 0)
	    {
			ProgrammeItem programme = mButton.getProgramme();
			
			Reminder reminder = data.get(0);
			// The same object is stored, so the field changes made below are also visible through
			// the map.
			EPGData.reminderMap.put(programme.dbId, reminder);
			
			// a reminder with a non-zero channel id takes the channel id of the programme
	        if (reminder.channelId != null && reminder.channelId != 0 &&
	                programme.channel != null) {
	            reminder.channelId = programme.channel.id;
	        }
	
			// always force reminder in programme item
			programme.hasReminder = true;
			programme.reminder = reminder;
			reminder.programmeId = programme.dbId;
			reminder.programme = programme;
			if ( programme.channel != null )
			{
				reminder.channelLogoUrl = programme.channel.logoUrl;
			}
	
			mButton.setActive(true);
	    }
	}
}
