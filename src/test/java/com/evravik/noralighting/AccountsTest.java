/*
 * Robolectric tests that drive the account screens as a user would, through the AccountSteps and
 * Screens helpers, and check the result in toasts, in dialog text found by fragment tag, in
 * AppSettings' user and in ZonesManager's zones. Most tests create an account with
 * AccountSteps.signUp and then call openSignIn again. That call restarts the application but keeps
 * the device's files and settings, so the account and its data outlive the session. Each test
 * expects the app's own wording, so any change to a message string must be matched here.
 */
package com.evravik.noralighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evravik.noralighting.managers.ZonesManager;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.activities.OnBoardingActivity;
import com.evravik.noralighting.views.fragments.FixturesEmptyListFragment;
import com.evravik.noralighting.views.fragments.RegisterFragment;
import com.evravik.noralighting.views.fragments.ZonesFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test lays out on the same 360x640 dp xhdpi screen, which fixes the size of what
 * Screens.save captures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountsTest {

    /** Sign up from the app's start: signed in as the new user, home opens and sign-in closes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUpOpensHome() throws Exception {
        OnBoardingActivity onBoarding = AccountSteps.openSignIn();
        Screens.save(onBoarding, "acc_01_sign_in");
        AccountSteps.openSignUp(onBoarding);
        Screens.save(onBoarding, "acc_02_sign_up");
        AccountSteps.fillSignUp(onBoarding, "alice", "alice@example.com", "secret123", "secret123");
        // Unlike AccountSteps.home there is no wait here, so home must already have been requested
        // by the time fillSignUp's Screens.pass(0) returns.
        BaseHomeActivity home = Screens.next(onBoarding);
        assertTrue(onBoarding.isFinishing());
        assertEquals("alice", AppSettings.getUserInfo(home).getUsername());
        // Lets 3000 pass on home before the capture, as passSplash lets 2000 pass for the splash.
        Screens.pass(3000);
        Screens.save(home, "acc_03_home");
    }

    /** A mismatched confirmation, then a bad email, stop sign-up with their messages. */
    @Test
    public void signUpShowsFieldMessages() throws Exception {
        OnBoardingActivity onBoarding = AccountSteps.openSignIn();
        AccountSteps.openSignUp(onBoarding);
        AccountSteps.fillSignUp(onBoarding, "alice", "alice@example.com", "secret123", "secret124");
        assertEquals("The passwords don't match.", ShadowToast.getTextOfLatestToast());
        // The confirmation still reads secret124, so this assertion holds only while the email
        // check runs before the password match check.
        AccountSteps.type(onBoarding.findViewById(R.id.main_container), R.id.email, "alice@example");
        onBoarding.findViewById(R.id.sign_up_button).performClick();
        assertEquals("Please enter a valid email.", ShadowToast.getTextOfLatestToast());
    }

    /** After a restart (no session), the account signs in and home opens. */
    @Test
    public void signInOpensHome() throws Exception {
        // The second openSignIn restarts the app with no session, so the sign-in screen shows even
        // though alice was just signed in.
        AccountSteps.signUp("alice", "alice@example.com", "secret123");
        BaseHomeActivity home = AccountSteps.signIn(AccountSteps.openSignIn(), "alice", "secret123");
        assertEquals("alice", AppSettings.getUserInfo(home).getUsername());
    }

    /**
     * Empty fields give their toasts, a username with a symbol the dialog, and a wrong password the
     * stand-in's error cut before " (".
     */
    @Test
    public void signInErrors() throws Exception {
        AccountSteps.signUp("alice", "alice@example.com", "secret123");
        OnBoardingActivity onBoarding = AccountSteps.openSignIn();
        // With both fields empty only the username toast is expected, so the username is checked
        // before the password.
        AccountSteps.fillSignIn(onBoarding, "", "");
        assertEquals("Please enter your Username first", ShadowToast.getTextOfLatestToast());
        AccountSteps.fillSignIn(onBoarding, "alice", "");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        // A username with a symbol is answered by the BAD_USER_DIALOG dialog, not by a toast like
        // the empty fields.
        AccountSteps.fillSignIn(onBoarding, "al!ce", "secret123");
        assertEquals("Username can only contains letters and numbers",
                AccountSteps.dialogText(onBoarding, "BAD_USER_DIALOG", R.id.message));
        AccountSteps.dialog(onBoarding, "BAD_USER_DIALOG").dismiss();
        // The user and password are both well formed here, so the Incorrect message must come back
        // from the account lookup itself.
        AccountSteps.fillSignIn(onBoarding, "alice", "secret124");
        assertEquals("Incorrect username or password.", AccountSteps.dialogText(onBoarding, AccountSteps.MESSAGE, R.id.message));
        // The loading view must be hidden again once the error dialog is up.
        assertEquals(View.GONE, onBoarding.findViewById(R.id.loading_view).getVisibility());
    }

    /**
     * Forgot password: the code sent (here to the log) and a new password change it; the old one
     * no longer signs in, the new one does.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void forgotPasswordSetsNewPassword() throws Exception {
        AccountSteps.signUp("alice", "alice@example.com", "secret123");
        OnBoardingActivity onBoarding = AccountSteps.openSignIn();
        View change = requestCode(onBoarding, "alice@example.com");
        // Takes the first entry logged under CognitoUserPool and keeps its last six characters as
        // the code. A message ending in 482913 gives 482913.
        String log = ShadowLog.getLogsForTag("CognitoUserPool").get(0).msg;
        AccountSteps.type(change, R.id.code, log.substring(log.length() - 6));
        AccountSteps.type(change, R.id.new_password, "newsecret1");
        Screens.save(change.getRootView(), "acc_04_change_password");
        change.findViewById(R.id.send_button).performClick();
        Screens.pass(0);
        assertEquals("Your password was changed.", AccountSteps.message(onBoarding));
        // AccountSteps.message closed the success dialog, so the form can be typed into again.
        AccountSteps.fillSignIn(onBoarding, "alice", "secret123");
        assertEquals("Incorrect username or password.", AccountSteps.message(onBoarding));
        BaseHomeActivity home = AccountSteps.signIn(onBoarding, "alice", "newsecret1");
        assertEquals("alice", AppSettings.getUserInfo(home).getUsername());
    }

    /** A wrong code leaves the password and shows the stand-in's error as the code passes it on. */
    @Test
    public void forgotPasswordWrongCode() throws Exception {
        AccountSteps.signUp("alice", "alice@example.com", "secret123");
        OnBoardingActivity onBoarding = AccountSteps.openSignIn();
        // Passes the username where the other test passes the email, so the forgot-password field
        // must accept either.
        View change = requestCode(onBoarding, "alice");
        AccountSteps.type(change, R.id.code, "abc");
        AccountSteps.type(change, R.id.new_password, "newsecret1");
        change.findViewById(R.id.send_button).performClick();
        Screens.pass(0);
        // startsWith is used because the message may carry more text after this sentence.
        assertTrue(AccountSteps.dialogText(onBoarding, AccountSteps.MESSAGE, R.id.message)
                .startsWith("Invalid verification code provided, please try again."));
    }

    /** A zone alice stores comes back when she signs in after a restart, and bob never sees it. */
    @Test
    public void datasetsSurviveRestartForTheirUserOnly() throws Exception {
        BaseHomeActivity home = AccountSteps.signUp("alice", "alice@example.com", "secret123");
        TelinkZone zone = new TelinkZone();
        zone.setName("Kitchen");
        // Takes the first address ZonesManager reports as free, so the zone does not clash with
        // one already stored.
        zone.setAddress(ZonesManager.getInstance().getFreeAddresses().get(0));
        zone.setMembers(new ArrayList<TelinkLight>());
        ZonesManager.getInstance().saveZone(home, zone);
        Screens.pass(0);
        // Signing up bob restarts the app. The empty zone list and the empty fixtures screen show
        // that alice's data is not loaded for another user.
        home = AccountSteps.signUp("bob", "bob@example.com", "secret456");
        assertTrue(ZonesManager.getInstance().getCurrentZones().isEmpty());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FixturesEmptyListFragment);
        // After another restart alice signs in, and her Kitchen zone must be back with the zones
        // screen in the container.
        home = AccountSteps.signIn(AccountSteps.openSignIn(), "alice", "secret123");
        assertEquals("Kitchen", ZonesManager.getInstance().getCurrentZones().get(0).getName());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ZonesFragment);
    }

    /** Forgot password on sign-in, for the user: the code is sent; returns the change-password dialog. */
    private static View requestCode(OnBoardingActivity onBoarding, String user) {
        onBoarding.findViewById(R.id.forgot_password).performClick();
        Screens.pass(0);
        // The request dialog is tagged with hyphens, while the result dialog below is tagged with
        // underscores. They are separate fragments, and each lookup must use its exact tag.
        View forgot = AccountSteps.dialog(onBoarding, "FORGOT-PASSWORD-DIALOG").getView();
        AccountSteps.type(forgot, R.id.forgot_password, user);
        forgot.findViewById(R.id.send_button).performClick();
        Screens.pass(0);
        assertEquals("A validation code was sent to your email.",
                AccountSteps.dialogText(onBoarding, "FORGOT_PASSWORD_DIALOG", R.id.message));
        // Closing the result dialog is what opens CHANGE_PASSWORD_DIALOG, so it must be clicked
        // before that dialog is looked up.
        AccountSteps.dialog(onBoarding, "FORGOT_PASSWORD_DIALOG").getView().findViewById(R.id.close_dialog_button).performClick();
        Screens.pass(0);
        return AccountSteps.dialog(onBoarding, "CHANGE_PASSWORD_DIALOG").getView();
    }

    /** The sign-up form stays shown when the screen turns (the activity is made again). */
    @Test
    public void signUpFormSurvivesRotation() throws Exception {
        // Builds OnBoardingActivity directly, with no restart and no splash.
        ActivityController<OnBoardingActivity> controller = Robolectric.buildActivity(OnBoardingActivity.class).setup();
        AccountSteps.openSignUp(controller.get());
        // recreate destroys the activity and builds it again, as a rotation does. RegisterFragment
        // must then come back from the saved fragment state, not from a fresh sign-in screen.
        controller.recreate();
        Screens.pass(0);
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RegisterFragment);
    }
}
