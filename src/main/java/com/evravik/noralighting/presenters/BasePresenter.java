package com.evravik.noralighting.presenters;

/**
 * Base of every presenter. The view is kept as given and replaced on each attachView.
 */
public class BasePresenter<V> {

    protected V view;

    /**
     * Associate the view with the presenter
     * @param view
     */
    public void attachView(V view) {
        this.view = view;
    }
}
