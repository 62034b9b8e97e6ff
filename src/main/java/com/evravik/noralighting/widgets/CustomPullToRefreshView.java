/*
 * Refresh indicator for the pull-to-refresh library that draws nothing itself. It shows a
 * caller-supplied progress view when refreshing starts and hides it when refreshing stops.
 * setProgressView must be called before start or stop, since both use mProgressView, which is null
 * until then.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.view.View;

import lumenghz.com.pullrefresh.PullToRefreshView;
import lumenghz.com.pullrefresh.refresh_view.BaseRefreshView;

public class CustomPullToRefreshView extends BaseRefreshView {
    private PullToRefreshView mRefreshView;
    private View mProgressView;
    public CustomPullToRefreshView(PullToRefreshView refreshView) {
        super(refreshView);
        // Kept so setProgressView can adjust the drag distance on the same host view.
        mRefreshView = refreshView;
    }

    @Override
    public boolean isRunning() {
        // Returns false no matter whether the progress view is showing.
        return false;
    }

    /**
     * Also sets the host's total drag distance to 60, in whatever unit setTotalDragDistance uses,
     * before storing the view.
     */
    public void setProgressView(Context context, View progressView) {
        mRefreshView.setTotalDragDistance(context, 60);
        mProgressView = progressView;
    }

    @Override
    public void start() {
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void stop() {
        // GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Percent, dimension setup, animations and offsets are all no-ops, so the progress view
     * neither moves nor scales as the user pulls.
     */
    @Override
    public void setPercent(float percent, boolean invalidate) {

    }

    @Override
    protected void initialDimens(int targetPadding) {

    }

    @Override
    protected void setupAnimations() {

    }

    @Override
    public void offsetTopAndBottom(int offset) {

    }
}
