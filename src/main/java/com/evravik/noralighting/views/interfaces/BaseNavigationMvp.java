/*
 * Extends the base view contract with navigation controls. These are toolbar setup, showing and
 * hiding the bottom tab bar, and opening a tab section from outside it. It also adds two loading
 * overlays next to the inherited generic one: a text message overlay and a binding progress
 * overlay with a cancel listener.
 */
package com.evravik.noralighting.views.interfaces;

import android.content.Context;
import android.view.View;

import com.evravik.noralighting.enums.BottomTabs;

public interface BaseNavigationMvp extends MvpView {
    /**
     * Takes any number of views, including none, as varargs.
     */
    void setBottomTabKeyboardListener(View... views);

    void configToolbar(String title, boolean visibleLeftButton, boolean visibleRightButton, String rightButtonText);

    void setRightToolbarButton(View.OnClickListener onClickListener);

    void showTextLoadingView(String message);
    void hideTextLoadingView();

    void showBindingLoadingView(View.OnClickListener cancelClickListener);

    /**
     * Progress is reported as a message plus a count of elapsed processes out of a total, for
     * example 3 of 10.
     */
    void updateBindingLoadingView(String progressMessage, int elapsedProcesses, int totalProcesses);

    void hideBindingLoadingView();

    void runOnActivityUIHandler(Context context, Runnable runnable);

    void openSectionOutside(BottomTabs tab);

    void showBottomTab();
    void hideBottomTab();
}
