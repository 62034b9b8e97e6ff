/*
 * Converts the app's Telink scene, zone, fixture and timer models to and from the JSON strings
 * stored in Cognito, using the *Cognito classes as Gson-serializable mirrors. Saving walks down
 * the hierarchy: a scene or timer holds zones, and a zone holds fixtures. At each level the status
 * is wrapped in a StatusCognito tagged with that level's TelinkType. Loading reverses this: each
 * JSONArray element is parsed with Gson, and the models are rebuilt through parseToTelinkStatus
 * using the same tag that was used on save. Two further methods rescale the BRIGHTNESS entry of a
 * Bundle between a 0–140 and a 0–100 range.
 */
package com.evravik.noralighting.helpers;

import android.os.Bundle;

import com.google.gson.Gson;
import com.evravik.noralighting.peripherals.telink.FixtureCognito;
import com.evravik.noralighting.peripherals.telink.SceneCognito;
import com.evravik.noralighting.peripherals.telink.StatusCognito;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkScene;
import com.evravik.noralighting.peripherals.telink.TelinkTimer;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.peripherals.telink.TimerCognito;
import com.evravik.noralighting.peripherals.telink.ZoneCognito;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.evravik.noralighting.enums.TelinkType.FIXTURE;
import static com.evravik.noralighting.enums.TelinkType.SCENE;
import static com.evravik.noralighting.enums.TelinkType.ZONE;

/**
 * Helper to build and convert which are necessary to save on cognito as a JsonData.
 */
public class CognitoMapBuilder {
    /*
    SCENE HELPER
    */
    public static String buildCognitoScene(TelinkScene scene) throws JSONException {
        // The SCENE tag given to StatusCognito here must match the tag passed to
        // parseToTelinkStatus in buildScenesFromCognito, or the status will not round-trip.
        SceneCognito sceneCognito = new SceneCognito(scene.getName(), scene.getAddress(), new StatusCognito(scene.getStatus(), SCENE));
        // Members go through buildZoneCognitoList, so each zone carries its own fixtures nested
        // inside the scene JSON.
        sceneCognito.setMembers(buildZoneCognitoList(scene.getMembers()));
        return new Gson().toJson(sceneCognito);
    }

    public static List<TelinkScene> buildScenesFromCognito(JSONArray scenesJson) throws JSONException {
        List<TelinkScene> scenes = new ArrayList<>();
        SceneCognito sceneCognito;
        for (int i = 0; i < scenesJson.length(); i++) {
            // Each element's string form is first parsed as a JSONObject, so an element that is
            // not object text throws JSONException before Gson sees it; the object is then
            // reserialized and handed to Gson.
            sceneCognito = new Gson().fromJson(new JSONObject(scenesJson.getString(i)).toString(), SceneCognito.class);
            TelinkScene scene = new TelinkScene(sceneCognito.getName(), sceneCognito.getAddress());
            scene.setStatus(sceneCognito.getStatus().parseToTelinkStatus(SCENE));
            // The nested zones are rebuilt from the already deserialized ZoneCognito list, not
            // from JSON strings.
            scene.setMembers(buildZonesFromCognito(sceneCognito.getMembers()));
            scenes.add(scene);
        }
        return scenes;
    }



    /*
    ZONE HELPER
    */
    public static String buildCognitoZone(TelinkZone zone) throws JSONException {
        // Same shape as buildCognitoScene one level down: the zone's fixtures are nested in the
        // output JSON.
        ZoneCognito zoneCognito = new ZoneCognito(zone.getName(), zone.getAddress(), new StatusCognito(zone.getStatus(), ZONE));
        zoneCognito.setMembers(buildFixtureCognitoList(zone.getMembers()));
        return new Gson().toJson(zoneCognito);
    }

    public static List<TelinkZone> buildZonesFromCognito(JSONArray zonesJson) throws JSONException {
        List<TelinkZone> zones = new ArrayList<>();
        ZoneCognito zoneCognito;
        for (int i = 0; i < zonesJson.length(); i++) {
            if (zonesJson.getString(i) != null) {
                zoneCognito = new Gson().fromJson(new JSONObject(zonesJson.getString(i)).toString(), ZoneCognito.class);
                TelinkZone zone = new TelinkZone();
                List<TelinkLight> lightMembers = new ArrayList<>();
                // Fixtures are rebuilt inline here, with the same argument order that
                // buildZoneFixtures uses.
                for (FixtureCognito member : zoneCognito.getMembers()) {
                    lightMembers.add(new TelinkLight(member.getName(), member.getAddress(), member.getFullAddress(), member.getNewAddress(), member.getStatus().parseToTelinkStatus(FIXTURE)));
                }
                // fill takes the address before the name, the reverse of the ZoneCognito
                // constructor's order.
                zone.fill(zoneCognito.getAddress(), zoneCognito.getName(), lightMembers, zoneCognito.getStatus().parseToTelinkStatus(ZONE));
                zones.add(zone);
            }
        }
        return zones;
    }



    /*
    FIXTURE HELPER
    */
    public static String buildCognitoFixture(TelinkLight fixture) throws JSONException {
        // A fixture has no members, so this is a flat conversion carrying the name, the three
        // address fields and the FIXTURE-tagged status.
        FixtureCognito fixtureCognito = new FixtureCognito(fixture.getName(), fixture.getAddress(), fixture.getFullAddress(), fixture.getNewAddress(), new StatusCognito(fixture.getStatus(), FIXTURE));
        return new Gson().toJson(fixtureCognito);
    }

    public static List<TelinkLight> buildFixturesFromCognito(JSONArray fixturesJson) throws JSONException {
        List<TelinkLight> fixtures = new ArrayList<>();
        FixtureCognito fixtureCognito;
        JSONObject fixtureObject;
        for (int i = 0; i < fixturesJson.length(); i++) {
            // The round trip through JSONObject rejects, with JSONException, any element whose
            // string form is not a JSON object.
            fixtureObject = new JSONObject(fixturesJson.getString(i));
            fixtureCognito = new Gson().fromJson(fixtureObject.toString(), FixtureCognito.class);
            fixtures.add(new TelinkLight(fixtureCognito.getName(), fixtureCognito.getAddress(), fixtureCognito.getFullAddress(), fixtureCognito.getNewAddress(), fixtureCognito.getStatus().parseToTelinkStatus(FIXTURE)));
        }
        return fixtures;
    }



    /*
    TIMERS HELPER
    */
    public static List<TelinkTimer> buildTimersFromCognito(JSONArray timersJson) throws JSONException {
        List<TelinkTimer> timers = new ArrayList<>();
        TimerCognito timerCognito;
        for (int i = 0; i < timersJson.length(); i++) {
            // Fields map by position into the TelinkTimer constructor: getDays feeds the repeat
            // days and getTemperature the color temperature, matching getRepeatDays and
            // getColorTemp in buildCognitoTimers.
            timerCognito = new Gson().fromJson(new JSONObject(timersJson.getString(i)).toString(), TimerCognito.class);
            TelinkTimer timer = new TelinkTimer(
                timerCognito.getId(),
                timerCognito.getTimerName(),
                timerCognito.isTimerOn(),
                timerCognito.getTimeOn(),
                timerCognito.getDays(),
                timerCognito.getBrightness(),
                timerCognito.getTemperature(),
                timerCognito.isTimerOff(),
                timerCognito.getTimeOff()
            );
            // Timer members are zones, each rebuilt together with its fixtures.
            timer.setZones(buildZonesFromCognito(timerCognito.getMembers()));
            timers.add(timer);
        }
        return timers;
    }

    /**
     * Mirror of buildTimersFromCognito; the argument order must stay aligned with it so that a
     * saved timer loads back with the same field values.
     */
    public static String buildCognitoTimers(TelinkTimer timer) throws JSONException {
        TimerCognito timerCognito = new TimerCognito(
            timer.getId(),
            timer.getTimerName(),
            timer.isTimerOn(),
            timer.getTimeOn(),
            timer.getRepeatDays(),
            timer.getBrightness(),
            timer.getColorTemp(),
            timer.isTimerOff(),
            timer.getTimeOff()
        );
        timerCognito.setMembers(buildZoneCognitoList(timer.getZones()));
        return new Gson().toJson(timerCognito);
    }




    /*
    INTERNAL CONVERSION HELPER
    */
    private static List<ZoneCognito> buildZoneCognitoList(List<TelinkZone> zones) {
        List<ZoneCognito> zoneCognitoList = new ArrayList<>();
        ZoneCognito zoneCognito;
        for (TelinkZone zone : zones) {
            zoneCognito = new ZoneCognito(zone.getName(), zone.getAddress(), new StatusCognito(zone.getStatus(), ZONE));
            zoneCognito.setMembers(buildFixtureCognitoList(zone.getMembers()));
            zoneCognitoList.add(zoneCognito);
        }

        return zoneCognitoList;
    }

    private static List<FixtureCognito> buildFixtureCognitoList(List<TelinkLight> fixtures) {
        List<FixtureCognito> fixtureCognitoList = new ArrayList<>();
        for (TelinkLight fixture : fixtures) {
            fixtureCognitoList.add(new FixtureCognito(fixture.getName(), fixture.getAddress(), fixture.getFullAddress(), fixture.getNewAddress(), new StatusCognito(fixture.getStatus(), FIXTURE)));
        }
        return fixtureCognitoList;
    }

    /**
     * Inverse of buildZoneCognitoList, working on deserialized objects; the address-then-name
     * order of fill is kept here too.
     */
    private static List<TelinkZone> buildZonesFromCognito(List<ZoneCognito> zoneCognitoList) {
        List<TelinkZone> zones = new ArrayList<>();
        TelinkZone zone;
        for (ZoneCognito zoneCognito : zoneCognitoList) {
            zone = new TelinkZone();
            zone.fill(zoneCognito.getAddress(), zoneCognito.getName(), buildZoneFixtures(zoneCognito.getMembers()), zoneCognito.getStatus().parseToTelinkStatus(ZONE));
            zones.add(zone);
        }
        return zones;
    }

    private static List<TelinkLight> buildZoneFixtures(List<FixtureCognito> fixtureCognitoList) {
        List<TelinkLight> fixtures = new ArrayList<>();
        for (FixtureCognito fixtureCognito : fixtureCognitoList) {
            fixtures.add(new TelinkLight(fixtureCognito.getName(), fixtureCognito.getAddress(), fixtureCognito.getFullAddress(), fixtureCognito.getNewAddress(), fixtureCognito.getStatus().parseToTelinkStatus(FIXTURE)));
        }
        return fixtures;
    }


    /*
    CONVERT BRIGHTNESS
    */
    public static Bundle updateRealValuesToViewModel(Bundle bundle) {
        // The same Bundle is modified and returned; Bundle.getInt gives 0 for an absent key, so a
        // missing brightness is written back as 0.
        int realBrightness = bundle.getInt(TelinkConstantsHelper.BRIGHTNESS);
        bundle.remove(TelinkConstantsHelper.BRIGHTNESS);
        // Scales 0–140 to 0–100 with truncating integer division: 140 becomes 100 and 99 becomes
        // 70.
        bundle.putInt(TelinkConstantsHelper.BRIGHTNESS, (realBrightness * 100) / 140);
        return bundle;
    }

    public static Bundle updateViewModelToRealValues(Bundle bundle) {
        int brightness = bundle.getInt(TelinkConstantsHelper.BRIGHTNESS);
        bundle.remove(TelinkConstantsHelper.BRIGHTNESS);
        // The reverse scaling also truncates, so 70 becomes 98 rather than 99, and a round trip
        // can come back one lower.
        bundle.putInt(TelinkConstantsHelper.BRIGHTNESS, (brightness * 140) / 100);
        return bundle;
    }
}
