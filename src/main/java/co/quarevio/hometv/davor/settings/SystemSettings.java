/*
 * Builds the system settings screen: a language picker inside an expandable frame, a bitrate
 * selector kept hidden, and toggles for mobile data and push notifications. Each setting lives in
 * the App key-value storage under "app-lang", "bitRate", "data3g" and "pushNotifications", with
 * "data3g_readonly" locking the mobile data toggle. Values are read from storage when the view is
 * created, written on every change and once more in onDestroyView. Changes are sent to the server
 * through SpectarRestClient.User whenever AppData.profileId is set. A new language is stored and
 * sent in a profile update behind an overlay, and is applied to L10N only once the success popup
 * is closed.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.Bitrate;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Language;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.Data;
import co.quarevio.hometv.widget.base.ExpandableFrame;
import co.quarevio.hometv.widget.base.SelectorMenu;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class SystemSettings extends Fragment {

    private static final String TAG = "SystemSettingsFragment";
    private View mainView = null;
    private ToggleButton data = null;
    private ToggleButton pushNote = null;
    private SelectorMenu chooser = null;
    /**
     * Storage is taken from App when the fragment object is built and is shared with the rest of
     * the app under the same keys.
     */
    private KeyValueStorage storage = App.getStorage();
    private Bitrate currentBitrate;
    /**
     * Static, so every instance shares one total; reset to 0 in onCreateView, and each
     * createOptionView call adds one option's width plus its right margin.
     */
    static int chooserWidth;

    private Language selectedLanguage;
    private TextView currentLanguage;
    private ImageView currentLanguageFlag;
    private ExpandableFrame langContainer;
    private View langSelector;
    private TextView selectMsg;

    /**
     * Returns null when no languages are loaded. Otherwise it looks up the stored code, defaulting
     * first to the flavor's default_language and then to the string resource, and falls back to
     * the first list entry when the code is unknown. The result is written back, so afterwards
     * storage holds a code that exists in the list: a stored "xx" that is not listed becomes the
     * first language's code.
     */
    public Language getCurrentLanguage() {
        if (Data.languages == null || Data.languages.size() == 0) {
            return null;
        }

        String defaultLang = App.getFlavorSetting("default_language");

        if (defaultLang == null || defaultLang.isEmpty())
            defaultLang = getString(R.string.default_app_language);

        String savedLangCode = storage.readString("app-lang", defaultLang);

        Logger.e(TAG, "getCurrentLanguage: " + savedLangCode);

        Language language = Data.languages.getByCode(savedLangCode);

        if (language == null) {
            language = Data.languages.get(0);
        }

        storage.storeString("app-lang", language.languageCode);

        return language;
    }

    private void updateLanguageSelector() {
        if (currentLanguage != null) {
            // The label comes from the L10N key "culture/<code>" with the bare code as fallback;
            // the flag is requested at size 48.
            currentLanguage.setText(L10N.getTarget("culture/" + selectedLanguage.languageCode, selectedLanguage.languageCode));
            UrlImageViewHelper.setUrlDrawable(currentLanguageFlag, selectedLanguage.getFlagUrlWithSize(48));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built.
        if (container == null) {
            return null;
        }

        // The inflated view is cached in mainView; onDestroyView clears it, so a later
        // onCreateView inflates a fresh layout.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.system_layout, container, false);
        }
        if (mainView == null) {
            return mainView;
        }

        View divider = mainView.findViewById(R.id.lang_divider);
        langSelector = mainView.findViewById(R.id.lang_selector);
        langContainer = (ExpandableFrame) mainView.findViewById(R.id.lang_container);

        if (langSelector != null) {
            selectMsg = (TextView) langSelector.findViewById(R.id.select_label);
            currentLanguage = (TextView) langSelector.findViewById(R.id.selected_lang);
            currentLanguageFlag = (ImageView) langSelector.findViewById(R.id.selected_flag);
        }

        // Null when the language list is empty; the selector label is then left as the layout
        // defines it.
        selectedLanguage = getCurrentLanguage();

        if (langContainer != null) {
            // The frame's first child is the LinearLayout that receives one row per language.
            populateLanguageContainer((LinearLayout) langContainer.getChildAt(0));
        }

        if (selectedLanguage != null) {
            updateLanguageSelector();
        }

        // On expansion, the screen's first child, a ScrollView under a LinearLayout root, is
        // scrolled to the bottom so the opened list comes into view.
        langContainer.setExpansionListener2(new ExpandableFrame.ExpansionListener2() {
            @Override
            public void onExpanded(ExpandableFrame expandableFrame) {

                ScrollView v = (ScrollView)((LinearLayout) mainView).getChildAt(0);
                v.fullScroll(ScrollView.FOCUS_DOWN);

            }

        });

        langContainer.setExpansionListener(new ExpandableFrame.ExpansionListener() {
            @Override
            public void onShrinked(ExpandableFrame expandableFrame) {
                // Refreshing here makes a row just tapped show up as the current language as soon
                // as the list collapses.
                updateLanguageSelector();
                currentLanguage.setVisibility(View.VISIBLE);
                currentLanguageFlag.setVisibility(View.VISIBLE);
                selectMsg.setVisibility(View.GONE);

            }

            @Override
            public void onExpand(ExpandableFrame expandableFrame) {
                selectMsg.setVisibility(View.VISIBLE);
                currentLanguageFlag.setVisibility(View.GONE);
                currentLanguage.setVisibility(View.GONE);

            }
        });

        if (langSelector != null) {
            langSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    langContainer.toggle();
                }
            });
        }


        chooserWidth = 0;

        chooser = (SelectorMenu) mainView.findViewById(R.id.chooser);
        // The chooser's grandparent is the row hidden below; the chooser itself is still set up
        // and keeps a selection that can be stored.
        View via = Utilities.getParentAtLevel(chooser, 2);
        if (Data.bitrates != null) {
            Data.bitrates.size();
        }

        // The bitrate chooser is kept hidden
        via.setVisibility(View.GONE);
        // The stored index defaults to 0, and getOptionView falls back to the first child when the
        // index is out of range: a stored 5 with three options gives child 0.
        View bitRateOtion = getOptionView(chooser, storage.readInteger("bitRate", 0));

        // The Bitrate comes from the option's attached_item tag; it is null when the chooser has
        // no children at all.
        currentBitrate = bitRateOtion == null ? null : (Bitrate) bitRateOtion.getTag(R.id.attached_item);

        chooser.performSelect(getOptionView(chooser, storage.readInteger("bitRate", 0)));
        chooser.setSelectionListener(new SelectorMenu.SelectionListener() {
            @Override
            public void onSelected(View view) {

                Bitrate bitrate = (Bitrate) view.getTag(R.id.attached_item);
                // The warning appears only when the last option is picked and it holds a different
                // Bitrate object than the current one, compared by reference.
                if (currentBitrate != bitrate && view == chooser.getChildAt(chooser.getChildCount() - 1)) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    activity.showError(L10N.getTarget("settings_system/lbl_bitrate", "Bitrate"),
                            L10N.getTarget("settings_user/lbl_highest_bitrate", "Ukoliko imate problema sa reprodukcijom kanala pri ovoj kvaliteti vratite na prethodnu!"));
                }
                currentBitrate = bitrate;
                // Storage keeps the option's index within its parent, not the bitrate value, so
                // reordering the options changes what a stored index means.
                int pos = ((ViewGroup) view.getParent()).indexOfChild(view);
                storage.storeInteger("bitRate", pos);

                // Long.valueOf parses the profile id text; the server call is skipped entirely
                // when no profile id is set.
                if (AppData.profileId != null) {


                    SpectarRestClient.User.updateBitrate(AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId), bitrate.value, null);
                }

            }
        });

        data = (ToggleButton) mainView.findViewById(R.id.mobiledata);
        pushNote = (ToggleButton) mainView.findViewById(R.id.push);
        data.setChecked(storage.readBoolean("data3g", false));
        pushNote.setChecked(storage.readBoolean("pushNotifications", false));
        // When the read-only flag is set, no click listener is attached; the toggle is disabled
        // and its parent dimmed and greyed, but it still shows the stored state.
        boolean mobileDataReadOnly = storage.readBoolean("data3g_readonly", false);
        if (!mobileDataReadOnly) {
            data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new checked state is stored first, then both toggles go to the server in
                    // one update call.
                    storage.storeBoolean("data3g", ((ToggleButton) v).isChecked());


                    if (AppData.profileId != null && data != null && pushNote != null) {
                        SpectarRestClient.User.update(AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId), data.isChecked(), pushNote.isChecked(), true, null);
                    }
                    // The extra-cost warning shows only when mobile data is switched on, not when
                    // it is switched off.
                    if (((ToggleButton) v).isChecked()) {
                        App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_warning"),
                                L10N.getTarget("messages/lbl_3g_warning", "Gledanje kanala putem mobilne mreže može prouzročiti dodatne troškove."),
                                new BaseActivity.ErrorPopupCallback() {
                                    @Override
                                    public void onClose() {
                                        App.getCurrentActivity().closePopup();
                                    }
                                });
                    }
                }
            });
        } else {
            View dataView = (View) data.getParent();
            if (dataView != null) {
                data.setEnabled(false);
                dataView.setAlpha(0.5f);
                dataView.setBackgroundColor(Color.parseColor("#8e8e8e"));
            }
        }


        return mainView;
    }

    private void populateLanguageContainer(LinearLayout collectionView) {
        // Leaves the container empty, with no rows and no height change, when the view or the
        // language list is missing or empty.
        if (collectionView == null || Data.languages == null || Data.languages.size() == 0) {
            return;
        }

        View.OnClickListener changeLanguageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        for (final Language lang : Data.languages) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // The row is inflated without a parent; it gets its layout params when addView
            // attaches it below.
            final LinearLayout languageRow = (LinearLayout) inflater.inflate(R.layout.language_row, null);

            ImageView flag = (ImageView) languageRow.findViewById(R.id.lang_flag);
            TextView code = (TextView) languageRow.findViewById(R.id.lang_code);
            UrlImageViewHelper.setUrlDrawable(flag, lang.getFlagUrlWithSize(48));
            code.setText(L10N.getTarget("culture/" + lang.languageCode, lang.languageCode));

            Logger.e(TAG, "Adding language: " + lang.languageCode);

            // The tag lets the shared click handler recover the Language for whichever row was
            // tapped.
            languageRow.setTag(R.id.attached_item, lang);

            languageRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    selectedLanguage = (Language) v.getTag(R.id.attached_item);
                    // Shrinking fires onShrinked, which updates the selector label right away,
                    // before any server reply.
                    langContainer.shrink();
                    Logger.e(TAG, "Language onClick: Selected lang: " + selectedLanguage.languageCode + "\n Default lang: " + App.getStorage().readString("app-lang", "sr"));
                    // Work is done only when a profile id is set and the tapped code differs from
                    // the stored one, and "sr" is the fallback for comparison when nothing is stored.
                    if (selectedLanguage != null && AppData.profileId != null &&
                            !selectedLanguage.languageCode.equals(App.getStorage().readString("app-lang", "sr"))) {
                        // The new code is stored before the server call, so tapping the same row
                        // again compares equal and does nothing more.
                        App.getStorage().storeString("app-lang", selectedLanguage.languageCode);

                        // Two levels above mainView is the container holding the menu_caption
                        // title, whose text is reset to the user profile label.
                        ViewGroup vg_burger = (ViewGroup) mainView.getParent().getParent();
                        final TextView title = (TextView) vg_burger.findViewById(R.id.menu_caption);

                        if (title != null) {
                            title.setText(L10N.getTarget("settings_user/lbl_user_profile", "User profile"));
                            title.invalidate();
                        }
                        // The overlay stays up until onSuccess or onFailure hides it.
                        App.getCurrentActivity().showOverlay();
                        // AppData.profileId was checked for null above, as elsewhere in this class.
                        SpectarRestClient.User.update(AppData.sessionId,
                                AppData.accessToken, Long.valueOf(AppData.profileId),
                                data.isChecked(), pushNote.isChecked(), true, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(String content) {
                                        App.getCurrentActivity().hideOverlay();
                                        String title = L10N.getTarget("messages/lbl_popup_error_title");
                                        String info = L10N.getTarget("messages/lbl_language_change_success", "Language changed successfully.");
                                        App.getCurrentActivity().showError(title, info, new BaseActivity.ErrorPopupCallback() {
                                            @Override
                                            public void onClose() {

                                                // Language, AppData.defaultLanguage and storage are
                                                // switched together only when the success popup is
                                                // closed.
                                                L10N.selectLanguage(selectedLanguage.languageCode);
                                                AppData.defaultLanguage = selectedLanguage.languageCode;
                                                storage.storeString("app-lang", AppData.defaultLanguage);
                                                App.getCurrentActivity().closePopup();

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Throwable error, String content) {
                                        App.getCurrentActivity().hideOverlay();
                                        // The failure popup's close callback is empty, so nothing
                                        // further changes after the user dismisses it.
                                        App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_popup_error_title", "Greška"), "Greška prilikom promjene jezika.", new BaseActivity.ErrorPopupCallback() {
                                            @Override
                                            public void onClose() {

                                            }
                                        });
                                    }
                                });

                    }
                }
            });

            collectionView.addView(languageRow);
        }

        // The container height is fixed at 46dp per row: three languages give 138dp converted to
        // pixels.
        collectionView.getLayoutParams().height = Data.languages.size() * Utilities.getUnitConverter(getActivity()).dp2px(46).intValue();
    }

    /**
     * Builds a chooser option as an ImageView 45dp wide and as tall as its parent, tagged "button
     * selected" or "button" and given a fresh view id. Its 45dp width and a 10dp right margin are
     * added to chooserWidth, so at a density of 2 each option adds 90 + 20 = 110 pixels.
     */
    private View createOptionView(Context context, boolean selected) {
        ImageView view = new ImageView(context);

        int width = Utilities.getUnitConverter(context).dp2px(45);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

        chooserWidth += width;

        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margins.rightMargin = Utilities.getUnitConverter(context).dp2px(10);

        chooserWidth += margins.rightMargin;

        view.setTag(selected ? "button selected" : "button");
        view.setId(Utilities.generateViewId());
        view.setBackgroundResource(R.drawable.chooser);
        return view;
    }

    /**
     * Any index with no child, such as a stale stored one, falls back to the first option.
     */
    private View getOptionView(SelectorMenu chooser, int pos) {
        View view = chooser.getChildAt(pos);
        return view == null ? chooser.getChildAt(0) : view;
    }

    @Override
    public void onDestroyView() {
        // Toggle states and the chosen language are written to storage once more when the view
        // goes away.
        if (storage != null) {
            if (data != null)
                storage.storeBoolean("data3g", data.isChecked());
            if (pushNote != null)
                storage.storeBoolean("pushNotifications", pushNote.isChecked());
            if (selectedLanguage != null)
                storage.storeString("app-lang", selectedLanguage.languageCode);
        }

        // Clearing the cache makes the next onCreateView inflate a new layout rather than reuse
        // this one.
        mainView = null;

        // The final toggle states are also sent to the server whenever a profile id is set.
        if (AppData.profileId != null && data != null && pushNote != null) {
            SpectarRestClient.User.update(AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId), data.isChecked(), pushNote.isChecked(), true, null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
