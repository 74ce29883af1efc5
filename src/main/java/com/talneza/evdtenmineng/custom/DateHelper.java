package com.talneza.evdtenmineng.custom;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
    public static String getDateString(long dateLong) {
        String dateString = "";
        long date = dateLong;

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        dateString = f.format(new Date(date));

        return dateString;
    }
}
