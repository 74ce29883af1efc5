/*
 * Formats an epoch-millisecond time as a year-month-day string in the default time zone, building
 * a new formatter on each call.
 */
package com.talneza.evdtenmineng.custom;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
    public static String getDateString(long dateLong) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return f.format(new Date(dateLong));
    }
}
