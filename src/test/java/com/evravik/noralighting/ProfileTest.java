/*
 * Tests of the profile tab under Robolectric, each starting from a fresh sign-up as alice and then
 * opening the profile tab. They check the account labels and the identity dialog, the two web
 * pages that open inside the app, and that logout leads back to sign-in with local data wiped. The
 * tests share two helpers: assertPage, which opens one page and returns with Back, and text, which
 * reads a label.
 */
package com.evravik.noralighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.activities.OnBoardingActivity;
import com.evravik.noralighting.views.fragments.LoginFragment;
import com.evravik.noralighting.views.fragments.ProfileFragment;
import com.evravik.noralighting.views.fragments.WebViewFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The qualifiers fix screen width, height and density, so layouts and saved screens measure the
 * same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {

    /** Username and email shown; a long press on the username shows the identity id. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsAccountAndIdentity() throws Exception {
        BaseHomeActivity home = AccountSteps.signUp("alice", "alice@example.com", "secret123");
        LightSteps.openTab(home, BottomTabs.PROFILE);
        assertEquals("alice", text(home, R.id.user_name_label));
        assertEquals("alice@example.com", text(home, R.id.email_label));
        Screens.save(home, "profile_1");
        // A long press, not a tap, opens the identity dialog; the UI is run on once before the
        // dialog is looked up.
        home.findViewById(R.id.user_name_label).performLongClick();
        Screens.pass(0);
        String id = CognitoManager.getInstance().getIdentityUserId();
        // The id must be the region prefix followed by 36 hex digits or hyphens, the length of a
        // UUID in text form.
        assertTrue(id, id.matches("us-east-1:[0-9a-f-]{36}"));
        assertEquals("User ID: " + id, AccountSteps.dialogText(home, "IDENTITY-DIALOG", R.id.message));
        // The dialog's own root view is saved rather than the activity's, since a dialog draws in
        // a window of its own.
        Screens.save(AccountSteps.dialog(home, "IDENTITY-DIALOG").getView().getRootView(), "profile_2_identity");
    }

    /** Nora web and FAQ open in the app, each under its title; Back returns to the profile. */
    @Test
    public void webPagesOpenInWebView() throws Exception {
        BaseHomeActivity home = AccountSteps.signUp("alice", "alice@example.com", "secret123");
        LightSteps.openTab(home, BottomTabs.PROFILE);
        // Each call ends back on the profile, so the second call starts from the same screen as
        // the first.
        assertPage(home, R.id.nora_default_button, "http://vendor.example", "Nora");
        assertPage(home, R.id.faq_button,
                "http://www.vendor.example/uploads/specs/Setup-Manual-PRISM-Smart-LED-Retrofit_v1.1.pdf", "FAQ");
    }

    /**
     * Logout asks first, then returns to sign-in with the settings and the device's sync data
     * wiped; the account signs in again.
     */
    @Test
    public void logoutReturnsToSignIn() throws Exception {
        BaseHomeActivity home = AccountSteps.signUp("alice", "alice@example.com", "secret123");
        LightSteps.openTab(home, BottomTabs.PROFILE);
        home.findViewById(R.id.logout_button).performClick();
        AlertDialog dialog = (AlertDialog) LightSteps.dialog(home, "LOGOUT-DIALOG");
        assertEquals("Do you want to log out?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        LightSteps.confirm(home, "LOGOUT-DIALOG");
        OnBoardingActivity onBoarding = Screens.next(home);
        // The home activity must be finishing, so logout leaves no signed-in screen behind the
        // sign-in one.
        assertTrue(home.isFinishing());
        assertTrue(onBoarding.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LoginFragment);
        assertNull(AppSettings.getUserInfo(onBoarding));
        // The sync folder under the app's files directory must be gone, not just emptied.
        assertFalse(new File(onBoarding.getFilesDir(), "cognito_sync/local").exists());
        // Signing in again shows that logout clears only local data and keeps the account.
        home = AccountSteps.signIn(onBoarding, "alice", "secret123");
        assertEquals("alice", AppSettings.getUserInfo(home).getUsername());
    }

    /**
     * The fragment's root view must be a WebView, or the cast fails; its shadow gives the last URL
     * loaded, and Back must pop back to the profile fragment.
     */
    private static void assertPage(BaseHomeActivity home, int button, String url, String title) {
        home.findViewById(button).performClick();
        Screens.pass(0);
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(page instanceof WebViewFragment);
        assertEquals(url, shadowOf((WebView) page.getView()).getLastLoadedUrl());
        assertEquals(title, text(home, R.id.title_bar));
        home.onBackPressed();
        Screens.pass(0);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ProfileFragment);
    }

    /**
     * The id must name a TextView on the activity, or the cast fails.
     */
    private static String text(BaseHomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
