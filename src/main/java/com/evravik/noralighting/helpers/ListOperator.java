/*
 * Filters, sorts and searches lists of Telink models. The sort methods reorder the list passed in
 * and return that same list, comparing names case-insensitively. The search methods match fixtures
 * by the content of their fixed-address byte arrays rather than by object identity.
 */
package com.evravik.noralighting.helpers;

import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkScene;
import com.evravik.noralighting.peripherals.telink.TelinkTimer;
import com.evravik.noralighting.peripherals.telink.TelinkZone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Help to make functional operations over collections or list
 */
public class ListOperator {
    public interface IPredicate<T> { boolean apply(T element); }

    /**
     * Returns a new ArrayList of the elements the predicate accepts, in iteration order; the
     * target collection is left unchanged.
     */
    public static <T> Collection<T> filter(Collection<T> target, IPredicate<T> predicate) {
        Collection<T> result = new ArrayList<>();
        for (T element: target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public static List<TelinkLight> sortFixturesByName(List<TelinkLight> fixtures) {
        // Sorts in place; Collections.sort is stable, so names that are equal ignoring case, such
        // as "Desk" and "desk", keep their input order.
        Collections.sort(fixtures, new Comparator<TelinkLight>() {
            @Override
            public int compare(TelinkLight fixture, TelinkLight fixture1) {
                return fixture.getName().compareToIgnoreCase(fixture1.getName());
            }
        });
        return fixtures;
    }

    public static List<TelinkZone> sortZonesByName(List<TelinkZone> zones) {
        Collections.sort(zones, new Comparator<TelinkZone>() {
            @Override
            public int compare(TelinkZone zone, TelinkZone zone1) {
                return zone.getName().compareToIgnoreCase(zone1.getName());
            }
        });
        return zones;
    }

    public static List<TelinkScene> sortScenesByName(List<TelinkScene> scenes) {
        Collections.sort(scenes, new Comparator<TelinkScene>() {
            @Override
            public int compare(TelinkScene scene, TelinkScene scene1) {
                return scene.getName().compareToIgnoreCase(scene1.getName());
            }
        });
        return scenes;
    }

    public static List<TelinkTimer> sortTimersByName(List<TelinkTimer> timers) {
        Collections.sort(timers, new Comparator<TelinkTimer>() {
            @Override
            public int compare(TelinkTimer timerOne, TelinkTimer timerTwo) {
                return timerOne.getTimerName().compareToIgnoreCase(timerTwo.getTimerName());
            }
        });
        return timers;
    }

    public static boolean containsByFixedAddress(List<TelinkLight> telinkLightList, TelinkLight selectedTelinkLight) {
        // An empty list returns false without reading the selected light.
        if (telinkLightList.size() < 1) return false;

        // Iterates over a copy of the list; Arrays.equals compares the address bytes by content,
        // so two distinct arrays with equal bytes match.
        for (TelinkLight searchingItem : new ArrayList<>(telinkLightList)) {
            if (Arrays.equals(searchingItem.getFixedAddress(), selectedTelinkLight.getFixedAddress())) {
                return true;
            }
        }
        return false;
    }

    public static int getFixtureIndexOf(List<TelinkLight> fixtures, TelinkLight fixture) {
        int index = 0;
        // The loop does not stop at a match: each match overwrites index, so the result comes from
        // the last matching element.
        for (TelinkLight searchingItem : new ArrayList<>(fixtures)) {
            if (Arrays.equals(searchingItem.getFixedAddress(), fixture.getFixedAddress())) {
                index = fixtures.indexOf(searchingItem);
            }
        }
        return index;
    }
}
