/*
 * Shows the user name and email supplied by a profile presenter and wires buttons for resetting
 * fixtures, logging out and opening two web pages. Both the data and the actions go through the
 * ProfileMvp host captured in onAttach, which also supplies the presenter and configures the
 * toolbar and bottom tab on each resume. onDetach clears that reference, so every handler depends
 * on the fragment being attached when it runs.
 */
package com.evravik.noralighting.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.interfaces.ProfileMvp;
import com.evravik.noralighting.widgets.CustomButton;
import com.evravik.noralighting.widgets.CustomTextView;

public class ProfileFragment extends Fragment {

    private CustomTextView mUsernameLabel, mEmailLabel;
    private CustomButton mResetAllFixtures, mLogoutButton, mNoraWebButton, mFAQButton;
    /**
     * Package-private; set only in onAttach, so it is null before attach and again after onDetach.
     */
    ProfileMvp mListener;

    /**
     * Required empty public constructor
     */
    public ProfileFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement ProfileMvp, the failed cast is only printed and mListener
        // stays null.
        try {
            mListener = (ProfileMvp) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        mUsernameLabel = (CustomTextView) view.findViewById(R.id.user_name_label);
        mEmailLabel = (CustomTextView) view.findViewById(R.id.email_label);
        mResetAllFixtures = (CustomButton) view.findViewById(R.id.reset_all_fixtures_button);
        mFAQButton = (CustomButton) view.findViewById(R.id.faq_button);
        mLogoutButton = (CustomButton) view.findViewById(R.id.logout_button);
        mNoraWebButton = (CustomButton) view.findViewById(R.id.nora_default_button);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tracked from onViewCreated, so the screen event fires once per view creation, not on
        // every resume.
        TrackingManager.getInstance().trackEvent(getActivity(), "app_screen_profile", null);
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.showBottomTab();
        mListener.configToolbar(getString(R.string.title_profile), false, false, null);
        // Labels are refilled on each resume, so values the presenter changed while another screen
        // was shown appear on return.
        mUsernameLabel.setText(mListener.getProfilePresenter().getUsername());
        mEmailLabel.setText(mListener.getProfilePresenter().getEmail());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Auxiliar methods
     */
    private void setupListeners() {
        mUsernameLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.getProfilePresenter().showIdentityId();
                // Returning false reports the long click as not consumed, so the view's default
                // long-click handling still runs.
                return false;
            }
        });
        mResetAllFixtures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset and logout requests go to the presenter without confirmation here; any
                // dialog or follow-up is up to the presenter.
                mListener.getProfilePresenter().onRestoreAllFixturesRequested();
            }
        });
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackEvent(getActivity(), "app_event_logout", null);
                mListener.getProfilePresenter().onLogoutRequested();
            }
        });
        mNoraWebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackEvent(getActivity(), "app_event_nora_web", null);
                // Both web buttons replace main_container with a WebViewFragment built from a
                // fixed address and a title string; getActivity is cast to BaseActivity for the
                // helper.
                NavigationHelper.replaceFragment(
                        (BaseActivity) getActivity(),
                        R.id.main_container,
                        WebViewFragment.newInstance("http://vendor.example", getString(R.string.nora)), true
                );
            }
        });
        mFAQButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackEvent(getActivity(), "app_event_faq", null);
                NavigationHelper.replaceFragment(
                        (BaseActivity) getActivity(),
                        R.id.main_container,
                        WebViewFragment.newInstance("http://www.vendor.example/uploads/specs/Setup-Manual-PRISM-Smart-LED-Retrofit_v1.1.pdf", getString(R.string.faq)), true
                );
            }
        });
    }
}
