/*
 * Hosts the settings tabs, showing one tab fragment at a time in the inflate container. onCreate
 * adds the first fragment directly: the system tab if the intent carries go2settings, otherwise
 * the user tab. It records that fragment in oldFrag and then wires the tab menu. Each tab
 * selection creates its fragment on first use and passes it to inflate(), which skips the fragment
 * already shown and otherwise replaces it through a back-stacked transaction. The recordings tab
 * is hidden unless the stored npvrEnabled flag is true, and the transactions tab is hidden for the
 * HRT app type.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.widget.base.SelectorMenu;

import com.google.android.gms.analytics.HitBuilders;

public class MainActivity extends BaseActivity {

	private View inflate;

	private EPGSettings epg;
	private UserSettings user;
	private SystemSettings system;
	private AboutMaxTvGO about;
	private VODTransactions transactions;
	/**
	 * The fragment currently shown. inflate compares against it by reference to skip redundant
	 * swaps.
	 */
	private Fragment oldFrag;

    private View pvrSettingsTab;
    private PvrSettingsFragment pvrSettingsFragment;

    private FragmentManager fragmentManager;
    /**
     * A committed transaction cannot be reused, so each swap begins a new one and stores it here.
     */
    private FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("Translation testing", "MainActivity settings");

		App.getDefaultTracker().setScreenName("Settings Activity");
		App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

        pvrSettingsTab = findViewById(R.id.recordings);
        // The stored flag defaults to false, so the recordings tab stays hidden until the flag has
        // been saved as true.
        boolean npvrEnablled = App.getStorage().readBoolean("npvrEnabled", false);
        if (!npvrEnablled && pvrSettingsTab != null) {
            pvrSettingsTab.setVisibility(View.GONE);
        }
		TextView menu_caption = (TextView) findViewById(R.id.menu_caption);
		if (menu_caption != null) {
			menu_caption.setText( L10N.getTarget("settings_user/lbl_user_profile", "User profile") );
		}

		// check if we should go to system settings
		boolean go2Settings = getIntent().getBooleanExtra("go2settings", false);

		// setup the system menu
		setupActivityToggle((SelectorMenu) findViewById(R.id.menu_toggle));
		setupActivitySelector((SelectorMenu) findViewById(R.id.menu_main));

		// setup the tab menu
		TabSelectorMenu tabMenu = (TabSelectorMenu) findViewById(R.id.tabMenu);

		// tab to select initially
		TextView toSelect = (TextView) findViewById(go2Settings ? R.id.system : R.id.user);

		// inflate view is replaced by fragments
		inflate = findViewById(R.id.inflate);

		if (mOverlay == null)
			mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);

		// add fragments for tabs
		user = new UserSettings();
		// The user tab is initialised before being added, because the first fragment is added
		// directly rather than through the tab listener.
		user.init();

		system = new SystemSettings();

		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();	// start transaction
		// This first fragment is added without a back-stack entry, so the back stack only contains
		// swaps made later.
		fragmentTransaction.add(R.id.inflate, (go2Settings ? system : user));
		fragmentTransaction.commit();

		// the fragment just added, so its tab's selection below is skipped as a duplicate
		oldFrag = (go2Settings ? system : user);

        // hide the transactions tab for HRT
        if(App.getCurrentType() == App.Type.HRT) {
            findViewById(R.id.transaction).setVisibility(View.GONE);
        }

		// Each case creates its fragment once and reuses it afterwards. The user tab alone re-runs
		// init() on every selection, even when it is already shown.
		tabMenu.setSelectionListener(new SelectorMenu.SelectionListener() {

			@Override
			public void onSelected(View v) {
				switch (v.getId()) {
				case R.id.epg:
					if (epg == null)
						epg = new EPGSettings();

					inflate(epg);
					break;

				case R.id.user:
					if (user == null)
						user = new UserSettings();

					// here we have to reload the data to show up
					user.init();

					inflate(user);
					break;

				case R.id.system:
					if (system == null)
						system = new SystemSettings();

					inflate(system);
					break;

				case R.id.about:
					if (about == null)
						about = new AboutMaxTvGO();

					inflate(about);
					break;
						
				case R.id.transaction:
					if(transactions == null)
						transactions = new VODTransactions();
					
					inflate(transactions);
					break;
                case R.id.recordings:
                    if (pvrSettingsFragment == null)
                        pvrSettingsFragment = new PvrSettingsFragment();
                    inflate(pvrSettingsFragment);
                    break;
				// An id with no matching case shows an error asking the user to retry the
				// selection.
				default:
					showError( L10N.getTarget("settings/lbl_error"), L10N.getTarget("settings/lbl_retry_selection", "Retry selection") );
					break;
				}
			}
		});

		// so the first one is selected
		tabMenu.performSelect(toSelect);
	}

	/**
	 * Does nothing when asked to show the fragment already recorded in oldFrag, so repeated taps
	 * on the same tab add no back-stack entries.
	 */
	private void inflate(Fragment frag) {
		// prevent reloading the same thing
		if (oldFrag == frag)
			return;

		oldFrag = frag;

		fragmentTransaction = fragmentManager.beginTransaction();
		// Each swap goes on the back stack, so the system back action reverses the last swap.
		fragmentTransaction
		.replace(R.id.inflate, frag)
		.addToBackStack(null)
		.commit();
	}
}
