package com.evravik.noralighting.views.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.evravik.noralighting.R;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.presenters.OnBoardingPresenter;
import com.evravik.noralighting.views.fragments.LoginFragment;
import com.evravik.noralighting.views.fragments.RegisterFragment;
import com.evravik.noralighting.views.fragments.dialogs.MessageDialogFragment;
import com.evravik.noralighting.views.interfaces.OnBoardingMvp;

/**
 * Activity Base that holds the behavior of the On Boarding screen.
 */
public class OnBoardingActivity extends BaseActivity implements OnBoardingMvp {

    //Declare the data members
    private OnBoardingPresenter mOnBoardingPresenter;


    /**
     * Initializes the views and the necessary configuration for its main view
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //Run transitions
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //Setup the presenter
        setUpPresenters();

        //Show the login view on a first start; a re-created activity keeps its restored view
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new LoginFragment()).commit();
        }
    }

    /**
     * Attach the view to the existing presenter, or create a new presenter if there is none
     */
    private void setUpPresenters() {
        //Reset the onBoardingPresenter
        if (mOnBoardingPresenter != null) {
            mOnBoardingPresenter.attachView(this);

        } else {
            setupOnBoardingPresenter();
        }
    }

    /**
     * Cleanly initiate the presenter and immediately associate it with the activity
     */
    private void setupOnBoardingPresenter() {
        mOnBoardingPresenter = new OnBoardingPresenter();
        mOnBoardingPresenter.attachView(this);
    }

    /**
     * Method that shows a string message dialog
     * @param message
     */
    @Override
    public void showMessageByString(final String message) {
        // A null message shows nothing, unlike the navigation activity, which falls back to a
        // default error.
        if (message != null) {
            // A Handler made with new Handler() posts to the calling thread's Looper, so this must
            // be called from a thread that has one.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    //Create a custom new DialogFragment
                    MessageDialogFragment dialogFragment = new MessageDialogFragment(OnBoardingActivity.this, message,
                    new MessageDialogFragment.MessageDialogActions() {
                        @Override
                        public void onDialogDismiss(MessageDialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    });

                    //Show the Dialog
                    dialogFragment.show(getSupportFragmentManager(), "STRING_MESSAGE_DIALOG");
                }
            });
        }
    }

    /**
     * Method that shows a string message toast
     * @param message
     */
    @Override
    public void showToastMessageByString(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show the main loading view for the activity
     */
    @Override
    public void showLoadingView() {
        // Touches views directly with no runOnUiThread, so callers must already be on the UI
        // thread.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        findViewById(R.id.loading_view).setAnimation(animation);
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    /**
     * Hide the main loading view for the activity
     */
    @Override
    public void hideLoadingView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        findViewById(R.id.loading_view).setAnimation(animation);
        findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    @Override
    public void onSoftKeyboardRequested(Context context, boolean show) {
    }

    @Override
    public void showMessageById(int resId) {
    }

    /**
     * Return the Presenter, creating it if needed
     * @return
     */
    @Override
    public OnBoardingPresenter getOnBoardingPresenter() {
        if (mOnBoardingPresenter == null) {
            setupOnBoardingPresenter();
        }
        return mOnBoardingPresenter;
    }

    /**
     * Navigate to the register view
     */
    @Override
    public void goToRegisterView() {
        NavigationHelper.replaceFragment(this, R.id.main_container, new RegisterFragment(), true);
    }

    /**
     * Navigate to Home view and finish the activity
     */
    @Override
    public void goToHomeView() {
        NavigationHelper.navigateToHome(this, true);
        // Finishing removes the onboarding screen from the back stack, so Back from Home does not
        // return here.
        finish();
    }

}
