/*
 * Checks the first, signed-out start: App loads the guest user, and after 2400 ms of main-looper
 * time the splash screen starts WelcomeActivity and finishes itself.
 */
package com.ixtera.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.SplashActivity;
import com.ixtera.controller.multiwiiremote.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedOutSplashGoesOnToWelcome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The guest user that the first start writes is the one App loads.
        assertEquals("Guest User", App.getInstance().user.getUserName());

        // idleFor runs every main-looper task due within the 2400 ms, so the splash screen's
        // hand-off has happened before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.get().isFinishing());
    }
}
