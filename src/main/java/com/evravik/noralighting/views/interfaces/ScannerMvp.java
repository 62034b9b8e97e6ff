/*
 * Standalone contract that does not extend MvpView or BaseNavigationMvp, yet repeats some of their
 * methods: string messages, the loading overlay, binding progress overlays and opening a bottom
 * tab section. It returns the activity through getActivityContext instead of getContext, so one
 * class can implement it next to MvpView without a clash.
 */
package com.evravik.noralighting.views.interfaces;

import android.view.View;

import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.views.activities.BaseActivity;

public interface ScannerMvp {
    BaseActivity getActivityContext();

    void showMessageByString(String message);

    void showLoadingView();

    void hideLoadingView();

    void showBindingLoadingView(View.OnClickListener cancelClickListener);

    void updateBindingLoadingView(String progressMessage, int elapsedProcesses, int totalProcesses);

    void hideBindingLoadingView();

    void openSectionOutside(BottomTabs tab);
}
