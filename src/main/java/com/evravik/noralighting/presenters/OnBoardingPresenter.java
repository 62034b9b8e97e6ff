/*
 * Drives the login and registration screens: it shows a loading view, calls CognitoManager, and on
 * the listener's result either starts the managers and opens home or hides the loading view and
 * shows an error. Both flows trim raw error text the same way before showing it. Login first
 * checks the username with StringsHelper and, if that check fails, shows a dialog without
 * contacting CognitoManager.
 */
package com.evravik.noralighting.presenters;

import android.os.Handler;

import com.evravik.noralighting.R;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.helpers.StringsHelper;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.views.fragments.dialogs.MessageDialogFragment;
import com.evravik.noralighting.views.interfaces.OnBoardingMvp;

public class OnBoardingPresenter extends BasePresenter<OnBoardingMvp> {
    public void performRegistration(String user, String password, String email) {
        view.showLoadingView();
        // Only the email is trimmed; username and password are passed as given.
        CognitoManager.getInstance().performRegistration(view.getContext(), user, password, email.trim(), new CognitoManager.CognitoListener() {
            @Override
            public void onSuccess() {
                // The Handler is bound to the Looper of whichever thread calls onSuccess, so the
                // runnable runs later on that thread; managers are started before the loading view
                // is hidden and home is opened.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        //Start the MANAGERS lifecycle and go to the home view.
                        NavigationHelper.startManagers(view.getContext());
                        view.hideLoadingView();
                        view.goToHomeView();
                    }
                });
            }

            @Override
            public void onError(final String error) {
                view.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoadingView();
                        String message = view.getContext().getString(R.string.default_register_error);

                        // Keeps the text before the first " (", so "User already exists (Code
                        // 400)" becomes "User already exists"; an error without that marker is not
                        // shown, and the default register message is used instead.
                        if (error.contains(" ("))
                            message = error.substring(0, error.indexOf(" ("));

                        view.showMessageByString(message);
                    }
                });
            }
        });
    }

    public void goToRegisterView() {
        view.goToRegisterView();
    }

    public void performLogin(String username, String password) {
        if (StringsHelper.checkUsername(username)) {
            view.showLoadingView();
            CognitoManager.getInstance().performLogin(view.getContext(), username, password, new CognitoManager.CognitoListener() {
                @Override
                public void onSuccess() {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            //Start the MANAGERS lifecycle and go to the home view.
                            NavigationHelper.startManagers(view.getContext());
                            view.hideLoadingView();
                            view.goToHomeView();
                        }
                    });

                }

                @Override
                public void onError(final String error) {
                    view.getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoadingView();
                            // Same trimming rule as registration, with the login error string as
                            // the fallback.
                            String message = view.getContext().getString(R.string.error_with_login);

                            if (error.contains(" ("))
                                message = error.substring(0, error.indexOf(" ("));

                            view.showMessageByString(message);
                        }
                    });
                }
            });
        } else
            new MessageDialogFragment(view.getContext(), "Username can only contains letters and numbers", new MessageDialogFragment.MessageDialogActions() {
                // Reached when checkUsername rejects the name; no loading view was shown, so
                // dismissing the dialog is all that is needed.
                @Override
                public void onDialogDismiss(MessageDialogFragment dialog) {
                    dialog.dismiss();
                }
            }).show(view.getContext().getSupportFragmentManager(), "BAD_USER_DIALOG");
    }
}
