package com.evravik.noralighting.views.activities;

import android.os.Bundle;
import android.os.Handler;

import com.evravik.noralighting.R;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.managers.TrackingManager;

public class SplashActivity extends BaseActivity {

    private final Handler mHandler = new Handler();

    /**
     * Load the initial view and begins validation of current credentials
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //Track the splash screen
        TrackingManager.getInstance().trackEvent(SplashActivity.this, "app_screen_splash", null);

        //After a specific time from the splash we validate the current user is logged and redirect
        //to the proper location
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CognitoManager.getInstance().isUserLogged(SplashActivity.this, new CognitoManager.CognitoListener() {
                    @Override
                    public void onSuccess() {
                        //The current user is logged
                        NavigationHelper.navigateToHome(SplashActivity.this, true);
                        // Each result path finishes the splash, so Back never returns to it.
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        //Navigate to login
                        NavigationHelper.navigateToLogin(SplashActivity.this, true);
                        finish();
                    }
                });

            }
        }, 2000);
    }

    /**
     * Drops the pending check when the splash closes during the delay (e.g. on Back), so nothing
     * opens after it.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
