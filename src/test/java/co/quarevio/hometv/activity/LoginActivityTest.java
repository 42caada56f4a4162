/*
 * Robolectric tests of login, remembered login, web and Facebook logins, the forgotten-password
 * and registration pages, logout and the startup notices. Most tests reach the form through
 * loginScreen, which waits until identify has given a session id, then act and wait through home
 * or popup, as every step depends on answers from the server on port 8089. get and profileStatus
 * query that server directly to check whether a session id and access token are still accepted.
 * Flags in App.getStorage are set before start to mimic earlier sessions and read afterwards to
 * check what the app kept.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.login.LoginManager;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.views.CGTWebViewJSInterface;
import co.quarevio.hometv.views.JWTWebViewJSInterface;
import co.quarevio.hometv.views.SpectarConnectWebViewJSInterface;

/**
 * Log in, stay logged in, log out, from the launcher. The web logins' pages run no JavaScript under
 * Robolectric, so a test calls the bridge object the login screen added, as the page would.
 */
public class LoginActivityTest extends AppTestCase {

    private LoginActivity loginScreen() {
        start(null);
        LoginActivity login = waitForActivity(LoginActivity.class);
        // waitFor returns once AppData.sessionId is non-null, so the form is used only after
        // identify has answered.
        waitFor("identify", () -> AppData.sessionId);
        return login;
    }

    private void home() {
        try {
            waitForActivity(HomeActivity.class);
        } catch (AssertionError e) {
            Dialog d = ShadowDialog.getLatestDialog();
            throw new AssertionError(e.getMessage() + "; popup: " + (d instanceof AlertDialog && d.isShowing() ? message((AlertDialog) d) : "none"));
        }
    }

    private AlertDialog popup(String what) {
        // Retries until the latest dialog is a showing AlertDialog and returns it.
        return waitFor(what, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        });
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** GET from the server stand-in: status and body. */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        // Statuses of 400 and up carry their body on the error stream, which can be null, giving
        // an empty body, e.g. "404 ".
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return code + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String profileStatus() throws Exception {
        // Keeps only the three-digit status, e.g. "200" when the server accepts this session id
        // and access token.
        return get("http://127.0.0.1:8089/client_api.php/user/profile/session_id/" + AppData.sessionId
                + "/access_token/" + AppData.accessToken + "/").substring(0, 3);
    }

    // ---------------------------------------------------------------- log in, auto-login

    @Test
    public void loginWithUsernameSubscriberAndPasswordOpensHome() throws Exception {
        start(null);

        assertTrue(logIn("ana", "1001", "ana2026") instanceof HomeActivity);

        // access token = SHA-1 of UUID + session token, as the server checks it at login
        byte[] sha = MessageDigest.getInstance("SHA-1").digest((AppData.UUID + AppData.sessionToken).getBytes(StandardCharsets.UTF_8));
        // Each digest byte becomes two lowercase hex digits, e.g. 0x0a gives "0a", 40 characters
        // in all.
        StringBuilder hex = new StringBuilder();
        for (byte b : sha) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), AppData.accessToken);
        // Login must also store remember_me as true and leave at least one entry in services,
        // which comes from AppTestCase.
        assertEquals("200", profileStatus());
        assertTrue(App.getStorage().readBoolean("remember_me", false));
        assertFalse(services.isEmpty());
    }

    @Test
    public void rememberedCredentialsLogInAtStartWithoutAddingTheSubscriberTwice() {
        // as LoginUtils.loginSuccess leaves them: the login name already holds "@subscriberId"
        App.getStorage().storeBoolean("remember_me", true);
        App.getStorage().storeString("username", "ana@1001");
        App.getStorage().storeString("password", "ana2026");
        App.getStorage().storeString("subscriberId", "1001");

        // No form is filled: start alone must log in with the stored values and reach home.
        start(null);

        home();
        assertTrue(AppData.accessToken != null);
    }

    @Test
    public void withoutTheSubscriberFieldTheEmailAloneLogsIn() {
        LoginActivity login = loginScreen();
        login.hideSubscriberId(true); // as identify does when the server hides the field
        // step lets the hide take effect before the container's visibility is checked.
        step();
        assertEquals(View.GONE, login.findViewById(R.id.user_subscriber_container).getVisibility());

        ((EditText) login.findViewById(R.id.email)).setText("ana@hometv.example");
        ((EditText) login.findViewById(R.id.password)).setText("ana2026");
        login.findViewById(R.id.btn_login).performClick();

        home();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndAnEmptyFieldSendsNothing() {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.username)).setText("ana");
        ((EditText) login.findViewById(R.id.subscriber_id)).setText("1001");
        login.findViewById(R.id.btn_login).performClick();
        // This first popup is kept so the later wait can tell the server's refusal apart from it.
        AlertDialog empty = popup("empty password refused");
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility()); // no call: the form stays
        empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();

        // Waits for a showing AlertDialog other than the earlier empty-password one.
        AlertDialog refused = waitFor("406 message", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != empty && d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        });
        assertEquals("Pogrešno korisničko ime ili lozinka.", message(refused));
        // Reading remember_me with a default of true proves false was actually written; a refused
        // login also leaves no access token.
        assertFalse(App.getStorage().readBoolean("remember_me", true));
        assertEquals(null, AppData.accessToken);
    }

    // ---------------------------------------------------------------- web logins

    @Test
    public void jwtPageTokenLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        login.setContentView(R.layout.jwt_login); // as onCreate does for the JWT flavour
        // runJWTLogin loads the login page into the web view; its URL must carry context=jwt.
        login.runJWTLogin();

        WebView page = login.findViewById(R.id.jwt_login_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("context=jwt"));

        ((JWTWebViewJSInterface) shadowOf(page).getJavascriptInterface("JWT")).login("jwt-marko-1002");

        home();
        assertTrue(App.getStorage().readBoolean("logged_with_jwt", false));
    }

    @Test
    public void cgtPageCredentialsLogIn() throws Exception {
        LoginActivity login = loginScreen();
        login.setContentView(R.layout.cgt_login); // as onCreate does for the CGT flavour
        login.runCGTLogin();

        WebView page = login.findViewById(R.id.cgt_login_web_view);

        ((CGTWebViewJSInterface) shadowOf(page).getJavascriptInterface("CGT")).login("ana", "ana2026");

        home();
        assertTrue(App.getStorage().readBoolean("logged_with_cgt", false));
    }

    @Test
    public void spectarConnectPageCredentialsLogInAndAreRememberedForTheNextStart() throws Exception {
        LoginActivity login = loginScreen();
        login.setContentView(R.layout.spectar_connect_login); // as onCreate does for the SpectarConnect flavour
        // doLogin(null) with this layout loads the web page, whose URL must carry context=login.
        login.doLogin(null);

        WebView page = login.findViewById(R.id.spectar_connect_login_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("context=login"));

        ((SpectarConnectWebViewJSInterface) shadowOf(page).getJavascriptInterface("spectarConnect"))
                .login("ana@hometv.example", "ana2026");

        home();
        // what LoginActivity.login() reads on the next start
        assertTrue(App.getStorage().readBoolean("logged_with_spectar_connect", false));
        assertEquals("ana@hometv.example", App.getEmailUsernameFromStorage());
    }

    // ---------------------------------------------------------------- Facebook

    @Test
    public void facebookButtonLogsInWithTheFacebookToken() {
        LoginActivity login = loginScreen();
        login.setContentView(R.layout.hrt_login); // the FACEBOOK flavour's form; onCreate joins setupFacebook
        login.setupFacebook();

        login.findViewById(R.id.fb_login).performClick();
        // The click must request public_profile and email, in that order; completeLogin then hands
        // a token to the waiting login.
        assertEquals(Arrays.asList("public_profile", "email"), LoginManager.getInstance().getPendingPermissions());
        LoginManager.getInstance().completeLogin("fb-ana-1001");

        home();
        assertTrue(App.getStorage().readBoolean("logged_with_facebook", false));
    }

    // ---------------------------------------------------------------- forgot password and register pages

    @Test
    public void forgotPasswordAndRegisterOpenTheirPagesInThePage() throws Exception {
        LoginActivity login = loginScreen();
        WebView web = login.findViewById(R.id.webView);

        // The forgotten-password button shows the embedded web view and loads the flavour's
        // recovery URL into it.
        login.findViewById(R.id.btn_forgot_password).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(App.getFlavorSetting("login_password_recovery_url"), shadowOf(web).getLastLoadedUrl());

        // onBackKeyPressed hides the web view instead of leaving the screen.
        login.onBackKeyPressed();
        assertEquals(View.GONE, web.getVisibility());

        // Registration reuses the same web view, loading the flavour's registration URL.
        login.findViewById(R.id.btnRegister).performClick();
        assertEquals(App.getFlavorSetting("login_registration_url"), shadowOf(web).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- log out

    @Test
    public void logoutEndsTheSessionAndReturnsToTheLoginForm() throws Exception {
        start(null);
        HomeActivity home = (HomeActivity) logIn("ana", "1001", "ana2026");
        // The old session id and token are kept so the test can check afterwards that the server
        // no longer accepts them.
        String oldSession = AppData.sessionId;
        String oldToken = AppData.accessToken;

        home.logout(); // the settings' logout button calls it

        LoginActivity login = waitForActivity(LoginActivity.class);
        // A fresh identify shows as a non-null session id different from the old one.
        waitFor("identify again", () -> AppData.sessionId != null && !AppData.sessionId.equals(oldSession));
        assertFalse(App.getStorage().readBoolean("remember_me", true));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        String old = get("http://127.0.0.1:8089/client_api.php/user/profile/session_id/" + oldSession
                + "/access_token/" + oldToken + "/");
        // Any status other than 200 for the old pair counts as a closed session.
        assertNotEquals("200", old.substring(0, 3));
    }

    // ---------------------------------------------------------------- no-connection and session-expired notices

    @Test
    public void noConnectionOnResumeIsToldAndClosingItIdentifiesAgain() {
        LoginActivity login = loginScreen();
        String firstSession = AppData.sessionId;
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // The active network is saved for restoring later, then cleared so the app sees no
        // connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        @SuppressWarnings("unchecked")
        ActivityController<LoginActivity> c = (ActivityController<LoginActivity>) controllers.stream()
                .filter(x -> x.get() == login).findFirst().get();
        c.pause().resume();

        AlertDialog notice = popup("no-connection notice");
        // The message must equal the localised text of the no-connection label.
        assertEquals(co.quarevio.hometv.L10N.getTarget("messages/lbl_error_no_internet_connection"), message(notice));
        // The network is restored before the notice is closed, so the following identify can
        // succeed.
        shadowOf(cm).setActiveNetworkInfo(network);
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor("identify again", () -> !firstSession.equals(AppData.sessionId));
    }

    @Test
    public void sessionExpiredIsToldAtTheNextStartAfterTheAppWasKilled() {
        App.getStorage().storeBoolean("app_killed", true); // what App.killApp leaves before it ends the process

        loginScreen();

        AlertDialog notice = popup("session-expired notice");
        assertEquals("Vaša sesija je istekla. Molimo logirajte se ponovno.", message(notice));
        // The notice appears once the login screen is up, and the flag must be reset; reading with
        // a default of true proves false was written.
        assertFalse(App.getStorage().readBoolean("app_killed", true));
    }
}
