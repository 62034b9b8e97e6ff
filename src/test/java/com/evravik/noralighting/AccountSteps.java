package com.evravik.noralighting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.activities.OnBoardingActivity;
import com.evravik.noralighting.views.activities.SplashActivity;
import com.evravik.noralighting.widgets.OnBoardingFieldView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A user's steps through the account screens from the app's start, typed into the fields as a
 * user types: other tests reach home with a fresh account through signUp.
 */
public class AccountSteps {

    /** The tag of the app's message dialog. */
    public static final String MESSAGE = "STRING_MESSAGE_DIALOG";

    /**
     * Starts the app in a new process (TestNoraApplication; the device's files and settings stay),
     * Bluetooth on and location allowed, from its launcher activity, and waits out the splash. A
     * new process has no session, so this opens sign-in.
     */
    public static OnBoardingActivity openSignIn() throws Exception {
        RuntimeEnvironment.getApplication().onCreate();
        LightSteps.bluetoothOn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return passSplash();
    }

    /** Starts the launcher activity and waits out the splash; with no session it opens sign-in. */
    public static OnBoardingActivity passSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.pass(2000);
        return Screens.next(splash);
    }

    /** From a new start: signs up with the account and follows the app to home. */
    public static BaseHomeActivity signUp(String user, String email, String password) throws Exception {
        return signUp(openSignIn(), user, email, password);
    }

    /** From sign-in: signs up with the account and follows the app to home. */
    public static BaseHomeActivity signUp(OnBoardingActivity onBoarding, String user, String email, String password)
            throws Exception {
        openSignUp(onBoarding);
        fillSignUp(onBoarding, user, email, password, password);
        return home(onBoarding);
    }

    /** From sign-in: taps Sign up, which opens the sign-up form. */
    public static void openSignUp(OnBoardingActivity onBoarding) {
        onBoarding.findViewById(R.id.sign_up_button).performClick();
        Screens.pass(0);
    }

    /** On the sign-up form: types the account and taps Sign up. */
    public static void fillSignUp(OnBoardingActivity onBoarding, String user, String email, String password,
                                  String confirmation) {
        View form = onBoarding.findViewById(R.id.main_container);
        type(form, R.id.username, user);
        type(form, R.id.email, email);
        type(form, R.id.password, password);
        type(form, R.id.confirm_password, confirmation);
        form.findViewById(R.id.sign_up_button).performClick();
        Screens.pass(0);
    }

    /** On sign-in: types the username and password and taps Sign in. */
    public static void fillSignIn(OnBoardingActivity onBoarding, String user, String password) {
        View form = onBoarding.findViewById(R.id.main_container);
        type(form, R.id.username, user);
        type(form, R.id.password, password);
        form.findViewById(R.id.sign_in_button).performClick();
        Screens.pass(0);
    }

    /** On sign-in: signs in and follows the app to home. */
    public static BaseHomeActivity signIn(OnBoardingActivity onBoarding, String user, String password) throws Exception {
        fillSignIn(onBoarding, user, password);
        return home(onBoarding);
    }

    /** Waits until sign-in or sign-up has asked for home, then starts it. */
    public static BaseHomeActivity home(OnBoardingActivity onBoarding) throws Exception {
        LightSteps.waitFor(() -> shadowOf(onBoarding).peekNextStartedActivity() != null, 10000);
        return Screens.next(onBoarding);
    }

    /** Types text into the field with the id under root, a plain one or an OnBoardingFieldView. */
    public static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        EditText field = view instanceof OnBoardingFieldView ? ((OnBoardingFieldView) view).inputField : (EditText) view;
        field.setText(text);
    }

    /** The dialog the activity shows under the tag, or null. */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The text of the view with the id in the dialog shown under the tag. */
    public static String dialogText(FragmentActivity activity, String tag, int id) {
        return String.valueOf(((TextView) dialog(activity, tag).getView().findViewById(id)).getText());
    }

    /** The text of the message dialog shown, which it then closes. */
    public static String message(FragmentActivity activity) {
        Screens.pass(0);
        String text = dialogText(activity, MESSAGE, R.id.message);
        dialog(activity, MESSAGE).dismiss();
        Screens.pass(0);
        return text;
    }
}
