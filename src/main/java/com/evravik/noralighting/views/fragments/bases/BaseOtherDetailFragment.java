/*
 * Base for secondary detail screens. It holds the item's type and a delete button, and by default
 * inflates the timer layout. Subclasses that override onCreateView must bind mDeleteButton
 * themselves.
 */
package com.evravik.noralighting.views.fragments.bases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.widgets.CustomButton;

public class BaseOtherDetailFragment extends BaseFragment {

    /**
     * Never set here; subclasses fill it, for example from their arguments.
     */
    protected TelinkType mType;
    protected CustomButton mDeleteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timer_other_detail, container, false);
        mDeleteButton = (CustomButton) rootView.findViewById(R.id.delete_button);
        return rootView;
    }
}
