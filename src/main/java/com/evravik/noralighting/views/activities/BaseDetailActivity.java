/*
 * Detail screen activity that only sets its layout on top of what BaseActivity's onCreate sets up.
 */
package com.evravik.noralighting.views.activities;

import android.os.Bundle;

import com.evravik.noralighting.R;

public class BaseDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_detail);
    }
}
