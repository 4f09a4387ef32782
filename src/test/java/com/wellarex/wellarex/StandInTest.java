package com.wellarex.wellarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.wellarex.stubs.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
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

    /** Waits until the screen opens another one, checks which, and starts it as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** Logs in on LoginPage as a provider does, and returns the dashboard it opens. */
    protected static AccountPage logIn(String login, String password) {
        LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
        ((EditText) page.findViewById(R.id.identifiant)).setText(login);
        ((EditText) page.findViewById(R.id.password)).setText(password);
        page.findViewById(R.id.buttonConnect).performClick();
        return next(page, AccountPage.class);
    }
}
