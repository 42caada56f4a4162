/*
 * Supplies the Cast framework with its session options. The media notification has two buttons,
 * toggle playback and stop casting, and tapping it opens ExpandedControlsActivity. The options are
 * bound to the receiver application id given to the builder, and no extra session providers are
 * added.
 */
package co.quarevio.hometv.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider
{
    @Override
    public CastOptions getCastOptions(Context context)
    {
        // The int array holds indexes into the actions list for the compact notification view, so
        // {1} shows only the stop-casting button there.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
            .setActions(Arrays.asList(
                MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                MediaIntentReceiver.ACTION_STOP_CASTING),
            new int[]{1})
            .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
            .build();

        CastMediaOptions castMediaOptions = new CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .build();

        return new CastOptions.Builder()
            .setReceiverApplicationId("RECEIVER_APP_ID")
            .setCastMediaOptions(castMediaOptions)
            .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context)
    {
        // Returning null adds no session providers beyond the default Cast one.
        return null;
    }
}
