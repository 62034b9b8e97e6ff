/*
 * Shows the seven days from Sunday to Saturday as circles. They are read-only in LISTED mode, on
 * the small layout, and can be toggled in DETAILED mode. The constructor fills mDays and
 * mDaysOfWeeks in the same order, so index i in one list names the same day as index i in the
 * other, and getSelectedDays relies on this. refreshList marks given days as selected. In DETAILED
 * mode each tap flips one day and reports the full selection to the registered listener.
 */
package com.evravik.noralighting.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.datacontainers.DayView;
import com.evravik.noralighting.enums.DaysOfWeeks;
import com.evravik.noralighting.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class DaysOfWeeksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Chooses both the row layout and whether taps change the selection.
     */
    private DayAdapterType mAdapterType = DayAdapterType.LISTED;
    private List<DayView> mDays = new ArrayList<>();
    private List<DaysOfWeeks> mDaysOfWeeks = new ArrayList<>();
    private OnDayOfWeekListener mOnDayOfWeekListener;

    public enum DayAdapterType {
        LISTED, DETAILED;
    }

    public DaysOfWeeksAdapter(Context context, DayAdapterType adapterType) {
        mContext = context;
        mAdapterType = adapterType;

        for (DaysOfWeeks dayOfWeek : new DaysOfWeeks[]{DaysOfWeeks.SUNDAY,
                DaysOfWeeks.MONDAY,
                DaysOfWeeks.TUESDAY,
                DaysOfWeeks.WEDNESDAY,
                DaysOfWeeks.THURSDAY,
                DaysOfWeeks.FRIDAY,
                DaysOfWeeks.SATURDAY}) {
            // Each day starts unselected and holds its id and its display label.
            mDays.add(new DayView(dayOfWeek.getId(), false, DaysOfWeeks.getDay(dayOfWeek)));
            mDaysOfWeeks.add(dayOfWeek);
        }
    }

    public void setDayOfWeeksListener(OnDayOfWeekListener onDayOfWeekListener) {
        mOnDayOfWeekListener = onDayOfWeekListener;
    }

    /**
     * Only sets days to selected and never clears any, so earlier selections stay. A null array
     * only redraws the list.
     */
    public void refreshList(DaysOfWeeks[] daysOfWeeks) {
        if (daysOfWeeks != null) {
            for (DaysOfWeeks daysOfWeek : daysOfWeeks) {
                // A fresh DayView serves as the lookup key, so selectDay finds the stored entry
                // through DayView.equals. A day with no match is ignored.
                DayView day = new DayView(daysOfWeek.getId(), false, DaysOfWeeks.getDay(daysOfWeek));
                selectDay(day);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mAdapterType == DayAdapterType.DETAILED) {
            return new DayOfWeekViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_day, parent, false));
        } else {
            return new DayOfWeekViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_day_small, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final DayView dayView = mDays.get(position);

        final DayOfWeekViewHolder holderDay = (DayOfWeekViewHolder) viewHolder;
        // Selected days get the filled circle with primary-light text, and unselected days get the
        // stroked circle with medium-gray text.
        holderDay.selected.setBackground(dayView.isSelected() ? mContext.getResources().getDrawable(R.drawable.day_of_week_circle) : mContext.getResources().getDrawable((R.drawable.day_of_week_circle_stroke)));
        holderDay.day.setText(dayView.getDayOfWeek());

        holderDay.day.setTextColor(!dayView.isSelected() ? mContext.getResources().getColor(R.color.colorGrayMedium) : mContext.getResources().getColor(R.color.colorPrimaryLight));

        if (mAdapterType == DayAdapterType.DETAILED) {
            // The tap updates this holder's views directly instead of calling notify, so only this
            // row redraws.
            holderDay.clickeable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dayView.isSelected()) {
                        dayView.setSelected(false);
                        holderDay.selected.setBackground(mContext.getResources().getDrawable((R.drawable.day_of_week_circle_stroke)));

                        holderDay.day.setTextColor(mContext.getResources().getColor(R.color.colorGrayMedium));
                    } else {
                        dayView.setSelected(true);
                        holderDay.selected.setBackground(mContext.getResources().getDrawable((R.drawable.day_of_week_circle)));

                        holderDay.day.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryLight));
                    }

                    if (mOnDayOfWeekListener != null) {
                        // The listener gets the whole current selection, not just the day that was
                        // tapped.
                        mOnDayOfWeekListener.getDayOfWeeks(getSelectedDays());
                    }
                }
            });
        } else {
            // In LISTED mode the day label gets a listener that does nothing.
            holderDay.day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDays.size();
    }

    public class DayOfWeekViewHolder extends RecyclerView.ViewHolder {
        View selected;
        View clickeable;
        CustomTextView day;

        DayOfWeekViewHolder(View itemView) {
            super(itemView);
            selected = itemView.findViewById(R.id.selected);
            clickeable = itemView.findViewById(R.id.day_clickeable);
            day = (CustomTextView) itemView.findViewById(R.id.day);
        }
    }

    private void selectDay(DayView day) {
        if (mDays.contains(day)) {
            mDays.get(mDays.indexOf(day)).setSelected(true);
        }
    }

    /**
     * Walks mDays in Sunday-to-Saturday order. For example, with Monday and Friday selected the
     * result is [MONDAY, FRIDAY], and with none selected it is an empty array.
     */
    public DaysOfWeeks[] getSelectedDays() {
        List<DaysOfWeeks> selectedDays = new ArrayList<>();

        for (DayView day : mDays) {
            if (day.isSelected()) {
                // The index found in mDays picks the enum at the same position in mDaysOfWeeks.
                selectedDays.add(mDaysOfWeeks.get(mDays.indexOf(day)));
            }
        }

        DaysOfWeeks[] daysArray = new DaysOfWeeks[selectedDays.size()];

        int i = 0;
        for (DaysOfWeeks day : selectedDays) {
            daysArray[i] = day;
            i++;
        }

        return daysArray;
    }

    /**
     * Callback for DETAILED mode, called after every tap with all currently selected days.
     */
    public interface OnDayOfWeekListener {
        void getDayOfWeeks(DaysOfWeeks[] daysOfWeeks);
    }
}
