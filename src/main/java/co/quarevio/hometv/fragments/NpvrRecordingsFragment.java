/*
 * Shows recorded content inside NpvrRecordingsActivity. onCreate casts the host activity and sets
 * its menu title from L10N. createView inflates the layout, wires a horizontal RecyclerView to a
 * RecyclerAdapter that receives this fragment, and keeps references to the loading panel and the
 * empty-list overlay. The public show and hide methods toggle those two views and do nothing until
 * createView has found them.
 */
package co.quarevio.hometv.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.NpvrRecordingsActivity;
import co.quarevio.hometv.adapter.RecyclerAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.NpvrReminders;
import co.quarevio.hometv.widget.base.OverlayLayout;

import org.lucasr.twowayview.TwoWayView;

public class NpvrRecordingsFragment extends Fragment {

    private static final String TAG = "NpvrRecordingsFragment"; 
    
    /**
     * Set by casting in onCreate, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    NpvrRecordingsActivity parentActivity;

    // layout
    LayoutInflater layoutInflater;
    
    ViewGroup fragmentContainer;

    // loading view
    RelativeLayout loadingPanel;

    // data to display
    NpvrReminders npvrRemindersObj;

    TwoWayView npvrRecordingsTable; // Table showing recordings

    Context mCtx;
    
    OverlayLayout olNoReminders; // Overlay for no data message
    RelativeLayout layoutForOlNoReminders; // Layout for overlay
    /**
     * Used whenever showNoRemindersMessage gets a null or empty message.
     */
    private static final String NO_REMINDERS_MESSAGE = "Lista snimljenih sadržaja je prazna.";
    
    RecyclerView rvRecordings;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate getActivity():"+getActivity());
        parentActivity = (NpvrRecordingsActivity)getActivity();
        
        // The L10N key falls back to the given default text when no translation is found.
        String mTitle = L10N.getTarget("recordings/lbl_recordings_table_caption", "Snimljeni sadržaj");
        parentActivity.setMenuTitle(mTitle);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView savedInstanceState"+savedInstanceState);
        return createView(inflater, container);
    }       
    
    View createView(LayoutInflater inflater, ViewGroup container) {
    	Log.e(TAG, "createView");
        // inflate and remember for later use
        if (layoutInflater == null || fragmentContainer == null) {
            layoutInflater = inflater;
            fragmentContainer = container;
        }

        // inflate view with layout
        View view = inflater.inflate(R.layout.activity_npvr_recordings, container, false);
        
        loadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);
        
        rvRecordings = (RecyclerView) view.findViewById(R.id.rvRecordings);
        // This tells the RecyclerView that adapter changes do not alter its own size, so it can
        // skip a full relayout when items change.
        rvRecordings.setHasFixedSize(true);
        
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvRecordings.setLayoutManager(linearLayoutManager);
        
        RecyclerAdapter adapter = new RecyclerAdapter(this);
        rvRecordings.setAdapter(adapter);
        
        layoutForOlNoReminders = (RelativeLayout) view.findViewById(R.id.layoutForOlNoReminders);
        
        Log.e(TAG, "App.getContext():"+App.getContext());
        
        return view;
    }


    /**
     * Call only after createView has set loadingPanel; unlike show and hide, this method has no
     * null check.
     */
    private boolean isLoading(){
        return loadingPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * The null check makes this a no-op if called before createView.
     */
    public void showLoading(){
        if(loadingPanel != null)
            loadingPanel.setVisibility(View.VISIBLE);
    }

    public void hideLoading(){
        if(loadingPanel != null)
            loadingPanel.setVisibility(View.GONE);
    }

    
    public void showNoRemindersMessage(String message) {
    	if (layoutForOlNoReminders != null) {
	    	// The text is set only when the overlay is GONE, so a message already on screen is not
	    	// replaced; call hideNoRemindersMessage first to change it. An INVISIBLE overlay is
	    	// also left as it is.
	    	if (layoutForOlNoReminders.getVisibility() == View.GONE) {
	    		String finalMessage = message;
	    		if(message == null || message.isEmpty())
	    			finalMessage = NO_REMINDERS_MESSAGE;

		        TextView txtNoRemindersMessage = (TextView) layoutForOlNoReminders.findViewById(R.id.txtNoRemindersMessage);
		        txtNoRemindersMessage.setText(finalMessage);
		        layoutForOlNoReminders.setVisibility(View.VISIBLE);
	    	}
    	}
    }
    
    public void hideNoRemindersMessage() {
    	if (layoutForOlNoReminders != null) {
	    	// Only a VISIBLE overlay is hidden; an INVISIBLE one stays INVISIBLE and so cannot be
	    	// shown again later.
	    	if (layoutForOlNoReminders.getVisibility() == View.VISIBLE) {
	    		layoutForOlNoReminders.setVisibility(View.GONE);
	    	}
    	}
    }
}
