/*
 * Drives user sign-in for the app, choosing one of several flows from App.getLoginType(): a native
 * form with username, password and optional subscriber ID, a Facebook button, or the JWT, CGT and
 * SpectarConnect web views that call back into this activity through JavaScript interfaces.
 * onCreate picks the layout and either starts a web flow and returns early or wires the form, and
 * it may auto-login from stored remember-me credentials. Every flow ends in a REST login whose
 * response goes to loginSuccess. That either opens a SpectarConnect context page or hands over to
 * LoginUtils, which later continues through makeUserProfileCall, proceed and startChannel. Static
 * fields (sInstance, loginSync, hideSubscriberId, logo) let other classes reach the live activity
 * and share login state across instances.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.application.Starter;
import co.quarevio.hometv.business_logic.LoginUtils;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.ErrorResponse;
import co.quarevio.hometv.rest.xml.LoginResponse;
import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.SynchronizationObserver;
import co.quarevio.hometv.utilities.Synchronizer;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.views.CGTWebView;
import co.quarevio.hometv.views.CGTWebViewJSInterface;
import co.quarevio.hometv.views.JWTWebView;
import co.quarevio.hometv.views.JWTWebViewJSInterface;
import co.quarevio.hometv.views.SpectarConnectWebView;
import co.quarevio.hometv.views.SpectarConnectWebViewJSInterface;
import co.quarevio.hometv.widget.SpectarData;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Arrays;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The activity publishes itself through the static sInstance, set in onCreate and cleared in
 * onDestroy. Callers reaching it via getSelf() must therefore expect null once it is destroyed.
 */
public class LoginActivity extends BaseActivity {
    private final static String TAG = "LoginActivity";

    /**
     * Called from outside as well as from the JWT, CGT and SpectarConnect flows. It assumes the
     * current layout has cbRememberMe, because findViewById returning null would make setChecked
     * throw.
     */
    public void setRememberMe(boolean checked) {
        CheckBox cb = (CheckBox) findViewById(R.id.cbRememberMe);
        cb.setChecked(checked);
    }

    /**
     * Either box may be null, because onCreate returns before looking them up for the JWT, CGT and
     * SpectarConnect login types.
     */
    public void setLoginForm(String username, String password) {
        if (mUsernameBox != null) {
            mUsernameBox.setText(username);
        }
        if (mPasswordBox != null) {
            mPasswordBox.setText(password);
        }
    }

    /**
     * Both are taken from the launching intent's extras in onCreate and stay at their defaults
     * (null and 0) when those extras are absent.
     */
    private String programmeId;
    private long channelId = 0;
    /**
     * Mirrors the last hide value passed to hideInterFace. It is set on the calling thread,
     * possibly before the posted visibility change has run.
     */
    private boolean formHidden = false;
    private WebView webView;
    private ProgressBar webProgress;
    /**
     * Static, so it keeps pointing at the button of the most recently created instance until
     * another onCreate replaces it.
     */
    private static Button mLoginBtn;
    public View.OnClickListener loginClickL;

    private EditText emailLoginForm;

    private EditText mUsernameBox;

    private EditText mPasswordBox;

    private EditText mSubscriberID;

    private View subscriberIdLoginForm;

    private RelativeLayout rlLogin;

    private Button jwtLoginBtn;

    private LinearLayout mJWTLoginIntro;

    private LinearLayout mLoginForm;

    private LinearLayout mFooter;

    private JWTWebView mJWTLoginWebView;

    private CGTWebView mCGTLoginWebView;

    private SpectarConnectWebView mSpectarConnectLoginWebView;

    /**
     * Static so that getLogoImage() can hand the view to code outside the activity. It holds
     * whatever onCreate found last and may be null when the layout has no logo.
     */
    private static ImageView logo;

    /**
     * Read once in onCreate. When true, the branding logo URL is loaded into the logo view, with
     * R.drawable.login_logo used as the placeholder and fallback.
     */
    public static boolean loadLogoFromBranding;

    public static ImageView getLogoImage() {
        return logo;
    }

    /**
     * Only raises the logo to VISIBLE. It leaves it alone if it is already visible or was never
     * found.
     */
    private void showLogoImageView() {
        if (logo != null && (logo.getVisibility() == View.INVISIBLE || logo.getVisibility() == View.GONE)) {
            logo.setVisibility(View.VISIBLE);
        }
    }

    public void setSubscriberID(final String sID) {
        // Returns early for these login types because their onCreate branch returns before
        // mSubscriberID and mUsernameBox are looked up, so the posted work would hit null fields.
        if (App.getLoginType() == App.LoginType.JWT ||
                App.getLoginType() == App.LoginType.CGT ||
                App.getLoginType() == App.LoginType.SPECTAR_CONNECT) {
            return;
        }
        LoginActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("TestingLogin", "set sid");
                // Queues hiding the loader overlay 500 ms from now, while the field update below
                // runs on the UI thread.
                finishedStarter();
                // With no ID supplied, the field is refilled from storage, preferring subscriberId
                // over externalId. It is locked whenever either one exists. For example,
                // subscriberId "" and externalId "77" show "77" and disable editing.
                if (sID == null) {
                    String ssID = App.getStorage().readString("subscriberId", "");
                    String externalId = App.getStorage().readString("externalId", "");
                    if (ssID.isEmpty() && externalId.isEmpty()) {
                        mSubscriberID.setText("");
                        mSubscriberID.setEnabled(true);
                    } else {
                        mSubscriberID.setText(ssID.isEmpty() ? externalId : ssID);
                        mSubscriberID.setEnabled(false);
                    }
                } else {
                    mSubscriberID.setText(sID);
                    // A known subscriber ID means the field is locked, so forward focus from the
                    // username skips it and goes straight to the password.
                    mUsernameBox.setNextFocusForwardId(R.id.password);
                    mUsernameBox.invalidate();
                    mSubscriberID.setEnabled(false);
                    mSubscriberID.requestLayout();
                    TextView boxContainer = (TextView) findViewById(R.id.copyright);
                    boxContainer.setText(L10N.getTarget("login/lbl_copyright", "Home tv copyright"));
                }
            }
        });
    }

    /**
     * The overlay is always scheduled to hide. Only when reset is true is the subscriber field
     * cleared, unlocked and put back into the focus chain between username and password, and the
     * stored subscriberId erased. resetUUID also clears the stored and in-memory UUID.
     */
    public void finishedStarter(final boolean reset, final boolean resetUUID) {
        finishedStarter();
        if (!reset) {
            return;
        }
        LoginActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSubscriberID != null) {
                    mSubscriberID.setText("");
                    mSubscriberID.setNextFocusForwardId(R.id.password);
                    mSubscriberID.invalidate();
                    mSubscriberID.setEnabled(true);
                    mSubscriberID.requestLayout();
                }
                if (mUsernameBox != null) {
                    mUsernameBox.setNextFocusForwardId(R.id.subscriber_id);
                    mUsernameBox.invalidate();
                }
                App.getStorage().storeString("subscriberId", null);
                if (resetUUID) {
                    Starter.storeUUID("");
                    AppData.UUID = null;
                }
            }
        });
    }

    public static boolean hideSubscriberId = true;

    public void hideSubscriberId(final boolean hide) {
        // Facebook is skipped here as well as the web flows. The static flag therefore keeps its
        // value, and onCreate's own call does not change the form for the Facebook layout.
        if (App.getLoginType() == App.LoginType.FACEBOOK ||
                App.getLoginType() == App.LoginType.JWT ||
                App.getLoginType() == App.LoginType.CGT ||
                App.getLoginType() == App.LoginType.SPECTAR_CONNECT) {
            return;
        }
        LoginActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The static flag is written only inside the posted runnable. A runLogin that runs
                // before the UI thread processes it still sees the old value.
                hideSubscriberId = hide;
                if (hide) {
                    // Unlike the else branch, this path does not null-check emailLoginForm, so a
                    // layout without R.id.email must not reach it with hide set to true.
                    subscriberIdLoginForm.setVisibility(View.GONE);
                    emailLoginForm.setVisibility(View.VISIBLE);
                    emailLoginForm.setNextFocusDownId(R.id.password);
                } else {
                    subscriberIdLoginForm.setVisibility(View.VISIBLE);
                    if (emailLoginForm != null) {
                        emailLoginForm.setVisibility(View.GONE);
                    }
                }

            }
        });

    }

    @Override
    protected void onResume() {
        Logger.e(TAG, "onResume");
        // Clears any overlay left from an earlier attempt before the connection check below.
        if (isOverlayVisible()) {
            hideOverlay();
        }
        // The no-connection error is shown only when no other popup is active. Closing it starts
        // client identification again.
        if (getActivePopup() == null && Network.getConnectionStatus(this).equals(Network.ConnectionStatus.NO_CONNECTION)) {
            showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_no_internet_connection"), new ErrorPopupCallback() {

                @Override
                public void onClose() {
                    Starter.identifyClientWithRetrofit();
                }
            });
        }
        // super.onResume() runs after the overlay and error handling, so BaseActivity's resume
        // logic sees the popup state already set.
        super.onResume();
    }

    /**
     * Wires both the whole rl_login area (when present) and the button to start the JWT web view
     * in portrait. If AppData.subscriberID is already known, it skips the intro and logs in right
     * away with an empty code.
     */
    public void checkJWTLogin() {
        rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
        jwtLoginBtn = (Button) findViewById(R.id.jwt_login_btn);
        mJWTLoginIntro = (LinearLayout) findViewById(R.id.jwt_login_intro);
        View.OnClickListener clickL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to this activity if the static instance was cleared, so the click
                // still has a target.
                if (sInstance == null) {
                    sInstance = getSelfInstance();
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                sInstance.runJWTLogin();
            }
        };
        if(rlLogin != null) {
            rlLogin.setOnClickListener(clickL);
            jwtLoginBtn.setOnClickListener(clickL);
        } else {
            jwtLoginBtn.setOnClickListener(clickL);
        }

        if (AppData.subscriberID != null) {
            executeJWTLogin("");
        } else {
            mJWTLoginIntro.setVisibility(View.VISIBLE);
        }
    }

    private LoginActivity getSelfInstance() {
        return this;
    }

    /**
     * The view is looked up again on every call. The JS bridge is registered under the name "JWT"
     * before open(), and cache and history are cleared so each attempt starts from a fresh page.
     */
    public void runJWTLogin() {

        mJWTLoginWebView = (JWTWebView)findViewById(R.id.jwt_login_web_view);
        mJWTLoginIntro = (LinearLayout)findViewById(R.id.jwt_login_intro);
        JWTWebViewJSInterface jwtWVJSi = new JWTWebViewJSInterface(LoginActivity.this);

        mJWTLoginWebView.setVisibility(View.VISIBLE);
        mJWTLoginIntro.setVisibility(View.GONE);
        mJWTLoginWebView.addJavascriptInterface(jwtWVJSi, "JWT");

        ProgressBar progress = (ProgressBar) findViewById(R.id.webProgress);
        mJWTLoginWebView.clearCache(true);
        mJWTLoginWebView.clearHistory();
        mJWTLoginWebView.open(progress);
    }

    /**
     * Same pattern as the JWT flow: the page's script reaches this activity through the "CGT"
     * interface. Unlike runJWTLogin, it keeps the existing cache and history.
     */
    public void runCGTLogin() {
        mCGTLoginWebView = (CGTWebView)findViewById(R.id.cgt_login_web_view);
        CGTWebViewJSInterface cgtWVJSi = new CGTWebViewJSInterface(LoginActivity.this);

        mCGTLoginWebView.setVisibility(View.VISIBLE);
        mCGTLoginWebView.addJavascriptInterface(cgtWVJSi, "CGT");

        ProgressBar progress = (ProgressBar) findViewById(R.id.webProgress);
        mCGTLoginWebView.open(progress);
    }

    /**
     * Lazily finds the SpectarConnect web view once and silently returns if the current layout has
     * none. A null url is passed through to open(), whose handling of it is up to
     * SpectarConnectWebView.
     */
    private void initSpectarConnectLoginWebView(String url) {
        if (mSpectarConnectLoginWebView == null) {
            this.mSpectarConnectLoginWebView = (SpectarConnectWebView)findViewById(R.id.spectar_connect_login_web_view);

            if (mSpectarConnectLoginWebView == null) {
                return;
            }
        }

        SpectarConnectWebViewJSInterface spectarConnectWVJSi = new SpectarConnectWebViewJSInterface(LoginActivity.this);

        this.mSpectarConnectLoginWebView.setVisibility(View.VISIBLE);
        this.mSpectarConnectLoginWebView.setBackgroundColor(Utilities.getColor(LoginActivity.this, R.color.gray));
        // Each call adds the "spectarConnect" bridge again with a new interface object, tied to
        // this activity instance.
        this.mSpectarConnectLoginWebView.addJavascriptInterface(spectarConnectWVJSi, "spectarConnect");

        ProgressBar progress = (ProgressBar) findViewById(R.id.webProgress);
        progress.setVisibility(View.VISIBLE);
        this.mSpectarConnectLoginWebView.open(progress, url);
    }

    /**
     * The sequence matters. Tracking and sInstance are set first, and loginSync is emptied before
     * super.onCreate so no observer from a previous instance fires into this one. callbackManager
     * is created before any login-type branch, so onActivityResult always has one to forward to.
     */
    protected void onCreate(Bundle savedInstanceState) {
        Logger.e(Logger.Tags.APP_STARTING_TIME, "onCreate LoginActivity time: " + System.currentTimeMillis());
        Logger.e(TAG, "onCreate");
        Intent intent = getIntent();
        Logger.e(TAG, "onCreate intent: " + intent);
        intent.getData();

        App.getDefaultTracker().setScreenName("Login Activity");
        App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        sInstance = this;

        loginSync.removeAllObservers();
        loginSync.recycle();

        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The loader view is inflated once and reused by later showOverlay calls.
        if (mOverlay == null) mOverlay = this.getLayoutInflater().inflate(R.layout.loader_animation, null);
        // After a logout that left no session, the old UUID is dropped so that identification
        // registers the client again.
        if (AppData.sessionId == null && calledFromLogout) {
            Logger.e(TAG, "sessionid is null");
            AppData.UUID = null;
            Starter.identifyClientWithRetrofit();
        }

        Network.ConnectionStatus connStatus = Network.getConnectionStatus(this);


        String message = "";
        Bundle extras =  getIntent().getExtras();
        if (extras != null) {
            // extras.get is used to test presence first, so the primitive getLong default of 0 is
            // kept only when the key is missing.
            if(extras.get("channelId") != null ) {
                channelId = extras.getLong("channelId");
            }
            if(extras.get("programId") != null ) {
                programmeId = extras.getString("programId", "");
            }

            // When the launcher asks to wait for the starter, the logo overlay covers the screen
            // until finishedStarter hides it.
            if (extras.getBoolean("wait_starter")) {
                showOverlay(App.getAppLogoDrawable());
            }
            message = extras.getString("message");
        }
        // The three web-based flows pick their own layout and return here. None of the form
        // fields, the remember-me auto-login or the web view setup below exist for them.
        if (App.getLoginType() == App.LoginType.JWT) {
            setContentView(R.layout.jwt_login);
            runJWTLogin();
            return;
        }

        if (App.getLoginType() == App.LoginType.CGT) {
            setContentView(R.layout.cgt_login);
            runCGTLogin();
            return;
        }

        if (App.getLoginType() == App.LoginType.SPECTAR_CONNECT) {
            setContentView(R.layout.spectar_connect_login);
            // SpectarConnect decides between restart, silent re-login and showing the web page in
            // doLogin, using the same extras.
            doLogin(extras);
            return;
        }

        if (App.getLoginType() == App.LoginType.FACEBOOK) {
            setContentView(R.layout.hrt_login);
        } else {
            setContentView(R.layout.login);
        }
        // The message is shown only after setContentView, so the error popup has a content view to
        // attach to.
        if (message != null && !message.isEmpty())
            showError(L10N.getTarget("messages/lbl_error", "Greška"), message);

        logo = (ImageView)findViewById(R.id.logo);
        // Software rendering is forced for the logo view, which affects how its drawables are
        // drawn.
        if (logo != null)
            logo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (loadLogoFromBranding)
            UrlImageViewHelper.setUrlDrawable(logo, AppData.appBranding.brandingLogo, R.drawable.login_logo);

        rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        // A branding colour of 0 is treated as unset and leaves the button's layout background in
        // place.
        if (mLoginBtn != null && AppData.appBranding != null) {
            int appColor = AppData.appBranding.getSelectedColor();
            if(appColor != 0) {
                mLoginBtn.setBackgroundColor(appColor);
            }
        }

        mUsernameBox = (EditText) findViewById(R.id.username);
        mPasswordBox = (EditText) findViewById(R.id.password);
        mSubscriberID = (EditText) findViewById(R.id.subscriber_id);
        mLoginForm = (LinearLayout) findViewById(R.id.login_form);
        mFooter = (LinearLayout) findViewById(R.id.footer);
        subscriberIdLoginForm = findViewById(R.id.user_subscriber_container);
        emailLoginForm = (EditText) findViewById(R.id.email);


        // Re-applying the password input type and Typeface.DEFAULT keeps masked input in the
        // normal font instead of the monospace one Android uses for password fields.
        mPasswordBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordBox.setTypeface(Typeface.DEFAULT);


        hideSubscriberId(hideSubscriberId);
        // The form flow starts by clearing the Facebook flag. loginSuccess reads it with a default
        // of true, so leaving it unset would change how login contexts are chosen.
        App.getStorage().storeBoolean("logged_with_facebook", false);
        String externalId = App.getStorage().readString("externalId", "");

        final String subscriberId = App.getStorage().readString("subscriberId", "");
        Logger.d("TestingLogin", "get sid");
        // Unless any subscriber may log in, a stored externalId wins over a stored subscriberId,
        // and either one locks the field. With both empty, the field stays editable and sits in
        // the focus chain between username and password.
        if (!AppData.shouldAllowAnySubscriberLogin() && !externalId.isEmpty()) {
            mSubscriberID.setText(externalId);
            mUsernameBox.setNextFocusForwardId(R.id.password);
            mSubscriberID.setEnabled(false);
        } else if (!AppData.shouldAllowAnySubscriberLogin() && !subscriberId.isEmpty()) {
            mSubscriberID.setText(subscriberId);
            mUsernameBox.setNextFocusForwardId(R.id.password);
            mSubscriberID.setEnabled(false);
        } else {
            mUsernameBox.setNextFocusDownId(R.id.subscriber_id);
            mSubscriberID.setNextFocusDownId(R.id.password);
            mSubscriberID.setEnabled(true);
        }
        Logger.d("TestingLogin", "got sid");


        mUsernameBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Both Next and Done move focus to the subscriber field when it is editable, and to
            // the password otherwise. Returning false lets the keyboard's default action still run
            // afterwards.
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mSubscriberID.isEnabled()) {
                        mSubscriberID.setFocusableInTouchMode(true);
                        mSubscriberID.requestFocus();
                    } else {
                        mPasswordBox.setFocusableInTouchMode(true);
                        mPasswordBox.requestFocus();
                    }
                    return false;
                }
                return false;
            }
        });
        Logger.d("Testing:", "Pass 2");

        loginClickL = new View.OnClickListener() {
            public void onClick(View v) {
                Logger.d("Testing", "LoginActivity / Clicked on login");
                runLogin();
            }
        };
        // The button gets the listener in both branches, so a layout without btn_login would throw
        // here.
        if(rlLogin != null) {
            rlLogin.setOnClickListener(loginClickL);
            mLoginBtn.setOnClickListener(loginClickL);
        } else {
            mLoginBtn.setOnClickListener(loginClickL);
        }
        if (App.getLoginType() == App.LoginType.FACEBOOK) {
            setupFacebook();
        }

        // Auto-login needs remember_me, extras that carry no_connection explicitly set to false (a
        // missing key defaults to true and blocks it), and a live connection right now.
        if (App.getStorage().readBoolean("remember_me", false)) {
            if (extras != null && !extras.getBoolean("no_connection", true) && !connStatus.equals(Network.ConnectionStatus.NO_CONNECTION)) {
                runOnUiThread(() -> {
                    showOverlay();
                });
                showLogoImageView();
                // runLogin replaces whatever is typed with the stored credentials whenever
                // remember_me is set.
                runLogin();
            }
        }

        webView = (WebView) findViewById(R.id.webView);
        webProgress = (ProgressBar) findViewById(R.id.webProgress);

        Logger.e(Logger.Tags.APP_STARTING_TIME, "onCreate LoginActivity time: " + System.currentTimeMillis());
        // Layouts without a webView stop here. The forgot-password and register buttons stay
        // unwired, and the app_killed warning is neither shown nor cleared.
        if (webView == null) return;
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);
        // The progress bar tracks page loads inside the help web view. bringToFront keeps it above
        // the page both when shown and when hidden.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                webProgress.setVisibility(View.VISIBLE);
                webProgress.bringToFront();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webProgress.setVisibility(View.GONE);
                webProgress.bringToFront();
            }
        });

        if (findViewById(R.id.btn_forgot_password) != null) {
            findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    webView.setVisibility(View.VISIBLE);
                    // Both links come from flavour settings and open in the embedded web view. The
                    // back key closes it again through onBackKeyPressed.
                    webView.loadUrl(App.getFlavorSetting("login_password_recovery_url"));
                }
            });
        }

        if (findViewById(R.id.btnRegister) != null) {
            findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Registration allows any orientation, and onBackKeyPressed switches back to
                    // sensor landscape when the web view is closed.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(App.getFlavorSetting("login_registration_url"));
                }
            });
        }
        // A flag left by an earlier killed session shows a one-time session-expired warning and is
        // then cleared, so it appears only once.
        if (App.getStorage().readBoolean("app_killed", false)) {
            showError(L10N.getTarget("messages/lbl_warning"), L10N.getTarget("messages/lbl_error_session_expired", "Vaša sesija je istekla. Molimo logirajte se ponovno."));
            App.getStorage().storeBoolean("app_killed", false);
        }

        Logger.e(Logger.Tags.APP_STARTING_TIME, "onCreate LoginActivity time: " + System.currentTimeMillis());
    }

    /**
     * Validates the input, then logs in either at once or after client identification when there
     * is no session. The login name is "user@subscriberId" unless hideSubscriberId is set.
     */
    private void runLogin() {
        String username;

        // With the subscriber ID hidden, the email field is the login name. If the layout has no
        // email field, the username box is used instead.
        if (hideSubscriberId && emailLoginForm != null) {
            username = emailLoginForm.getText().toString();
        } else {
            username = mUsernameBox.getText().toString();
        }

        String password = mPasswordBox.getText().toString();
        String subscriberId = mSubscriberID.getText().toString();
        // Stored credentials always override the typed ones when remember_me is set, so auto-login
        // in onCreate works even with empty fields.
        if (App.getStorage().readBoolean("remember_me", false)) {
            username = App.getUsernameFromStorage();
            password = App.getPasswordFromStorage();
            subscriberId = App.getSubscriberIdFromStorage();
        }

        // Checks run in order, and only the first failing one shows an error and returns. An empty
        // subscriber ID is tolerated only while it is hidden.
        if (!hideSubscriberId && username.length() <= 0) {
            showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_login_username_empty", "Niste upisali profil"));
            return;
        }
        if (hideSubscriberId && username.length() <= 0) {
            showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_email_is_empty", "Niste upisali Email!"));

            if (emailLoginForm != null) {
                emailLoginForm.requestFocus();
            }

            return;
        }
        if (password.length() <= 0) {
            showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_login_password_empty", "Molimo upisali lozinku"));
            return;
        }
        if (subscriberId.length() <= 0 && !hideSubscriberId) {
            showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_login_subscriber_id_empty", "Niste upisali ID korisnika!"));
            mSubscriberID.setFocusableInTouchMode(true);
            mSubscriberID.requestFocus();
            return;
        }
        // Shortcut credentials for the demo account
        if (username.equals("demo") && password.equals("1234")) {
            username = "demo@demo.example";
            password = "DEMO_PASSWORD";
        }
        // Keeps the suffix from being doubled when "@subscriberId" is appended again below. For
        // example, username "user@42" with subscriberId "42" gives length 7 - 2 - 1 = 4, so
        // "user".
        if (!hideSubscriberId && username.endsWith("@" + subscriberId)) {
            // a remembered username already holds "@subscriberId" (LoginUtils.loginSuccess stores the login name)
            username = username.substring(0, username.length() - subscriberId.length() - 1);
        }
        final String usr = username;
        final String pass = password;
        final String sID = subscriberId;
        // Passed on to executeLogin, which does not use it in the code shown.
        final View.OnClickListener self = loginClickL;
        if(mOverlay == null) mOverlay = this.getLayoutInflater().inflate(R.layout.loader_animation, null);
        // The form is hidden and the logo overlay shown before the network call. Error paths
        // elsewhere call hideInterFace(false) to bring the form back.
        hideInterFace(true);
        runOnUiThread(() -> {
            showOverlay(App.getAppLogoDrawable());
        });
        Logger.d("Testing:", "Pass 3");
        // Without a session, the login is deferred. Any old observers are removed and a new one is
        // added before identification starts, so it is already in place whenever loginSync
        // reports.
        if (AppData.sessionId == null) {
            Logger.e(TAG, "sessionid is null");
            Logger.d("Testing", "LoginActivity / Starting client identification");
            loginSync.removeAllObservers();
            loginSync.recycle();
            loginSync.addObserver(new SynchronizationObserver() {
                @Override
                public void onSynced(Synchronizer sync) {
                    Logger.d("Testing", "LoginActivity / Client identified");
                    if(hideSubscriberId) {
                        executeLogin(self, usr, pass, sID);
                    } else {
                        executeLogin(self, usr + "@" + sID, pass, sID);
                    }
                }
            });
            Starter.identifyClientWithRetrofit();
        } else {
            if(hideSubscriberId) {
                executeLogin(self, usr, pass, sID);
            } else {
                executeLogin(self, usr + "@" + sID, pass, sID);
            }
        }
    }

    /**
     * Sets the app ID and asks for public_profile and email once the SDK is ready. It then calls
     * runSpectarConnectLogin, which registers the callback that receives the result through
     * onActivityResult.
     */
    public void runFacebook(){
        FacebookSdk.setApplicationId(App.FACEBOOK_APP_ID);

        FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
            }
        });

        runSpectarConnectLogin();
    }

    /**
     * Registers this flow's result handling: success exchanges the token via executeFacebookLogin,
     * cancel returns the user through redirectLogin, and errors are logged to Crashlytics.
     */
    public void runSpectarConnectLogin() {
        FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                executeFacebookLogin(loginResult.getAccessToken().getToken());
                            }

                            @Override
                            public void onCancel() {
                                redirectLogin();
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                if (exception instanceof FacebookAuthorizationException) {
                                    Crashlytics.setString("FBAuthorizationException", "YES");
                                    Crashlytics.setString("FBAccessToken", AccessToken.getCurrentAccessToken() == null ? "NULL" : AccessToken.getCurrentAccessToken().toString());
                                    LoginActivity.this.showError(L10N.getTarget("messages/lbl_error", "Greška"), L10N.getTarget("messages/lbl_fb_login_fail", "Facebook prijava neuspješna. Provjerite Facebook aplikaciju."));
                                    // An authorization failure with a token still cached logs out
                                    // and starts the Facebook login again, which clears the stale
                                    // token before the retry. Without a cached token, only the
                                    // error popup remains.
                                    if (AccessToken.getCurrentAccessToken() != null) {
                                        LoginManager.getInstance().logOut();
                                        LoginActivity.this.runFacebook();
                                    }
                                }

                                // These diagnostics are recorded for every error, including the
                                // authorization case above.
                                Crashlytics.setString("Profile id", AppData.profileId);
                                Crashlytics.setString("Session id", AppData.sessionId);
                                Crashlytics.log(exception.getMessage());
                                Crashlytics.log(exception.toString());
                                Crashlytics.logException(exception);
                            }
                        });
            }
        });
    }

    /**
     * After a cancelled Facebook login, takes the user back to where the login started: the
     * SpectarConnect login page when it is open, otherwise the login form.
     */
    public void redirectLogin() {
        hideOverlay();
        if (mSpectarConnectLoginWebView != null) {
            reloadLoginWebView();
        } else {
            hideInterFace(false);
        }
    }

    /**
     * Used only for the FACEBOOK login type. Success logs in with the token, while cancel and
     * error just drop the overlay and leave the form visible. It assumes the layout has
     * R.id.fb_login.
     */
    public void setupFacebook(){
        FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {

                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                Logger.d("facebooklogin", "success");
                                executeFacebookLogin(loginResult.getAccessToken().getToken());
                            }

                            @Override
                            public void onCancel() {
                                Logger.d("facebooklogin", "cancel");
                                hideOverlay();
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                Logger.d("facebooklogin", "error");
                                hideOverlay();
                            }
                        });
            }
        });
        findViewById(R.id.fb_login).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOverlay(App.getAppLogoDrawable());
                runFacebook();
            }
        });
    }

    /**
     * Created in onCreate. onActivityResult forwards every result to it, which is how the Facebook
     * callbacks registered above receive their results.
     */
    CallbackManager callbackManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. The overlay then hides 500 ms later on that thread.
     */
    public void finishedStarter(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideOverlay();
            }
        }, 500);
    }

    /**
     * Toggles every login surface that exists, including the web views, form and footer. The
     * fields are null-checked because each layout has only some of them.
     */
    public void hideInterFace(boolean hide){
        final int visibility = hide ? View.GONE : View.VISIBLE;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mJWTLoginWebView != null) {
                    mJWTLoginWebView.setVisibility(visibility);
                }
                if(mCGTLoginWebView != null) {
                    mCGTLoginWebView.setVisibility(visibility);
                }
                if(mSpectarConnectLoginWebView != null) {
                    mSpectarConnectLoginWebView.setVisibility(visibility);
                }
                if(mLoginForm != null) {
                    mLoginForm.setVisibility(visibility);
                }
                if(mFooter != null) {
                    mFooter.setVisibility(visibility);
                }
            }
        });
        formHidden = hide;
    }

    /**
     * proceed() continues after a successful profile load; what it starts is up to
     * LoginUtils.proceed.
     */
    public void proceed() {
        Logger.e(TAG, "Starting up services and get Channel list.");
        LoginUtils.proceed();
    }

    @Override
    protected void onStart() {
        Logger.e(TAG, "onStart");
        super.onStart();
    }

    /**
     * Set by other classes before this activity is launched after a logout, and reset in
     * onDestroy. onCreate uses it to force a new client identification when no session exists.
     */
    public static boolean calledFromLogout;
    /**
     * When true, a Facebook-style login whose response has an empty contexts array is routed to
     * the "overview" context page in loginSuccess.
     */
    public static boolean checkLoginOverview = false;

    /**
     * The click listener parameter is ignored. The request and its result handling are done by
     * LoginUtils.user_login.
     */
    public void executeLogin(View.OnClickListener self, final String username, final String password, final String subscriberId) {
        Logger.d("Testing", "LoginActivity / Starting login execute");
        LoginUtils.user_login(username, password, subscriberId);
    }

    /**
     * Called with the code received from the JWT page, or with "" from checkJWTLogin. Remember-me
     * is forced on, and success goes through loginSuccess with no credentials to store.
     */
    public void executeJWTLogin(String code) {
        runOnUiThread(() -> {
            showOverlay();
        });

        setRememberMe(true);

        SpectarRestClient.User.JWTLogin(AppData.sessionId, code, new XMLResponseHandler<LoginResponse>(LoginResponse.class) {
            @Override
            public void onSuccessWithData(LoginResponse data) {
                Logger.d("jwt-login", "success");
                loginSuccess(data, null, null, null);
                App.getStorage().storeBoolean("logged_with_facebook", false);
                App.getStorage().storeBoolean("logged_with_jwt", true);
            }

            @Override
            public void onSuccessWithError(String errorMessage, int errorCode) {
                Logger.d("jwt-login", "success error");
                hideOverlay();
                showError(L10N.getTarget("messages/lbl_error"), errorMessage);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideOverlay();

                // The failure body is parsed as an ErrorResponse only when it has content, and a
                // parse failure is just printed. Either way the overlay is already hidden and the
                // user can try again.
                if (!failureHasNoMessage(content)) {
                    Serializer serializer = new Persister();
                    try {
                        ErrorResponse errorResponse = serializer.read(ErrorResponse.class, content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void checkCGTLogin() {
        if (sInstance != null) {
            sInstance.runCGTLogin();
        }
    }

    /**
     * Unlike the JWT flow, the CGT username and password go to loginSuccess, so they are stored
     * for remember-me.
     */
    public void executeCGTLogin(String username, String password) {
        runOnUiThread(() -> {
            showOverlay();
        });

        setRememberMe(true);

        SpectarRestClient.User.login(AppData.sessionId, username, password, new XMLResponseHandler<LoginResponse>(LoginResponse.class) {
            @Override
            public void onSuccessWithData(LoginResponse data) {
                Logger.d("cgt-login", "success");
                loginSuccess(data, username, password, null);
                App.getStorage().storeBoolean("logged_with_facebook", false);
                App.getStorage().storeBoolean("logged_with_cgt", true);
            }

            @Override
            public void onSuccessWithError(String errorMessage, int errorCode) {
                Logger.d("cgt-login", "success error");
                hideOverlay();
                showError(L10N.getTarget("messages/lbl_error"), errorMessage);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideOverlay();

                if (!failureHasNoMessage(content)) {
                    Serializer serializer = new Persister();
                    try {
                        ErrorResponse errorResponse = serializer.read(ErrorResponse.class, content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sets the logged_with_spectar_connect flag that login() checks later to replay these
     * credentials. A null subscriber ID is passed because this flow has none.
     */
    public void executeSpectarConnectLogin(String username, String password) {
        runOnUiThread(() -> {
            showOverlay();
        });

        setRememberMe(true);
        App.getStorage().storeBoolean("logged_with_spectar_connect", true);

        LoginUtils.user_login(username, password, null);
    }

    /**
     * The SpectarConnect page starts login through Facebook on the live instance, and does nothing
     * once the activity is gone.
     */
    public void checkSpectarConnectLogin() {
        if (sInstance != null) {
            sInstance.runFacebook();
        }
    }

    /**
     * Server-side errors show the message and reopen the SpectarConnect page at its default URL,
     * so the user has a way to retry.
     */
    public void executeFacebookLogin(String accessToken) {
        SpectarRestClient.User.facebookLogin(AppData.sessionId, accessToken, new XMLResponseHandler<LoginResponse>(LoginResponse.class) {
            @Override
            public void onSuccessWithData(LoginResponse data) {
                // The overlay view is inflated if needed before showOverlay is posted to the UI
                // thread, since this callback may run off it.
                if(mOverlay == null) mOverlay = LoginActivity.this.getLayoutInflater().inflate(R.layout.loader_animation, null);
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOverlay();
                    }
                });
                Logger.d("facebooklogin", "success");
                App.getStorage().storeBoolean("logged_with_facebook", true);
                loginSuccess(data, null, null, null);
            }

            @Override
            public void onSuccessWithError(String errorMessage, int errorCode) {
                Logger.d("facebooklogin", "success error");
                hideOverlay();
                showError(L10N.getTarget("messages/lbl_error"), errorMessage);
                initSpectarConnectLoginWebView(null);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideOverlay();

                if (!failureHasNoMessage(content)) {
                    Serializer serializer = new Persister();
                    try {
                        ErrorResponse errorResponse = serializer.read(ErrorResponse.class, content);
                        showError(L10N.getTarget("messages/lbl_error"), errorResponse.getMessage());
                        initSpectarConnectLoginWebView(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stores remember-me data, picks a login context, and may stop at a SpectarConnect context
     * page. In that case LoginUtils.loginSuccess is not called here and completing the login is
     * left to that page.
     */
    private void loginSuccess(LoginResponse resp, String username, String password, String subscriberId) {
        Logger.d("Testing login", "LoginActivity / User successfully logged in");

        if (mUsernameBox != null) {
            // The last username comes from the form box rather than the username parameter, which
            // is null for the JWT and Facebook flows.
            App.getSelf().setLastUsername(mUsernameBox.getText().toString());
        }
        CheckBox cb = (CheckBox) findViewById(R.id.cbRememberMe);
        // The box is checked just before it is tested, so this path always stores remember_me and
        // the given username and password, even when they are null.
        cb.setChecked(true);
        if (cb.isChecked()) {
            App.keepUserLoggedIn = true;
            App.getStorage().storeBoolean("remember_me", true);

            App.getStorage().storeString("username", username);
            App.getStorage().storeString("password", password);
            if (hideSubscriberId) {
                App.getStorage().storeString("emailusername", username);
            }
        } else {
            App.getStorage().storeBoolean("remember_me", false);
        }

        String flowContext = "";
        if (resp.contexts != null) {
            // The flag defaults to true, so a missing value counts as a Facebook login. Example:
            // contexts ["a"] gives flowContext "a", while an empty array with checkLoginOverview
            // set gives "overview".
            if (App.getStorage().readBoolean("logged_with_facebook", true)) {
                if (resp.contexts.length > 0) {
                    flowContext = resp.contexts[0];
                } else if (checkLoginOverview) {
                    flowContext = "overview";
                }
            }

            String contextUrl = SpectarConnectWebView.getUrlForLoginContext(flowContext);
            // Only a non-empty context that SpectarConnectWebView maps to a URL diverts the flow.
            // A null contexts array or an unmapped context falls through to
            // LoginUtils.loginSuccess.
            if (!flowContext.isEmpty() && contextUrl != null) {
                if (mSpectarConnectLoginWebView != null) {
                    if (mSpectarConnectLoginWebView.getVisibility() == View.GONE || mSpectarConnectLoginWebView.getVisibility() == View.INVISIBLE) {
                        mSpectarConnectLoginWebView.setVisibility(View.VISIBLE);
                    }

                    mSpectarConnectLoginWebView.loadUrl(contextUrl);
                } else {
                    // Without a web view yet, one is created at the context URL, and the overlay
                    // is dropped so the page can be seen.
                    initSpectarConnectLoginWebView(contextUrl);
                    if (isOverlayVisible()) {
                        hideOverlay();
                    }
                }

                return;
            }
        }

        LoginUtils.loginSuccess(resp, username, password, subscriberId);
    }

    /**
     * Static and shared by every instance. onCreate and runLogin empty it with removeAllObservers
     * and recycle before reuse, so that only the current login attempt's observer can run.
     */
    public static Synchronizer loginSync = new Synchronizer(1);

    /**
     * Any failure or server error shows the form again. On success, the language is applied, the
     * app proceeds, VOD categories are downloaded, and the profile is copied into storage and the
     * static holders.
     */
    public void makeUserProfileCall() {
        SpectarRestClient.User.profile(AppData.sessionId, AppData.accessToken, new XMLResponseHandler<ProfileResponse>(ProfileResponse.class) {
            @Override
            public void onFailure(Throwable error, String content) {
                Logger.e("RestClient", "Error obtaining profile info: " + error);
                Logger.e("RestClient", "Server responded with: " + content);
                hideInterFace(false);
            }

            @Override
            public void onSuccessWithData(ProfileResponse data) {
                KeyValueStorage st = App.getStorage();

                String defaultLang = App.getFlavorSetting("default_language");
                // The fallback language comes from the flavour setting, or from the string
                // resource when that setting is missing or empty.
                if(defaultLang == null || defaultLang.isEmpty()) defaultLang = getString(R.string.default_app_language);

                Logger.e("RestClient", "Profile onSuccessWithData data.activeLanguage: " + data.activeLanguage);

                // The language is substituted into the database URL template. For example, a
                // template ".../{language}/db" with activeLanguage "hr" gives ".../hr/db". A null
                // language uses AppData.defaultLanguage instead.
                if(data.activeLanguage != null) {
                    AppData.dbUrl = AppData.dbTemplateUrl.replace("{language}", data.activeLanguage);

                } else {
                    AppData.dbUrl = AppData.dbTemplateUrl.replace("{language}", AppData.defaultLanguage);
                }
                st.storeString("app-lang", data.activeLanguage);
                L10N.selectLanguage(data.activeLanguage != null ? data.activeLanguage : defaultLang);

                // proceed() and the category download start before the profile fields below are
                // written to storage.
                proceed();
                SpectarRestClient.VOD.downloadCategories();

                Logger.d("RestClient", "LoginActivity / Got user profile " + data.subscriberId + " " + data.subscriptionExpirationDate + " " + data.activeDevices + " " + data.rating);
                String subscriptionExpDate = data.subscriptionExpirationDate;
                st.storeString("subscriptionExpirationDate", subscriptionExpDate);
                if (data.profileUpdateDate != null)
                    st.storeLong("profileUpdatedAt", data.profileUpdateDate.getTime());

                // npvrEnabled is written only when the service is active, so this code never
                // stores false and any earlier value stays.
                if (data.services != null && data.services.isNpvrActive()) st.storeBoolean("npvrEnabled", data.services.isNpvrActive());

                st.storeString("externalUsername", data.externalUsername);
                AppData.externalUsername = data.externalUsername;

                st.storeString("externalPassword", data.externalPassword);
                AppData.externalPassword = data.externalPassword;

                st.storeString("maxAllowedDevices", data.maxAllowedDevices);
                st.storeString("activeDevices", data.activeDevices);
                // Clears the cached device list so the activeDevices value stored above is used
                // next time.
                if (AppData.user_active_devices != null) AppData.user_active_devices = null;
                st.storeString("birth_date", data.birthDate);
                st.storeString("gender", data.gender);
                st.storeString("country", (data.country != null ? data.country.name : null));
                st.storeString("city", data.city);
                st.storeString("phone", data.phone);
                st.storeString("ratingType", data.ratingType);
                st.storeString("rating", data.rating);
                st.storeString("userRating", data.rating);
                JustData.setRating(data.rating);
                JustData.setRatingInt(data.rating);

                st.storeString("subscriberId", data.subscriberId);
                st.storeString("subscriberId", data.externalId);
                st.storeString("externalId", data.externalId);
                st.storeString("username", data.username);
                st.storeString("pin", data.pin);

                JustData.pin = data.pin;
                st.storeString("purchasePin", data.purchasePin);
                JustData.purchasePin = data.purchasePin;

                st.storeBoolean("pushNotifications", data.forcePushNotifications());
                st.storeBoolean("forceFullscreen", data.forceFullscreen());
                FiltersHelper.setupFilters(data.activeFilters);
                st.storeBoolean("hidePrograms",	data.hidePrograms());
                JustData.setHidePrograms(data.hidePrograms());
                Logger.d("filters", "got and setuped filters: " + data.activeFilters);

                SpectarData.packages = data.packages;

                st.storeString("subtitleLanguage", data.subtitleLanguage);
                st.storeString("purchasePin", data.pin);
                JustData.setAdultEnable(data.adultEnable);
            }

            @Override
            public void onSuccessWithError(String errorMessage, int errorCode) {
                Logger.e("RestClient", "RememberMe: " + errorMessage);
                hideInterFace(false);
            }
        });
    }

    /**
     * Hands the selected channel and programme to MainActivity as extras, then finishes this
     * activity so back does not return to the login screen.
     */
    public void startChannel(long channel_id, String programme_id) {
        Intent i = new Intent(App.getContext(), MainActivity.class);
        i.putExtra("channelId", channel_id);
        i.putExtra("programId", programme_id);
        startActivity(i);
        this.finish();
    }

    public void setChannel(final Channel ch) {
        String t = null;
        // replaceAll with "\\s*" removes every whitespace character anywhere in the URL. For
        // example, "a b\nc" becomes "abc". A null streamUrl stays null.
        if (ch.streamUrl != null) t = ch.streamUrl.replaceAll("\\s*", "");
        MainActivity.setStreamUrl(t, ch.id, ch.getLogoUrl(), ch.getAspectRatio());
    }

    private static LoginActivity sInstance;

    // Echoing version data
    private void echoVersionData() {
        TextView version = (TextView) findViewById(R.id.ver_box);
        // Does nothing on layouts without ver_box.
        if(version == null) return;
        version.setText("(ver: " + App.getVersion() + ")");
    }

    @Override
    protected void onDestroy() {
        // Resets the logout marker so the next LoginActivity does not force re-identification
        // unless a logout sets it again.
        calledFromLogout = false;
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public boolean onBackKeyPressed() {
        // While the help or registration page is open, back closes it, loads an empty URL in place
        // of the page and restores sensor landscape, without leaving the activity.
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            webView.setVisibility(View.GONE);
            webView.loadUrl("");
            webProgress.setVisibility(View.GONE);
            return true;
        }
        // Otherwise back finishes the activity, and true marks the key as handled either way.
        finish();
        return true;
    }

    public static LoginActivity getSelf(){
        return sInstance;
    }

    /**
     * Reloads the current page when no login URL is set. Otherwise it navigates to the login URL,
     * and it creates the web view at that URL if none exists yet.
     */
    public void reloadLoginWebView() {
        String loginUrl = SpectarConnectWebView.getLoginUrl();

        if (mSpectarConnectLoginWebView != null) {
            if (loginUrl == null || loginUrl.isEmpty()) {
                mSpectarConnectLoginWebView.reload();
            } else {
                mSpectarConnectLoginWebView.loadUrl(loginUrl);
            }
        } else {
            initSpectarConnectLoginWebView(loginUrl);
        }
    }

    /**
     * Checks run in this order: an app_restart extra skips login entirely and proceeds, stored
     * remember_me replays the previous login, and otherwise the SpectarConnect page opens.
     */
    public void doLogin(Bundle extras) {
        if (extras != null && extras.get("app_restart") != null) {
            proceed();
        } else if (App.getStorage().readBoolean("remember_me", false)) {
            login();
        } else {
            initSpectarConnectLoginWebView(null);
        }
    }

    /**
     * Replays whichever method succeeded last, as recorded by the stored flags. Missing stored
     * credentials, or no flag set, fall back to showing the SpectarConnect page.
     */
    private void login() {
        if (App.getStorage().readBoolean("logged_with_facebook", false)) {
            runFacebook();
        } else if (App.getStorage().readBoolean("logged_with_spectar_connect", false)) {
            String username = App.getEmailUsernameFromStorage();
            String password = App.getPasswordFromStorage();

            if (username == null || password == null) {
                initSpectarConnectLoginWebView(null);
                return;
            }

            executeSpectarConnectLogin(username, password);
        } else {
            initSpectarConnectLoginWebView(null);
        }
    }
}
