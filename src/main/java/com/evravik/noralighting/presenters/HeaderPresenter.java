/*
 * Presenter for the header view; all of its behavior comes from BasePresenter.
 */
package com.evravik.noralighting.presenters;

import com.evravik.noralighting.views.interfaces.HeaderMvp;

public class HeaderPresenter extends BasePresenter<HeaderMvp> {
}
