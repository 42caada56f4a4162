/*
 * Defers each broadcast to a later main-looper message. goAsync keeps the broadcast pending until
 * finish is called. One static Handler serves every subclass, so the work of all these receivers
 * runs one message at a time.
 */
package co.quarevio.hometv.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * A receiver whose work runs after onReceive has returned: each broadcast is posted to the main
 * looper, so one arriving while another is being handled waits its turn instead of nesting.
 */
public abstract class ReentrantBroadcastReceiver extends BroadcastReceiver {

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final PendingResult result = goAsync();
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					onReceiveAsync(context, intent);
				} finally {
					if (result != null) {
						result.finish();
					}
				}
			}
		});
	}

	public abstract void onReceiveAsync(Context context, Intent intent);
}
