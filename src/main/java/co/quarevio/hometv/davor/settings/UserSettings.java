/*
 * Shows the signed-in user's profile and account details on a settings screen and wires up its
 * buttons. init reads stored values from the app's key-value storage into CharSequence fields,
 * using localized fallbacks. onCreateView then inflates the layout, finds the views and copies
 * those fields into them, so init has to run before the view is built. The parental-control toggle
 * and the PIN edit button both go through a PIN popup on the hosting BaseActivity; on success they
 * save to storage and restart the activity so the screen is rebuilt. Other buttons open the
 * self-care web page in an external browser, swap in the active-devices fragment, show the
 * activation popup, open a web view activity, or log out.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.BaseActivity.PopupCallback;
import co.quarevio.hometv.activity.CGTWebViewActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.SpectarData;

import java.util.List;

public class UserSettings extends Fragment{

	private static final String TAG = "UserSettingsFragment";
	private ToggleButton parentalToggleBtn;
	private CharSequence name;
	private CharSequence packet;
	private TextView nameV, packetV;
	private CharSequence date;
	private CharSequence id;
	private TextView idV;
	private TextView verV;
	private CharSequence email;
	private TextView emailV;
	private CharSequence birthday;
	private TextView birthdayV;
	private CharSequence gender;
	private TextView genderV;
	private CharSequence country;
	private TextView countryV;
	private CharSequence city;
	private TextView cityV;
	private CharSequence phone;
	private TextView phoneV;
	private CharSequence maxAllowedDevices;
	private CharSequence activeDevices;
	private TextView maxAllowedDevicesV;
	private CharSequence rating;
	private TextView ratingV;
	private CharSequence ratingType;
	private TextView ratingTypeV;
	private CharSequence subscriberId;
	private TextView subscriberIdV;
	private CharSequence updatedAt;
	private TextView updatedAtV;
	private CharSequence username;
	private TextView usernameV;
	private TextView dateV;
	private Button btnSelfCarePortal;
	private TextView btnActivateDevice;
	private TextView btnPackagesOverview;
	private TextView lbl_active_devices;
	private TextView active_devices_not_button;
	private LinearLayout viewBtnActiveDevices;

	private Boolean parentalOn = false;

	/**
	 * Storage handle taken from App when the fragment is created; init, the PIN callbacks and
	 * onCreateView all read and write through it.
	 */
	private KeyValueStorage storage = App.getStorage();

	/**
	 * Assigns every display field on every path, so onCreateView can copy them without null
	 * checks; a missing storage key shows the localized unknown label.
	 */
	public void init() {
		String unknown = L10N.getTarget("settings/lbl_unknown", "(unknown)");

		name = storage.readString("name", "") + " " + storage.readString("surname", "");
		// name and surname are joined by a space, so check for blank content
		if (TextUtils.isEmpty(name.toString().trim())) name = unknown;

		packet = "";
		// Packages are shown through their toString; null gives the unknown label, and an empty
		// toString result is also swapped for unknown further down.
		if (SpectarData.packages != null) {
			packet = SpectarData.packages.toString();
		} else {
			packet = unknown;
		}
		id = storage.readString("application_id", unknown);
		email = storage.readString("email", unknown);
		birthday = storage.readString("birth_date", unknown);
		String temp_gender = storage.readString("gender", "");
		// Only the exact value "m" selects the male label; any other stored value, including the
		// empty default, selects the female label. The unknown label is used only as the
		// translation default.
		if (temp_gender.equals("m")){
			gender = L10N.getTarget("register_user/lbl_register_male", unknown);
		}else {
			gender = L10N.getTarget("register_user/lbl_register_female", unknown);
		}
		country = storage.readString("country", unknown);
		city = storage.readString("city", unknown);
		phone = storage.readString("phone", unknown);
		ratingType = storage.readString("ratingType", unknown);
		rating = storage.readString("rating", unknown);
		// A stored rating of "0" is replaced by text saying parental control is off; any other
		// value is shown as stored.
		if("0".equals(rating))
			rating = L10N.getTarget("settings_user/lbl_rating_off", "Parental control is off.");
		subscriberId = storage.readString("externalId", unknown);
		username = storage.readString("username", unknown);
		// -1 is the default used to detect that no profile timestamp was stored.
		long proileUpdatedAt = storage.readLong("profileUpdatedAt", -1L);
		maxAllowedDevices = storage.readString("maxAllowedDevices", unknown);
		activeDevices = storage.readString("activeDevices", unknown);
		packet = packet.length() > 0 ? packet : unknown;
		date = storage.readString("subscriptionExpirationDate", unknown);
		// The stored value is divided by 1000 before formatting as dd.MM.yyyy, e.g. 1700000000000
		// becomes 1700000000; the -1 default gives the unknown label instead.
		updatedAt = (proileUpdatedAt != -1)? Utilities.getUTCTime(proileUpdatedAt / 1000, "dd.MM.yyyy") : unknown;
	}

	private View v;
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		if (container == null)
			return null;
		v = inflater.inflate(R.layout.user_layout, container, false);
		if (v == null)
			return v;

		parentalToggleBtn = (ToggleButton) v.findViewById(R.id.toggle_parental_control);
		Boolean parentalControlOn = storage.readBoolean("parentalControlOn", false);
		// The toggle starts from the stored flag.
		parentalToggleBtn.setChecked(parentalControlOn);
		parentalToggleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View toggle) {
				// isChecked already holds the new state when onClick fires, so a checked toggle
				// means protection is being turned on.
				if(((ToggleButton) toggle).isChecked()){
					((BaseActivity)getActivity()).enterPin(3, new PopupCallback() {

						@Override
						public void onSuccess() {
							// Saves the flag, then finishes and restarts the same activity with no
							// transition animation so it is rebuilt with the new setting.
							storage.storeBoolean("parentalControlOn", true);
							getActivity().overridePendingTransition(0, 0);
							getActivity().finish();
							startActivity(getActivity().getIntent());						
						}

						// The PIN was not accepted, so the toggle is set back to the state it had
						// before the click.
						@Override
						public void onFailure() {
							((ToggleButton) toggle).setChecked(false);
						}

					}, true, false, true);
				}
				else {	
					((BaseActivity)getActivity()).enterPin(3, new PopupCallback() {

						@Override
						public void onSuccess() {
							storage.storeBoolean("parentalControlOn", false);
							getActivity().overridePendingTransition(0, 0);
							getActivity().finish();
							startActivity(getActivity().getIntent());	
						}

						@Override
						public void onFailure() {
							((ToggleButton) toggle).setChecked(true);

						}

					}, true, false, false, true);
				}
			}
		});

		final String unknown = L10N.getTarget("settings/lbl_unknown", "(unknown)");
		View dateDivider = v.findViewById(R.id.date_divider);
		View dateHolder = v.findViewById(R.id.date_holder);
		View packetDivider = v.findViewById(R.id.packet_divider);
		View packetHolder = v.findViewById(R.id.packet_holder);

		// For the HRT app type the subscription-date and package rows and their dividers are
		// hidden; their text views are still filled below.
		if (App.getCurrentType() == App.Type.HRT) {
			dateDivider.setVisibility(View.GONE);
			dateHolder.setVisibility(View.GONE);
			packetDivider.setVisibility(View.GONE);
			packetHolder.setVisibility(View.GONE);
		}
		nameV = (TextView) v.findViewById(R.id.name);
		packetV = (TextView) v.findViewById(R.id.packet);
		dateV = (TextView) v.findViewById(R.id.date);
		idV = (TextView) v.findViewById(R.id.id);
		verV = (TextView) v.findViewById(R.id.ver);
		emailV = (TextView) v.findViewById(R.id.email);
		birthdayV = (TextView) v.findViewById(R.id.birthday);
		genderV = (TextView) v.findViewById(R.id.gender);
		countryV = (TextView) v.findViewById(R.id.country);
		cityV = (TextView) v.findViewById(R.id.city);
		phoneV = (TextView) v.findViewById(R.id.phone);
		maxAllowedDevicesV = (TextView) v.findViewById(R.id.max_allowed_devices);
		lbl_active_devices = (TextView) v.findViewById(R.id.lbl_active_devices);
		active_devices_not_button = (TextView) v.findViewById(R.id.active_devices_not_button);
		ratingV = (TextView) v.findViewById(R.id.rating);
		subscriberIdV = (TextView) v.findViewById(R.id.subscriber_id);

		usernameV = (TextView) v.findViewById(R.id.subscriber_username);

		btnSelfCarePortal = (Button) v.findViewById(R.id.btn_selfCarePortal);

		if (btnSelfCarePortal != null) {
			btnSelfCarePortal.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = null;
					// Page address is the REST client's base URL with self_care.php/ appended.
					uri = Uri.parse(SpectarRestClient.getReallyBaseUrl() + "self_care.php/");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					// Lists the activities that can handle a VIEW intent for that URL, so one can
					// be named explicitly.
					List<ResolveInfo> infoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

					// pick an external browser, skipping activities of this vendor's apps
					if (infoList.size() > 0) {
						for (ResolveInfo info : infoList) {
							if (info.activityInfo.packageName.toLowerCase().contains("morescreens")) continue;

							// Each match that is not skipped overwrites the component set before
							// it, so the last acceptable entry in the list wins.
							intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
							intent.setPackage(info.activityInfo.packageName);
						}
					} 
					
					String thisAppMainModuleName = App.getContext().getPackageName();
					
					// Falls back to the Chrome component when nothing was chosen or the chosen
					// activity is in this app's package, so the page is not handled by this app
					// itself.
					if (intent.getComponent() == null || 
							intent.getComponent().getPackageName().contains(thisAppMainModuleName)) {
						intent.setComponent(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"));
						intent.setPackage("com.android.chrome");
					}

					// NEW_TASK is needed because the intent is started from the application
					// context rather than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						App.getContext().startActivity(intent);
					} catch (Exception e) {
						// If starting throws, for example because the component is not installed,
						// the Firefox component is tried; a second failure is only logged.
						Log.e(TAG, "Failed to start Chrome. Trying to start Firefox");
						intent.setComponent(new ComponentName("org.mozilla.firefox", "org.mozilla.firefox.App"));
						intent.setPackage("org.mozilla.firefox");
						try {
							App.getContext().startActivity(intent);
						} catch (Exception e2) {
							Log.e(TAG, "Unable to start activity with intent:" + intent);
							e2.printStackTrace();
						}
					}
				}
			});
		}

		parentalControlOnInfo = (LinearLayout) v.findViewById(R.id.rl_parental_control_on_info);
		TextView lblParentalControlOn = (TextView) v.findViewById(R.id.lbl_parental_protection_on);

		View btnParentalControlEdit = v.findViewById(R.id.btn_parental_control_edit);
		btnParentalControlEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				((BaseActivity)getActivity()).enterPin(3, new PopupCallback() {
					@Override
					public void onSuccess() {
						// After a successful PIN edit, the value held in JustData.pin is saved
						// under the "pin" key and the activity restarts; failure changes nothing.
						App.getStorage().storeString("pin", JustData.pin);
						getActivity().overridePendingTransition(0, 0);
						getActivity().finish();
						startActivity(getActivity().getIntent());
					}
					@Override
					public void onFailure() {
					}
				}, false, false, true, false);
			}
		});


		viewBtnActiveDevices = (LinearLayout) v.findViewById(R.id.viewBtnActiveDevices);

		viewBtnActiveDevices.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Log.e(TAG, "Active devices onClilck");
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// Replaces the fragment in this screen's container with the active-devices list;
				// adding it to the back stack lets Back return here.
				fragmentTransaction.replace(container.getId(), new ActiveDevicesSettings());
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});


		// The activation row is made visible only when the layout has it and
		// AppData.showActivateDeviceBtn is set; otherwise it keeps its layout visibility.
		if (v.findViewById(R.id.viewActivateDevice) != null && AppData.showActivateDeviceBtn) {
			v.findViewById(R.id.viewActivateDevice).setVisibility(View.VISIBLE);
			btnActivateDevice = (TextView) v.findViewById(R.id.btn_activate_device);
			if (btnActivateDevice != null) {
				btnActivateDevice.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String title = L10N.getTarget("messages/lbl_activate_device_title", "Activate device");
			    		String text = L10N.getTarget("activate/lbl_activate_description", "Type activation password from your device screen to input field below");
			    		String btn_text = L10N.getTarget("activate/lbl_activate_password", "Activate");
			    		String dismiss = L10N.getTarget("messages/lbl_popup_pin_btn_cancel", "Cancel");
			    		((BaseActivity)getActivity()).showActivateDevicePopUp(title, text, btn_text, dismiss, null);
						}
				});
			}
		}
		
		
		if (v.findViewById(R.id.viewPackagesOverview) != null) {
			btnPackagesOverview = (TextView) v.findViewById(R.id.btn_packages_overview);
			if (btnPackagesOverview != null) {
				btnPackagesOverview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens CGTWebViewActivity with no extras.
						Intent cgtWebViewActivity = new Intent(App.getContext(), CGTWebViewActivity.class);
						startActivity(cgtWebViewActivity);
					}
				});
			}
		}

		nameV.setText(name);
		packetV.setText(packet);
		dateV.setText(date);
		idV.setText(id);
		emailV.setText(email);
		birthdayV.setText(birthday);
		genderV.setText(gender);
		countryV.setText(country);
		cityV.setText(city);
		phoneV.setText(phone);
		maxAllowedDevicesV.setText(maxAllowedDevices);
		
		active_devices_not_button.setText(activeDevices);
		// Appends a count in parentheses to the label: the number of installations when
		// AppData.user_active_devices is loaded, e.g. "Active devices" with 3 gives "Active
		// devices (3)"; otherwise the stored activeDevices string.
		if (AppData.user_active_devices != null){
			lbl_active_devices.setText(lbl_active_devices.getText() + " " + "("+AppData.user_active_devices.getApplicationInstallations().size()+")");
		} else {
			lbl_active_devices.setText(lbl_active_devices.getText() + " " + "("+activeDevices+")");
		}
		
		
		ratingV.setText(rating);
		subscriberIdV.setText(subscriberId);
		// Shown as username@subscriberId, e.g. user and 42 give user@42.
		usernameV.setText(username + "@" + subscriberId);
		PackageInfo pinfo = Utilities.getPackageInfo();
		// A null package info shows the unknown label, looked up under a different translation key
		// than the one init uses.
		verV.setText(pinfo != null ? pinfo.versionName : L10N.getTarget("settings_user/lbl_unknown", "(unknown)"));

		Button btnLogout = (Button) v.findViewById(R.id.btn_logout);
		// Logout is handed to the hosting BaseActivity.
		btnLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity)getActivity()).logout();
			}
		});


		return v;
	}

	private LinearLayout parentalControlOnInfo;

}
