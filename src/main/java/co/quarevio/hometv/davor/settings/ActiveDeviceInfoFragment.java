/*
 * Builds its view in code: a vertical list with a back text on top, then one "label: value" row
 * per field of the ApplicationInstallation passed in the arguments. The back text pops the
 * fragment manager's back stack at once.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.model.ApplicationInstallations.ApplicationInstallation;

/**
 * Details of one active device (the "application_installation" argument), opened from the
 * active devices list; the back text returns to the list.
 */
public class ActiveDeviceInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels, e.g. 32 at a density of 2.0; the cast truncates, so at density 1.33 the
		// result is 21.28, which becomes 21.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(padding, padding, padding, padding);

		TextView back = new TextView(getActivity());
		back.setText(L10N.getTarget("settings_user/lbl_back", "Back"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStackImmediate();
			}
		});
		root.addView(back);

		// Missing arguments and a missing entry both leave device null, and then only the back
		// text is shown.
		ApplicationInstallation device = getArguments() == null ? null
				: (ApplicationInstallation) getArguments().getSerializable("application_installation");
		if (device == null) {
			return root;
		}
		String unknown = L10N.getTarget("settings_user/lbl_unknown", "(unknown)");
		// Model and application names fall back to the localized unknown text when their object is
		// absent; OS name and version are joined with a space as they are.
		addRow(root, L10N.getTarget("settings_user/lbl_device", "Device"),
				device.getDeviceModel() != null ? device.getDeviceModel().getName() : unknown);
		addRow(root, L10N.getTarget("settings_user/lbl_os", "Operating system"),
				device.getOs() + " " + device.getOsVersion());
		addRow(root, L10N.getTarget("settings_user/lbl_application", "Application"),
				(device.getApplication() != null ? device.getApplication().getName() : unknown)
						+ " " + device.getApplicationVersion());
		addRow(root, L10N.getTarget("settings_user/lbl_install_date", "Installed"), device.getInstallationDate());
		addRow(root, L10N.getTarget("settings_user/lbl_last_access_date", "Last access"), device.getLastAccessDate());
		addRow(root, L10N.getTarget("settings_user/lbl_remote_address", "Address"), device.getRemoteAddress());
		addRow(root, L10N.getTarget("settings_user/lbl_uuid", "UUID"), device.getUuid());
		return root;
	}

	private void addRow(LinearLayout root, String label, String value) {
		TextView row = new TextView(getActivity());
		// A null value leaves the part after the colon empty, e.g. "UUID: ".
		row.setText(label + ": " + (value != null ? value : ""));
		root.addView(row);
	}
}
