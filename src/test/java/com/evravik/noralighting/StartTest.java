/*
 * Checks how the splash screen hands off after its delay under Robolectric. Screens.pass moves
 * main-looper time forward, so each test can look at the 1 s and 2 s marks. One test expects
 * nothing started at 1 s and the sign-in screen at 2 s. The other presses back at 1 s, takes the
 * activity down, and expects nothing started after the delay ends.
 */
package com.evravik.noralighting;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evravik.noralighting.views.activities.OnBoardingActivity;
import com.evravik.noralighting.views.activities.SplashActivity;
import com.evravik.noralighting.views.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** With no session, the splash waits its 2 s, then opens the sign-in screen and closes itself. */
    @Test
    public void splashOpensSignInWithoutSession() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.pass(1000);
        // At 1 s the 2 s delay has not run yet, so no intent is queued.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Screens.pass(1000);
        OnBoardingActivity onBoarding = Screens.next(splash);
        assertTrue(splash.isFinishing());
        assertTrue(onBoarding.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LoginFragment);
    }

    /** Back during the splash's 2 s closes it, and nothing opens after the delay. */
    @Test
    public void backDuringSplashOpensNothing() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.pass(1000);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // Takes the activity through pause, stop and destroy, as the system would after finish,
        // before time passes the 2 s mark.
        controller.pause().stop().destroy();
        Screens.pass(2000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
