package com.wellarex.wellarex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job "start": LoadActivity, the manifest's launcher, routes by what is stored once the splash has passed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private String screenAfterSplash() {
        LoadActivity splash = Robolectric.buildActivity(LoadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshStartOpensLoginAndStoredUpdateOpensMiseAJour() {
        assertEquals(LoginPage.class.getName(), screenAfterSplash());

        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("provider_space", Context.MODE_PRIVATE).edit().putString("miseaJour", "2.0").commit();
        assertEquals(MiseAJour.class.getName(), screenAfterSplash());
    }
}
