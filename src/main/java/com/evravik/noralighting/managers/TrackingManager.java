/*
 * Wraps the Segment Analytics client: initSegment builds a client from the app context and
 * installs it as the library's global instance, and identifyUser and trackEvent reach that
 * instance through Analytics.with. identifyUser and trackEvent therefore depend on initSegment
 * having run first. The string constants are screen, event and property names for callers to pass
 * in; the class itself uses none of them.
 */
package com.evravik.noralighting.managers;

import android.content.Context;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

public class TrackingManager extends BaseManager {
    private static final String SEGMENT_KEY = "YOUR_SEGMENT_WRITE_KEY";
    private static final String TAG = TrackingManager.class.getSimpleName();

    //region App Screen
    public static final String APP_SCREEN_SPLASH = "app_screen_splash";
    /**
     * Screen names; each value is the literal name sent to Segment when a caller passes it as
     * trackEvent's event.
     */
    public static final String APP_SCREEN_LOGIN = "app_screen_login";
    public static final String APP_SCREEN_FORGOT_PASSWORD = "app_screen_forgot_password";
    public static final String APP_SCREEN_SIGNUP = "app_signup";
    public static final String APP_SCREEN_ZONES = "app_screen_zones";
    public static final String APP_SCREEN_FIXTURES = "app_screen_fixtures";
    public static final String APP_SCREEN_REMOTES_SCAN = "app_screen_remotes_scan";
    public static final String APP_SCREEN_REMOTES_HELP = "app_screen_remotes_help";
    public static final String APP_SCREEN_FIXTURES_HELP = "app_screen_fixtures_help";
    public static final String APP_SCREEN_FIXTURES_EDIT = "app_screen_fixtures_edit";
    public static final String APP_SCREEN_FIXTURES_SCAN = "app_screen_fixtures_scan";
    public static final String APP_SCREEN_PROFILE = "app_screen_profile";
    public static final String APP_SCREEN_SCENES = "app_screen_scenes";
    public static final String APP_SCREEN_SCENES_ADD = "app_screen_scenes_add";
    public static final String APP_SCREEN_SCENES_EDIT = "app_screen_scenes_edit";
    public static final String APP_SCREEN_TIMERS = "app_screen_timers";
    public static final String APP_SCREEN_TIMERS_ADD = "app_screen_timers_add";
    public static final String APP_SCREEN_TIMERS_EDIT = "app_screen_timers_edit";

    public static final String APP_SCREEN_ZONES_ADD = "app_screen_zones_add";
    public static final String APP_SCREEN_ZONES_EDIT = "app_screen_zones_edit";
    //endregion

    //region APP Events
    public static final String APP_EVENT_OPEN = "app_open";
    /**
     * Event names for user actions, passed to trackEvent as its event argument.
     */
    public static final String APP_EVENT_ZONES_ON_OFF = "app_event_zones_on_off";
    public static final String APP_EVENT_FIXTURES_ON_OFF = "app_event_fixtures_on_off";
    public static final String APP_EVENT_FIXTURE_REMOVE = "app_event_fixture_remove";
    public static final String APP_EVENT_FIXTURES_ADD = "app_event_fixtures_add";
    public static final String APP_EVENT_NORA_WEB = "app_event_nora_web";
    public static final String APP_EVENT_LOGOUT = "app_event_logout";
    public static final String APP_EVENT_LOGOUT_ERROR = "app_event_logout_error";
    public static final String APP_EVENT_FAQ = "app_event_faq";
    public static final String APP_EVENT_SCENES_ON_OFF = "app_event_scenes_on_off";
    public static final String APP_EVENT_SET_REMOTE_BUTTON = "app_event_set_remote_button";
    //endregion

    //region APP Lighting Save
    public static final String APP_LIGHTING_ZONE_SAVE = "app_lighting_zone_save";
    /**
     * Event names for saving a zone, fixture, scene or timer.
     */
    public static final String APP_LIGHTING_FIXTURE_SAVE  = "app_lighting_fixture_save";
    public static final String APP_LIGHTING_SCENE_SAVE = "app_lighting_scene_save";
    public static final String APP_LIGHTING_TIMER_SAVE = "app_lighting_timer_save";
    //endregion

    //region APP Properties
    public static final String PROPERTY_USERNAME = "username";
    /**
     * Keys for entries a caller puts into a Segment Properties object before calling trackEvent.
     */
    public static final String PROPERTY_ZONES = "zones";
    public static final String PROPERTY_DIM = "dim";
    public static final String PROPERTY_COLOR_X = "colorX";
    public static final String PROPERTY_TOTAL_ZONES = "total_zones";
    public static final String PROPERTY_TOTAL_FIXTURES = "total_fixtures";
    public static final String PROPERTY_TOTAL_SCENES = "total_scenes";
    public static final String PROPERTY_TOTAL_TIMERS = "total_timers";
    public static final String PROPERTY_RGB = "rgb";
    public static final String PROPERTY_WARMTH = "warmth";
    public static final String PROPERTY_ON = "on";
    public static final String PROPERTY_OFF = "off";
    public static final String PROPERTY_REPEAT = "repeat";
    public static final String PROPERTY_TOTAL_FIXTURES_ADDED = "total_fixtures_added";
    public static final String PROPERTY_LOGOUT_ERROR_CAUSE = "logout_error_cause";
    //endregion

    private static TrackingManager instance;

    /**
     * Lazy singleton; cleanManager clears it, so a later call builds a fresh manager.
     */
    public static TrackingManager getInstance() {
        if (instance == null) {
            instance = new TrackingManager();
        }
        return instance;
    }

    public void initSegment(Context context) {
        // The builder takes the app context and SEGMENT_KEY as the write key, and build creates
        // the client.
        Analytics analytics = new Analytics.Builder(context, SEGMENT_KEY).build();
        // Makes the built client the one that later Analytics.with calls return.
        Analytics.setSingletonInstance(analytics);
    }

    public void identifyUser(Context context, String userId, String email) {
        // Only the email is set as a trait, and no options object is passed to identify.
        Traits traits = new Traits().putEmail(email);
        Analytics.with(context).identify(userId, traits, null);
    }

    public void trackEvent(Context context, String event, Properties properties) {
        // A null event name is dropped silently rather than sent.
        if(event == null) {
            return;
        }

        // Null properties select the track overload without properties instead of passing null
        // through.
        if(properties == null) {
            Analytics.with(context).track(event);
        } else {
            Analytics.with(context).track(event, properties);
        }
    }

    @Override
    public void cleanManager() {
        super.cleanManager();

        // Nulling the static makes getInstance build a new manager on its next call; references
        // already held still point to this one.
        instance = null;
    }
}
