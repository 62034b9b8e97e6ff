/*
 * Root view contract for most interfaces here. It returns the hosting BaseActivity, shows messages
 * as a toast, by resource id or by string, toggles a loading overlay and relays soft keyboard show
 * or hide requests.
 */
package com.evravik.noralighting.views.interfaces;

import android.content.Context;

import com.evravik.noralighting.views.activities.BaseActivity;

public interface MvpView {
    BaseActivity getContext();

    void showToastMessageByString(String message);

    void showMessageById(int resourceId);

    void showMessageByString(String message);

    void showLoadingView();

    void hideLoadingView();

    void onSoftKeyboardRequested(Context context, boolean visible);

}
