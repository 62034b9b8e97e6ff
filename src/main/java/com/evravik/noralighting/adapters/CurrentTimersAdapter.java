/*
 * Shows the user's timers in a RecyclerView, followed by one footer row. Each row gives the timer
 * name, its on and off times, its repeat days and a no-members marker. populateList merges the
 * timers into mTimers by timer id, formats their times into TimerView entries, and rebuilds mRows
 * as those entries plus the footer. Binding turns each TimerView into text and a nested days list
 * and opens the timer detail on tap. After a yes/no dialog it deletes the timer through the timer
 * presenter and removes it from both local lists.
 */
package com.evravik.noralighting.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daimajia.swipe.SwipeLayout;
import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.DaysOfWeeks;
import com.evravik.noralighting.helpers.ListOperator;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.peripherals.telink.TelinkTimer;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.TimerDetailFragmentV2;
import com.evravik.noralighting.views.fragments.dialogs.MessageYesNoDialogFragment;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.evravik.noralighting.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class CurrentTimersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @NonNull
    private List<TimerView> mTimers = new ArrayList<>();
    /**
     * Display rows: the TimerView entries of mTimers, then a single FooterView at the end.
     */
    private List<Object> mRows = new ArrayList<>();
    private static final String TAG = CurrentTimersAdapter.class.getSimpleName();
    private static final int HEADER = 100;
    private static final int TELINK = 101;
    private static final int FOOTER = 102;
    /**
     * Must be a BaseActivity for the detail and delete clicks, which cast it.
     */
    private Context mContext;
    /**
     * Supplies the timer presenter used for detail bundles, membership checks and removal.
     */
    private BaseHomeMvp mMvpListener;

    public CurrentTimersAdapter(Context context, BaseHomeMvp mvpListener) {
        mContext = context;
        mMvpListener = mvpListener;
    }

    public void populateList(List<TelinkTimer> timers) {
        // mRows is rebuilt on every call, but mTimers carries over between calls. Known timers
        // keep their place, new ones are appended in name order, and timers no longer given are
        // dropped.
        this.mRows = new ArrayList<>();
        List<TimerView> currentTimers = new ArrayList<>();
        // Example: with mTimers holding ids 1 and 2 and the input ids 2 and 3, id 3 is appended,
        // id 2 is replaced in place, and retainAll drops id 1. The rows become 2, 3, footer.
        timers = ListOperator.sortTimersByName(timers);
        for (TelinkTimer timer : timers) {
            // Times are formatted once here, so a row shows what the timer held at this call until
            // the next populateList.
            TimerView currentTimer = new TimerView(timer.getTimerName(),
                    timer.getTimeOn(), timer.getTimeOff(), timer);
            currentTimers.add(currentTimer);
            // contains uses TimerView equality, so a new entry with a known id counts as already
            // present.
            if (!this.mTimers.contains(currentTimer)) {
                this.mTimers.add(currentTimer);
            } else {
                // The entry is replaced in its place, so the name and formatted times follow the
                // timer too.
                this.mTimers.set(this.mTimers.indexOf(currentTimer), currentTimer);
            }
        }
        // retainAll matches by timer id, like contains and indexOf above.
        this.mTimers.retainAll(currentTimers);
        this.mRows.addAll(this.mTimers);
        mRows.add(new FooterView());
        // The whole list is redrawn because positions may have shifted.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            View itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.row_home_footer, parent, false);
            return new FooterViewHolder(itemView);
        } else {
            // Every non-footer type is inflated as a timer row.
            View itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.row_timer_v2, parent, false);
            return new TimerViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer rows are left as inflated.
        if (getItemViewType(position) == TELINK) {
            final TimerView timerView = (TimerView) mRows.get(position);
            final TimerViewHolder timerViewHolder = (TimerViewHolder) holder;

            timerViewHolder.timerName.setText(timerView.getName());

            // Example, in an English locale: on 18:30 and off 23:00 give "Switch on 6:30 PM -
            // Switch off 11:00 PM". Only an off time gives "Switch off 11:00 PM". Neither gives an
            // empty label, which also clears text left by a recycled row.
            String msg = "";
            if (timerView.getTimeOn() != null && !timerView.getTimeOn().isEmpty()) {
                msg = "Switch on " + timerView.getTimeOn();
            }
            if (timerView.getTimeOff() != null && !timerView.getTimeOff().isEmpty()) {
                if (timerView.getTimeOn() != null && !timerView.getTimeOn().isEmpty()) {
                    msg += " - Switch off " + timerView.getTimeOff();
                } else {
                    msg = "Switch off " + timerView.getTimeOff();
                }
            }
            timerViewHolder.timerLabel.setText(msg);

            // Null or empty repeat days hide the days list; otherwise this row's own days adapter
            // is refreshed with them. Both branches set visibility, so a recycled row never keeps
            // another timer's days.
            if (timerView.getTimer().getRepeatDays() != null && timerView.getTimer().getRepeatDays().length > 0) {
                timerViewHolder.timerDays.setVisibility(View.VISIBLE);
                timerViewHolder.setDaysAdapter(timerView.getTimer().getRepeatDays());
            } else {
                timerViewHolder.timerDays.setVisibility(View.GONE);
            }

            timerViewHolder.goToDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail bundle is looked up in the presenter by timer id when the row is
                    // tapped, not when it is bound.
                    NavigationHelper.replaceFragment((BaseActivity) mContext, R.id.main_container,
                            TimerDetailFragmentV2.newInstance(
                                    mMvpListener.getTimerPresenter()
                                            .getTimerBundle(timerView.getTimer().getId())), true);
                }
            });

            timerViewHolder.swipeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MessageYesNoDialogFragment dialogFragment = new MessageYesNoDialogFragment(mContext,
                            mContext.getString(R.string.please_confirm),
                            mContext.getString(R.string.delete_timer),
                            mContext.getString(R.string.no_cancel),
                            mContext.getString(R.string.yes_delete),
                            new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
                                @Override
                                public void onDialogAction(MessageYesNoDialogFragment fragment) {
                                    fragment.dismiss();
                                    // Read before the presenter refreshes the list, after which the
                                    // row has no position until it is laid out again.
                                    int removedPosition = timerViewHolder.getAdapterPosition();
                                    // The presenter removes the timer first. The entry is then
                                    // dropped from mTimers and mRows by id, so the adapter matches
                                    // without a repopulate.
                                    mMvpListener.getTimerPresenter().removeTimerOnHome(timerView.getTimer());
                                    mTimers.remove(timerView);
                                    // Iterate over a copy so rows can be removed from mRows meanwhile
                                    List<Object> rows = new ArrayList<>(mRows);
                                    for (Iterator iterator = rows.iterator(); iterator.hasNext(); ) {
                                        Object row = iterator.next();

                                        if (row instanceof TimerView && row.equals(timerView)) {
                                            mRows.remove(row);
                                        }
                                    }
                                    // Only the removed position is announced, so the other rows
                                    // and the footer keep their views.
                                    notifyItemRemoved(removedPosition);
                                    // The swipe layout is closed without smooth animation after a
                                    // delete, and smoothly on cancel.
                                    timerViewHolder.swipeLayout.close(false);
                                }

                                @Override
                                public void onDialogCancel() {
                                    timerViewHolder.swipeLayout.close(true);
                                }
                            });
                    // The dialog is shown through the activity's support fragment manager under a
                    // fixed tag.
                    dialogFragment.show(((BaseActivity) mContext).getSupportFragmentManager(), "DELETE_ROW_DIALOG");
                }
            });

            // The icon is shown only when the presenter finds no existing members for the timer.
            // Visibility is set both ways, so recycled rows stay correct.
            if (mMvpListener.getTimerPresenter().hasExistingMembers(timerView.getTimer())) {
                timerViewHolder.mNoMembersView.setVisibility(View.GONE);
            } else {
                timerViewHolder.mNoMembersView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mRows.get(position) instanceof FooterView) {
            return FOOTER;
        } else {
            return TELINK;
        }
    }


    /**
     * Holds one row's timer name and formatted on and off times, with the TelinkTimer kept for
     * details, days and deletion. Identity is the timer id.
     */
    class TimerView implements Comparable<TimerView> {

        private String name;
        private String timeOn;
        private String timeOff;
        private TelinkTimer timer;

        /**
         * A null time leaves its string null, which the label code skips. Other times print as
         * hour, minutes and an AM/PM marker.
         */
        TimerView(String name, DateTime timeOn, DateTime timeOff, TelinkTimer timer) {
            this.name = name;
            if (timeOn != null)
                this.timeOn = DateTimeFormat.forPattern("h:mm a").print(timeOn);
            if (timeOff != null)
                this.timeOff = DateTimeFormat.forPattern("h:mm a").print(timeOff);
            this.timer = timer;
        }

        public String getName() {
            return name;
        }

        String getTimeOn() {
            return timeOn;
        }

        String getTimeOff() {
            return timeOff;
        }

        public TelinkTimer getTimer() {
            return timer;
        }

        public void setTimer(TelinkTimer timer) {
            this.timer = timer;
        }

        @Override
        public int compareTo(@NonNull TimerView timerView) {
            // Ordering is delegated to TelinkTimer's own compareTo.
            return getTimer().compareTo(timerView.getTimer());
        }

        @Override
        public boolean equals(Object o) {
            // Two entries are the same when their timers' ids compare equal with ==. The argument
            // is cast to TimerView, which is why the delete loop checks the row type first.
            return getTimer().getId() == ((TimerView) o).getTimer().getId();
        }
    }

    /**
     * Holds a timer row's views, looked up once per inflated row. Each holder owns its own days
     * adapter, which is refreshed on each bind.
     */
    private class TimerViewHolder extends RecyclerView.ViewHolder {
        CustomTextView timerName;
        CustomTextView timerLabel;
        View goToDetail;
        RecyclerView timerDays;
        DaysOfWeeksAdapter mDaysOfWeeksAdapter;
        View swipeButton;
        SwipeLayout swipeLayout;
        ImageView mNoMembersView;


        TimerViewHolder(View itemView) {
            super(itemView);
            timerName = (CustomTextView) itemView.findViewById(R.id.timer_name);
            timerLabel = (CustomTextView) itemView.findViewById(R.id.timer_values);
            goToDetail = itemView.findViewById(R.id.go_to_detail_button);
            timerDays = (RecyclerView) itemView.findViewById(R.id.list_timers_days);
            swipeButton = itemView.findViewById(R.id.swipe_button);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_horizontal);
            mNoMembersView = (ImageView) itemView.findViewById(R.id.no_members_icon);
            setDaysRecyclerView();
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        }

        /**
         * Lays the days out in one horizontal line with a LISTED days adapter. The adapter is
         * built once per holder, so binding only swaps the days.
         */
        private void setDaysRecyclerView() {
            timerDays.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            timerDays.hasFixedSize();
            mDaysOfWeeksAdapter = new DaysOfWeeksAdapter(mContext, DaysOfWeeksAdapter.DayAdapterType.LISTED);
            timerDays.setAdapter(mDaysOfWeeksAdapter);
        }

        public void setDaysAdapter(DaysOfWeeks[] days) {
            mDaysOfWeeksAdapter.refreshList(days);
        }
    }

    /**
     * Marker for the footer row; it carries no data.
     */
    private class FooterView {
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }
}
