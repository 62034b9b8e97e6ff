/*
 * Holds one weekday for a selectable list: its index, a display title and a selected flag.
 * Ordering, equality and hashing all use only the index. Two instances with different titles or
 * selection states are therefore equal, and they sort by day number in sorted or hashed
 * collections.
 */
package com.evravik.noralighting.adapters.datacontainers;

import android.support.annotation.NonNull;

/**
 * Days of the week data container
 */
public class DayView implements Comparable<DayView>{

    /**
     * Is weekday selected
     */
    private boolean isSelected;

    /**
     * Title of the weekday
     */
    private String daysOfWeek;

    /**
     * Weekday index
     */
    private int day;

    public DayView(int day, boolean isSelected, String daysOfWeek) {
        this.isSelected = isSelected;
        this.daysOfWeek = daysOfWeek;
        this.day = day;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDayOfWeek()
    {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek)
    {
        this.daysOfWeek = daysOfWeek;
    }

    public int getDay() {
        return day;
    }

    @Override
    public int compareTo(@NonNull DayView dayView) {
        return Integer.compare(this.day, dayView.getDay());
    }

    /**
     * Title and selection are ignored here, which matches hashCode returning the index itself, so
     * equal objects always share a hash.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof DayView && this.day == ((DayView)obj).getDay();
    }

    @Override
    public int hashCode() {
        return day;
    }
}
