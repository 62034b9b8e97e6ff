/*
 * Base for the first creation step. It inflates the step-one layout and exposes the name field,
 * title and next button to subclasses, which set their text and actions. It also shows the bottom
 * tab bar on every resume.
 */
package com.evravik.noralighting.views.fragments.bases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.widgets.CustomEditText;
import com.evravik.noralighting.widgets.CustomTextView;

public class BaseCreationStepOneFragment extends BaseFragment {

    protected CustomEditText mTelinkName;
    protected CustomTextView mTitle;
    /**
     * Held as a plain View, so subclasses can only attach listeners or change visibility.
     */
    protected View mNextButton;

    public BaseCreationStepOneFragment() {
        //Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_step_one_v2, container, false);
        mTelinkName = (CustomEditText) rootView.findViewById(R.id.telink_name);
        mTitle = (CustomTextView) rootView.findViewById(R.id.title);
        mNextButton = rootView.findViewById(R.id.add_new_telink_button);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mListener is the host activity, set in BaseFragment.onAttach.
        mListener.showBottomTab();
    }
}
