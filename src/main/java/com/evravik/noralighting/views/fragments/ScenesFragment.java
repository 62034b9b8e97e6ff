/*
 * Lists the user's scenes. On each resume it registers itself as the presenter's
 * RefreshScenesListener, starts a fetch and fills the adapter from the scenes the presenter
 * already holds. onScenesRefresh refills the list when the presenter reports scenes, and onPause
 * unsubscribes. The add button caps scenes at 20 and, below that, clears the selected zones and
 * opens the first creation step. The header shows the count, and a screen event with the total is
 * tracked each time a non-empty list is shown.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.CurrentScenesAdapter;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.peripherals.telink.TelinkScene;
import com.evravik.noralighting.presenters.ScenePresenter;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.bases.BaseTabFragment;
import com.segment.analytics.Properties;

import java.util.List;
import java.util.Locale;

import lumenghz.com.pullrefresh.PullToRefreshView;

public class ScenesFragment extends BaseTabFragment implements ScenePresenter.RefreshScenesListener {

    /**
     * Created once in setupView and reused; populateList is called on it each time the rows
     * change.
     */
    private CurrentScenesAdapter currentScenesAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
        setupView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_scenes), false, false, null);
        // The listener is set before fetchScenes so that scenes delivered by the fetch can reach
        // onScenesRefresh.
        mListener.getScenePresenter().setRefreshScenesListener(this);
        mListener.getScenePresenter().fetchScenes();
        // This fills the list from the presenter's current list straight away, without waiting for
        // the fetch to report back.
        populateScenes();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is the counterpart of the registration in onResume, so a paused screen stops
        // getting refresh callbacks.
        mListener.getScenePresenter().unsuscribeFromSubject();
    }

    private void setupView() {
        currentScenesAdapter = new CurrentScenesAdapter(getActivity(), mListener);
        mTelinkList.setAdapter(currentScenesAdapter);
        // This default header stays whenever the list is empty, because populateScenes and
        // onScenesRefresh skip empty lists.
        mHeaderTitle.setText(getString(R.string.no_scenes_added_yet));
    }

    private void setupListeners() {
        mAddTelinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is inclusive: with 19 scenes the twentieth can still be created, but
                // with 20 the message is shown and nothing opens.
                if (mListener.getScenePresenter().getScenes().size() >= 20) {
                    mListener.showMessageByString(getString(R.string.max_scenes_created));
                } else {
                    // Zone selections left over from an earlier flow are cleared so the new scene
                    // starts with none.
                    mListener.getScenePresenter().cleanSelectedZones();
                    NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container, new SceneCreationStepOneFragment(), true);
                }
            }
        });
        // A pull repopulates from the presenter's current list without calling fetchScenes. The
        // spinner is cleared after a fixed 3 seconds.
        setupSwipeListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeToRefresh.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeToRefresh.setRefreshing(false);
                    }
                }, 3000);
                populateScenes();
            }
        });
    }

    private void populateScenes() {
        // With an empty list nothing happens: no event is tracked, the old rows stay and the
        // header keeps its text.
        if (mListener.getScenePresenter().getScenes().size() > 0) {
            Properties properties = new Properties();
            // The count is sent as a string property, for example "3".
            properties.put("total_scenes", String.valueOf(mListener.getScenePresenter().getScenes().size()));
            TrackingManager.getInstance().trackEvent(getActivity(), "app_screen_scenes", properties);
            currentScenesAdapter.populateList(mListener.getScenePresenter().getScenes());
            setupTitle(mListener.getScenePresenter().getScenes().size());
        }
    }

    private void setupTitle(int listSize) {
        // A size of 3 gives "3 SCENES ADDED", while 1 uses the singular string. Callers never pass
        // 0 because they skip empty lists.
        if (listSize > 1) {
            mHeaderTitle.setText(String.format(Locale.US, "%d SCENES ADDED", listSize));
        } else {
            mHeaderTitle.setText(R.string.one_scene_added);
        }
    }

    @Override
    public void onScenesRefresh(List<TelinkScene> scenes) {
        // An empty result is ignored, so a refresh never clears rows that are already shown.
        if (scenes.size() > 0) {
            currentScenesAdapter.populateList(scenes);
            setupTitle(scenes.size());
        }
    }
}
