package com.wellarex.wellarex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts the app as the manifest does, under Robolectric and with the server stand-in of stubs/ on
 * the `ip` setting's port: LoadActivity, then the screen it opens once the 3-second splash has
 * passed. Run by name, not part of the suite: mvn test -Dtest=StartApp
 */
public class StartApp extends StandInTest {

    @Test
    public void start() {
        LoadActivity splash = Robolectric.buildActivity(LoadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent opened = shadowOf(splash).getNextStartedActivity();
        System.out.println(opened.getComponent().getShortClassName().substring(1) + " opened");
    }
}
