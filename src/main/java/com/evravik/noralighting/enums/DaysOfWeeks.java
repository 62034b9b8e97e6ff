package com.evravik.noralighting.enums;

/**
 * Days of the week of a timer
 */
public enum DaysOfWeeks {

    /**
     * Ids are 1 (Sunday) to 7 (Saturday). They are stored in the timers dataset and index the
     * week map of Telink.setTimer.
     */
    SUNDAY(1), MONDAY(2), TUESDAY(3), WEDNESDAY(4), THURSDAY(5), FRIDAY(6), SATURDAY(7);

    private final int id;

    DaysOfWeeks(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * One-letter label shown in the day circles; a null argument throws.
     */
    public static String getDay(DaysOfWeeks day) {
        switch (day) {
            case SUNDAY:
                return "S";
            case MONDAY:
                return "M";
            case TUESDAY:
                return "T";
            case WEDNESDAY:
                return "W";
            case THURSDAY:
                return "T";
            case FRIDAY:
                return "F";
            default:
                return "S";
        }
    }
}
