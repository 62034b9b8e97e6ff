/*
 * Profile view contract: navigation view methods plus access to a ProfilePresenter.
 */
package com.evravik.noralighting.views.interfaces;

import com.evravik.noralighting.presenters.ProfilePresenter;

public interface ProfileMvp extends BaseNavigationMvp {
    ProfilePresenter getProfilePresenter();
}
