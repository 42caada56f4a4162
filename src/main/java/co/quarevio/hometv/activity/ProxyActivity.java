/*
 * Entry activity for app launches and inbound links. It shows a loader over the splash layout,
 * checks whether the launch intent is a view or browsable link, and passes such an intent on to
 * the main activity through App.browsableIntent. If some activity is already current, the client
 * is identified again when a previous activity also exists; otherwise this activity finishes. It
 * also stores startup flags and times, logs an app-start event, reads a channel or video id from
 * the extras for catch-up playback, and resets the PIN-entered state.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.application.Starter;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Date;

public class ProxyActivity extends BaseActivity {

	private static final String TAG = "ProxyActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set ahead of super.onCreate, so the flag is already in place while the base class's
		// creation runs.
		Starter.createLoginActivity=true;

		super.onCreate(savedInstanceState);

		if (App.getCurrentActivity() != null){

			if (App.getPreviousActivity() != null) {

				Starter.identifyClientWithRetrofit();

			}else{
				this.finish();
			}

		}

		// loader in case background image is null or something
		mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
		showOverlay();
		setContentView(R.layout.splash_screen_layout);

		Uri targetUri = null;

		Intent callingIntent = getIntent();
		Bundle extras = callingIntent.getExtras();
		// When the intent carries an App Links target URL, it replaces the intent's data, so the
		// forwarded intent holds the link target.
		targetUri = AppLinks.getTargetUrlFromInboundIntent(this, callingIntent);
		if (targetUri != null) {
			callingIntent.setData(targetUri);
		}

		if (callingIntent != null  && Intent.ACTION_VIEW.equals(callingIntent.getAction()) ||
				(callingIntent.getCategories() != null && callingIntent.getCategories().contains(Intent.CATEGORY_BROWSABLE))){

			App.browsableIntent = callingIntent;

			if ( App.getCurrentActivity() != null ){
				// An existing main activity receives the intent directly. Any other current
				// activity instead starts a copy of the intent aimed at MainActivity, and this
				// proxy finishes.
				if(App.getCurrentActivity() instanceof MainActivity ){
					((MainActivity)App.getCurrentActivity()).onNewIntent(App.browsableIntent);
				}else{

					Intent mainIntent = new Intent(App.browsableIntent);
					mainIntent.setClass(App.getContext(), MainActivity.class);
					startActivity(mainIntent);
					finish();
				}
			}
		}

		App.getStorage().storeBoolean("appStarted", true);

		//answers log app start

		Date now = new Date(System.currentTimeMillis());

		Answers.getInstance().logCustom(new CustomEvent("App starting time")
				.putCustomAttribute("Start time", now.toString()));

		if( extras != null && (extras.getLong("channelId") != 0 || extras.getString("vid") != null) ) {

			long cid = extras.getLong("channelId");
			String vid = extras.getString("vid");

			// The vid string is used when no channel id is given: vid "42" with no channelId gives
			// cid 42. A non-numeric vid throws NumberFormatException from Long.valueOf.
			if(cid == 0 && vid != null )
				cid = Long.valueOf(vid);

			MainActivity.setChannelId(cid);
			MainActivity.shouldPlayCatchup = true;

		}

		Starter.setupWebImageHelper();

		// Records focus as lost now and the PIN as not entered, both in storage and in JustData.
		App.getStorage().storeLong("timeLostFocus", System.currentTimeMillis());
		App.getStorage().storeBoolean("pinEntered", false);
		JustData.pinEntered = false;

	}

	@Override
	protected void onResume(){
		super.onResume();

		Bundle extras = getIntent().getExtras();
	}



}
