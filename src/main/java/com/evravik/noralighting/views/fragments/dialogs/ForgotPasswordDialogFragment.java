/*
 * Dialog asking for an email to request a password reset, logging a screen event through
 * TrackingManager when its view is created. Each change of the email field marks it valid with the
 * ok icon when non-empty, or invalid with the wrong icon when empty, and the send button relies on
 * that flag. Send passes the value to the listener given in the constructor, while close dismisses
 * the dialog directly.
 */
package com.evravik.noralighting.views.fragments.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evravik.noralighting.R;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.widgets.CustomButton;
import com.evravik.noralighting.widgets.OnBoardingFieldView;

/**
 * <p/>
 * This class is a dialog to request for a password reset.
 */
public class ForgotPasswordDialogFragment extends BaseDialogFragment {
    //Listener
    private ForgotPasswordDialogActions mListener;

    //Dialog UI
    private OnBoardingFieldView mEmailView;
    private View mCloseButton;
    private CustomButton mSendButton;

    /**
     * Mandatory empty constructor for the fragment manager to recreate the fragment
     * if necessary
     */
    public ForgotPasswordDialogFragment() {
    }


    /**
     * Alternative constructor for providing the listener
     *
     * @param listener <p>android activity</p>
     */
    @SuppressLint("ValidFragment")
    public ForgotPasswordDialogFragment(ForgotPasswordDialogActions listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View forgotPasswordDialog = inflater.inflate(R.layout.dialog_forgot_password_v2, null);

        mEmailView = (OnBoardingFieldView) forgotPasswordDialog.findViewById(R.id.forgot_password);
        mSendButton = (CustomButton) forgotPasswordDialog.findViewById(R.id.send_button);
        mCloseButton = forgotPasswordDialog.findViewById(R.id.close_dialog_button);

        return forgotPasswordDialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Tracking screen
        TrackingManager.getInstance().trackEvent(getContext(), "app_screen_forgot_password", null);

        //UI Setup
        mEmailView.setInputListener(new OnBoardingFieldView.OnBoardingInputListener() {
            @Override
            public void onInputChanged(String value) {
                // Only emptiness is checked, so any non-empty text, for example "a", counts as
                // valid.
                if (value == null || value.isEmpty()) {
                    mEmailView.setValidInput(false);
                    mEmailView.setInputIcon(R.mipmap.wrong);
                } else {
                    mEmailView.setValidInput(true);
                    mEmailView.setInputIcon(R.mipmap.ok);
                }
            }
        });

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The validity flag is set only by the input listener above, so sending uses the
                // state left by the last text change.
                if (mEmailView.isValidInput()) {
                    if (mListener != null) {
                        // The dialog stays open after the request; closing it is left to the
                        // listener or the close button.
                        mListener.onRecoveryRequested(String.valueOf(mEmailView.getInputValue()), ForgotPasswordDialogFragment.this);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.enter_your_mail, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the send action, closing does not involve the listener at all.
                dismiss();
            }
        });
    }

    public interface ForgotPasswordDialogActions {
        void onRecoveryRequested(String email, ForgotPasswordDialogFragment dialog);
    }
}
