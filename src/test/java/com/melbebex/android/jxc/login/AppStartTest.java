/*
 * Checks how the app starts under Robolectric: the application class from the manifest, the target
 * of the launcher intent, the splash screen handing off after a delay, and the login screen it
 * hands to. The server is started once before the class, so requests made during start-up get an
 * answer.
 */
package com.melbebex.android.jxc.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melbebex.android.jxc.R;
import com.melbebex.android.jxc.application.JXCApplication;
import com.melbebex.android.jxc.login.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts from its manifest: JXCApplication, the launcher's splash, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void server() {
        testsupport.Server.get();
    }

    @Test
    public void splashLeadsToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof JXCApplication);
        // The launcher intent comes from the manifest's launcher entry; without one it would be
        // null and getComponent would throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash's hand-off is delayed work on the main looper, so the test advances the
        // looper clock by one second before reading the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The login screen is built from the splash's own intent, so it sees whatever extras the
        // splash passed.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.login_btn).isShown());
    }
}
