/*
 * Dialog collecting a validation code and a new password, passing both to the listener from the
 * constructor once they pass local checks. The password field starts in password mode, and its eye
 * icon follows the typed text. The send button checks, in order, the code through StringsHelper, a
 * non-empty password, and a length of at least eight characters, showing a toast for the first
 * check that fails. The dialog never calls dismiss itself; both sending and closing leave that to
 * the listener.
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
import com.evravik.noralighting.helpers.StringsHelper;
import com.evravik.noralighting.widgets.CustomButton;
import com.evravik.noralighting.widgets.CustomEditText;
import com.evravik.noralighting.widgets.OnBoardingFieldView;

/**
 * <p/>
 * This class is a dialog to set a new password with a validation code.
 */
public class ChangePasswordDialogFragment extends BaseDialogFragment {
    //Listener
    private ChangePasswordDialogActions mListener;

    //Dialog UI
    private OnBoardingFieldView mNewPassword;
    private CustomEditText mCode;

    private View mCloseButton;
    private CustomButton mSendButton;

    /**
     * Mandatory empty constructor for the fragment manager to recreate the fragment
     * if necessary
     */
    public ChangePasswordDialogFragment() {
    }


    /**
     * Alternative constructor for providing the listener
     *
     * @param listener <p>android activity</p>
     */
    @SuppressLint("ValidFragment")
    public ChangePasswordDialogFragment(ChangePasswordDialogActions listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View changePasswordDialog = inflater.inflate(R.layout.dialog_change_password, null);

        mCode = (CustomEditText) changePasswordDialog.findViewById(R.id.code);
        mNewPassword = (OnBoardingFieldView) changePasswordDialog.findViewById(R.id.new_password);
        mCloseButton = changePasswordDialog.findViewById(R.id.close_dialog_button);
        mSendButton = (CustomButton) changePasswordDialog.findViewById(R.id.send_button);

        return changePasswordDialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //UI Setup
        mNewPassword.enablePasswordMode(true);
        mNewPassword.setInputIconListener();
        mNewPassword.setInputListener(new OnBoardingFieldView.OnBoardingInputListener() {
            @Override
            public void onInputChanged(String value) {
                if (value == null || value.isEmpty()) {
                    // Null or empty input sets icon 0 instead of one of the eye drawables.
                    mNewPassword.setInputIcon(0);
                } else {
                    // Closed eye while the text is masked, open eye while it is visible.
                    if (mNewPassword.passwordModeEnabled) {
                        mNewPassword.setInputIcon(R.mipmap.eye_closed);
                    } else {
                        mNewPassword.setInputIcon(R.mipmap.eye_open);
                    }
                }
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDialogDismiss(ChangePasswordDialogFragment.this);
                }
            }
        });

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is checked first, so a missing code shows its toast even when the
                // password is empty too.
                if (StringsHelper.validateField(mCode.getText())) {
                    if (mNewPassword.getInputValue() != null &&
                            !mNewPassword.getInputValue().isEmpty()) {
                        // Length counts chars: a 7-character password shows the
                        // password_length_min toast, an 8-character one goes through.
                        if (mNewPassword.getInputValue().length() >= 8) {
                            if (mListener != null) {
                                // The dialog stays open after this call, so the listener decides
                                // when to dismiss it.
                                mListener.onRecoveryRequested(String.valueOf(mCode.getText()),
                                        String.valueOf(mNewPassword.getInputValue()),
                                        ChangePasswordDialogFragment.this);
                            }
                        } else {
                            Toast.makeText(getContext(), R.string.password_length_min, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.enter_a_new_password, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), R.string.enter_validation_code, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * onRecoveryRequested receives a code and password that passed the checks above;
     * onDialogDismiss comes only from the close button.
     */
    public interface ChangePasswordDialogActions {
        void onRecoveryRequested(String code, String newPassword, ChangePasswordDialogFragment dialog);

        void onDialogDismiss(ChangePasswordDialogFragment dialog);
    }
}
