/*
 * Keeps the host activity as a BaseHomeMvp, so subclasses can reach presenters, the toolbar and
 * navigation through mListener.
 */
package com.evravik.noralighting.views.fragments.bases;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.evravik.noralighting.views.interfaces.BaseHomeMvp;

public class BaseFragment extends Fragment {

    protected BaseHomeMvp mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a BaseHomeMvp throws ClassCastException, which is caught and
            // printed, leaving mListener unchanged. Nothing here clears it on detach.
            mListener = (BaseHomeMvp) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
