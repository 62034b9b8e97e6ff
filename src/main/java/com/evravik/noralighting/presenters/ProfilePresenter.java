/*
 * Backs the profile screen: it reads the stored username and email, shows the identity id, and
 * runs two confirm-first flows through yes/no dialogs. Restoring fixtures asks FixturesManager to
 * reset every fixture behind a text loading view, and is skipped with a message when there are
 * none. Logout calls CognitoManager.performLogout and, on success, moves to the UI thread to clear
 * the managers, open the login screen and finish this activity.
 */
package com.evravik.noralighting.presenters;

import com.evravik.noralighting.AppSettings;
import com.evravik.noralighting.R;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.interfaces.ProcessSimpleResponse;
import com.evravik.noralighting.views.fragments.dialogs.MessageSelectableDialogFragment;
import com.evravik.noralighting.views.fragments.dialogs.MessageYesNoDialogFragment;
import com.evravik.noralighting.views.interfaces.ProfileMvp;

public class ProfilePresenter extends BasePresenter<ProfileMvp> {
    public void setupUserAttributes() {
        //Request the user's email attribute.
        CognitoManager.getInstance().fetchUserAttributes(view.getContext(), "email");
    }

    public void showIdentityId() {
        //This only shows the logged user's identity id as selectable text in a simple dialog.
        new MessageSelectableDialogFragment(view.getContext(), "", "User ID: " + CognitoManager.getInstance().getIdentityUserId(), new MessageSelectableDialogFragment.MessageDialogActions() {
            @Override
            public void onDialogDismiss(MessageSelectableDialogFragment dialog) {
                dialog.dismiss();
            }
        }).show(view.getContext().getSupportFragmentManager(), "IDENTITY-DIALOG");
    }

    public String getUsername() {
        // Falls back to the literal "Username" when the stored name is null or empty; getUserInfo
        // is called up to three times per call.
        return AppSettings.getUserInfo(view.getContext()).getUsername() != null && !AppSettings.getUserInfo(view.getContext()).getUsername().isEmpty() ? AppSettings.getUserInfo(view.getContext()).getUsername() : "Username";
    }

    public String getEmail() {
        // Same rule as getUsername, with "Email" as the placeholder.
        return AppSettings.getUserInfo(view.getContext()).getEmail() != null && !AppSettings.getUserInfo(view.getContext()).getEmail().isEmpty() ? AppSettings.getUserInfo(view.getContext()).getEmail() : "Email";
    }

    public void onRestoreAllFixturesRequested(){
        // The dialog is offered only when the fixture list is non-null and non-empty; otherwise
        // the user just sees that everything is already reset.
        if (FixturesManager.getInstance(view.getContext()).getCurrentFixtures() != null && !FixturesManager.getInstance(view.getContext()).getCurrentFixtures().isEmpty())
            new MessageYesNoDialogFragment(view.getContext(), view.getContext().getString(R.string.are_you_sure_continue),
            view.getContext().getString(R.string.restore_all_fixtures_to_factory), view.getContext().getString(R.string.no_cancel),
            view.getContext().getString(R.string.yes_restore_all), new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
                @Override
                public void onDialogAction(MessageYesNoDialogFragment dialog) {
                    // The dialog is dismissed before the loading view appears, and the loading
                    // view is hidden only from the onSuccess callback of resetAllFixtures.
                    dialog.dismiss();
                    view.showTextLoadingView("Restoring all fixtures to factory defaults");
                    FixturesManager.getInstance(view.getContext()).resetAllFixtures(view.getContext(), new ProcessSimpleResponse() {
                        @Override
                        public void onSuccess() {
                            view.hideTextLoadingView();
                        }
                    });
                }

                @Override
                public void onDialogCancel() {
                }
            }).show(view.getContext().getSupportFragmentManager(), "RESET_ALL_FIXTURES_DIALOG");
        else view.showMessageByString("All fixtures are already reset");
    }

    public void onLogoutRequested() {
        //This dialog asks the user to confirm the logout before the session is touched.
        new MessageYesNoDialogFragment(view.getContext(), view.getContext().getString(R.string.logout_warn), view.getContext().getString(R.string.logout_request_text), view.getContext().getString(R.string.no_go_back), view.getContext().getString(R.string.logout_confirm), new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
            @Override
            public void onDialogAction(MessageYesNoDialogFragment dialog) {
                dialog.dismiss();
                // The loading view stays up until performLogout answers, through onLogout on
                // success or onError on failure.
                view.showLoadingView();
                // When logout fails the loading view is hidden and the error shown; no navigation
                // happens.
                CognitoManager.getInstance().performLogout(view.getContext(), new CognitoManager.CognitoListener() {
                    @Override
                    public void onSuccess() {
                        onLogout();
                    }

                    @Override
                    public void onError(String message) {
                        view.hideLoadingView();
                        view.showMessageByString(message);
                    }
                });
            }

            @Override
            public void onDialogCancel() {

            }
        }).show(view.getContext().getSupportFragmentManager(), "LOGOUT-DIALOG");
    }

    private void onLogout() {
        // Posts to the UI thread with runOnUiThread, so the view and navigation calls below run
        // there whatever thread the logout listener was called on.
        view.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideLoadingView();
                // Managers are cleaned before leaving, the reverse of OnBoardingPresenter, which
                // starts them before opening home.
                NavigationHelper.cleanManagers(view.getContext());
                NavigationHelper.navigateToLogin(view.getContext(), true);
                //Finish the current activity.
                view.getContext().finish();
            }
        });
    }
}
