/*
 * View contract that adds access to a HeaderPresenter to the base view methods.
 */
package com.evravik.noralighting.views.interfaces;

import com.evravik.noralighting.presenters.HeaderPresenter;

public interface HeaderMvp extends MvpView {
    HeaderPresenter getHeaderPresenter();
}
