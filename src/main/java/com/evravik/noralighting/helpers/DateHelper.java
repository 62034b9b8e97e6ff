/*
 * Date-format pattern strings; for example, "h:mm a" renders 14:05 as 2:05 PM, and "HH:mm" renders
 * it as 14:05.
 */
package com.evravik.noralighting.helpers;

public class DateHelper {
    public static final String SIMPLE_HOUR_FORMAT = "h:mm a";
    public static final String SIMPLE_HOUR = "HH";
    public static final String SIMPLE_MINUTE = "mm";
    public static final String SIMPLE_TIME_OF_DAY = "a";
    public static final String SIMPLE_HOUR_FORMAT_WITHOUT_TIME_OF_DAY = "HH:mm";
}
