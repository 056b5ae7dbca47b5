/*
 * Static helpers that format dates as strings in the device's default locale and time zone.
 */
package com.excel.oupi.notification;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationDateUtils {
    public static String getCurrentDateTime(){
        Calendar calendar =  Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateTimeString = sdf.format(calendar.getTime());
        return  currentDateTimeString;
    }

    /**
     * Reads the leading yyyy-MM-dd of the input, ignoring any trailing time, and returns it as
     * day, short month name and year; unparseable or null input prints the stack trace and returns
     * an empty string.
     */
    public static String formatDisplayDate(String date){
        String formattedDate ="";
        try {
            Date noticeDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            formattedDate = new SimpleDateFormat("dd MMM yyyy").format(noticeDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  formattedDate;
    }
}
