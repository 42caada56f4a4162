/*
 * Shows the user's registered application installations as a table with one row per entry, taken
 * from the shared AppData.user_active_devices list. Tapping a column header sorts that list and
 * flips the header's arrow between ascending and descending. It also clears the arrows from the
 * other headers and rebuilds every row through init. Each row has an info button that opens a
 * detail fragment and a delete button that, after a confirmation dialog, asks the installation
 * object to delete itself. The row whose id matches the stored application_id shows a pin instead
 * of a delete button. onCreateView has to run before any sorting or init, because it binds the
 * header and table fields those methods use.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ApplicationInstallations;
import co.quarevio.hometv.model.ApplicationInstallations.ApplicationInstallation;

import java.util.Collections;
import java.util.Comparator;

public class ActiveDevicesSettings extends Fragment implements View.OnClickListener
{
    /**
     * Per-row holder stored as the row's tag, so a click listener can find the installation its
     * row represents from the row itself.
     */
    private static class ViewHolder
    {
        ApplicationInstallation device;
        TextView txtDevice;
        TextView txtApplication;
        TextView txtInstallDate;
        TextView txtLastAccessDate;
        ImageView imgBtn_info;
        ImageView imgBtn_delete;
    }

    TableLayout table;
    TextView txtBtn_back_from_fragment;

    TextView thDevice;
    TextView thApplication;
    TextView thInstallDate;
    TextView thLastaAccessDate;
    /**
     * Each column has its own direction flag, and each starts true, so a column's first tap sorts
     * ascending. The flags are not reset when another column is used: after one Device tap (flag
     * now false) and then an Application tap, a second Device tap sorts descending.
     */
    boolean isDeviceAscSort = true;
    boolean isAppAscSort = true;
    boolean isInstallDateAscSort = true;
    boolean isLastAccesDateAscSort = true;

    public static String TAG = "ActiveDevicesSettings";

    @Override
    public void onClick(View view)
    {
        Log.e(TAG, "onClick " + view);
        // There is nothing to sort until the installation list has been loaded, so taps before
        // then only log.
        if (AppData.user_active_devices == null || AppData.user_active_devices.getApplicationInstallations() == null)
        {
            return;
        }
        // The four header ids map to the four sort methods; any other view id matches no case and
        // does nothing.
        switch (view.getId())
        {
            case R.id.thDevice:
                sortByDevice(view);
                break;
            case R.id.thApplication:
                sortByApplication(view);
                break;
            case R.id.thInstallDate:
                sortByInstallDate(view);
                break;
            case R.id.thLastAccessDate:
                sortByLastAccessDate(view);
                break;
        }
    }

    private void sortByDevice(View view)
    {
        // Clears the other headers first; the tapped header then gets its own arrow in the branch
        // below.
        removeOtherCompoundDrawables(view);

        if (isDeviceAscSort)
        {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_ascending_arrow, 0);
            if (AppData.user_active_devices.getApplicationInstallations() != null)
            {
                Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallation>() {
                    @Override
                    public int compare(ApplicationInstallation device1, ApplicationInstallation device2) {
                        // Rows where either side has no device model compare as equal to the other
                        // row instead of failing on the name lookup.
                        if(device1.getDeviceModel() != null && device2.getDeviceModel() != null) {
                            return device1.getDeviceModel().getName().compareToIgnoreCase(device2.getDeviceModel().getName());
                        }
                        else {return 0;}
                    }
                });
            }
            isDeviceAscSort = false;
        }
        else
        {
            if (AppData.user_active_devices.getApplicationInstallations() != null)
            {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_descending_arrow, 0);
                Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallation>() {
                    @Override
                    public int compare(ApplicationInstallation device1, ApplicationInstallation device2) {
                        if(device1.getDeviceModel() != null && device2.getDeviceModel() != null) {
                            // Descending order comes from swapping the arguments of the ascending
                            // comparison rather than negating its result.
                            return device2.getDeviceModel().getName().compareToIgnoreCase(device1.getDeviceModel().getName());
                        }
                        else {return 0;}
                    }
                });
                isDeviceAscSort = true;
            }
        }

        // Rebuilds all rows from the reordered list; without this the arrow would change but the
        // rows would keep their old order.
        init(App.getContext());
    }

    /**
     * Same toggle pattern as sortByDevice, keyed on the application name and compared
     * case-insensitively.
     */
    private void sortByApplication(View view)
    {
        removeOtherCompoundDrawables(view);

        if (isAppAscSort)
        {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_ascending_arrow, 0);

            Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallation>()
            {
                @Override
                public int compare(ApplicationInstallation device1, ApplicationInstallation device2)
                {
                    return device1.getApplication().getName().compareToIgnoreCase(device2.getApplication().getName());
                }
            });

            isAppAscSort = false;
        }
        else
        {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_descending_arrow, 0);
            Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallation>()
            {
                @Override
                public int compare(ApplicationInstallation device1, ApplicationInstallation device2)
                {
                    return device2.getApplication().getName().compareToIgnoreCase(device1.getApplication().getName());
                }
            });

            isAppAscSort = true;
        }

        init(App.getContext());
    }

    /**
     * Install dates are compared as text, case-insensitively, so the order is lexical. It matches
     * chronological order only when the stored format puts the largest unit first and pads
     * numbers; for example "10" sorts before "9" because '1' comes before '9'.
     */
    private void sortByInstallDate(View view)
    {
        removeOtherCompoundDrawables(view);

        if (isInstallDateAscSort)
        {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_ascending_arrow, 0);
            Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallation>()
            {
                @Override
                public int compare(ApplicationInstallation device1, ApplicationInstallation device2)
                {
                    return device1.getInstallationDate().compareToIgnoreCase(device2.getInstallationDate());
                }
            });

            isInstallDateAscSort = false;
        }
        else
        {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_descending_arrow, 0);
            Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallation>()
            {
                @Override
                public int compare(ApplicationInstallation device1, ApplicationInstallation device2)
                {
                    return device2.getInstallationDate().compareToIgnoreCase(device1.getInstallationDate());
                }
            });

            isInstallDateAscSort = true;
        }

        init(App.getContext());
    }

    /**
     * Uses the same lexical text comparison as the install date sort, applied to the last access
     * date.
     */
    private void sortByLastAccessDate(View view)
    {
        removeOtherCompoundDrawables(view);

        if (isLastAccesDateAscSort)
        {
            if (AppData.user_active_devices.getApplicationInstallations() != null)
            {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_ascending_arrow, 0);
                Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallation>() {
                    @Override
                    public int compare(ApplicationInstallation device1, ApplicationInstallation device2) {
                        return device1.getLastAccessDate().compareToIgnoreCase(device2.getLastAccessDate());
                    }
                });

                isLastAccesDateAscSort = false;
            }
        }
        else
        {
            if (AppData.user_active_devices.getApplicationInstallations() != null)
            {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_descending_arrow, 0);
                Collections.sort(AppData.user_active_devices.getApplicationInstallations(), new Comparator<ApplicationInstallation>() {
                    @Override
                    public int compare(ApplicationInstallation device1, ApplicationInstallation device2) {
                        return device2.getLastAccessDate().compareToIgnoreCase(device1.getLastAccessDate());
                    }
                });

                isLastAccesDateAscSort = true;
            }
        }

        init(App.getContext());
    }

    /**
     * Clears the sort arrow from every header except the tapped one, so at most one header shows a
     * direction at a time.
     */
    private void removeOtherCompoundDrawables(View view)
    {
        if (thDevice != view)
        {
            thDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (thApplication != view)
        {
            thApplication.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (thInstallDate != view)
        {
            thInstallDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (thLastaAccessDate != view)
        {
            thLastaAccessDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        // Stores this instance in a static field on App as soon as the fragment is created.
        App.activeDeviceSettingsView = this;
    }

    private void reinit()
    {
        if (table != null && AppData.user_active_devices.getApplicationInstallations() != null)
        {
            AppData.user_active_devices.getApplicationInstallations();

            for (int j = 0; j < table.getChildCount(); j++)
            {
            }
        }
    }

    /**
     * Rebuilds the table from scratch. Existing rows are removed first so that repeated calls
     * after each sort don't stack duplicate rows, then one row is inflated per installation in the
     * list's current order.
     */
    public void init(Context context)
    {
        if (table != null && table.getChildCount() > 0)
        {
            table.removeAllViews();
        }

        for (ApplicationInstallation model : AppData.user_active_devices.getApplicationInstallations())
        {
            // Inflated with no parent, so the layout_ attributes on the row's root are ignored and
            // the row takes the table's default layout parameters when it is added.
            LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.active_devices_row, null);
            final ViewHolder holder = new ViewHolder();
            holder.device = model;
            holder.txtDevice = ll.findViewById(R.id.txtDevice);
            holder.txtApplication = ll.findViewById(R.id.txtApplication);
            holder.txtInstallDate = ll.findViewById(R.id.txtInstallDate);
            holder.txtLastAccessDate = ll.findViewById(R.id.txtLastAccessDate);
            holder.imgBtn_info = ll.findViewById(R.id.imgBtn_info);
            holder.imgBtn_delete = ll.findViewById(R.id.imgBtn_delete);
            // A missing device model leaves the device cell blank instead of failing.
            if (model.getDeviceModel() != null) {
                holder.txtDevice.setText(model.getDeviceModel().getName());
            }
            else {
                holder.txtDevice.setText("");
            }
            holder.txtApplication.setText(model.getApplication().getName());
            holder.txtInstallDate.setText(model.getInstallationDate());
            holder.txtLastAccessDate.setText(model.getLastAccessDate());

            // The listener reads the holder from the row tag at click time; the tag is set near
            // the end of this loop iteration, before the row can be tapped.
            holder.imgBtn_info.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Bundle bundle = new Bundle();
                    ViewHolder viewHolder = (ViewHolder) ll.getTag();
                    // The detail fragment receives the installation under the key
                    // "application_installation", so it has to read that same key.
                    bundle.putSerializable("application_installation", viewHolder.device);

                    ActiveDeviceInfoFragment fragment = new ActiveDeviceInfoFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // Replaces whatever fills the R.id.inflate container and records the step on
                    // the back stack, so pressing back returns to this list.
                    transaction.replace(R.id.inflate, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            // The installation of this app is pinned and cannot be deleted from here
            String current_app_id = App.getStorage().readString("application_id", null);
            // When no application_id is stored the lookup yields null, which never equals an
            // installation id, so every row then gets a delete listener.
            if(model.getId().equals(current_app_id)) {
                // The pinned row only swaps its icon and gets no click listener, so tapping it
                // does nothing.
                holder.imgBtn_delete.setImageResource(R.drawable.pin24x24);
            }
            else {
                holder.imgBtn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion is blocked only when subscriber info exists and reports it
                        // disabled; with no subscriber info the confirmation dialog is still
                        // shown.
                        if (AppData.user_active_devices.getSubscriberInfo() != null && !AppData.user_active_devices.getSubscriberInfo().getIsAppInstallDeleteEnabled()) {
                            App.getCurrentActivity().showError(L10N.getTarget("settings/lbl_error", "Greška"),
                                    L10N.getTarget("settings_user/lbl_active_devices_delete_disabled", "Brisanje uređaja je trenutno onemogućeno"));
                            return;
                        }
                        ViewHolder viewHolder = (ViewHolder) ll.getTag();
                        ApplicationInstallation device = viewHolder.device;
                        String deviceName = "";
                        // The device name is added under the prompt only when it is present and
                        // non-empty, so the second line of the message may be blank.
                        if(device.getDeviceModel() != null && device.getDeviceModel().getName() != null && !device.getDeviceModel().getName().isEmpty()) {
                            deviceName = device.getDeviceModel().getName();
                        }
                        App.getCurrentActivity().showYesNo(L10N.getTarget("settings_user/active_devices_confirmation"),
                                L10N.getTarget("settings_user/delete_device_confirmation_text", "Delete device?") + "\n" + deviceName,
                                L10N.getTarget("messages/lbl_popup_error_btn", "OK"),
                                L10N.getTarget("messages/lbl_error_home_empty_btn_cancel", "Cancel"),
                                new BaseActivity.PopupCallback() {
                                    @Override
                                    public void onSuccess()
                                    {
                                        // Runs only from the dialog's success callback; onFailure
                                        // does nothing.
                                        device.deleteApplicationInstallation();
                                    }
                                    @Override
                                    public void onFailure() {}
                                });
                    }
                });
            }

            // The tag is set before the row is added, so the info and delete listeners above can
            // recover the holder when tapped.
            ll.setTag(holder);
            table.addView(ll);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a container no view is created, and none of the header or table fields are
        // bound.
        if (container == null)
        {
            return null;
        }

        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.active_devices_settings_layout, container, false);

        if (rootView == null)
        {
            return rootView;
        }

        txtBtn_back_from_fragment = rootView.findViewById(R.id.txtBtn_back_from_fragment);
        txtBtn_back_from_fragment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pops synchronously, so this screen is left at once.
                getFragmentManager().popBackStackImmediate();
            }
        });

        thDevice = rootView.findViewById(R.id.thDevice);
        thApplication = rootView.findViewById(R.id.thApplication);
        thInstallDate = rootView.findViewById(R.id.thInstallDate);
        thLastaAccessDate = rootView.findViewById(R.id.thLastAccessDate);

        // The fragment itself handles all four header taps and dispatches by view id in onClick.
        thDevice.setOnClickListener(this);
        thApplication.setOnClickListener(this);
        thInstallDate.setOnClickListener(this);
        thLastaAccessDate.setOnClickListener(this);

        table = (TableLayout) rootView.findViewById(R.id.tblActiveDevices);

        // When the installation list has not been loaded, the table stays empty and
        // ApplicationInstallations.getList is called instead of init; only init adds rows to the
        // table.
        if (AppData.user_active_devices == null)
        {
            ApplicationInstallations.getList();
        }
        else
        {
            // The first build uses the inflater's context for inflating rows, while rebuilds after
            // sorting use App.getContext().
            init(inflater.getContext());
        }

        return rootView;
    }

}
