/*
 * Exercises the settings activity against the local test server. After logging in, each test opens
 * settings through the main menu, drives a tab's views and popups, and then checks both the app's
 * stored values and what the server now holds. The fragment in R.id.inflate tells which tab is
 * open, and waitForDialog and answerPin read and fill AlertDialogs through Robolectric shadows. A
 * second set of helpers talks to the server over HTTP, either as another device of the same
 * account or as a reader of the app's own session, and pulls single values out of replies with a
 * regex. Tests that change an account put it back, in a finally block or in their last steps.
 */
package co.quarevio.hometv.davor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.CGTWebViewActivity;
import co.quarevio.hometv.activity.PlayerTestCase;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import stubserver.Server;

/** The settings screen, opened from the main menu after login, against the server stand-in. */
public class SettingsTest extends AppTestCase {

    /**
     * Base of every direct server call; session id, access token and the format suffix are
     * appended per call.
     */
    private static final String API = "http://127.0.0.1:8089/client_api.php/";

    // ------------------------------------------------------------------ tabs and user profile

    @Test
    public void userTabShowsTheProfileAndTabsSwitch() {
        // The user tab is the one shown when settings open from the menu.
        MainActivity settings = openSettings("ana", "1001", "ana2026");

        UserSettings user = (UserSettings) shown(settings);
        assertNotNull(user);
        assertEquals("Ana Horvat", text(settings, R.id.name));
        assertEquals("ana@hometv.example", text(settings, R.id.email));
        assertEquals("ana@EXT-1001", text(settings, R.id.subscriber_username));
        // The id field must show the application id the app stored, the same one later used to
        // find this device's row.
        assertEquals(App.getStorage().readString("application_id", null), text(settings, R.id.id));
        assertTrue(text(settings, R.id.packet).contains("Osnovni paket"));
        // this build's type is HRT (App.getCurrentType), which hides the transactions tab
        assertEquals(View.GONE, settings.findViewById(R.id.transaction).getVisibility());

        // Each tab button swaps the fragment in the container, and the test waits for the fragment
        // type rather than for a view.
        settings.findViewById(R.id.system).performClick();
        waitFor("system tab", () -> shown(settings) instanceof SystemSettings);
        settings.findViewById(R.id.user).performClick();
        waitFor("user tab again", () -> shown(settings) instanceof UserSettings);
    }

    /** go2settings opens the system tab; the user tab must still open from there. */
    @Test
    public void go2settingsOpensSystemTabAndUserTabStillWorks() {
        Activity home = logInFromStart("ana", "1001", "ana2026");
        // The go2settings extra makes settings open on the system tab instead of the user tab.
        home.startActivity(new Intent(home, MainActivity.class).putExtra("go2settings", true));
        MainActivity settings = waitForActivity(MainActivity.class);
        waitFor("system tab", () -> shown(settings) instanceof SystemSettings);

        settings.findViewById(R.id.user).performClick();
        waitFor("user tab", () -> shown(settings) instanceof UserSettings);
    }

    // ------------------------------------------------------------------ parental control, PIN

    @Test
    public void parentalControlTurnsOnAndOffWithThePin() {
        MainActivity settings = openSettings("marko", "1002", "marko2026");
        assertFalse(App.getStorage().readBoolean("parentalControlOn", false));

        settings.findViewById(R.id.toggle_parental_control).performClick();
        // On this account turning control on asks for the current PIN and a second value, and on
        // success settings restart as a new activity instance.
        answerPin("4321", "4321");
        // The restart is detected as a current MainActivity that is not the old instance; the same
        // pattern recurs below.
        MainActivity restarted = waitFor("settings restarted", () -> current() instanceof MainActivity && current() != settings ? (MainActivity) current() : null);
        assertTrue(App.getStorage().readBoolean("parentalControlOn", false));
        waitFor("user tab", () -> shown(restarted) instanceof UserSettings);
        assertTrue(((ToggleButton) restarted.findViewById(R.id.toggle_parental_control)).isChecked());

        restarted.findViewById(R.id.toggle_parental_control).performClick();
        // Turning control off asks only for the current PIN, so no second field is filled.
        answerPin("4321", null);
        waitFor("settings restarted again", () -> current() instanceof MainActivity && current() != restarted ? current() : null);
        assertFalse(App.getStorage().readBoolean("parentalControlOn", true));
    }

    /** Turning the control on asks a user without a PIN (ana) for a new one and saves it. */
    @Test
    public void parentalControlOnSetsANewPin() throws Exception {
        MainActivity settings = openSettings("ana", "1001", "ana2026");
        settings.findViewById(R.id.toggle_parental_control).performClick();
        // This account has no PIN, so the first field stays empty and the second carries the new
        // PIN, which the server then holds as pin_code.
        answerPin("", "1357");
        waitFor("settings restarted", () -> current() instanceof MainActivity && current() != settings ? current() : null);
        assertTrue(App.getStorage().readBoolean("parentalControlOn", false));
        assertEquals("1357", serverField("user/profile", "pin_code"));
        try {
            // the new PIN leaves ana unrated: after a new login her 16+ channel opens without asking for it
            ((MainActivity) current()).logout();
            // After logout and a new login, the tile of channel 3 must open the player with that
            // channel id and no PIN prompt.
            Activity home = logIn("ana", "1001", "ana2026");
            waitFor("Kino Plus's tile", () -> PlayerTestCase.tileOf(home.getWindow().getDecorView(), 3)).performClick();
            assertEquals(3L, waitForActivity(co.quarevio.hometv.activity.MainActivity.class).getIntent().getLongExtra("channelId", 0));
        } finally {
            // Runs even on failure: the server profile gets back an empty PIN and an empty rating,
            // so later tests find the account unchanged.
            Server.start(8089).setProfile("ana", "pin", ""); // ana's account as it was: no PIN, no rating
            Server.start(8089).setProfile("ana", "rating", "");
        }
    }

    /** The app keeps the server's PIN rule (4 digits) and says so, instead of a refusal nobody sees. */
    @Test
    public void aNewPinOfFiveDigitsIsRefused() {
        MainActivity settings = openSettings("demo@demo.example", "1000", "DEMO_PASSWORD");
        settings.findViewById(R.id.btn_parental_control_edit).performClick();
        // A five-digit new PIN must give a popup about the 4-digit rule, and the server must keep
        // the old PIN.
        answerPin("0000", "24680");
        waitForDialog("The PIN must have 4 digits.");
        assertEquals("0000", serverField("user/profile", "pin_code"));
    }

    /** Wrong PINs use up the tries and revert the toggle; cancelling reverts it too. */
    @Test
    public void wrongPinOrCancelLeavesParentalControlAsItWas() {
        MainActivity settings = openSettings("marko", "1002", "marko2026");
        ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.toggle_parental_control);

        toggle.performClick();
        // The toggle flips as soon as it is clicked; only the PIN outcome decides whether it
        // stays.
        assertTrue(toggle.isChecked());
        answerPin("1111", null);
        // The first wrong PIN gives a "Wrong PIN" popup. After the third, the toggle goes back and
        // nothing is stored.
        waitForDialog("Wrong PIN");
        answerPin("2222", null);
        answerPin("3333", null);
        waitFor("toggle reverted", () -> !toggle.isChecked());
        assertFalse(App.getStorage().readBoolean("parentalControlOn", false));

        toggle.performClick();
        AlertDialog pin = waitForDialog("Enter your PIN");
        // Cancelling the PIN popup also reverts the toggle, with no restart: the same activity is
        // still current.
        pin.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("toggle reverted after cancel", () -> !toggle.isChecked());
        assertFalse(App.getStorage().readBoolean("parentalControlOn", false));
        assertTrue(current() == settings);
    }

    @Test
    public void editPinStoresTheNewPinAndSendsIt() {
        MainActivity settings = openSettings("demo@demo.example", "1000", "DEMO_PASSWORD");

        settings.findViewById(R.id.btn_parental_control_edit).performClick();
        // The edit button asks for the current PIN and the new one; the new PIN lands in storage,
        // in JustData.pin and on the server.
        answerPin("0000", "2468");
        MainActivity restarted = waitFor("settings restarted", () -> current() instanceof MainActivity && current() != settings ? (MainActivity) current() : null);
        assertEquals("2468", App.getStorage().readString("pin", null));
        assertEquals("2468", JustData.pin);
        assertEquals("2468", serverField("user/profile", "pin_code"));

        // the new PIN opens the editor, and the account goes back as it was
        waitFor("user tab", () -> shown(restarted) instanceof UserSettings);
        restarted.findViewById(R.id.btn_parental_control_edit).performClick();
        // The new PIN must open the editor in the restarted activity, and setting 0000 back
        // restores the account for other tests.
        answerPin("2468", "0000");
        waitFor("PIN back", () -> "0000".equals(App.getStorage().readString("pin", null)));
        assertEquals("0000", serverField("user/profile", "pin_code"));
    }

    // ------------------------------------------------------------------ active devices

    @Test
    public void activeDevicesListSortInfoAndRemove() throws Exception {
        // A second login from another device makes the table have at least two rows and gives the
        // id of the row to remove.
        String other = otherDeviceLogsIn("demo@demo.example", "DEMO_PASSWORD", "settings-test-demo-phone");
        MainActivity settings = openSettings("demo@demo.example", "1000", "DEMO_PASSWORD");
        // The device list reply is delayed by 1.5 s so the header click below lands while the list
        // is still loading. The finally block removes the delay even on failure.
        Server.start(8089).answerLate("application_installation/list", 1500);
        try {
            settings.findViewById(R.id.viewBtnActiveDevices).performClick();
            waitFor("the devices' header", () -> settings.<View>findViewById(R.id.thApplication)).performClick(); // while the list loads
        } finally {
            Server.start(8089).answerLate(null, 0);
        }
        TableLayout table = waitFor("device rows", () -> {
            TableLayout t = (TableLayout) settings.findViewById(R.id.tblActiveDevices);
            return t != null && t.getChildCount() >= 2 ? t : null;
        });

        // After this header click the rows must read in non-decreasing application-name order,
        // ignoring case. The empty starting value sorts before any name.
        settings.findViewById(R.id.thApplication).performClick();
        String previous = "";
        for (int i = 0; i < table.getChildCount(); i++) {
            String app = ((TextView) table.getChildAt(i).findViewById(R.id.txtApplication)).getText().toString();
            assertTrue(previous.compareToIgnoreCase(app) <= 0);
            previous = app;
        }

        View otherRow = row(table, other);
        otherRow.findViewById(R.id.imgBtn_info).performClick();
        waitFor("device info", () -> shown(settings) instanceof ActiveDeviceInfoFragment);
        // popBackStackImmediate leaves the info fragment. The list is drawn anew, so its table is
        // looked up again rather than reused.
        settings.getFragmentManager().popBackStackImmediate();
        TableLayout back = waitFor("device list again", () -> shown(settings) instanceof ActiveDevicesSettings
                ? (TableLayout) settings.findViewById(R.id.tblActiveDevices) : null);

        row(back, other).findViewById(R.id.imgBtn_delete).performClick();
        // Deleting asks for confirmation first. After confirming, the row leaves the table and the
        // id leaves the server's installation list.
        waitForDialog("Delete device?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("row removed", () -> rowOrNull(back, other) == null);
        assertFalse(serverList("application_installation/list").contains("\"id\":\"" + other + "\""));
    }

    /** The current device carries a pin and cannot be removed; with deletion disabled nothing is removed. */
    @Test
    public void currentDeviceAndDisabledDeletionRefuseRemoval() {
        // marko's account has deletion disabled on the server, and a tablet besides this device
        MainActivity settings = openSettings("marko", "1002", "marko2026");
        // This account has deletion turned off on the server and one other device besides this
        // one.
        settings.findViewById(R.id.viewBtnActiveDevices).performClick();
        TableLayout table = waitFor("device rows", () -> {
            TableLayout t = (TableLayout) settings.findViewById(R.id.tblActiveDevices);
            return t != null && t.getChildCount() >= 2 ? t : null;
        });

        String current = App.getStorage().readString("application_id", null);
        assertNotNull(current);
        // This device's row gets a delete button with no click listener at all.
        assertFalse(row(table, current).findViewById(R.id.imgBtn_delete).hasOnClickListeners());

        // The other row is index 1 when row 0 is this device, else index 0.
        View tablet = table.getChildAt(current.equals(rowId(table.getChildAt(0))) ? 1 : 0);
        String other = rowId(tablet);
        tablet.findViewById(R.id.imgBtn_delete).performClick();
        // Deleting the other device shows the disabled-deletion popup, and the server still lists
        // it.
        waitForDialog("Brisanje uređaja je trenutno onemogućeno");
        assertTrue(serverList("application_installation/list").contains("\"id\":\"" + other + "\""));
    }

    // ------------------------------------------------------------------ activate device

    @Test
    public void activateDeviceSendsTheActivationPassword() {
        MainActivity settings = openSettings("ana", "1001", "ana2026");
        assertTrue(AppData.showActivateDeviceBtn);
        settings.findViewById(R.id.btn_activate_device).performClick();

        AlertDialog popup = waitForDialog("activation password");
        ((EditText) shadowOf(popup).getView()).setText("AKTIVIRAJ-2026");
        // The activation popup's view is a single EditText. The success popup's text comes from
        // L10N, with the given fallback.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog(co.quarevio.hometv.L10N.getTarget("activate/lbl_success", "Vaš uređaj je uspešno povezan."));
    }

    // ------------------------------------------------------------------ EPG settings

    @Test
    public void epgFiltersAreSentAndRemindersRemovedAll() throws Exception {
        // Reminders are created from another device of the same account, so the app loads them
        // from the server on its own.
        String[] device = otherDevice("demo@demo.example", "DEMO_PASSWORD", "settings-test-demo-tv");
        // The programme ids come from tomorrow's epoch day mod 1000. For example, with tomorrow at
        // day 20001 this gives 1, and the ids are 101001000 and 101001001.
        long tomorrow = LocalDate.now().plusDays(1).toEpochDay() % 1000;
        for (int n = 0; n < 2; n++) {
            call("POST", API + "reminder/create/session_id/" + device[0] + "/access_token/" + device[1] + "/",
                    "<request><programe_id>" + (101000000L + tomorrow * 1000 + n) + "</programe_id><channel_id>1</channel_id></request>");
        }
        // The server profile starts with only filter "1" active, so "Select all" has something to
        // turn on and the sent value must change.
        Server.start(8089).setProfile("demo@demo.example", "active_filters", "1"); // Film only: "Select all" has more to turn on
        MainActivity settings = openSettings("demo@demo.example", "1000", "DEMO_PASSWORD");
        settings.findViewById(R.id.epg).performClick();
        EPGSettings epg = waitFor("epg tab", () -> shown(settings) instanceof EPGSettings ? (EPGSettings) shown(settings) : null);
        waitFor("reminders loaded", () -> EPGData.reminderMap.size() >= 2);

        // reminders first, so the header button has held "remove all" before the filters take it
        settings.findViewById(R.id.reminder).performClick();
        // Each panel switch gets a pause so its views settle before the next click.
        settle(400);
        settings.findViewById(R.id.back).performClick();
        settle(400);
        settings.findViewById(R.id.filter).performClick();
        settle(400);
        String before = serverField("user/profile", "active_filters");
        settings.findViewById(R.id.selectAll).performClick();
        // String.valueOf turns a missing field into "null", so a field that was absent and appears
        // still counts as a change.
        waitFor("filters sent", () -> !String.valueOf(before).equals(String.valueOf(serverField("user/profile", "active_filters"))));
        // "Select all" on the filters panel must not touch reminders, although the reminder
        // panel's button was shown first.
        assertTrue("filters panel must not remove reminders", EPGData.reminderMap.size() >= 2);

        settings.findViewById(R.id.back).performClick();
        settle(400);
        settings.findViewById(R.id.reminder).performClick();
        settle(400);
        // The reminder count label reads "(n)" for the loaded reminders.
        assertEquals("(" + EPGData.reminderMap.size() + ")", text(settings, R.id.reminderNumber));
        settings.findViewById(R.id.selectAll).performClick();
        // On the reminders panel "Select all" removes them all, both in the app and on the server.
        waitFor("reminders removed", () -> EPGData.reminderMap.size() == 0);
        assertFalse(serverList("reminder/list").contains("<reminder>"));
    }

    // ------------------------------------------------------------------ PVR credentials

    @Test
    public void pvrCredentialsAreCheckedAndSaved() {
        MainActivity settings = openSettings("ana", "1001", "ana2026");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.recordings).getVisibility());
        settings.findViewById(R.id.recordings).performClick();
        waitFor("recordings tab", () -> shown(settings) instanceof PvrSettingsFragment);

        // Matching password and confirmation must bring a success popup. The values are kept in
        // AppData and sent to the server profile.
        fillPvr(settings, "0911234567", "snimi2026", "snimi2026");
        waitForDialog("uspješno");
        assertEquals("0911234567", AppData.externalUsername);
        assertEquals("snimi2026", AppData.externalPassword);
        waitFor("PVR credentials saved", () -> "0911234567".equals(serverField("user/profile", "external_username")));
    }

    /** A missing or different confirmation stops before any request. */
    @Test
    public void pvrPasswordConfirmationMustMatch() {
        MainActivity settings = openSettings("ana", "1001", "ana2026");
        settings.findViewById(R.id.recordings).performClick();
        waitFor("recordings tab", () -> shown(settings) instanceof PvrSettingsFragment);
        // Cleared first, so any value here afterwards would show that something was saved.
        AppData.externalUsername = null;

        fillPvr(settings, "0911234567", "snimi2026", "");
        // An empty confirmation sets an error on the field and shows the mismatch popup.
        assertNotNull(((TextView) settings.findViewById(R.id.txtConfirmEtvPassword)).getError());
        waitForDialog("Lozinke se ne podudaraju.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        fillPvr(settings, "0911234567", "snimi2026", "drugo");
        waitForDialog("Lozinke se ne podudaraju.");
        settle(500);
        // After two refused attempts and a pause, nothing was saved.
        assertNull(AppData.externalUsername);
    }

    // ------------------------------------------------------------------ system

    @Test
    public void systemLanguageMobileDataPushAndBitrate() {
        MainActivity settings = openSettings("demo@demo.example", "1000", "DEMO_PASSWORD");
        settings.findViewById(R.id.system).performClick();
        waitFor("system tab", () -> shown(settings) instanceof SystemSettings);
        // The grandparent of the chooser view is hidden in this build.
        assertEquals(View.GONE, ((View) settings.findViewById(R.id.chooser).getParent().getParent()).getVisibility());

        // mobile data: stored, sent (keeping the stored picture format) and warned about
        ToggleButton data = (ToggleButton) settings.findViewById(R.id.mobiledata);
        // If mobile data was on, it is clicked off first, so the next click always ends with it on
        // and shows the warning.
        boolean was = data.isChecked();
        if (was) {
            data.performClick();
        }
        data.performClick();
        assertTrue(App.getStorage().readBoolean("data3g", false));
        waitForDialog("mobilne mreže").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending the mobile data change must not reset the picture format: the server must read
        // "full_screen" when forceFullscreen is stored, else "original".
        waitFor("the user update keeps the picture format", () -> (App.getStorage().readBoolean("forceFullscreen", false) ? "full_screen" : "original")
                .equals(serverField("user/profile", "picture_format")));

        // language: the other one from identify, sent and selected after the popup
        String lang = App.getStorage().readString("app-lang", null);
        // Picks the language that is not the current one, so the change is real.
        String other = "en".equals(lang) ? "hr" : "en";
        settings.findViewById(R.id.lang_selector).performClick();
        clickLanguage(settings, other);
        waitForDialog("Language changed").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(other, App.getStorage().readString("app-lang", null));
        // The chosen code must land in storage, in AppData.defaultLanguage and on the server
        // profile.
        assertEquals(other, AppData.defaultLanguage);
        assertEquals(other, serverField("user/profile", "application_language"));

        // push is saved on leaving the tab
        ToggleButton push = (ToggleButton) settings.findViewById(R.id.push);
        push.performClick();
        boolean pushOn = push.isChecked();
        settings.findViewById(R.id.about).performClick();
        waitFor("about tab", () -> shown(settings) instanceof AboutMaxTvGO);
        // Push is stored only on leaving the tab. The default is the opposite of the expected
        // value, so a missing key fails.
        assertEquals(pushOn, App.getStorage().readBoolean("pushNotifications", !pushOn));
        waitFor("push saved by the user update", () -> (pushOn ? "1" : "0").equals(serverField("user/profile", "push_notifications")));

        // the account as it was
        settings.findViewById(R.id.system).performClick();
        waitFor("system tab", () -> shown(settings) instanceof SystemSettings);
        // Restores the account: the old language, mobile data off again only if it was off, and
        // push flipped back. Leaving the tab sends it all.
        settings.findViewById(R.id.lang_selector).performClick();
        clickLanguage(settings, lang);
        waitForDialog("Language changed").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // When mobile data started off, the extra click turns it back off.
        if (!was) {
            ((ToggleButton) settings.findViewById(R.id.mobiledata)).performClick();
        }
        settings.findViewById(R.id.push).performClick();
        settings.findViewById(R.id.about).performClick();
        // The server's language is the last value to come back, so the test waits on it.
        waitFor("account restored", () -> lang.equals(serverField("user/profile", "application_language")));
    }

    // ------------------------------------------------------------------ VOD transactions

    @Test
    public void transactionsTabListsThePurchases() throws Exception {
        Activity home = logInFromStart("demo@demo.example", "1000", "DEMO_PASSWORD");
        // the stand-in's purchase list is empty: this test buys a video on the app's session (the
        // app has no working caller of it), refused as bought already on a later run
        call("POST", API + "purchase/create/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken
                + "/format/json", "{\"request\":{\"offer_code\":\"VOD-10\"}}");
        MainActivity settings = openSettingsFrom(home);
        // the tab is hidden for HRT, which App.getCurrentType always answers; its view still opens it
        settings.findViewById(R.id.transaction).performClick();
        waitFor("transaction list", () -> {
            ListView list = (ListView) settings.findViewById(R.id.transactions_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        // The bought video's title must appear among the visible texts.
        waitFor("row shown", () -> visibleTexts(settings).contains("Zvjezdani brod"));
    }

    // ------------------------------------------------------------------ about, portal and packages

    @Test
    public void aboutLinksOpenInTheBrowser() {
        MainActivity settings = openSettings("ana", "1001", "ana2026");
        settings.findViewById(R.id.about).performClick();
        waitFor("about tab", () -> shown(settings) instanceof AboutMaxTvGO);

        // Both links are opened outside the app. opened matches them by substring of the data URL
        // among the recorded intents.
        settings.findViewById(R.id.more_info).performClick();
        settings.findViewById(R.id.faq).performClick();
        waitFor("more info link", () -> opened("maxtv-go.nspx"));
        waitFor("FAQ link", () -> opened("prasanja"));
    }

    @Test
    public void selfCarePortalAndPackagesOverview() throws Exception {
        MainActivity settings = openSettings("ana", "1001", "ana2026");

        settings.findViewById(R.id.btn_selfCarePortal).performClick();
        // The self-care portal opens in a browser rather than in an app screen.
        waitFor("portal in a browser", () -> opened("http://127.0.0.1:8089/self_care.php/"));

        settings.findViewById(R.id.btn_packages_overview).performClick();
        CGTWebViewActivity overview = waitForActivity(CGTWebViewActivity.class);
        WebView web = overview.findViewById(R.id.webView);
        // The overview page is fetched again over HTTP, since the WebView here loads the URL but
        // renders nothing.
        String page = call("GET", shadowOf(web).getLastLoadedUrl(), null);
        assertTrue(page, page.contains("<li>Osnovni paket</li>"));
        // the page's button, as its JavaScript would call it (Robolectric's WebView runs none)
        Matcher button = Pattern.compile("<button[^>]*onclick=\"spectarConnect\\.(\\w+)\\((true|false)\\)\"").matcher(page);
        // The regex takes the bridge method and its boolean from the page's button onclick; the
        // method is then called on the bridge by reflection, as the page's script would call it.
        assertTrue(page, button.find());
        Object bridge = shadowOf(web).getJavascriptInterface("spectarConnect");
        java.lang.reflect.Method onclick = bridge.getClass().getMethod(button.group(1), boolean.class);
        onclick.setAccessible(true);
        onclick.invoke(bridge, Boolean.parseBoolean(button.group(2)));
        // Calling the page's button method must make the app leave the overview page.
        waitFor("the page left", () -> !(current() instanceof CGTWebViewActivity));
    }

    // ------------------------------------------------------------------ helpers

    private Activity logInFromStart(String user, String subscriber, String pass) {
        start(null);
        return logIn(user, subscriber, pass);
    }

    private MainActivity openSettings(String user, String subscriber, String pass) {
        return openSettingsFrom(logInFromStart(user, subscriber, pass));
    }

    /** Through the main menu, as a user taps Settings. */
    private MainActivity openSettingsFrom(Activity screen) {
        screen.findViewById(R.id.menu_settings_btn).performClick();
        MainActivity settings = waitForActivity(MainActivity.class);
        waitFor("user tab", () -> shown(settings) != null);
        return settings;
    }

    /** Whether the app asked for a browser (ACTION_VIEW) on a URL containing the text. */
    private boolean opened(String url) {
        for (Intent i : outsideIntents) {
            if (Intent.ACTION_VIEW.equals(i.getAction()) && i.getDataString() != null && i.getDataString().contains(url)) return true;
        }
        return false;
    }

    /**
     * Returns whatever fragment the container holds, or null before any tab is shown.
     */
    private static Fragment shown(MainActivity settings) {
        return settings.getFragmentManager().findFragmentById(R.id.inflate);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Looks only at the latest dialog. It must be a showing AlertDialog whose message contains the
     * text; otherwise it returns null and waitFor retries.
     */
    private AlertDialog waitForDialog(String part) {
        return waitFor("a popup with \"" + part + "\"", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()) {
                CharSequence m = shadowOf((AlertDialog) d).getMessage();
                if (m != null && m.toString().contains(part)) return (AlertDialog) d;
            }
            return null;
        });
    }

    /** Types into the PIN popup (and the new PIN field when it has one) and confirms. */
    private void answerPin(String pin, String newPin) {
        AlertDialog popup = waitForDialog("Enter your PIN");
        ViewGroup fields = (ViewGroup) shadowOf(popup).getView();
        ((EditText) fields.getChildAt(0)).setText(pin);
        if (newPin != null) {
            ((EditText) fields.getChildAt(1)).setText(newPin);
        }
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step();
    }

    private void fillPvr(Activity a, String phone, String pass, String confirm) {
        ((TextView) a.findViewById(R.id.txtEtvUsername)).setText(phone);
        ((TextView) a.findViewById(R.id.txtEtvPassword)).setText(pass);
        ((TextView) a.findViewById(R.id.txtConfirmEtvPassword)).setText(confirm);
        // All three fields are filled before the update button is pressed, so an empty confirm
        // string tests a blank confirmation.
        a.findViewById(R.id.btnUpdateRecordingSettings).performClick();
    }

    /**
     * The language rows sit in the first child of the container and are tagged with their
     * Language. If no row has the code, it throws.
     */
    private void clickLanguage(Activity a, String code) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.lang_container)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (code.equals(((co.quarevio.hometv.utilities.Language) row.getTag(R.id.attached_item)).languageCode)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no language " + code);
    }

    /**
     * Matches rows by the installation id read through rowId, and returns null when none matches.
     */
    private static View rowOrNull(TableLayout table, String id) {
        for (int i = 0; i < table.getChildCount(); i++) {
            if (id.equals(rowId(table.getChildAt(i)))) return table.getChildAt(i);
        }
        return null;
    }

    /** The installation id of a row, from the holder the fragment keeps as its tag. */
    private static String rowId(View row) {
        Object holder = row.getTag();
        try {
            java.lang.reflect.Field f = holder.getClass().getDeclaredField("device");
            f.setAccessible(true);
            Object device = f.get(holder);
            return (String) device.getClass().getMethod("getId").invoke(device);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Like rowOrNull, but a missing row fails the test with the device id in the message.
     */
    private static View row(TableLayout table, String id) {
        View row = rowOrNull(table, id);
        assertNotNull("no row for device " + id, row);
        return row;
    }

    // The server as another device of the same account, and as a reader of the app's own account.

    /** Logs the account in from another device; returns its session id and access token. */
    private static String[] otherDevice(String user, String pass, String uuid) throws Exception {
        String identify = call("POST", API + "config/identify",
                "<request><application_publication_id>test</application_publication_id><uuid>" + uuid + "</uuid></request>");
        String sid = field(identify, "session_id");
        String login = call("POST", API + "user/login/session_id/" + sid + "/",
                "<request><username>" + user + "</username><password>" + pass + "</password></request>");
        StringBuilder token = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest((uuid + field(login, "session_token")).getBytes(StandardCharsets.UTF_8))) {
            token.append(String.format("%02x", b));
        }
        return new String[]{sid, token.toString(), field(identify, "application_id")};
    }

    /** The installation id of the other device. */
    private static String otherDeviceLogsIn(String user, String pass, String uuid) throws Exception {
        return otherDevice(user, pass, uuid)[2];
    }

    private static String serverField(String call, String name) {
        return field(serverList(call), name);
    }

    /**
     * Reads as the app's own session. Installation calls need "/format/json", and the others end
     * with a slash; any failure becomes an AssertionError.
     */
    private static String serverList(String call) {
        try {
            return call("GET", API + call + "/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken
                    + (call.startsWith("application_installation") ? "/format/json" : "/"), null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the text of the first element with that name, allowing attributes, or null when
     * there is none; text containing '<' does not match.
     */
    private static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The body is always labelled application/xml, even when it holds JSON. A status of 400 or
     * above reads the error stream, so failures come back as text instead of throwing. A missing
     * stream gives an empty string.
     */
    private static String call(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/xml");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(buf);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }
}
