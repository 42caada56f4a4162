/*
 * Serves as the base of every screen. It tracks the screen's life-cycle state and shows a loading
 * overlay on the window's decor view. It opens popups one at a time: others wait in mPendingPopups
 * until the open dialog is dismissed or the screen resumes. PIN checks compare the entry against
 * JustData or stored PINs and answer through PopupCallback, and a wrong entry reopens the popup
 * with one try fewer. The class also routes main-menu items and decides where back goes: the
 * previous screen, home, or closing the task. Finally, it clears the session on logout and turns
 * deep links into a channel and programme for MainActivity.
 */
package co.quarevio.hometv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.widget.base.SelectorMenu;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

/**
 * Base of the app's screens: loading overlay, popups (errors, yes/no, PIN, device activation),
 * parental rules, main menu routing, back / menu / search keys, deep links and the screen's
 * state for ApplicationObserver.
 */
public class BaseActivity extends FragmentActivity implements SelectableActivity {

	private static final String TAG = "BaseActivity";

	public static final String WATCH_CONTENT_MESSAGE_1 = "This content cannot be played.";
	public static final String WATCH_CONTENT_MESSAGE_2 = "This channel is not available in your subscription.";
	public static final String WATCH_CONTENT_MESSAGE_3 = "Catch-up is not available for this channel.";
	public static final String WATCH_CONTENT_MESSAGE_4 = "You are not subscribed to this content.";

	/**
	 * onSuccess answers yes, a correct PIN or a finished activation; onFailure answers no, cancel,
	 * the last wrong PIN or a failed request.
	 */
	public interface PopupCallback {
		void onSuccess();
		void onFailure();
	}

	public interface ErrorPopupCallback {
		void onClose();
	}

	/** Life-cycle state of the screen. */
	public enum State {
		CREATED, RUNNING, PAUSED, STOPPED, DESTROYED
	}

	protected View mOverlay;
	/**
	 * 0 means no channel came from a deep link; an empty intentProgrammeID means no programme.
	 */
	protected long intentChannelId = 0;
	protected String intentProgrammeID = "";

	private State mState = State.CREATED;
	private FocusChangeListener mFocusChangeListener;
	/**
	 * The one dialog that is open now; while it is non-null, new popups are queued instead of
	 * shown.
	 */
	private Dialog mActivePopup;
	/**
	 * Only touched on the UI thread, through popup and checkPendingPopups.
	 */
	private final Queue<Runnable> mPendingPopups = new ArrayDeque<>();
	/**
	 * True when the last resolveImplicitIntentData found a channel; reset at the start of each
	 * call.
	 */
	private boolean mIntentDataResolved = false;
	/**
	 * Set once a resolved link hands off to the player; it is not cleared in this class.
	 */
	private boolean mStartingLinearPlayer = false;

	/************************************************************************************************
	 * Life cycle and state
	 ***********************************************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mState = State.CREATED;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mState = State.RUNNING;
		// Popups queued while the screen was paused or stopped show here, one at a time.
		checkPendingPopups();
	}

	@Override
	protected void onPause() {
		// The state changes before super, so anything running during super.onPause already sees
		// PAUSED.
		mState = State.PAUSED;
		super.onPause();
	}

	@Override
	protected void onStop() {
		mState = State.STOPPED;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mState = State.DESTROYED;
		// The open dialog is dismissed and the queue cleared, so no waiting popup opens on a
		// destroyed screen.
		if (mActivePopup != null) {
			mActivePopup.dismiss();
			mActivePopup = null;
		}
		mPendingPopups.clear();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Without a listener, focus changes are only passed to the framework.
		if (mFocusChangeListener == null) {
			return;
		}
		if (hasFocus) {
			mFocusChangeListener.onFocused(this);
		} else {
			mFocusChangeListener.onFocusLost(this);
		}
	}

	public State getState() {
		return mState;
	}

	public void setFocusChangeListener(FocusChangeListener listener) {
		mFocusChangeListener = listener;
	}

	/** Started and not stopped: the screen can be seen. */
	public boolean isVisible() {
		// CREATED and STOPPED count as not visible.
		return mState == State.RUNNING || mState == State.PAUSED;
	}

	public int getWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public ScreenInfo.Density getDensity() {
		return new ScreenInfo(getWindowManager().getDefaultDisplay()).getDensity();
	}

	public Activity getActivity() {
		return this;
	}

	private void onUiThread(Runnable r) {
		// On the main thread the work runs at once, so a caller sees its effect on return;
		// otherwise it is posted to the UI thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			runOnUiThread(r);
		}
	}

	/************************************************************************************************
	 * Overlay
	 ***********************************************************************************************/

	public void showOverlay() {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				// The overlay is inflated once and reused by every later call.
				if (mOverlay == null) {
					mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
				}
				// On the decor view, so a later setContentView leaves it in place.
				if (mOverlay.getParent() == null) {
					((ViewGroup) getWindow().getDecorView()).addView(mOverlay, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				mOverlay.setVisibility(View.VISIBLE);
				// bringToFront keeps it above views added after the first show.
				mOverlay.bringToFront();
			}
		});
	}

	/** The overlay with the given drawable as its logo. */
	public void showOverlay(final int drawable) {
		// When called off the UI thread, both runnables are posted in order, so the logo is set
		// after the overlay exists.
		showOverlay();
		onUiThread(new Runnable() {
			@Override
			public void run() {
				ImageView logo = (ImageView) mOverlay.findViewById(R.id.logo_loader);
				if (logo != null) {
					logo.setImageResource(drawable);
					logo.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/** The overlay with the image at logoUrl as its logo. */
	public void showOverlay(final String logoUrl) {
		showOverlay();
		onUiThread(new Runnable() {
			@Override
			public void run() {
				ImageView logo = (ImageView) mOverlay.findViewById(R.id.logo_loader);
				// A null URL leaves the logo as it was.
				if (logo != null && logoUrl != null) {
					UrlImageViewHelper.setUrlDrawable(logo, logoUrl);
					logo.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Only hides the overlay; it stays attached, so the next show only makes it visible again.
	 */
	public void hideOverlay() {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				if (mOverlay != null) {
					mOverlay.setVisibility(View.GONE);
				}
			}
		});
	}

	public void removeOverlay() {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				// Detaches the overlay; the view is kept, so a later showOverlay re-adds it.
				if (mOverlay != null && mOverlay.getParent() instanceof ViewGroup) {
					((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
				}
			}
		});
	}

	public boolean isOverlayVisible() {
		// The overlay must be both attached and VISIBLE; a hidden or detached overlay gives false.
		return mOverlay != null && mOverlay.getParent() != null && mOverlay.getVisibility() == View.VISIBLE;
	}

	/************************************************************************************************
	 * Popups: one shows at a time, the others wait until it closes.
	 ***********************************************************************************************/

	public Dialog getActivePopup() {
		return mActivePopup;
	}

	public void closePopup() {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				// The field is cleared before dismiss, so the dismiss listener finds no match and
				// goes straight to showing the next waiting popup.
				if (mActivePopup != null) {
					Dialog popup = mActivePopup;
					mActivePopup = null;
					popup.dismiss();
				}
			}
		});
	}

	/** Shows the next waiting popup if none is open; true while a popup is open. */
	public boolean checkPendingPopups() {
		// A popup opened here by poll sets mActivePopup synchronously through open, so the return
		// value already includes it.
		if (mActivePopup == null && !mPendingPopups.isEmpty() && !isFinishing()) {
			mPendingPopups.poll().run();
		}
		return mActivePopup != null;
	}

	/**
	 * Requests on a finishing or destroyed screen are dropped. A request arriving while another
	 * popup is open is queued, and otherwise it is shown at once.
	 */
	private void popup(final Runnable show) {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing() || mState == State.DESTROYED) {
					return;
				}
				if (mActivePopup != null) {
					mPendingPopups.offer(show);
				} else {
					show.run();
				}
			}
		});
	}

	/**
	 * setCancelable(false) stops back and outside touches from dismissing the dialog, so only its
	 * buttons close it.
	 */
	private void open(Dialog dialog) {
		mActivePopup = dialog;
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// The field is cleared only if it still holds this dialog, so a newer popup that a
				// button callback opened stays registered.
				if (mActivePopup == d) {
					mActivePopup = null;
				}
				checkPendingPopups();
			}
		});
		dialog.show();
	}

	/** Closes the answered popup before its callback runs, so the callback may open the next. */
	private void close(DialogInterface dialog) {
		if (mActivePopup == dialog) {
			mActivePopup = null;
		}
		dialog.dismiss();
	}

	/**
	 * The localized OK label, or "OK" while no texts are loaded.
	 */
	private String ok() {
		return L10N.getTarget("messages/lbl_ok", "OK");
	}

	private String cancel() {
		return L10N.getTarget("messages/lbl_cancel", "Cancel");
	}

	public void showError(String title, String message) {
		showError(title, message, null);
	}

	public void showError(final String title, final String message, final ErrorPopupCallback callback) {
		popup(new Runnable() {
			@Override
			public void run() {
				// The callback runs after the dialog is closed, so it may open another popup at
				// once.
				open(new AlertDialog.Builder(BaseActivity.this)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(ok(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								close(dialog);
								if (callback != null) {
									callback.onClose();
								}
							}
						})
						.create());
			}
		});
	}

	/** Yes / no question; with no == null a single button answers yes. */
	public void showYesNo(final String title, final String message, final String yes, final String no,
			final PopupCallback callback) {
		popup(new Runnable() {
			@Override
			public void run() {
				// With yes null the button reads OK.
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(yes != null ? yes : ok(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								close(dialog);
								if (callback != null) {
									callback.onSuccess();
								}
							}
						});
				if (no != null) {
					builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							close(dialog);
							if (callback != null) {
								callback.onFailure();
							}
						}
					});
				}
				open(builder.create());
			}
		});
	}

	/**
	 * Asks for the activation password shown on another device and activates it. The
	 * result is shown in an error popup; the callback, when given, hears it too.
	 */
	public void showActivateDevicePopUp(final String title, final String text, final String activate,
			final String dismiss, final PopupCallback callback) {
		popup(new Runnable() {
			@Override
			public void run() {
				final EditText password = new EditText(BaseActivity.this);
				password.setSingleLine(true);
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
						.setTitle(title)
						.setMessage(text)
						.setView(password)
						.setPositiveButton(activate, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								close(dialog);
								// The typed password is trimmed before it is sent, and the popup
								// is already closed while the request runs.
								SpectarRestClient.ApplicationInstallation.activate(password.getText().toString().trim(),
										new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(String content) {
												// The result popup is queued like any other, and the
												// callback runs right away, not after the result
												// popup is closed.
												showError(title, content);
												if (callback != null) {
													callback.onSuccess();
												}
											}

											@Override
											public void onFailure(Throwable error, String content) {
												// The error popup uses the server's answer text as
												// its message.
												showError(L10N.getTarget("messages/lbl_error", "Error"), content);
												if (callback != null) {
													callback.onFailure();
												}
											}
										});
							}
						})
						.setNegativeButton(dismiss, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								close(dialog);
								if (callback != null) {
									callback.onFailure();
								}
							}
						});
				open(builder.create());
			}
		});
	}

	/************************************************************************************************
	 * PIN and parental rules. Each form calls back at once and returns true when no PIN is
	 * needed, and returns false when the PIN popup shows; the popup calls back when answered.
	 ***********************************************************************************************/

	/** Asks for the parental PIN; tries is the number of attempts. */
	public boolean enterPin(int tries, PopupCallback callback) {
		return enterPin(tries, callback, false, false, false, false);
	}

	public boolean enterPin(int tries, PopupCallback callback, boolean parental, boolean purchase, boolean newPin) {
		return enterPin(tries, callback, parental, purchase, newPin, false);
	}

	/**
	 * Parental control on (parental, newPin) and edit (newPin) ask for the PIN and a new one, which
	 * is saved on the server; off (parental, disable) asks for the PIN.
	 * purchase checks the purchase PIN instead.
	 */
	public boolean enterPin(final int tries, final PopupCallback callback, final boolean parental,
			final boolean purchase, final boolean newPin, final boolean disable) {
		// Always shows a cancelable popup and returns false. purchase picks which PIN is compared,
		// and newPin adds the new-PIN field.
		showPinPopup(tries, callback, purchase, newPin, true, null);
		return false;
	}

	public boolean enterPin(int tries, String programmeRating, String channelRating, PopupCallback callback) {
		return enterPin(tries, programmeRating, channelRating, callback, true);
	}

	public boolean enterPin(int tries, String programmeRating, String channelRating, PopupCallback callback,
			boolean cancelable) {
		// When Utilities reports the ratings as VISIBLE, the callback runs at once and true is
		// returned. The callback is called without a null check, so it must be given.
		if (Utilities.getStateForRatings(programmeRating, channelRating) == ParentState.VISIBLE) {
			callback.onSuccess();
			return true;
		}
		showPinPopup(tries, callback, false, false, cancelable, null);
		return false;
	}

	public boolean enterPinInt(int tries, int programmeRating, int channelRating, boolean isAdult,
			PopupCallback callback) {
		// Adult content asks for the PIN, whatever the ratings say, when the app locks adult
		// content and the profile has not enabled it.
		boolean adultLocked = isAdult && App.adultContentLocked && !JustData.isAdultEnable();
		if (!adultLocked && Utilities.getStateForRatingsInt(programmeRating, channelRating) == ParentState.VISIBLE) {
			callback.onSuccess();
			return true;
		}
		showPinPopup(tries, callback, false, false, true, null);
		return false;
	}

	private static String storedPin(boolean purchase) {
		// The PIN in memory is used first; if it is null, the one stored under "purchasePin" or
		// "pin" is used.
		String pin = purchase ? JustData.purchasePin : JustData.pin;
		if (pin == null && App.getStorage() != null) {
			pin = App.getStorage().readString(purchase ? "purchasePin" : "pin", null);
		}
		return pin;
	}

	private void showPinPopup(final int tries, final PopupCallback callback, final boolean purchase,
			final boolean edit, final boolean cancelable, final String warning) {
		popup(new Runnable() {
			@Override
			public void run() {
				LinearLayout fields = new LinearLayout(BaseActivity.this);
				fields.setOrientation(LinearLayout.VERTICAL);
				final EditText pin = pinField(L10N.getTarget("messages/lbl_popup_pin_placeholder", "PIN"));
				fields.addView(pin);
				// Only edit mode adds the second field for the new PIN.
				final EditText newPin = edit ? pinField(L10N.getTarget("settings_user/lbl_new_pin", "New PIN")) : null;
				if (newPin != null) {
					fields.addView(newPin);
				}
				String message = L10N.getTarget("messages/lbl_popup_pin_text", "Enter your PIN");
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
						.setTitle(L10N.getTarget("messages/lbl_popup_pin_title", "PIN"))
						.setMessage(warning != null ? warning + "\n" + message : message)
						.setView(fields)
						.setPositiveButton(ok(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								close(dialog);
								String entered = pin.getText().toString();
								String stored = storedPin(purchase);
								if (entered.equals(stored != null ? stored : "")) {
									if (!purchase) {
										// Only the parental PIN marks pinEntered, both in memory
										// and in storage; the purchase PIN leaves it as it was.
										JustData.pinEntered = true;
										App.getStorage().storeBoolean("pinEntered", true);
									}
									if (newPin != null) {
										// In edit mode the callback waits for the server to accept
										// the new PIN.
										saveNewPin(newPin.getText().toString(), callback);
									} else {
										callback.onSuccess();
									}
								} else if (tries > 1) {
									// tries counts attempts left: 3 reopens with 2 and the
									// wrong-PIN warning, and a wrong entry at 1 ends in onFailure.
									// A value of 0 or less fails on the first wrong entry.
									showPinPopup(tries - 1, callback, purchase, edit, cancelable,
											L10N.getTarget("messages/lbl_popup_pin_wrong", "Wrong PIN"));
								} else {
									callback.onFailure();
								}
							}
						});
				// A popup that is not cancelable has only OK, so the user can leave it only by
				// entering a PIN.
				if (cancelable) {
					builder.setNegativeButton(cancel(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							close(dialog);
							callback.onFailure();
						}
					});
				}
				open(builder.create());
			}
		});
	}

	private EditText pinField(String hint) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setSingleLine(true);
		// A numeric password field, so the digits are masked as they are typed.
		field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		return field;
	}

	/** Saves an edited PIN through the user update, keeping the user's rating. */
	private void saveNewPin(final String pin, final PopupCallback callback) {
		// Exactly four digits are required: "0420" passes, "123" does not. On a bad entry an error
		// popup is queued and onFailure is called without a request.
		if (!pin.matches("[0-9]{4}")) {
			showError(L10N.getTarget("messages/lbl_error", "Error"),
					L10N.getTarget("settings_user/lbl_pin_invalid", "The PIN must have 4 digits."));
			callback.onFailure();
			return;
		}
		if (AppData.profileId == null) {
			callback.onFailure();
			return;
		}
		// No limit (MAX_VALUE) is sent as -1; any other rating is sent as it is, so the update
		// keeps the user's rating.
		int rating = JustData.getRatingInt() == Integer.MAX_VALUE ? -1 : JustData.getRatingInt();
		SpectarRestClient.User.updateParentalRating(rating, pin, AppData.sessionId, AppData.accessToken,
				Long.parseLong(AppData.profileId), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// The new PIN is kept in memory and storage only after the server accepts
						// it.
						JustData.pin = pin;
						App.getStorage().storeString("pin", pin);
						callback.onSuccess();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showError(L10N.getTarget("messages/lbl_error", "Error"), content);
						callback.onFailure();
					}
				});
	}

	/************************************************************************************************
	 * Main menu
	 ***********************************************************************************************/

	@Override
	public void setupActivityToggle(SelectorMenu menu) {
		setupActivityToggle(menu, false);
	}

	/** The toggle button shows and hides the main menu; open tells whether it starts shown. */
	@Override
	public void setupActivityToggle(SelectorMenu menu, boolean open) {
		if (menu == null) {
			return;
		}
		final View main = findViewById(R.id.menu_main);
		View toggle = menu.findViewById(R.id.menu_toggle_btn);
		// If the layout has no main menu or no toggle button, nothing is wired.
		if (main == null || toggle == null) {
			return;
		}
		main.setVisibility(open ? View.VISIBLE : View.GONE);
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips between VISIBLE and GONE.
				main.setVisibility(main.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	/** Marks this screen in the main menu and routes its items to their screens. */
	@Override
	public void setupActivitySelector(SelectorMenu menu) {
		if (menu == null) {
			return;
		}
		// The recordings are offered only when network PVR is on for the user.
		if (!App.getStorage().readBoolean("npvrEnabled", false)) {
			menu.hideView(R.id.menu_npvr_btn);
		}
		// The VOD sections follow the top categories the server offers, once they are loaded.
		ArrayList<VODCategory> topCategories = VODData.getTopCategories();
		if (topCategories != null) {
			// The built-in VOD items are replaced by the server's top categories, minus those the
			// server marks as hidden from the menu.
			menu.hidePremapedVodCategoryMenuItems();
			menu.showVoDCategoryMenuItems(topCategories);
			menu.hideVoDCategoryMenuItems(VODData.getTopCategoriesHiddenFromMenu());
		}
		// A screen that is not in the menu passes View.NO_ID.
		menu.performSelect(menuItemId());
		menu.setSelectionListener(new SelectorMenu.SelectionListener() {
			@Override
			public void onSelected(View selector) {
				int id = selector.getId();
				if (id == R.id.menu_home_btn) {
					startHomeActivity();
				} else if (id == R.id.menu_logout_btn) {
					logout();
				} else {
					Class<?> target = menuTarget(id);
					// Choosing the current screen's item, or an id with no target, does nothing.
					if (target != null && target != getClass()) {
						startActivity(new Intent(BaseActivity.this, target));
					}
				}
			}
		});
	}

	private int menuItemId() {
		Class<?> c = getClass();
		// Home is checked first because App decides which class is home; the other items are found
		// by reverse lookup through menuTarget.
		if (c == App.getHomeActivityClass()) return R.id.menu_home_btn;
		for (int id : new int[]{R.id.menu_live_btn, R.id.menu_epg_btn, R.id.menu_vod_btn, R.id.menu_mycity_btn,
				R.id.menu_myschool_btn, R.id.menu_pgp_btn, R.id.menu_npvr_btn, R.id.menu_settings_btn}) {
			if (menuTarget(id) == c) return id;
		}
		return View.NO_ID;
	}

	private static Class<?> menuTarget(int id) {
		if (id == R.id.menu_live_btn) return MainActivity.class;
		if (id == R.id.menu_epg_btn) return EPGActivity.class;
		if (id == R.id.menu_vod_btn) return VODActivity.class;
		if (id == R.id.menu_mycity_btn) return MyCityActivity.class;
		if (id == R.id.menu_myschool_btn) return MySchoolActivity.class;
		if (id == R.id.menu_pgp_btn) return PgpActivity.class;
		if (id == R.id.menu_npvr_btn) return NpvrRecordingsActivity.class;
		// This is the settings screen's MainActivity from another package, not the player
		// MainActivity used elsewhere in this class.
		if (id == R.id.menu_settings_btn) return co.quarevio.hometv.davor.settings.MainActivity.class;
		return null;
	}

	public void startHomeActivity() {
		startActivity(new Intent(this, App.getHomeActivityClass()));
	}

	/** Stops the VOD player a VOD screen left playing in the background. */
	public void removeVOD() {
		// Only a VOD screen recorded as the previous activity is released; any other screen is
		// left alone.
		if (App.getPreviousActivity() instanceof VODActivity) {
			((VODActivity) App.getPreviousActivity()).releasePlayer();
		}
	}

	/************************************************************************************************
	 * Keys and back navigation
	 ***********************************************************************************************/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Subclasses override onMenuKeyPressed or onSearchKeyPressed and return true to consume
		// the key.
		if (keyCode == KeyEvent.KEYCODE_MENU && onMenuKeyPressed()) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_SEARCH && onSearchKeyPressed()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** A screen's onBackKeyPressed returns true when it used the key itself (a panel, a level). */
	@Override
	public void onBackPressed() {
		// The default onBackKeyPressed already goes back and returns true, so performActionBack
		// runs only once.
		if (!onBackKeyPressed()) {
			performActionBack();
		}
	}

	public boolean onBackKeyPressed() {
		performActionBack();
		return true;
	}

	public boolean onMenuKeyPressed() {
		return false;
	}

	public boolean onSearchKeyPressed() {
		return false;
	}

	/** Back to the previous screen; true (and finished) when there is none to go to. */
	public boolean goBack() {
		// With no previous screen, or when the previous one is this screen, the result is false.
		// Otherwise a new Intent for the previous screen's class is started, and this screen is
		// not finished here.
		if (App.getPreviousActivity() == null || App.getPreviousActivity() == this) {
			return false;
		}
		startActivity(new Intent(this, App.getPreviousActivity().getClass()));
		return true;
	}

	/**
	 * Back: to the previous screen, else to home, and from home (or login) the task closes.
	 * Returns true when the task closes.
	 */
	public boolean performActionBack() {
		if (goBack()) {
			return false;
		}
		// A logged-in screen other than home or login goes home; every other case ends the task.
		if (getClass() != App.getHomeActivityClass() && !(this instanceof LoginActivity)
				&& AppData.accessToken != null) {
			startHomeActivity();
			return false;
		}
		terminate();
		return true;
	}

	/** Closes the application's screens; ApplicationObserver then ends the application. */
	public void terminate() {
		// finishAffinity finishes this screen and the ones below it in the task.
		finishAffinity();
	}

	/** Logs out and returns to the login screen. */
	public void logout() {
		// The logout request is sent with no handler, so the local logout goes ahead whatever the
		// server answers.
		SpectarRestClient.User.logout(AppData.sessionId, null);
		App.keepUserLoggedIn = false;
		App.getStorage().storeBoolean("remember_me", false);
		App.getStorage().storeBoolean("user-logged", false);
		App.getStorage().storeBoolean("logged_with_facebook", false);
		App.getStorage().storeBoolean("logged_with_spectar_connect", false);
		App.getStorage().storeBoolean("pinEntered", false);
		JustData.pinEntered = false;
		ServiceManager.stopAllServices();
		// The session fields are cleared before store, so the kept copy is written from the
		// cleared values.
		AppData.sessionId = null;
		AppData.accessToken = null;
		AppData.sessionToken = null;
		AppData.store();
		// The flag lets the login screen know it was opened by logout.
		LoginActivity.calledFromLogout = true;
		startActivity(new Intent(this, LoginActivity.class));
	}

	/************************************************************************************************
	 * Deep links: "#/linear/<channel>?p=<programme>" in a VIEW intent, or channelId / programId
	 * extras. A screen other than the player hands resolved data to the player; the login screen
	 * with nothing to resolve moves on to home once the channels are loaded.
	 ***********************************************************************************************/

	public void resolveImplicitIntentData(Intent intent) {
		if (intent == null) {
			// A null argument falls back to the intent that started this screen.
			intent = getIntent();
		}
		mIntentDataResolved = false;
		if (intent != null) {
			Uri data = intent.getData();
			Bundle extras = intent.getExtras();
			String fragment = data != null ? data.getEncodedFragment() : null;
			if (fragment != null && fragment.startsWith("/linear")) {
				// For example, "/linear/42?p=77" splits into "", "linear" and "42?p=77". The
				// channel part becomes 42, and the text after "=" gives the programme "77".
				// Without "?" the programme is empty, and a channel that is not a number resolves
				// nothing.
				String[] segments = TextUtils.split(fragment, "/");
				if (segments.length > 2) {
					String channel = segments[2];
					int q = channel.indexOf("?");
					String programme = q >= 0 && channel.indexOf("=") > q ? channel.substring(channel.indexOf("=") + 1) : "";
					try {
						intentChannelId = Long.parseLong(q >= 0 ? channel.substring(0, q) : channel);
						intentProgrammeID = programme.trim();
						mIntentDataResolved = true;
					} catch (NumberFormatException e) {
						Logger.e(TAG, "Deep link without a channel: " + data);
					}
				}
			} else if (extras != null && extras.getLong("channelId") != 0) {
				intentChannelId = extras.getLong("channelId");
				String programme = extras.getString("programId");
				intentProgrammeID = programme != null ? programme : "";
				mIntentDataResolved = true;
			}
		}
		// The player reads its link data itself, and before the channels are loaded no handoff can
		// be made.
		if (this instanceof MainActivity || EPGData.channelMap == null) {
			return;
		}
		if (mIntentDataResolved) {
			mStartingLinearPlayer = true;
			Intent player = new Intent(this, MainActivity.class);
			player.putExtra("channelId", intentChannelId);
			player.putExtra("programId", intentProgrammeID);
			// As a home tile does, the player gets the channel's stream first; it opens once the EPG
			// service has collected the programmes, where a link's programme is looked up.
			co.quarevio.hometv.rest.xml.Channel channel = EPGData.channelMap.get(intentChannelId);
			// An unknown channel skips the stream setup, but the player is still started.
			if (channel != null) MainActivity.setStreamUrl(channel.streamUrl, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
			// The player opens only after the EPG service reports its data as ready.
			EPGService.getSelf().getDataAsync(channels -> startActivity(player));
		} else if (this instanceof LoginActivity && AppData.accessToken != null) {
			startHomeActivity();
		}
	}

	public boolean isIntentDataResolved() {
		return mIntentDataResolved;
	}

	public boolean isStartingLinearPlayer() {
		return mStartingLinearPlayer;
	}
}
