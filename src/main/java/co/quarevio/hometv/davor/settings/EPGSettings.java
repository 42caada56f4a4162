/*
 * Runs a two-pane settings screen for the programme guide: a left list of entries and a right
 * panel shifted by the screen width, which slides in to show either the genre filter menu or the
 * list of active reminders. The filter and reminder click listeners, built in onCreate, start the
 * slide, set the header labels, inflate their content into the shared holder and assign a role to
 * the shared selectAll label. The back listener slides the panes back and empties the holder. One
 * animating flag, shared by both slide methods and all three listeners, drops clicks while a slide
 * is still running. onCreateView builds and wires the views once and reuses them until
 * onDestroyView clears the cached root.
 */
package co.quarevio.hometv.davor.settings;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.EPGRemindersAdapter;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.davor.FiltersMenuSettings;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.Filter;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.MessageResponse;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.L;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.FiltersMenu;
import co.quarevio.hometv.widget.base.SelectorMenu;

import org.lucasr.twowayview.TwoWayView;

/**
 * Used by settings to show EPG part.
 */
public class EPGSettings extends Fragment {

    private LayoutInflater      insideInflater;
    /**
     * Reassigned on each filter click to the menu found in the newly inflated filters layout.
     */
    private FiltersMenuSettings menu;

    private Context             ctx;
    /**
     * Screen width from ScreenInfo, used both as the right pane's negative margin and as the slide
     * distance, so the two offsets always match.
     */
    private int                 width;

    private LinearLayout.LayoutParams  childParams;
    private RelativeLayout.LayoutParams paramsMargin;
    private RelativeLayout             whole;
    /**
     * holder lives inside the right pane and receives the filters or reminders layout; backClick
     * empties it.
     */
    private LinearLayout               left, right, holder;
    private ViewGroup                  root;

    /**
     * selectAll is one label shared by both panels: the filter panel hands it to the menu as its
     * toggle selector, and the reminder panel gives it a delete-all click listener.
     */
    private TextView back, selectAll;
    private TextView reminderNumber;
    private View     backLink, filter, reminder;

    private View.OnClickListener recordClick, filterClick, reminderClick, backClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        ScreenInfo screenInfo = new ScreenInfo(display);
        // Must be set here because onCreateView, which runs after onCreate, uses width for the
        // right pane's margin.
        width = screenInfo.getWidth();

        ctx = getActivity();
        filterClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignoring taps during a slide keeps a second tap from inflating another filters
                // layout into the holder.
                if (animating)
                    return;

                // animated component
                showRight();
                back.setText(L10N.getTarget("settings_epg/lbl_filters", "Filters"));
                selectAll.setText(L10N.getTarget("settings_epg/lbl_filters_select_all",
                        "Select all"));

                // get inside views
                View filtersView = LayoutInflater.from(ctx).inflate(R.layout.filters, null);
                // Each open adds one filters layout to the holder, and backClick removes it, so
                // the holder holds at most one panel at a time.
                holder.addView(filtersView);

                // setup views
                menu = (FiltersMenuSettings) holder.findViewById(R.id.epg_setting_filters_menu);
                menu.setToggleSelector(selectAll);
                // setupEPGFilters finds the same menu view again in the holder and fills it.
                setupEPGFilters();
            }

        };

        reminderClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (animating)
                    return;

                // animated component
                showRight();
                back.setText(L10N.getTarget("settings_epg/lbl_active_reminders", "Active reminders"));
                selectAll.setText(L10N.getTarget("settings_epg/lbl_remove_reminders", "Remove all"));

                // get inside views
                View reminders = LayoutInflater.from(ctx).inflate(R.layout.epg_reminders, null);
                holder.addView(reminders);

                // get views
                final TwoWayView remindersTable = (TwoWayView) holder
                        .findViewById(R.id.epg_settings_reminders_table);
                remindersTable.setOverScrollMode(View.OVER_SCROLL_NEVER);

                final View tableBg = reminders.findViewById(R.id.reminders_table_bg);
                final View emptyMsg = reminders.findViewById(R.id.epg_settings_reminders_msg);

                // The adapter reads the shared EPGData.reminderMap and is also given the table
                // background and empty-message views.
                remindersTable.setAdapter(new EPGRemindersAdapter(ctx, EPGData.reminderMap,
                        R.layout.epg_item_details_reminder,tableBg, emptyMsg));
                // Whenever the adapter reports a change, the count label in the left pane is
                // rebuilt from the map size. For example, 2 reminders show as "(2)".
                remindersTable.getAdapter().registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        reminderNumber.setText("(" + EPGData.reminderMap.size() + ")");
                        super.onChanged();
                    }
                });
                try {
                    // With 3 reminders the empty message is GONE, and with 0 it is VISIBLE.
                    emptyMsg
                            .setVisibility(EPGData.reminderMap.size() > 0 ? View.GONE : View.VISIBLE);
                } catch (Exception ex) {

                }

                // This replaces any earlier listener on selectAll each time the reminder panel
                // opens. A tap first goes back, which slides left and clears the holder, and then
                // sends one delete request per reminder.
                selectAll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        backLink.performClick();

                        for (final Reminder r : EPGData.reminderMap.toArray()) {
                            SpectarRestClient.Reminder.delete(r.id, AppData.sessionId, AppData.accessToken,
                                    new XMLResponseHandler<MessageResponse>(MessageResponse.class) {
                                        public static final String TAG = "ResponseHandler";

                                        @Override
                                        public void onFailure(Throwable e, String responseString) {
                                            Log.e(TAG, "Error removing reminder: " + e.toString());
                                        }

                                        @Override
                                        public void onSuccessWithData(MessageResponse result) {
                                            // Only a reply message of exactly "ok" counts as
                                            // removal. Any other message leaves the reminder in
                                            // the map and the programme unchanged.
                                            if (!result.message.equals("ok"))
                                                return;

                                            // Find the programme and update it
                                            ProgrammeItem programme = r.programme;
                                            // The map entry is removed by the reminder's programme
                                            // id boxed as a Long, not by the reminder id.
                                            EPGData.reminderMap.remove(Long.valueOf(r.programmeId));
                                            // The reminder may have no programme attached. In that
                                            // case only the map entry is removed.
                                            if (programme != null) {
                                                programme.hasReminder = false;
                                                programme.reminder = null;
                                            }
                                            ((EPGRemindersAdapter) remindersTable.getAdapter()).update();
                                        }

                                        @Override
                                        public void onSuccessWithError(String message,
                                                int responseCode) {
                                            Log.e(TAG, "Error removing reminder: " + message);
                                        }

                                    });
                        }
                    }
                });

            }

        };

        // Mirrors the open listeners: it is ignored while animating, otherwise it slides back and
        // drops the panel content so the next open inflates a fresh layout.
        backClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (animating)
                    return;

                showLeft();
                holder.removeAllViews();
            }
        };
    }

    /**
     * Fills the filter menu with FiltersHelper's options and sets the selectAll text from the
     * current all-active state. It then installs a listener that applies each tap to
     * FiltersHelper, updates the label again, sends the filters to the server when a profile
     * exists, and re-filters today's programmes.
     */
    private void setupEPGFilters() {
        FiltersMenu menu = (FiltersMenu) holder.findViewById(R.id.epg_setting_filters_menu);

        menu.addFilterOptions(FiltersHelper.getFiltersMenuOptions());

        final FiltersMenu menuFinal = menu;
        // When every filter is active, the label shows the "settings_epg/lbl_remove_reminders"
        // text; otherwise it shows the select-all text.
        if (FiltersHelper.isAllActive()) {
            selectAll.setText(L10N.getTarget("settings_epg/lbl_remove_reminders", "Remove all"));
        } else {
            selectAll.setText(L10N.getTarget("settings_epg/lbl_filters_select_all", "Select all"));
        }
        SelectorMenu.SelectionListener listener = new SelectorMenu.SelectionListener() {

            @Override
            public void onSelected(View view) {
                // genre id -1 is the "all" option
                if (((Integer) view.getTag(R.id.genre_id)) == -1) {
                    L.d("Kliknuo: SVE!!!");
                    // The "all" entry toggles: when not all are active it activates all, and when
                    // all are active it deactivates all and also clears every selector in the
                    // menu.
                    if (!FiltersHelper.isAllActive()) {
                        FiltersHelper.setAllActive();
                    } else {
                        FiltersHelper.setAllInActive();
                        menuFinal.deselectAllSelectors();

                    }

                } else {
                    // Any other entry maps its genre tag to a Filter, and the view's current
                    // selected state decides whether that filter becomes active or inactive.
                    Filter filter = FiltersHelper.getFilterById((Integer) view
                            .getTag(R.id.genre_id));
                    L.d("Kliknuo: " + filter.getName());
                    if (view.isSelected())
                        filter.setActive();
                    else
                        filter.setInactive();
                }
                if (FiltersHelper.isAllActive()) {
                    selectAll.setText(L10N.getTarget("settings_epg/lbl_remove_reminders",
                            "Remove all"));
                } else {
                    selectAll.setText(L10N.getTarget("settings_epg/lbl_filters_select_all",
                            "Select all"));
                }
                // The server update runs only when a profile id is set, and passes a null handler,
                // so its result is not examined here.
                if (AppData.profileId != null)
                    SpectarRestClient.User.updateFilters(AppData.sessionId, AppData.accessToken,
                        Long.valueOf(AppData.profileId), null);
                // Programmes in every channel are re-filtered for today's day on every selection,
                // whether or not a profile exists.
                FiltersHelper.filterOutProgrammes(EPGData.channelMap,
                        Utilities.getTodaysDay());
            }
        };

        menu.setSelectionListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is created.
        if (container == null)
            return null;

        // The root is inflated and wired only once. Later calls return the same root until
        // onDestroyView sets it to null.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.epg_layout, container, false);
            if (root == null)
                return root;

            // get animated component
            whole = (RelativeLayout) root.findViewById(R.id.whole);
            left = (LinearLayout) root.findViewById(R.id.leftPart);

            // get inside component
            right = (LinearLayout) root.findViewById(R.id.rightPart);
            holder = (LinearLayout) root.findViewById(R.id.holder);

            // get views
            filter = root.findViewById(R.id.filter);
            reminder = root.findViewById(R.id.reminder);
            reminderNumber = (TextView) root.findViewById(R.id.reminderNumber);
            backLink = root.findViewById(R.id.back);
            back = (TextView) root.findViewById(R.id.backText);
            selectAll = (TextView) root.findViewById(R.id.selectAll);

            // set right offset
            paramsMargin = (RelativeLayout.LayoutParams) right.getLayoutParams();
            // A right margin of minus the screen width is applied to the right pane. The slides
            // then move both panes by exactly that width.
            paramsMargin.setMargins(0, 0, -width, 0);
            right.setLayoutParams(paramsMargin);

            // add onClickListeners
            filter.setOnClickListener(filterClick);
            reminder.setOnClickListener(reminderClick);
            backLink.setOnClickListener(backClick);

            // The count falls back to 0 when the map does not exist yet. For example, a null map
            // gives "(0)" and 4 reminders give "(4)".
            int count = 0;
            if (EPGData.reminderMap != null) {
                count = EPGData.reminderMap.size();
            }

            reminderNumber.setText("(" + count + ")");

        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // Clearing the cached root makes the next onCreateView inflate and wire fresh views
        // instead of returning views from the destroyed hierarchy.
        root = null;
        super.onDestroyView();
    }

    /**
     * Set when a slide starts and cleared only in onAnimationEnd. Every listener and both slide
     * methods check it.
     */
    private boolean animating = false;

    /**
     * Moves both panes together from translation 0 to -width over 250 ms with an
     * accelerate-decelerate curve. If a slide is already running, the call is ignored.
     */
    private void showRight() {
        if (animating)
            return;

        animating = true;

        AnimatorSet as = new AnimatorSet();
        as.playTogether(ObjectAnimator.ofFloat(left, "TranslationX", 0, -width),
                ObjectAnimator.ofFloat(right, "TranslationX", 0, -width));
        as.setDuration(250);
        as.setInterpolator(new AccelerateDecelerateInterpolator());
        as.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing the flag here re-enables clicks only after the slide has fully
                // finished.
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        as.start();

    }

    /**
     * The reverse of showRight: both panes move from translation -width back to 0 over 250 ms. It
     * always starts from -width, whatever the current offset is.
     */
    private void showLeft() {
        if (animating)
            return;
        animating = true;

        AnimatorSet as = new AnimatorSet();
        as.playTogether(ObjectAnimator.ofFloat(left, "TranslationX", -width, 0),
                ObjectAnimator.ofFloat(right, "TranslationX", -width, 0));
        as.setDuration(250);
        as.setInterpolator(new AccelerateDecelerateInterpolator());
        as.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        as.start();

    }
}
