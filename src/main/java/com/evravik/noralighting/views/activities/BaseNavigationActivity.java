package com.evravik.noralighting.views.activities;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.presenters.HomeTabsPresenter;
import com.evravik.noralighting.views.fragments.FixturesEmptyListFragment;
import com.evravik.noralighting.views.fragments.FixturesFragment;
import com.evravik.noralighting.views.fragments.ProfileFragment;
import com.evravik.noralighting.views.fragments.ScenesEmptyListFragment;
import com.evravik.noralighting.views.fragments.ScenesFragment;
import com.evravik.noralighting.views.fragments.TimersEmptyListFragment;
import com.evravik.noralighting.views.fragments.TimersFragment;
import com.evravik.noralighting.views.fragments.ZonesEmptyListFragment;
import com.evravik.noralighting.views.fragments.ZonesFragment;
import com.evravik.noralighting.views.fragments.dialogs.MessageDialogFragment;
import com.evravik.noralighting.views.interfaces.BaseNavigationMvp;
import com.evravik.noralighting.views.interfaces.HomeTabsMvp;
import com.evravik.noralighting.widgets.AutoFitTextView;
import com.evravik.noralighting.widgets.BottomNavBarItemView;
import com.evravik.noralighting.widgets.CustomTabLayout;
import com.evravik.noralighting.widgets.CustomTextView;

import java.util.Locale;

/**
 * Activity Base that holds the behavior of the main tab buttons (Zones, Scenes, Fixture, Timers, Profile).
 */
public class BaseNavigationActivity extends BaseActivity implements BaseNavigationMvp, HomeTabsMvp {

    //Declare the data members
    private CustomTabLayout mBottomNavTab;
    private Toolbar mToolbar;
    private String title = "";
    protected BottomTabs mMainTabSelected;
    private HomeTabsPresenter mHomeTabsPresenter;
    private BottomTabs[] mMainTabsList = {
        BottomTabs.ZONES, BottomTabs.SCENES, BottomTabs.FIXTURES, BottomTabs.TIMERS, BottomTabs.PROFILE
    };


    /**
     * Initializes the views and the necessary configuration for its main view
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_navigation);

        //Initialize the views of the main view
        mToolbar = findViewById(R.id.toolbar);
        mBottomNavTab = findViewById(R.id.bottom_nav_bar);

        //Configure the layout and open the initial route
        setupPresenter();
        setupToolbar();
        // Must be set before setTabLayout, which reads it to pick and style the initially selected
        // tab.
        mMainTabSelected = getHomeTabsPresenter().chooseInitialFragment();
        setTabLayout();
        // The listener is attached only after the initial tab is selected, so that selection opens
        // nothing; the first section has to be opened here.
        openSection(getHomeTabsPresenter().chooseInitialFragment());
    }

    private void setupPresenter() {
        mHomeTabsPresenter = new HomeTabsPresenter();
        mHomeTabsPresenter.attachView(this);
    }

    /**
     * Configures the main toolbar of the application
     */
    private void setupToolbar() {
        setSupportActionBar(mToolbar);

        //Configure the back action
        mToolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Main navigation configuration
     *
     * Adds the tabs with their custom icons to the Bottom Tab Bar and handles the
     * tab selection to navigate between sections
     */
    private void setTabLayout() {
        // Tab positions follow mMainTabsList order, and the code maps them back through BottomTabs
        // ordinals. mMainTabsList must stay in the same order as the BottomTabs constants, or tabs
        // and sections will not match.
        if (mBottomNavTab != null) {
            //Configure the tab layout
            for (BottomTabs bottomTabs : mMainTabsList) {
                TabLayout.Tab tab = mBottomNavTab.newTab();

                //Each tab gets a custom view with its unselected icon
                BottomNavBarItemView customItem = new BottomNavBarItemView(this);
                customItem.setUpItem(getResources().getDrawable(bottomTabs.getUnSelectDrawable()), bottomTabs.getTabName());
                tab.setCustomView(customItem);
                mBottomNavTab.addTab(tab);
            }

            //Set the initial tab selection
            TabLayout.Tab initialTab = mBottomNavTab.getTabAt(mMainTabSelected.ordinal());
            if (initialTab != null) {
                BottomNavBarItemView customItemSelected = (BottomNavBarItemView) initialTab.getCustomView();
                customItemSelected.setUpSelectedItem(this, getResources().getDrawable(mMainTabSelected.getSelectDrawable()), mMainTabSelected.getTabName());
                // No listener is registered yet, so this select only changes the visual state and
                // does not call openSection.
                initialTab.select();
            }

            //Tab selection listener
            mBottomNavTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    //Keep track of the selected tab
                    mMainTabSelected = BottomTabs.values()[tab.getPosition()];

                    //Show the selected icon on the tab
                    BottomNavBarItemView currentCustomItemSelected = (BottomNavBarItemView) tab.getCustomView();
                    currentCustomItemSelected.setUpSelectedItem(BaseNavigationActivity.this, getResources().getDrawable(mMainTabSelected.getSelectDrawable()), mMainTabSelected.getTabName());

                    //Set the title
                    setTitle(mMainTabSelected.getTabName());

                    //Execute the fragment change functionality
                    openSection(mMainTabsList[tab.getPosition()]);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    BottomNavBarItemView currentCustomItemUnselected = (BottomNavBarItemView) tab.getCustomView();
                    // This only resets the custom view of the tab being left. The section content
                    // is replaced by the following onTabSelected.
                    currentCustomItemUnselected.setUpUnselectedItem(BaseNavigationActivity.this, getResources().getDrawable(mMainTabSelected.getUnSelectDrawable()), mMainTabSelected.getTabName());
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    //If re-select a Tab show a unified behavior on the Tab
                    BottomNavBarItemView currentCustomItemReselected = (BottomNavBarItemView) tab.getCustomView();
                    // Tapping the active tab again restyles it and rebuilds its section. That
                    // replaces the fragment with a fresh instance.
                    currentCustomItemReselected.setUpSelectedItem(BaseNavigationActivity.this, getResources().getDrawable(mMainTabSelected.getSelectDrawable()), mMainTabSelected.getTabName());

                    //Set the title
                    setTitle(mMainTabSelected.getTabName());

                    //Execute the fragment transaction
                    openSection(mMainTabsList[tab.getPosition()]);
                }
            });
        }
    }

    /**
     * Method that performs the transaction to a target Bottom Tab item.
     * @param targetTab
     */
    protected void openSection(BottomTabs targetTab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (targetTab) {
            case ZONES:
                //Ask the presenter whether the section is empty
                //and show one fragment or another
                if (!mHomeTabsPresenter.showEmptyScreenView(BottomTabs.ZONES)) {
                    // commitAllowingStateLoss does not throw if the activity state was already
                    // saved. A transaction made after that point can be lost on restore.
                    fragmentManager.beginTransaction().replace(R.id.main_container, new ZonesFragment()).commitAllowingStateLoss();

                } else {
                    fragmentManager.beginTransaction().replace(R.id.main_container, new ZonesEmptyListFragment()).commitAllowingStateLoss();
                }
                break;

            case SCENES:
                //Ask the presenter whether the section is empty
                //and show one fragment or another
                if (!mHomeTabsPresenter.showEmptyScreenView(BottomTabs.SCENES)) {
                    fragmentManager.beginTransaction().replace(R.id.main_container, new ScenesFragment()).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().replace(R.id.main_container, new ScenesEmptyListFragment()).commitAllowingStateLoss();
                }
                break;

            case FIXTURES:
                //Ask the presenter whether the section is empty
                //and show one fragment or another
                if (!mHomeTabsPresenter.showEmptyScreenView(BottomTabs.FIXTURES)) {
                    fragmentManager.beginTransaction().replace(R.id.main_container, new FixturesFragment()).commitAllowingStateLoss();
                } else {
                    //When Fixtures is empty show a scanning text for a few seconds
                    fragmentManager.beginTransaction().replace(R.id.main_container, new FixturesEmptyListFragment()).commitAllowingStateLoss();
                    // The text overlay is hidden after a fixed 3000 ms, whether or not any
                    // scanning has finished. A second opening of this section within that window
                    // schedules a second hide.
                    showTextLoadingView("Scanning Fixtures");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideTextLoadingView();
                                }
                            }, 3000);
                        }
                    });
                }
                break;

            case TIMERS:
                //Ask the presenter whether the section is empty
                //and show one fragment or another
                if (!mHomeTabsPresenter.showEmptyScreenView(BottomTabs.TIMERS)) {
                    fragmentManager.beginTransaction().replace(R.id.main_container, new TimersFragment()).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().replace(R.id.main_container, new TimersEmptyListFragment()).commitAllowingStateLoss();
                }
                break;

            case PROFILE:
                fragmentManager.beginTransaction().replace(R.id.main_container, new ProfileFragment()).commitAllowingStateLoss();
                break;

            // Unreachable for the five current constants. A constant added to BottomTabs without a
            // case here falls back to the Zones section.
            default:
                //Ask the presenter whether the zones section is empty
                //and show one fragment or another
                if (!mHomeTabsPresenter.showEmptyScreenView(BottomTabs.ZONES)) {
                    fragmentManager.beginTransaction().replace(R.id.main_container, new ZonesFragment()).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().replace(R.id.main_container, new ZonesEmptyListFragment()).commitAllowingStateLoss();
                }
                break;
        }
    }

    /**
     * Open a section from outside the Bottom Tab Bar
     *
     * This action does not use the Tab Item directly, so
     * is necessary to manage to change the icon to display the view properly
     * @param targetTab
     */
    @Override
    public void openSectionOutside(final BottomTabs targetTab) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. The tab must exist at targetTab.ordinal(), or
                // getCustomView fails on a null tab.
                TabLayout.Tab tabSelected = mBottomNavTab.getTabAt(targetTab.ordinal());
                BottomNavBarItemView currentCustomItemSelected = (BottomNavBarItemView) tabSelected.getCustomView();
                currentCustomItemSelected.setUpSelectedItem(BaseNavigationActivity.this, getResources().getDrawable(mMainTabSelected.getSelectDrawable()), mMainTabSelected.getTabName());

                //Select the Tab
                tabSelected.select();
            }
        });

        //Navigate to the fragment
        openSection(targetTab);
    }

    /**
     * Method that shows a string message dialog
     * @param message
     */
    @Override
    public void showMessageByString(final String message) {
        // A null message falls back to the default error text instead of showing nothing. Both
        // branches use the same dialog tag.
        if (message != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Create a custom new DialogFragment
                    MessageDialogFragment dialogFragment = new MessageDialogFragment(BaseNavigationActivity.this, message,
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

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Create a custom new DialogFragment
                    MessageDialogFragment dialogFragment = new MessageDialogFragment(BaseNavigationActivity.this, getString(R.string.default_error_message), new MessageDialogFragment.MessageDialogActions() {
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

    @Override
    public void showMessageById(int resId) {
    }

    /**
     * Method that shows a string message toast
     * @param message
     */
    @Override
    public void showToastMessageByString(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show the main loading view for the activity
     */
    @Override
    public void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(BaseNavigationActivity.this, R.anim.fade_in);
                findViewById(R.id.loading_view).setAnimation(animation);
                findViewById(R.id.loading_view).setVisibility(View.VISIBLE);

                //Hide the keyboard
                onSoftKeyboardRequested(BaseNavigationActivity.this, false);
            }
        });
    }

    /**
     * Hide the main loading view for the activity
     */
    @Override
    public void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(BaseNavigationActivity.this, R.anim.fade_out);
                findViewById(R.id.loading_view).setAnimation(animation);
                findViewById(R.id.loading_view).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Show the loading view when binding a Light Bulb
     */
    @Override
    public void showBindingLoadingView(final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(BaseNavigationActivity.this, R.anim.fade_in);
                findViewById(R.id.binding_loading_view).setAnimation(animation);
                findViewById(R.id.binding_loading_view).setVisibility(View.VISIBLE);
                // The cancel listener is replaced on each call. A null listener clears it.
                findViewById(R.id.binding_loading_view).findViewById(R.id.tap_to_cancel_container).setOnClickListener(listener);

                //Hide the keyboard
                onSoftKeyboardRequested(BaseNavigationActivity.this, false);
            }
        });
    }

    /**
     * Update the loading view when binding a Light Bulb
     */
    @Override
    public void updateBindingLoadingView(final String fixtureName, final int fixtureCount, final int fixtureSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For fixtureName "Lamp", fixtureCount 2 and fixtureSize 5 this gives "Adding Lamp
                // \n 2 of 5". Locale.US keeps the digits in ASCII form.
                String textTelink = String.format(Locale.US, "Adding %s \n %d of %d", fixtureName, fixtureCount, fixtureSize);
                ((CustomTextView)findViewById(R.id.binding_loading_view).findViewById(R.id.telink_name)).setText(textTelink);
            }
        });
    }

    /**
     * Hide the loading view when binding a Light Bulb
     */
    @Override
    public void hideBindingLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(BaseNavigationActivity.this, R.anim.fade_out);
                findViewById(R.id.binding_loading_view).setAnimation(animation);
                findViewById(R.id.binding_loading_view).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Show the loading view with a text
     */
    @Override
    public void showTextLoadingView(final String loadingText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.text_loading_view).setVisibility(View.VISIBLE);
                ((AutoFitTextView)findViewById(R.id.text_loading_view).findViewById(R.id.text)).setText(loadingText);
            }
        });
    }

    /**
     * Hide the loading view with a text
     */
    @Override
    public void hideTextLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.text_loading_view).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receive a context, and a boolean (false to hide, true to show) to execute the method to hide or show the keyboard
     * @param context
     * @param show
     */
    @Override
    public void onSoftKeyboardRequested(Context context, boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        View view = (((BaseActivity)context).getCurrentFocus());

        //If view is null, instance it to prevent null pointer exceptions
        if (view == null) {
            view = new View(context);
        }

        if (show) {
            // Shown for the focused view. With no focus, a new unattached View is used instead.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Setup the basic configuration of the toolbar
     * @param textTitleBar
     * @param isShowBackButton
     * @param isShowRightButtonBar
     * @param textHeaderRightBar
     */
    @Override
    public void configToolbar(String textTitleBar, boolean isShowBackButton, boolean isShowRightButtonBar, String textHeaderRightBar) {
        //Configure the back and header title behavior
        if (textTitleBar != null) {
            ((CustomTextView) mToolbar.findViewById(R.id.title_bar)).setText(textTitleBar);
        }

        if (isShowBackButton) {
            mToolbar.findViewById(R.id.back).setVisibility(View.VISIBLE);
        } else {
            mToolbar.findViewById(R.id.back).setVisibility(View.GONE);
        }

        if (isShowRightButtonBar) {
            mToolbar.findViewById(R.id.right_button_bar).setVisibility(View.VISIBLE);

        } else {
            mToolbar.findViewById(R.id.right_button_bar).setVisibility(View.GONE);
        }

        //Configure the right button bar
        if (textHeaderRightBar != null) {
            ((AutoFitTextView) mToolbar.findViewById(R.id.right_button_bar)).setText(textHeaderRightBar);
        }
    }

    /**
     * Add a listener on toolbar right button bar
     * @param listener
     */
    @Override
    public void setRightToolbarButton(View.OnClickListener listener) {
        mToolbar.findViewById(R.id.right_button_bar).setOnClickListener(listener);
    }

    /**
     * Add a global layout listener on the views to hide the nav bottom tab while the keyboard is shown
     * @param views
     */
    @Override
    public void setBottomTabKeyboardListener(final View... views) {
        //Validate that view is not null
        if (views != null) {

            // Only the array is checked for null. A null element throws here. Each call adds
            // another listener that is never removed, so it runs on every layout pass of that
            // view's tree.
            for (final View target: views) {
                target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect appRect = new Rect();
                        target.getWindowVisibleDisplayFrame(appRect);
                        int screenHeight = target.getRootView().getHeight();
                        // Space below the visible window frame is taken as keyboard height. For
                        // example, a root height of 1920 and a frame bottom of 1100 give 820,
                        // which is above 288 (15%), so the tab bar is hidden. A frame bottom of
                        // 1920 gives 0, so the bar is shown.
                        int keyboardHeight = screenHeight - appRect.bottom;

                        if (keyboardHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                            hideBottomTab();
                        } else {
                            showBottomTab();
                            // keyboard is closed
                        }
                    }
                });
            }

        }
    }

    /**
     * Show the Bottom Tab Bar
     */
    @Override
    public void showBottomTab() {
        findViewById(R.id.container_nav_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Hide the Bottom Tab Bar
     */
    @Override
    public void hideBottomTab() {
        findViewById(R.id.container_nav_bar).setVisibility(View.GONE);
    }

    @Override
    public void setupFixturesView(String zoneId) {
    }

    /**
     * A convenience method for run a Runnable on the UI thread only when the given context is not null
     * @param context
     * @param runnable
     */
    @Override
    public void runOnActivityUIHandler(Context context, Runnable runnable) {
        // Only the context is checked. The runnable always runs on this activity's UI thread, not
        // on the given context's.
        if (context != null) runOnUiThread(runnable);
    }

    /**
     * Return the Presenter for use in child Activities classes
     * @return
     */
    @Override
    public HomeTabsPresenter getHomeTabsPresenter() {
        // Created lazily, so subclasses can call this before or after onCreate has set up the
        // presenter.
        if (mHomeTabsPresenter == null) {
            setupPresenter();
        }
        return mHomeTabsPresenter;
    }

}
