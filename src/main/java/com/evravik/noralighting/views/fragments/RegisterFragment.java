/*
 * Collects a username, email, password and password confirmation for sign-up. The onboarding
 * presenter's performRegistration is called only after validateFields passes. Validation checks
 * the fields in a fixed order and stops at the first failure, so each tap shows at most one toast.
 * The host listener that supplies the presenter is inherited from OnBoardingFragment.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evravik.noralighting.R;
import com.evravik.noralighting.helpers.StringsHelper;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.widgets.CustomButton;
import com.evravik.noralighting.widgets.CustomEditText;

public class RegisterFragment extends OnBoardingFragment {

    private CustomEditText mUsernameView;
    private CustomEditText mEmailView;
    private CustomEditText mPasswordView;
    private CustomEditText mPasswordConfirmView;
    private CustomButton mSignUpButton;

    public RegisterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register_v2, container, false);
        mUsernameView = (CustomEditText) view.findViewById(R.id.username);
        mEmailView = (CustomEditText) view.findViewById(R.id.email);
        mPasswordView = (CustomEditText) view.findViewById(R.id.password);
        mPasswordConfirmView = (CustomEditText) view.findViewById(R.id.confirm_password);
        mSignUpButton = (CustomButton) view.findViewById(R.id.sign_up_button);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TrackingManager.getInstance().trackEvent(getActivity(), "app_signup", null);
        setListeners();
    }

    /**
     * Auxiliar methods
     */
    private void setListeners() {
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are passed in the order username, password, email, and String.valueOf
                // turns each field's text into a plain String.
                if (validateFields()) {
                    mListener.getOnBoardingPresenter()
                            .performRegistration(
                                    String.valueOf(mUsernameView.getText()),
                                    String.valueOf(mPasswordView.getText()),
                                    String.valueOf(mEmailView.getText()));
                }
            }
        });
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Switches the password text size on each edit. An edit at position 0 always sets
                // 10. A later edit sets 16 unless getTextSize already reports 16, and then it sets
                // 10 as well.
                if (start > 0 && mPasswordView.getTextSize() != 16f) {
                    mPasswordView.setTextSize(16f);
                } else {
                    mPasswordView.setTextSize(10f);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Returns true only when all five checks pass; they run top to bottom and the first failing
     * one shows its toast and ends the chain.
     */
    private boolean validateFields() {
        boolean validatedUser = false;
        if (!StringsHelper.validateField(mUsernameView.getText())) {
            Toast.makeText(getActivity(), R.string.enter_your_username, Toast.LENGTH_SHORT).show();
        } else if (!StringsHelper.isEmailValid(String.valueOf(mEmailView.getText()))) {
            Toast.makeText(getActivity(), R.string.enter_your_mail, Toast.LENGTH_SHORT).show();
        } else if (!StringsHelper.validateField(mPasswordView.getText())) {
            Toast.makeText(getActivity(), R.string.enter_your_password, Toast.LENGTH_SHORT).show();
        } else if (!StringsHelper.validateField(mPasswordConfirmView.getText())) {
            // An empty confirmation shows the same mismatch message as a confirmation that differs
            // from the password, so the user gets one message for both cases.
            Toast.makeText(getActivity(), R.string.this_passwords_dont_match, Toast.LENGTH_SHORT).show();
        } else if (!StringsHelper.equalStrings(mPasswordView.getText(), mPasswordConfirmView.getText())) {
            Toast.makeText(getActivity(), R.string.this_passwords_dont_match, Toast.LENGTH_SHORT).show();
        } else {
            validatedUser = true;
        }
        return validatedUser;
    }
}
