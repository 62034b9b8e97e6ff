// Stand-in for the pull-to-refresh library (lumenghz.com.pullrefresh): only the members this app uses.
package lumenghz.com.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import lumenghz.com.pullrefresh.refresh_view.BaseRefreshView;

/**
 * Holds one child, the content. Pulling down while the content is scrolled to its top moves it
 * down at half the finger's speed; releasing past the drag distance starts refreshing (the
 * content stays down, the refresh view runs, the listener is called), otherwise it goes back.
 * setRefreshView must be called before the first pull or setRefreshing.
 */
public class PullToRefreshView extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float DRAG_RATE = 0.5f;
    private static final int DEFAULT_DRAG_DISTANCE_DP = 120;

    private final int mTouchSlop;
    private int mTotalDragDistance;
    private BaseRefreshView mRefreshView;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;
    private int mTargetOffset;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setTotalDragDistance(context, DEFAULT_DRAG_DISTANCE_DP);
    }

    public void setRefreshView(BaseRefreshView refreshView) {
        mRefreshView = refreshView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * The pull, in dp of content movement, that starts a refresh; also where the content stays
     * while refreshing.
     */
    public void setTotalDragDistance(Context context, int dragDistanceDp) {
        mTotalDragDistance = Math.round(dragDistanceDp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * In px.
     */
    public int getTotalDragDistance() {
        return mTotalDragDistance;
    }

    /**
     * Shows or ends the refreshing state; does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        if (refreshing) {
            mRefreshView.setPercent(1f, true);
            moveTarget(mTotalDragDistance);
            mRefreshView.start();
        } else {
            mRefreshView.stop();
            mRefreshView.setPercent(0f, true);
            moveTarget(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getChildAt(0).measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View target = getChildAt(0);
        int targetTop = getPaddingTop() + mTargetOffset;
        target.layout(getPaddingLeft(), targetTop, getPaddingLeft() + target.getMeasuredWidth(),
                targetTop + target.getMeasuredHeight());
    }

    /**
     * Takes the gesture from the content once it is a downward drag that the content cannot
     * scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mBeingDragged = event.getY() - mInitialY > mTouchSlop;
                break;
            default:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pull = (event.getY() - mInitialY) * DRAG_RATE;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the content did not take the touch: the pull is handled here.
                mInitialY = event.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                mBeingDragged = true;
                mRefreshView.setPercent(Math.max(0f, pull) / mTotalDragDistance, true);
                moveTarget(Math.max(0, Math.round(pull)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mBeingDragged) {
                    return false;
                }
                mBeingDragged = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pull >= mTotalDragDistance) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    mRefreshView.setPercent(0f, true);
                    moveTarget(0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean canPull() {
        return !mRefreshing && !getChildAt(0).canScrollVertically(-1);
    }

    /**
     * Puts the content offset px below its resting place, and moves the refresh view with it.
     */
    private void moveTarget(int offset) {
        getChildAt(0).offsetTopAndBottom(offset - mTargetOffset);
        mRefreshView.offsetTopAndBottom(offset - mTargetOffset);
        mTargetOffset = offset;
        invalidate();
    }
}
