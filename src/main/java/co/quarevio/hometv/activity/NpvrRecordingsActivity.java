/*
 * Shows the nPVR recordings screen, where two buttons each swap a fragment into one holder: a
 * recordings list or a plan-recording fragment, with every change pushed onto the back stack. init
 * inflates the whole layout and rewires the menu and buttons. onCreate, the back key and the
 * recordings menu button all call it, so each of them rebuilds the views. The menu wrapper is
 * shown again when a keyboard becomes visible, and other code can hide or show it or change its
 * title.
 */
package co.quarevio.hometv.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.fragments.NpvrPlanRecordingsFragment;
import co.quarevio.hometv.fragments.NpvrRecordingsFragment;
import co.quarevio.hometv.widget.base.SelectorMenu;

import com.google.android.gms.analytics.HitBuilders;

public class NpvrRecordingsActivity extends BaseActivity {

    private static final String TAG = "NpvrRecordingsActivity";

    FrameLayout fragmentHolder;
    LinearLayout btnNpvrRecords, btnPlanNpvrRecording;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    NpvrRecordingsFragment npvrFragment;


    FrameLayout menuWrapper;
    View npvrMenuBtn;
    TextView menuTitle;

    /**
     * Layout that every init call inflates afresh with setContentView.
     */
    int activityViewResId = R.layout.npvr_loby;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // show menu when the keyboard is not hidden
        Log.e(TAG, "onConfigurationChanged");
        // Only the keyboard becoming visible brings the menu back; a hidden keyboard changes
        // nothing.
        if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            Log.e(TAG, "Keyboard is hidden.");
        } else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            Log.e(TAG, "Keyboard is NOT hidden.");
            showMenu();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        Log.e(TAG, "onBackPressed BackStackCount:" + getFragmentManager().getBackStackEntryCount());

        // With an empty back stack, the base class handles the key. Otherwise the layout is
        // rebuilt before popping, and the pop's boolean result becomes the handled flag.
        if (fragmentManager.getBackStackEntryCount() == 0)
            return super.onBackKeyPressed();

        init();
        return fragmentManager.popBackStackImmediate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate");

        // Each creation of the activity reports one screen view to analytics.
        App.getDefaultTracker().setScreenName("nPVR Activity");
        App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // fragmentManager must be set before init, because init's click handlers and the back key
        // use it.
        fragmentManager = getFragmentManager();
        init();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    private void init() {
        setContentView(activityViewResId);

        SelectorMenu menuView = (SelectorMenu) findViewById(R.id.menu_main);
        setupActivitySelector(menuView);

        menuWrapper = (FrameLayout) findViewById(R.id.menu_wrapper);

        npvrMenuBtn = findViewById(R.id.menu_npvr_btn);
        // Pops one back stack entry, then rebuilds the layout so the buttons and menu show again.
        npvrMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fragmentManager.popBackStackImmediate();
                init();
            }
        });

        menuTitle = (TextView) findViewById(R.id.menu_caption);
        if (menuTitle != null) {
            menuTitle.setText(L10N.getTarget("recordings/lbl_recordings_title", "Snimalica"));
        }


        fragmentHolder = (FrameLayout) findViewById(R.id.fragmentHolder);

        btnNpvrRecords = (LinearLayout) findViewById(R.id.btnNpvrRecords);
        btnNpvrRecords.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Views left in the holder are removed before the transaction replaces its
                // fragment.
                fragmentHolder.removeAllViews();

                fragmentTransaction = fragmentManager.beginTransaction();

                npvrFragment = new NpvrRecordingsFragment();

                fragmentTransaction.replace(R.id.fragmentHolder, npvrFragment);
                // Adding the transaction to the back stack lets onBackKeyPressed undo this
                // replacement.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });

        btnPlanNpvrRecording = (LinearLayout) findViewById(R.id.btnPlanNpvrRecording);
        btnPlanNpvrRecording.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                fragmentHolder.removeAllViews();

                fragmentTransaction = fragmentManager.beginTransaction();

                NpvrPlanRecordingsFragment planRecording = new NpvrPlanRecordingsFragment();

                // Follows the same replace-and-push sequence as the recordings button, chained in
                // one expression.
                fragmentTransaction.replace(R.id.fragmentHolder, planRecording).addToBackStack(null).commit();

            }
        });

    }

    public void hideMenu() {
        if (menuWrapper != null) {
            menuWrapper.setVisibility(View.GONE);
        }
    }

    public void showMenu() {
        if (menuWrapper != null) {
            menuWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty titles are ignored, and the caption view is looked up lazily if init has not
     * found it.
     */
    public void setMenuTitle(String title) {
        if (title != null && !title.isEmpty()) {
            if (menuTitle == null) {
                menuTitle = (TextView) findViewById(R.id.menu_caption);
            }
            if (menuTitle != null) {
                menuTitle.setText(title);
            }
        }
    }

}
