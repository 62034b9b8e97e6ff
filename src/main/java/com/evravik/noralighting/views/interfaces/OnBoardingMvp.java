/*
 * Onboarding view contract: it exposes its presenter and two navigation targets, the home view and
 * the register view.
 */
package com.evravik.noralighting.views.interfaces;

import com.evravik.noralighting.presenters.OnBoardingPresenter;

public interface OnBoardingMvp extends MvpView {
    void goToHomeView();

    void goToRegisterView();

    OnBoardingPresenter getOnBoardingPresenter();
}
