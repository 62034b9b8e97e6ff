/*
 * Hands its subclasses the host activity as an OnBoardingMvp listener, stored in mListener when
 * the fragment attaches.
 */
package com.evravik.noralighting.views.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.evravik.noralighting.views.interfaces.OnBoardingMvp;

/**
 * Base for fragments whose host activity is an OnBoardingMvp.
 */
public class OnBoardingFragment extends Fragment {

    protected OnBoardingMvp mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host of another type throws ClassCastException, which is caught and only printed,
            // so mListener keeps its earlier value, null on first attach.
            mListener = (OnBoardingMvp) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
