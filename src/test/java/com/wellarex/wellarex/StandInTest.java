package com.wellarex.wellarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.wellarex.stubs.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Base of the tests that run the app's screens against the server stand-in of stubs/, on the port of the `ip` setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    /** The two accounts of stubs/accounts.properties. */
    protected static final String LOGIN = "akouame", PASSWORD = "Soins2024";
    protected static final String BLOCKED_LOGIN = "bdiallo", BLOCKED_PASSWORD = "Clinique77";

    protected ServerStandIn server;

    @Before
    public void startServer() throws IOException {
        server = ServerStandIn.start(ServerStandIn.ipPort(Paths.get("src/main/res/values/strings.xml")),
                Paths.get("stubs/accounts.properties"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper and its clock, through which Volley hands on the replies, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the awaited condition did not come true");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for 2 s of real time, so that the requests already sent reach the stand-in and are answered. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the screen opens another one, checks which, and starts it as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** The resumed screen of that class, e.g. the AccountPage that recreate() built anew. */
    protected static <T extends Activity> T current(Class<T> screen) {
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (screen.isInstance(a)) {
                return screen.cast(a);
            }
        }
        throw new AssertionError("no resumed " + screen.getSimpleName());
    }

    /** Logs in on LoginPage as a provider does, and returns the dashboard it opens. */
    protected static AccountPage logIn(String login, String password) {
        LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
        type(page, R.id.identifiant, login);
        type(page, R.id.password, password);
        page.findViewById(R.id.buttonConnect).performClick();
        return next(page, AccountPage.class);
    }

    protected static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    protected static void type(Activity screen, int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
    }

    /** Selects the spinner's item at the position, then runs the main looper so that its listener runs. */
    protected static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest dialog, which must be showing; dismisses it. */
    protected static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /** The value of the key in the visite_space preferences, "" when there is none. */
    protected static String visite(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("visite_space", Context.MODE_PRIVATE).getString(key, "");
    }

    /** POSTs the form-urlencoded body to the stand-in's api/endpoint and returns the reply. */
    protected static String post(String endpoint, String form) {
        return call(endpoint, form);
    }

    /** GETs the stand-in's api/pathAndQuery and returns the reply. */
    protected static String get(String pathAndQuery) {
        return call(pathAndQuery, null);
    }

    private static String call(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(
                    RuntimeEnvironment.getApplication().getString(R.string.ip) + "api/" + path).openConnection();
            if (form != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
