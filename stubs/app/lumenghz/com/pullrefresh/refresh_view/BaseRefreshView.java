// Stand-in for the pull-to-refresh library (lumenghz.com.pullrefresh): only the members this app uses.
package lumenghz.com.pullrefresh.refresh_view;

import android.graphics.drawable.Animatable;

import lumenghz.com.pullrefresh.PullToRefreshView;

/**
 * What a PullToRefreshView shows while the user pulls and while it refreshes: it follows the
 * pull through setPercent and offsetTopAndBottom, and runs (start/stop) while refreshing.
 */
public abstract class BaseRefreshView implements Animatable {

    /**
     * Sets up the animations, then the sizes for the layout's current drag distance.
     */
    public BaseRefreshView(PullToRefreshView layout) {
        setupAnimations();
        initialDimens(layout.getTotalDragDistance());
    }

    /**
     * How far the pull has gone: 0 at rest, 1 at the distance that starts a refresh.
     */
    public abstract void setPercent(float percent, boolean invalidate);

    /**
     * targetPadding is how far down, in px, the content stays while refreshing.
     */
    protected abstract void initialDimens(int targetPadding);

    protected abstract void setupAnimations();

    /**
     * The content moved down by offset px (up when negative).
     */
    public abstract void offsetTopAndBottom(int offset);
}
