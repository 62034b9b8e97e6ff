/*
 * Presenter for the timers section that moves timer data between the home view and the
 * TimersManager singleton. One timer is under edit in mCurrentTimer, set by createTimer or
 * getTimerBundle. Detail edits change that timer, and upsertTimer(Bundle) or removeTimerOnDetail
 * finish with it. Zone selection is kept in TimersManager and copied into the timer when it is
 * saved. Each save or delete shows a loading view and returns to the timers tab after a fixed
 * 2-second delay.
 */
package com.evravik.noralighting.presenters;

import android.os.Bundle;
import android.os.Handler;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.enums.DaysOfWeeks;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.managers.TimersManager;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.peripherals.telink.TelinkTimer;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.fragments.TimersEmptyListFragment;
import com.evravik.noralighting.views.fragments.TimersFragment;
import com.evravik.noralighting.views.fragments.dialogs.MessageYesNoDialogFragment;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TimerPresenter extends BasePresenter<BaseHomeMvp> {

    private static final String TAG = "TimerPresenter";

    /**
     * Callback the timers list screen uses to redraw with the manager's current timers.
     */
    public interface RefreshTimersListener
    {
        public void onTimerRefresh (List<TelinkTimer> timers);
    }

    private RefreshTimersListener mListener;
    /**
     * Timer being created or edited. getTimerBundle and createTimer set it. Methods that read it
     * without a null check need one of them to have run first.
     */
    private TelinkTimer mCurrentTimer;

    public TimerPresenter() {
    }

    public void setRefreshTimersListener (RefreshTimersListener listener) {
        this.mListener = listener;
    }

    /// TIMERS HOME METHODS

    public List<TelinkTimer> getTimers ()
    {
        return TimersManager.getInstance().getCurrentTimers();
    }

    /**
     * Swaps the empty-list fragment for TimersFragment once at least one timer exists. With no
     * timers, or with any other fragment showing, nothing changes.
     */
    public void refreshTimerView ()
    {
        if (TimersManager.getInstance().getCurrentTimers() != null && TimersManager.getInstance().getCurrentTimers().size() > 0)
        {
            if (view.getContext().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof TimersEmptyListFragment)
            {
                view.getContext().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new TimersFragment()).commit();
            }
        }
    }

    /**
     * Linear search by id that returns null when no current timer matches.
     */
    public TelinkTimer getTimer (int id)
    {
        for (TelinkTimer timer : TimersManager.getInstance().getCurrentTimers())
        {
            if (id == timer.getId())
                return timer;
        }
        return null;
    }

    /// CREATE/ASSIGNATION METHODS
    public void createTimer ()
    {
        mCurrentTimer = new TelinkTimer();
        cleanPreviousSelectedZones();
    }

    /**
     * Stamps the timer with the current time, saves it, and opens the timers tab after 2 seconds.
     */
    public void upsertTimer (TelinkTimer timer)
    {
        view.showLoadingView();
        timer.setCurrentTime();
        TimersManager.getInstance().saveTimer(view.getContext(), timer);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.hideLoadingView();
                view.openSectionOutside(BottomTabs.TIMERS);
            }
        }, 2000);
    }

    /**
     * Copies the detail Bundle into mCurrentTimer and saves it. An on or off hour that is missing
     * from the Bundle turns that half of the timer off and clears its time, so a timer can have
     * only an on time, only an off time, or neither.
     */
    public void upsertTimer (Bundle timerBundle)
    {
        mCurrentTimer.setTimerName(timerBundle.getString("NAME"));

        DateTime timeOn = (DateTime) timerBundle.getSerializable("TIMER_HOUR_ON");
        if (timeOn != null)
        {
            mCurrentTimer.setTimerOn(true);
            mCurrentTimer.setTimeOn(timeOn);
        }
        else
        {
            mCurrentTimer.setTimerOn(false);
            mCurrentTimer.setTimeOn(null);
        }

        DateTime timeOff = (DateTime) timerBundle.getSerializable("TIMER_HOUR_OFF");
        if (timeOff != null)
        {
            mCurrentTimer.setTimerOff(true);
            mCurrentTimer.setTimeOff(timeOff);
        }
        else
        {
            mCurrentTimer.setTimerOff(false);
            mCurrentTimer.setTimeOff(null);
        }

        List<TelinkZone> emptyZones = new ArrayList<>();
        // When nothing is selected, the timer gets a new empty list instead of null or the
        // manager's list.
        List<TelinkZone> zones = (TimersManager.getInstance().getSelectedZones() != null && TimersManager.getInstance().getSelectedZones().size() > 0) ? TimersManager.getInstance().getSelectedZones() : emptyZones;
        mCurrentTimer.setZones(zones);

        // getSerializable returns null when DAYS_SELECTED is absent, so the repeat days can be set
        // to null.
        mCurrentTimer.setRepeatDays((DaysOfWeeks[]) timerBundle.getSerializable("DAYS_SELECTED"));
        view.showLoadingView();

        mCurrentTimer.setCurrentTime();
        TimersManager.getInstance().saveTimer(view.getContext(), mCurrentTimer);

        // Brightness and temperature come from the timer, as set by setEditionBrightTempToTimer.
        // The zone count and the on/off times are added only when present.
        Properties properties = new Properties();
        properties.put("dim", String.valueOf(mCurrentTimer.getBrightness()));
        properties.put("warmth", String.valueOf(mCurrentTimer.getColorTemp()));
        if (mCurrentTimer.getZones() != null)
        {
            properties.put("zones", String.valueOf(mCurrentTimer.getZones().size()));
        }
        if (mCurrentTimer.getTimeOn() != null)
        {
            properties.put("on", mCurrentTimer.getTimeOn().toString());
        }

        if (mCurrentTimer.getTimeOff() != null)
        {
            properties.put("off", mCurrentTimer.getTimeOff().toString());
        }
        TrackingManager.getInstance().trackEvent(view.getContext(), "app_lighting_timer_save", properties);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.hideLoadingView();
                view.openSectionOutside(BottomTabs.TIMERS);
            }
        }, 2000);
    }

    /**
     * Makes the timer with this id the current one and builds its detail Bundle. The id must match
     * a current timer, because the result of getTimer is used without a null check. The selection
     * is cleared and then set to the timer's zones, so it matches this timer alone.
     */
    public Bundle getTimerBundle (int id)
    {
        mCurrentTimer = getTimer(id);
        cleanPreviousSelectedZones();
        if (mCurrentTimer.getZones() != null && !mCurrentTimer.getZones().isEmpty())
        {
            TimersManager.getInstance().setSelectedZones(mCurrentTimer.getZones());
        }

        Bundle bundle = new Bundle();
        bundle.putString("NAME", mCurrentTimer.getTimerName());
        bundle.putSerializable("TELINK_TYPE", TelinkType.TIMER);
        // The light level (0-250) on the 0-140 scale the detail converts to a percentage.
        bundle.putInt("BRIGHTNESS", Math.round(mCurrentTimer.getBrightness() * 140 / 250f));
        bundle.putInt("TEMPERATURE", mCurrentTimer.getColorTemp());
        // Missing on/off times are stored as null, which upsertTimer(Bundle) reads back as that
        // half being turned off.
        bundle.putSerializable("TIMER_HOUR_ON", mCurrentTimer.getTimeOn());
        bundle.putSerializable("TIMER_HOUR_OFF", mCurrentTimer.getTimeOff());
        bundle.putSerializable("DAYS_SELECTED", mCurrentTimer.getRepeatDays());

        return bundle;
    }

    /**
     * Rounds the temperature to one of four preset values and stores the brightness unchanged. For
     * example, 3100 becomes 3000 and 3300 becomes 3500. Values outside the three listed bands,
     * including 2850–2999, become 4000.
     */
    public void setEditionBrightTempToTimer (int brightness, int temperature)
    {
        if (mCurrentTimer != null)
        {
            if (temperature >= 2700 && temperature < 2850)
            {
                mCurrentTimer.setColorTemp(2700.0f);
            }
            else if (temperature >= 3000 && temperature < 3250)
            {
                mCurrentTimer.setColorTemp(3000.0f);
            }
            else if (temperature >= 3250 && temperature < 3750)
            {
                mCurrentTimer.setColorTemp(3500.0f);
            }
            else
            {
                mCurrentTimer.setColorTemp(4000.0f);
            }
            mCurrentTimer.setBrightness(brightness);
        }
    }

    /// ZONES PERSISTOR METHODS

    public List<TelinkZone> getSelectedZones ()
    {
        return TimersManager.getInstance().getSelectedZones();
    }

    /**
     * Copies the shared selection into the current timer. It needs mCurrentTimer to be set.
     */
    public void setSelectedZones ()
    {
        mCurrentTimer.setZones(TimersManager.getInstance().getSelectedZones());
    }

    public void cleanPreviousSelectedZones ()
    {
        TimersManager.getInstance().cleanPreviousSelectedZones();
    }

    /**
     * Asks for confirmation and then deletes the current timer. Cancelling does nothing.
     * Confirming starts the delete and opens the timers tab after 2 seconds.
     */
    public void removeTimerOnDetail ()
    {
        MessageYesNoDialogFragment dialogFragment = new MessageYesNoDialogFragment(view.getContext(), "", view.getContext().getResources().getString(R.string.delete_timer), view.getContext().getResources().getString(R.string.no_cancel), view.getContext().getResources().getString(R.string.yes_delete), new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
            @Override
            public void onDialogAction(MessageYesNoDialogFragment currentDialog) {
                currentDialog.dismiss();
                view.showLoadingView();
                TimersManager.getInstance().removeTimer(view.getContext(), mCurrentTimer);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoadingView();
                        view.openSectionOutside(BottomTabs.TIMERS);
                    }
                }, 2000);
            }

            @Override
            public void onDialogCancel() {

            }
        });

        dialogFragment.show(view.getContext().getSupportFragmentManager(), "DELETE_SCENE_DIALOG");
    }

    /**
     * Deletes a timer from the list screen and redraws at once from the manager's list, so
     * mListener must be set. After 2 seconds it shows the empty-list fragment if no timers remain.
     */
    public void removeTimerOnHome (TelinkTimer timer)
    {
        view.showLoadingView();
        TimersManager.getInstance().removeTimer(view.getContext(), timer);
        mListener.onTimerRefresh(TimersManager.getInstance().getCurrentTimers());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.hideLoadingView();
                if (TimersManager.getInstance().getCurrentTimers().size() == 0)
                {
                    view.getContext().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new TimersEmptyListFragment()).commit();
                }
            }
        }, 2000);
    }

    /**
     * Delegates to TimersManager to check the timer's zones.
     */
    public boolean hasExistingMembers (TelinkTimer timer)
    {
        return TimersManager.getInstance().checkTimerMembers(timer.getZones());
    }
}
