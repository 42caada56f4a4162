/*
 * Base for end-to-end tests that drive the whole app on Robolectric's main looper against a local
 * stub server. Android does not start activities and services here, so the class keeps each
 * ActivityController and Service itself. Each step advances the looper one frame, then replays the
 * stops, starts and finishes the app asked for, in Android's order. Tests call start, then
 * waitFor, logIn or settle, which loop over step while background threads run. Around each test,
 * the server's saved filters and device list are reset.
 */
package co.quarevio.hometv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import co.quarevio.hometv.activity.ProxyActivity;
import stubserver.Server;

/**
 * Runs the app as Android would under Robolectric: the server stand-in on 127.0.0.1:8089, the launcher
 * activity, and every activity and service the app starts on its way.
 */
@RunWith(HomeTvRunner.class)
public abstract class AppTestCase {

    /**
     * One frame at 60 frames a second; both the choreographer delay and each step advance the
     * clock by it.
     */
    private static final long FRAME_MS = 16;

    /**
     * Every activity launched during the test, in launch order; finished ones stay in the list, so
     * current scans it from the end.
     */
    protected final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** Intents the app started that no activity of its own answers (browser, share, ...). */
    protected final List<Intent> outsideIntents = new ArrayList<>();
    /**
     * Live service instances, at most one per class, since startService reuses an existing
     * instance.
     */
    protected final List<Service> services = new ArrayList<>();

    static {
        // Retrofit picks its Android platform (answers delivered on the main looper) by this property,
        // as it does on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // The same port appears in the URLs that releaseDevice builds.
        Server.start(8089);
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity with the given intent (null: a plain launch). */
    protected ProxyActivity start(Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // setClass makes even a caller-supplied intent target the launcher activity.
        intent.setClass(app(), ProxyActivity.class);
        return launch(ProxyActivity.class, intent);
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // Follows Android's order: the old activity pauses before the new one is created, and
        // stops only after the new one has resumed.
        Activity previous = current();
        if (previous != null && !previous.isFinishing()) {
            controllerOf(previous).pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        controller.setup();
        // An activity that finished meanwhile is not stopped here; the finishing pass in step
        // tears it down.
        if (previous != null && !previous.isFinishing() && !previous.isDestroyed()) {
            controllerOf(previous).stop();
        }
        // Services that the new activity asked for while it was set up start right away.
        startServices();
        return controller.get();
    }

    /** Hands the services the starts asked for so far, so that a later stop comes after them, as Android keeps their order. */
    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            startService(intent);
        }
    }

    /** The newest activity that is not finishing. */
    protected Activity current() {
        // Scans from the newest, so once the top activity finishes, the one below it becomes
        // current again.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity a = controllers.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new IllegalStateException("not started here: " + activity);
    }

    @Before
    public void frameByFrame() {
        // A frame (layout, drawing) comes each 16 ms of the looper's clock, as on a device, so that a view that
        // asks for layout again while it is laid out gets one pass a frame instead of an endless loop.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MS));
    }

    /** The guide starts from an account's saved filters: each test starts with none saved, as the data has. */
    @Before
    public void noSavedFilters() throws Exception {
        // The server outlives each test, so a filter saved for any of these users would otherwise
        // carry over into the next test's guide.
        for (String user : new String[]{"ana", "marko", "demo@demo.example", "petra"}) {
            Server.start(8089).setProfile(user, "active_filters", null);
        }
    }

    /**
     * Removes the test device from the user's devices on the server stand-in (as Settings, Devices does), so that the
     * next test starts as a device the server does not know yet.
     */
    @After
    public void releaseDevice() throws Exception {
        // Nothing to release when the test never got a session or the device has no id.
        if (AppData.sessionId == null || AppData.accessToken == null || AppData.UUID == null) {
            return;
        }
        String base = "http://127.0.0.1:8089/client_api.php/application_installation/";
        String auth = "/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken + "/format/json";
        String devices;
        try (java.io.InputStream in = new java.net.URL(base + "list" + auth).openStream()) {
            devices = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return; // logged out
        }
        // Finds this device among the account's installations by uuid, then deletes it by its
        // server-side id.
        org.json.JSONArray list = new org.json.JSONObject(devices).getJSONArray("application_installations");
        for (int i = 0; i < list.length(); i++) {
            if (AppData.UUID.equals(list.getJSONObject(i).optString("uuid"))) {
                java.net.HttpURLConnection delete = (java.net.HttpURLConnection) new java.net.URL(base + "delete/session_id/" + AppData.sessionId
                        + "/access_token/" + AppData.accessToken + "/active_device_id/" + list.getJSONObject(i).optString("id") + "/format/json").openConnection();
                delete.setRequestMethod("DELETE");
                // Reading the response is what makes the connection send the request.
                delete.getInputStream().close();
            }
        }
    }

    /** Moves the looper's clock one frame on and runs what is due, then starts what the app asked for. */
    protected void step() {
        // Runs every task due within the next 16 ms of looper time, a frame included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        ShadowLog.clear(); // Robolectric keeps every log line in memory
        Intent intent;
        // Stops are handled before starts, so a stop followed by a start in one frame ends with a
        // fresh instance.
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            // Iterates over a copy, because matching instances are removed from the list.
            for (Service s : new ArrayList<>(services)) {
                if (s.getClass().getName().equals(intent.getComponent().getClassName())) {
                    s.onDestroy();
                    services.remove(s);
                }
            }
        }
        startServices();
        List<Intent> started = new ArrayList<>(); // Robolectric hands out the newest first; Android starts them in the order asked
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            // Inserting at the front reverses Robolectric's newest-first order.
            started.add(0, intent);
        }
        for (Intent next : started) {
            Class<? extends Activity> cls = ownActivity(next);
            if (cls == null) {
                // Implicit intents, and intents for classes not on the classpath, are only
                // recorded for the test to inspect.
                outsideIntents.add(next);
            } else {
                launch(cls, next);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
            // A finishing activity is torn down, and the one now on top is restarted and resumed,
            // as when Android returns to it.
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                Activity back = current();
                if (back != null) {
                    controllerOf(back).restart().resume();
                }
            }
        }
        // Picks up services started while activities were finishing or resuming, within this same
        // step.
        startServices();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            for (Service s : services) {
                if (s.getClass() == cls) {
                    // A service that is already running only gets another onStartCommand, as on
                    // Android, instead of a new instance.
                    s.onStartCommand(intent, 0, services.size());
                    return;
                }
            }
            // A new service gets onCreate, then onStartCommand with start id 1.
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> ownActivity(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Steps the app (its background threads run meanwhile) until the condition gives a non-null, non-false value. */
    protected <T> T waitFor(String what, Supplier<T> condition) {
        // The 20-second limit is wall time, not looper time, because the server and the background
        // threads run in real time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            step();
            T value = condition.get();
            // Accepts any value except null and Boolean.FALSE, so a lookup can both end the wait
            // and hand back its result.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                // The pause lets background threads make progress between steps.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The failure message lists the texts on screen, to show where the app stood.
        fail("timed out waiting for " + what + "; showing " + current() + ": " + visibleTexts(current()));
        return null;
    }

    /** Whether the EPG service has collected every day (each collector's onPostExecute, the service's refresh included, ran). */
    protected static boolean allDaysCollected() {
        if (co.quarevio.hometv.epg.EPGData.channelMap == null) return false;
        for (co.quarevio.hometv.utilities.Day d : co.quarevio.hometv.utilities.Day.values()) {
            android.os.AsyncTask<?, ?, ?> c = co.quarevio.hometv.epg.EPGDataCollectorManager.getDataCollector(d);
            // A day whose collector was never created, or has not finished, counts as not
            // collected.
            if (c == null || c.getStatus() != android.os.AsyncTask.Status.FINISHED) return false;
        }
        return true;
    }

    /** Today's start (local midnight) in epoch seconds: programmes that stop by then are yesterday's or older. */
    protected static long midnight() {
        // Uses the JVM's default time zone, so the result follows the machine's zone.
        return java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    protected <T extends Activity> T waitForActivity(Class<T> cls) {
        // Returns the current activity once it is an instance of the given class.
        return waitFor(cls.getSimpleName(), () -> cls.isInstance(current()) ? cls.cast(current()) : null);
    }

    /** Logs in through the login form as a user would, and waits until the app leaves the login screen. */
    protected Activity logIn(String username, String subscriberId, String password) {
        co.quarevio.hometv.activity.LoginActivity login = waitForActivity(co.quarevio.hometv.activity.LoginActivity.class);
        // The form is filled only after the app holds a session id, so the login runs within an
        // identified session.
        waitFor("identify", () -> AppData.sessionId);
        ((android.widget.EditText) login.findViewById(R.id.username)).setText(username);
        ((android.widget.EditText) login.findViewById(R.id.subscriber_id)).setText(subscriberId);
        ((android.widget.EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Done as soon as any activity other than the login screen is current.
        return waitFor("a screen after login", () -> current() == login ? null : current());
    }

    /** Lets the app work for the given wall time. */
    protected void settle(long millis) {
        // Unlike waitFor, runs for the whole time, with no condition to end it early.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity != null) {
            collectTexts(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is invisible or gone hides its whole subtree, so its children are not
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped, and the rest are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
