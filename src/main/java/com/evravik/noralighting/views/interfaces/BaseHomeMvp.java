/*
 * Declares what a home screen view must provide on top of tab navigation. It exposes one presenter
 * per section: zone, scene, fixture, detail, timer and music. It also handles permission checks
 * and a subscription hook for returning from a detail screen.
 */
package com.evravik.noralighting.views.interfaces;

import com.evravik.noralighting.enums.Permissions;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.presenters.DetailPresenter;
import com.evravik.noralighting.presenters.FixturePresenter;
import com.evravik.noralighting.presenters.MusicPresenter;
import com.evravik.noralighting.presenters.ScenePresenter;
import com.evravik.noralighting.presenters.TimerPresenter;
import com.evravik.noralighting.presenters.ZonePresenter;

import io.reactivex.functions.Consumer;

public interface BaseHomeMvp extends HomeTabsMvp {
    ZonePresenter getZonePresenter();
    ScenePresenter getScenePresenter();
    FixturePresenter getFixturePresenter();
    DetailPresenter getDetailPresenter();
    TimerPresenter getTimerPresenter();
    MusicPresenter getMusicPresenter();

    /**
     * Takes one Permissions enum value per call, and the implementing view decides how the result
     * is reported.
     */
    void checkPermissions(Permissions permissions);

    /**
     * The consumer receives a ProcessItem carrying a String each time the implementer raises the
     * back-from-detail event.
     */
    void subscribeToBackFromDetailHandler(Consumer<ProcessItem<String>> consumer);
}
