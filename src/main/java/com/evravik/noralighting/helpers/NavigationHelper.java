/*
 * Wraps fragment transactions and activity starts for the app's screens, and starts and clears the
 * singleton managers. Each fragment method builds a transaction on the activity's support
 * FragmentManager and sets four slide animations: enter, exit, pop enter and pop exit. It then
 * replaces or adds the fragment in the given container, optionally records it on the back stack
 * under its class name, and commits. The right and left variants differ only in slide direction.
 */
package com.evravik.noralighting.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evravik.noralighting.R;
import com.evravik.noralighting.managers.BindFixturesToAccountManager;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.managers.DefaultCredentialsManager;
import com.evravik.noralighting.managers.DuplicatesAddressManager;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.ScenesManager;
import com.evravik.noralighting.managers.TimersManager;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.managers.ZonesManager;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.activities.OnBoardingActivity;

/**
 * Navigation helper to handle navigation inside the app
 */
public class NavigationHelper {
    /**
     * The new fragment slides in from the right and the old one out to the left; Back reverses
     * this. commit() throws IllegalStateException if it is called after the activity has saved its
     * state.
     */
    public static void replaceFragment(BaseActivity baseActivity, int container, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = baseActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.replace(container, fragment);
        if (addToBackStack) {
            // Using the class name as the back-stack entry name lets later code pop back to this
            // entry by name.
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }
        fragmentTransaction.commit();
    }

    /**
     * Same as the four-argument form with no back-stack entry, so Back will not return to the
     * replaced fragment.
     */
    public static void replaceFragment(BaseActivity baseActivity, int container, Fragment fragment) {
        NavigationHelper.replaceFragment(baseActivity, container, fragment, false);
    }

    /**
     * Uses the same animations and steps as replaceFragment, so the two produce identical
     * transactions.
     */
    public static void replaceFragmentToRight(BaseActivity baseActivity, int container, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = baseActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.replace(container, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }
        fragmentTransaction.commit();
    }

    public static void replaceFragmentToLeft(BaseActivity baseActivity, int container, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = baseActivity.getSupportFragmentManager().beginTransaction();
        // The swapped animation pairs make this the mirror of replaceFragmentToRight: the new
        // fragment enters from the left.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        fragmentTransaction.replace(container, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }
        fragmentTransaction.commit();
    }

    public static void addFragment(BaseActivity baseActivity, int container, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = baseActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
        // add leaves any fragment already in the container underneath the new one, whereas replace
        // removes it.
        fragmentTransaction.add(container, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }
        fragmentTransaction.commit();
    }

    public static void navigateToHome(BaseActivity baseActivity, boolean close) {
        Intent intent = new Intent(baseActivity.getContext(), BaseHomeActivity.class);
        if (close) {
            // With close, CLEAR_TOP finishes the activities above an existing instance of the
            // target in its task, and NEW_TASK lets the start work from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        baseActivity.getContext().startActivity(intent);
    }

    public static void navigateToLogin(BaseActivity baseActivity, boolean close) {
        // Same flow as navigateToHome, but opens the onboarding activity.
        Intent intent = new Intent(baseActivity.getContext(), OnBoardingActivity.class);
        if (close) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        baseActivity.getContext().startActivity(intent);
    }

    public static void startManagers(Context context) {
        // Cognito is configured before the data managers are started.
        CognitoManager.getInstance().config(context);
        FixturesManager.getInstance(context).startManager();
        ZonesManager.getInstance().startManager(context);
        ScenesManager.getInstance().startManager(context);
        TimersManager.getInstance().startManager(context);
    }

    /**
     * Clears each listed manager singleton; FixturesManager is the only one whose getInstance
     * takes the context.
     */
    public static void cleanManagers(Context context) {
        FixturesManager.getInstance(context).cleanManager();
        BindFixturesToAccountManager.getInstance().cleanManager();
        DefaultCredentialsManager.getInstance().cleanManager();
        DuplicatesAddressManager.getInstance().cleanManager();
        ZonesManager.getInstance().cleanManager();
        ScenesManager.getInstance().cleanManager();
        TrackingManager.getInstance().cleanManager();
    }
}
