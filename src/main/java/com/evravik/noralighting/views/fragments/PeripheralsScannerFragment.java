/*
 * Shows the peripherals a ScannerPresenter finds while scanning. The list holds remotes or
 * fixtures depending on the ScanType given to newInstance, which onCreate reads back.
 * getScannerPresenter builds the presenter lazily, so onCreate can use it before any view exists.
 * onResume configures the scan, registers this fragment as the presenter's ScannerMvp and starts
 * scanning; onPause unsubscribes and stops the status and selection observers, so results arrive
 * only while the fragment is resumed. Results reach the adapter either pushed through refreshList
 * or pulled by populateList. Selection counts come back through onFixtureSelected and set the add
 * button's label and enabled state.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.ScannedPeripheralsAdapter;
import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.enums.PeripheralType;
import com.evravik.noralighting.enums.ScanType;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.presenters.ScannerPresenter;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;
import com.evravik.noralighting.views.interfaces.ScannerMvp;
import com.evravik.noralighting.widgets.CustomButton;
import com.evravik.noralighting.widgets.CustomPullToRefreshView;
import com.evravik.noralighting.widgets.CustomTextView;

import java.util.List;
import java.util.Locale;

import lumenghz.com.pullrefresh.PullToRefreshView;

public class PeripheralsScannerFragment extends BaseFragment implements ScannerPresenter.ScannerFragmentMvp, ScannerMvp {

    /**
     * Bundle key under which newInstance stores the scan type and onCreate reads it back.
     */
    private static final String DEVICE = "DEVICE";
    protected ImageView mHeaderIcon;
    private RecyclerView mLightsList;
    private PullToRefreshView mSwipeToRefresh;
    private CustomButton mSaveButton;
    private ScannedPeripheralsAdapter mScannedPeripheralsAdapter;
    private ScannerPresenter mScannerPresenter;
    /**
     * Stays null when the fragment has no arguments; every check compares it only to REMOTE, so
     * null follows the fixture path everywhere.
     */
    private ScanType mDeviceType;

    protected CustomTextView mTutorialBarTitle, mTitle;
    protected View mTutorialBar;

    public PeripheralsScannerFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PeripheralsScannerFragment.
     */
    public static PeripheralsScannerFragment newInstance(ScanType deviceType) {
        Bundle bundle = new Bundle();
        // ScanType is an enum and so Serializable; keeping it in the arguments bundle lets it
        // survive the framework recreating the fragment.
        bundle.putSerializable(DEVICE, deviceType);
        PeripheralsScannerFragment fragment = new PeripheralsScannerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDeviceType = (ScanType) getArguments().getSerializable(DEVICE);
        }
        // Runs on every creation, recreation included, and is the first call that may build the
        // presenter, before any view is inflated.
        getScannerPresenter().resetLastMeshName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_fixtures_v2, container, false);
        mLightsList = (RecyclerView) view.findViewById(R.id.list_container);
        mSwipeToRefresh = (PullToRefreshView) view.findViewById(R.id.swipe_refresh);
        mSaveButton = (CustomButton) view.findViewById(R.id.add_button);
        mTutorialBarTitle = (CustomTextView) view.findViewById(R.id.tutorial_bar_title);
        mHeaderIcon = (ImageView) view.findViewById(R.id.empty_icon);
        mTutorialBar = view.findViewById(R.id.need_help_label);
        mTitle = (CustomTextView) view.findViewById(R.id.empty_title);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any value other than REMOTE, null included, takes the fixture branch with the fixture
        // icon and FIXTURE scan settings.
        if (mDeviceType == ScanType.REMOTE) {
            TrackingManager.getInstance().trackEvent(getActivity(), "app_screen_remotes_scan", null);
            mHeaderIcon.setImageDrawable(getResources().getDrawable(R.mipmap.remote_real));
            getScannerPresenter().setScanSettings(ScanType.REMOTE, PeripheralType.NEW);
        } else {
            TrackingManager.getInstance().trackEvent(getActivity(), "app_screen_fixtures_scan", null);
            mHeaderIcon.setImageDrawable(getResources().getDrawable(R.mipmap.fixture));
            getScannerPresenter().setScanSettings(ScanType.FIXTURE, PeripheralType.NEW);
        }
        // Scan settings are set before startScanning; registering this fragment as ScannerMvp is
        // what lets the presenter push results into refreshList.
        getScannerPresenter().setScannerMvp(this);
        getScannerPresenter().startScanning();
        mListener.configToolbar(getString(R.string.add), true, true, "SELECT ALL");
        mListener.hideBottomTab();
        // Also fills the list at once from whatever fixtures the presenter already holds, rather
        // than waiting for the next pushed result.
        populateList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume set up, so no results or selection updates reach this fragment
        // while paused; the next onResume registers again.
        getScannerPresenter().unSuscribeFromSubject();
        getScannerPresenter().stopDefaultFixtureStatusTracking();
        getScannerPresenter().stopObservingFixtureSelection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the fixtures on the manager happens only when the fragment is destroyed, not on
        // each pause, so a pause and resume keep the list.
        getScannerPresenter().resetFixturesOnManager();
    }

    /**
     * Auxiliar methods
     */
    private void setupScannerPresenter() {
        mScannerPresenter = new ScannerPresenter();
        mScannerPresenter.attachView(this);
    }

    /**
     * On the first call this creates the presenter and attaches this fragment as its view; every
     * later call returns that same instance.
     */
    public ScannerPresenter getScannerPresenter() {
        if (mScannerPresenter == null) {
            setupScannerPresenter();
        }
        return mScannerPresenter;
    }

    private void setupView() {
        mListener.setRightToolbarButton(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mScannedPeripheralsAdapter != null) {
                            mScannedPeripheralsAdapter.selectAllFixtures();
                            // After selecting all in the adapter, the count is read back from the
                            // presenter, remotes or fixtures by scan type, to relabel the button.
                            setupButtonTitle(mDeviceType == ScanType.REMOTE ? getScannerPresenter().getAmountSelectedScannedRemotes() :
                                    getScannerPresenter().getAmountSelectedScannedFixtures());
                        }
                    }
                }
        );
        mLightsList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        mLightsList.setHasFixedSize(true);
        if (mDeviceType == ScanType.REMOTE) {
            // Both branches pass TelinkType.FIXTURE; only the PeripheralType differs, REMOTE for
            // remote scans and NEW otherwise.
            mScannedPeripheralsAdapter = new ScannedPeripheralsAdapter(getActivity(), TelinkType.FIXTURE, PeripheralType.REMOTE);
        } else {
            mScannedPeripheralsAdapter = new ScannedPeripheralsAdapter(getActivity(), TelinkType.FIXTURE, PeripheralType.NEW);
        }
        // The initial label always uses the plural noun, so with none selected it reads "Add (0)
        // fixtures"; setupButtonTitle later applies the singular rule.
        String buttonFormat = "Add (%d) " + (mDeviceType == ScanType.REMOTE ? "remotes" : "fixtures");
        int buttonAmount = mDeviceType == ScanType.REMOTE ? getScannerPresenter().getAmountSelectedScannedRemotes() :
                getScannerPresenter().getAmountSelectedScannedFixtures();
        mSaveButton.setText(String.format(Locale.US,
                buttonFormat,
                buttonAmount));
        // One or more selected gives the blue background and an enabled button; zero gives the
        // gray background and a disabled one.
        mSaveButton.setBackground(getResources().getDrawable(buttonAmount >= 1 ?
                R.drawable.button_blue_rounded : R.drawable.button_light_gray_rounded));
        mSaveButton.setEnabled(buttonAmount >= 1);
        mLightsList.setAdapter(mScannedPeripheralsAdapter);
        CustomPullToRefreshView customPullToRefreshView = new CustomPullToRefreshView(mSwipeToRefresh);
        // getView is non-null here because setupView runs from onViewCreated, after onCreateView
        // has returned the inflated layout.
        customPullToRefreshView.setProgressView(getActivity(),getView().findViewById(R.id.pull_to_refresh_progress_view));
        mSwipeToRefresh.setRefreshView(customPullToRefreshView);
    }

    private void setupListeners() {
        mTutorialBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current scan type to the tutorial fragment that replaces this screen
                // in main_container.
                NavigationHelper.replaceFragment(mListener.getContext(), R.id.main_container, TutorialFragment.newInstance(mDeviceType), true);
            }
        });
        mSwipeToRefresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeToRefresh.setRefreshing(true);
                // Stop the refresh animation and reload the list after three seconds of scanning
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mSwipeToRefresh.setRefreshing(false);
                                populateList();
                            }
                        }, 3000);
                // Scanning restarts right after the delayed reload is posted, so the list reloaded
                // 3000 ms later shows what the presenter holds after that window.
                getScannerPresenter().startScanning();
            }
        });
        // Seeds the fixture title as "0 FIXTURES FOUND" before any results arrive; for remotes the
        // argument is ignored and the presenter's remote count is shown.
        configTitles(0);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getScannerPresenter().setFixtureCredentials();
            }
        });
    }

    /**
     * Fixture count is taken from the presenter's current list, the same list populateList then
     * hands to the adapter, so title and rows agree.
     */
    private void configTitles() {
        if (mDeviceType == ScanType.REMOTE) {
            mTitle.setText(String.format(Locale.US, "%d REMOTES FOUND", getScannerPresenter().getRemotesSize()));
        } else {
            mTitle.setText(String.format(Locale.US, "%d FIXTURES FOUND", getScannerPresenter().getCurrentFixtures().size()));
        }
    }

    /**
     * Used when the caller already holds the list: fixtures show currentSize, while remotes still
     * show the presenter's getRemotesSize.
     */
    private void configTitles(int currentSize) {
        if (mDeviceType == ScanType.REMOTE) {
            mTitle.setText(String.format(Locale.US, "%d REMOTES FOUND", getScannerPresenter().getRemotesSize()));
        } else {
            mTitle.setText(String.format(Locale.US, "%d FIXTURES FOUND", currentSize));
        }
    }

    private void populateList() {
        // Posted through runOnUiThread so views are touched only on the UI thread; both the title
        // and the adapter read getCurrentFixtures.
        mListener.getContext().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        configTitles();
                        mScannedPeripheralsAdapter.refreshList(getScannerPresenter().getCurrentFixtures());
                    }
                }
        );
    }

    @Override
    public void refreshList(final List<TelinkLight> fixtures) {
        // Posted to the UI thread like populateList; here the title count comes from the pushed
        // list's size rather than from the presenter.
        mListener.getContext().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        configTitles(fixtures.size());
                        mScannedPeripheralsAdapter.refreshList(fixtures);
                    }
                }
        );
    }

    @Override
    public void onFixtureSelected(int amount) {
        setupButtonTitle(amount);
    }

    private void setupButtonTitle(int selectedAmount) {
        // The plural s is added only above one: 1 gives "Add (1) fixture", 2 gives "Add (2)
        // fixtures", and 0 gives "Add (0) fixture".
        String buttonFormat = "Add (%d) " + (mDeviceType == ScanType.REMOTE ? "remote" : "fixture") + (selectedAmount > 1 ? "s" : "");
        mSaveButton.setText(String.format(Locale.US,
                buttonFormat,
                selectedAmount));
        mSaveButton.setBackground(getResources().getDrawable(selectedAmount >= 1 ?
                R.drawable.button_blue_rounded : R.drawable.button_light_gray_rounded));
        mSaveButton.setEnabled(selectedAmount >= 1);
    }

    @Override
    public BaseActivity getActivityContext() {
        // This and the methods below forward presenter callbacks unchanged to mListener, the host
        // that shows loading views and messages and switches sections.
        return mListener.getContext();
    }

    @Override
    public void showBindingLoadingView(View.OnClickListener clickListener) {
        mListener.showBindingLoadingView(clickListener);
    }

    @Override
    public void hideBindingLoadingView() {
        mListener.hideBindingLoadingView();
    }

    @Override
    public void showMessageByString(String message) {
        mListener.showMessageByString(message);
    }

    @Override
    public void openSectionOutside(BottomTabs section) {
        mListener.openSectionOutside(section);
    }

    @Override
    public void updateBindingLoadingView(String message, int progress, int total) {
        mListener.updateBindingLoadingView(message, progress, total);
    }

    @Override
    public void showLoadingView() {
        mListener.showLoadingView();
    }

    @Override
    public void hideLoadingView() {
        mListener.hideLoadingView();
    }
}
