// Stand-in for the SDK's lunar calendar: a solar date to its Chinese lunar month and day, handed on to the platform's ICU ChineseCalendar (API 24+).
package com.bravavik.android.un;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

public class LunarDate {
    private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] TENS = {"初", "十", "廿"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** The lunar month, as "正月" ... "腊月", "闰" before a leap month. */
    public final String lunarMonthStr;
    /** The lunar day, as "初一" ... "三十". */
    public final String lunarDayStr;

    private LunarDate(String lunarMonthStr, String lunarDayStr) {
        this.lunarMonthStr = lunarMonthStr;
        this.lunarDayStr = lunarDayStr;
    }

    /** The lunar date of {@code year}-{@code month}-{@code day} (month 1 to 12). */
    public static LunarDate fromSolar(int year, int month, int day) {
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.setTimeInMillis(new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis());
        int lunarMonth = lunar.get(ChineseCalendar.MONTH);
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        String dayStr;
        if (lunarDay == 10) dayStr = "初十";
        else if (lunarDay == 20) dayStr = "二十";
        else if (lunarDay == 30) dayStr = "三十";
        else dayStr = TENS[lunarDay / 10] + DIGITS[lunarDay % 10];
        return new LunarDate(leap + MONTHS[lunarMonth], dayStr);
    }
}
