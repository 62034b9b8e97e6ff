/*
 * Builds the tab titles for a lighting item's detail screen and swaps the matching child fragment
 * into the child container when a tab is selected. getTabTitles sets the tab order for each
 * TelinkType. openChildSection routes a tab position to one of three per-type switches that must
 * follow that same order, so position 0 opens the fixtures picker for a zone but the
 * dimmer-and-warmth slider for a fixture. openChildSection stores the manager, type and bundle
 * listener in fields that the private openers then read, so it must run before any of them. Each
 * selection replaces whatever fragment the container held and commits at once.
 */
package com.evravik.noralighting.presenters;

import android.support.v4.app.FragmentManager;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.AddFixturesToZoneFragmentV2;
import com.evravik.noralighting.views.fragments.AddZonesToSceneFragmentV2;
import com.evravik.noralighting.views.fragments.BrightTempSliderFragment;
import com.evravik.noralighting.views.fragments.ColorPickersFragment;
import com.evravik.noralighting.views.fragments.EqualizerFragment;
import com.evravik.noralighting.views.fragments.FixturesOtherDetailFragment;
import com.evravik.noralighting.views.fragments.SceneOtherDetailFragment;
import com.evravik.noralighting.views.fragments.TimerOtherDetailFragment;
import com.evravik.noralighting.views.fragments.TimerSwitchSelectorFragment;
import com.evravik.noralighting.views.fragments.ZoneOtherDetailFragment;
import com.evravik.noralighting.views.interfaces.HomeTabsMvp;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;

import java.util.ArrayList;
import java.util.List;

public class DetailPresenter extends BasePresenter<HomeTabsMvp>{

    /**
     * Tab positions as the pager reports them; what each one opens depends on the TelinkType,
     * following the title lists built in getTabTitles.
     */
    private static final int FIRST_TAB = 0;
    private static final int SECOND_TAB = 1;
    private static final int THIRD_TAB = 2;
    private static final int FOURTH_TAB = 3;
    private static final int FIFTH_TAB = 4;

    /**
     * Last type passed to getTabTitles or openChildSection; openSections reads it to tell zones
     * from scenes on the first and fifth tabs.
     */
    private TelinkType mTelinkType;
    private FragmentManager mChildManager;
    private OnBundleNeed mBundleListener;

    /**
     * Returns titles in the same order the openers map positions: fixtures and timers get four
     * tabs, zones and scenes five. The dimmer label is a literal, while the rest come from string
     * resources through the view's context, so a view must be attached. A type outside the four
     * cases returns an empty list, and a null type throws at the switch.
     */
    public List<String> getTabTitles(TelinkType type){

        List<String> list = new ArrayList<>();
        mTelinkType = type;

        switch (mTelinkType){

            case FIXTURE:
                list.add("Dimmer & Warmth");
                list.add(view.getContext().getString(R.string.title_color));
                list.add(view.getContext().getString(R.string.title_music));
                list.add(view.getContext().getString(R.string.title_other));
                break;

            case ZONE:
                list.add(view.getContext().getString(R.string.title_fixtures));
                list.add("Dimmer & Warmth");
                list.add(view.getContext().getString(R.string.title_color));
                list.add(view.getContext().getString(R.string.title_music));
                list.add(view.getContext().getString(R.string.title_other));
                break;

            case TIMER:
                list.add(view.getContext().getString(R.string.title_zones));
                list.add(view.getContext().getString(R.string.title_switch_timer));
                list.add("Dimmer & Warmth");
                list.add(view.getContext().getString(R.string.title_other));
                break;

            case SCENE:
                list.add(view.getContext().getString(R.string.title_zones));
                list.add("Dimmer & Warmth");
                list.add(view.getContext().getString(R.string.title_color));
                list.add(view.getContext().getString(R.string.title_music));
                list.add(view.getContext().getString(R.string.title_other));
                break;

        }

        return list;
    }

    /**
     * Stores the fragment manager, type and bundle listener before dispatching, because the
     * private openers read them from fields rather than parameters. Fixtures and timers have their
     * own layouts, and any other type goes to openSections.
     */
    public void openChildSection(int position, FragmentManager manager, TelinkType type, OnBundleNeed listener){

        mChildManager = manager;
        mTelinkType = type;
        mBundleListener = listener;

        if(mTelinkType == TelinkType.FIXTURE)
            openFixtureSections(position);

        else if(type == TelinkType.TIMER)
            openTimerSections(position);

        else
            openSections(position);
    }

    /**
     * Four tabs in the same order as the FIXTURE titles: dimmer and warmth slider, color pickers,
     * equalizer, other details. Each fragment is created with the bundle listener, and a position
     * past FOURTH_TAB leaves the container unchanged.
     */
    private void openFixtureSections(int position){

        switch (position){

            case FIRST_TAB:
                mChildManager.beginTransaction()
                        .replace(R.id.child_container, BrightTempSliderFragment.newInstance(mBundleListener))
                        .commit();
                break;

            case SECOND_TAB:
                mChildManager.beginTransaction()
                        .replace(R.id.child_container, ColorPickersFragment.newInstance(mBundleListener))
                        .commit();
                break;

            case THIRD_TAB:
                mChildManager.beginTransaction()
                        .replace(R.id.child_container, EqualizerFragment.newInstance(mBundleListener))
                        .commit();
                break;

            case FOURTH_TAB:
                mChildManager.beginTransaction()
                        .replace(R.id.child_container, FixturesOtherDetailFragment.newInstance(mBundleListener))
                        .commit();
                break;
        }
    }

    /**
     * Timer layout matching the TIMER titles: zone picker, switch-timer selector, dimmer slider,
     * other details. The zone picker is created for the TIMER type instead of with the listener.
     */
    private void openTimerSections(int position){

        switch (position){

            case FIRST_TAB:
                mChildManager.beginTransaction()
                        .replace(R.id.child_container, AddZonesToSceneFragmentV2.newInstance(TelinkType.TIMER))
                        .commit();
                break;

            case SECOND_TAB:
                mChildManager.beginTransaction()
                        .replace(R.id.child_container,  TimerSwitchSelectorFragment.newInstance(mBundleListener))
                        .commit();
                break;

            case THIRD_TAB:
                mChildManager.beginTransaction()
                        .replace(R.id.child_container, BrightTempSliderFragment.newInstance(mBundleListener))
                        .commit();
                break;

            case FOURTH_TAB:
                mChildManager.beginTransaction()
                        .replace(R.id.child_container, TimerOtherDetailFragment.newInstance(mBundleListener))
                        .commit();
                break;
        }

    }

    /**
     * Five-tab layout for every type routed here. Tabs two to four are the same for all of them,
     * and only the first and last depend on mTelinkType.
     */
    private void openSections(int position){

        switch (position){

            case FIRST_TAB:

                // Zones open the fixture picker; any other type gets the zone picker created for
                // SCENE, so a scene's first tab lists zones.
                if(mTelinkType == TelinkType.ZONE)
                    mChildManager.beginTransaction()
                            .replace(R.id.child_container, new AddFixturesToZoneFragmentV2())
                            .commit();
                else
                    mChildManager.beginTransaction()
                            .replace(R.id.child_container, AddZonesToSceneFragmentV2.newInstance(TelinkType.SCENE))
                            .commit();
                break;

            case SECOND_TAB:
                mChildManager.beginTransaction()
                        .replace(R.id.child_container, BrightTempSliderFragment.newInstance(mBundleListener))
                        .commit();
                break;

            case THIRD_TAB:
                mChildManager.beginTransaction()
                        .replace(R.id.child_container, ColorPickersFragment.newInstance(mBundleListener))
                        .commit();
                break;

            case FOURTH_TAB:
                mChildManager.beginTransaction()
                        .replace(R.id.child_container, EqualizerFragment.newInstance(mBundleListener))
                        .commit();
                break;

            case FIFTH_TAB:

                // Only ZONE and SCENE have an other-details fragment; for any other type the fifth
                // tab leaves the container as it was.
                switch (mTelinkType){

                    case ZONE:
                        mChildManager.beginTransaction()
                                .replace(R.id.child_container, ZoneOtherDetailFragment.newInstance(mBundleListener))
                                .commit();
                        break;

                    case SCENE:
                        mChildManager.beginTransaction()
                                .replace(R.id.child_container, SceneOtherDetailFragment.newInstance(mBundleListener))
                                .commit();
                        break;
                }
        }
    }
}
