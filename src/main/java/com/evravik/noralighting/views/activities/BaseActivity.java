package com.evravik.noralighting.views.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every activity of the app. Views hand themselves to presenters and helpers through
 * getContext(), so the activity is reachable as a BaseActivity.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Returns this activity, typed as BaseActivity.
     * @return
     */
    public BaseActivity getContext() {
        return this;
    }
}
