package com.milatec.drink5.consumer.ui.cityselect.util;

public class DateUtils {

    /**
     * Days in a month of a year (month 1..12), February counting the leap years.
     */
    public static int calculateDaysInMonth(int year, int month) {
        switch (month) {
            case 2:
                boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                return leap ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }
}
