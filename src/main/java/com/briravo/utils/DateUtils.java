/*
 * Converts between Date values and text in several fixed patterns (Chinese year/month labels,
 * slash forms, yyyy-MM, yyyy-MM-dd, HH:mm:ss). For calendar arithmetic it parses the text into a
 * Calendar, shifts one field and formats the result back with the same pattern. Several month
 * helpers put their parser in the shared static field sdf and overwrite it on each call, while the
 * other methods build local formatters. getNow_Pre_Date uses the private getMonthMaxDay to find a
 * month's last day. All formatters use the default locale and time zone.
 */
package com.briravo.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * Reassigned by every method that uses it, so it holds the pattern of the latest such call; no
     * method reads it without assigning it first.
     */
    static SimpleDateFormat sdf;

    /** 介绍：XX年XX月XX日 */
    public static String formatStr(Date datetime) {
        // Fields are zero-padded, so 2015-06-05 becomes 2015年06月05日.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(datetime);
    }
    /** 介绍：XX年XX月 */
    public static String formatStr2(Date datetime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
        return format.format(datetime);
    }

    public static String formatStr1(Date datetime) {
        // Uses a 24-hour clock, so 2015-06-05 14:07 gives 2015/06/05-14:07.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd-HH:mm");
        return format.format(datetime);
    }

    public static String formatStr3(Date datetime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(datetime);
    }

    public static String dateFormat(String datetime) {
        // Parses a yyyy-MM string and returns the month before it in the same form; the Calendar
        // shift carries into the year, so "2015-01" gives "2014-12".
        sdf = new SimpleDateFormat("yyyy-MM");
        Date formatDate = null;
        try {
            formatDate = sdf.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(formatDate);
        ca.add(Calendar.MONTH, -1);
        Date preMonth = ca.getTime();
        return sdf.format(preMonth);
    }
    public static String dateFormat(Date datetime) {
        sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(datetime);
    }

    /**
     * 减一个月
     * @param time 2015年6月
     * @return 2015年5月
     * @throws ParseException
     */
    public static String subMonth(String time) throws ParseException{
        // Parsing accepts an unpadded month because a non-digit follows it, but output is always
        // two digits: "2015年6月" gives "2015年05月" and "2015年01月" gives "2014年12月".
        sdf = new SimpleDateFormat("yyyy年MM月");
        Date formatDate = sdf.parse(time);
        Calendar ca = Calendar.getInstance();
        ca.setTime(formatDate);
        ca.add(Calendar.MONTH, -1);
        Date preMonth = ca.getTime();
        return sdf.format(preMonth);
    }
    /**
     * 截取xx月
     * @param time 2015年6月
     * @return 06
     * @throws ParseException
     */
    public static String rerurnMonth(String time) throws ParseException{
        sdf = new SimpleDateFormat("yyyy年MM月");
        Date formatDate = sdf.parse(time);
        // Reformats only the month of the parsed date, zero-padded, so "2015年6月" gives "06".
        return new SimpleDateFormat("MM").format(formatDate);
    }

    public static String rerurnMonth(String time,String formate) throws ParseException{
        // formate is any SimpleDateFormat pattern that matches time; with "yyyy-MM", "2015-06"
        // yields "06".
        sdf = new SimpleDateFormat(formate);
        Date formatDate = sdf.parse(time);
        return new SimpleDateFormat("MM").format(formatDate);
    }

    public static String rerurnYear(String time) throws ParseException{
        sdf = new SimpleDateFormat("yyyy年MM月");
        Date formatDate = sdf.parse(time);
        // Keeps only the four-digit year, so "2015年6月" gives "2015".
        return new SimpleDateFormat("yyyy").format(formatDate);
    }

    public static String rerurnYear(String time,String formate) throws ParseException{
        sdf = new SimpleDateFormat(formate);
        Date formatDate = sdf.parse(time);
        return new SimpleDateFormat("yyyy").format(formatDate);
    }

    /**
     * 加一个月
     * @param time 2015年6月
     * @return 2015年7月
     * @throws ParseException
     */
    public static String addMonth(String time) throws ParseException{
        sdf = new SimpleDateFormat("yyyy年MM月");
        Date formatDate = sdf.parse(time);
        Calendar ca = Calendar.getInstance();
        ca.setTime(formatDate);
        // Adding one month also carries into the year, so "2015年12月" gives "2016年01月".
        ca.add(Calendar.MONTH, 1);
        Date nextMonth = ca.getTime();
        return sdf.format(nextMonth);
    }

    private static String getMonthMaxDay(String sDate) {
        String format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        Date d = null;
        try {
            // Appends a first day so that a yyyy-MM string can be parsed, then returns that
            // month's length as text, e.g. "2016-02" gives "29".
            d = sdf.parse(sDate + "-01");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(d);
        String maxDay = String.valueOf(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return maxDay;
    }

    public static boolean isMonthEnd(Date today) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // True only on the last day of the month, e.g. 2015-02-28 but not 2016-02-28.
        return cal.get(Calendar.DAY_OF_MONTH)
                == cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String checkOption(String option, String dateString) {//传来yyyy-MM-dd 找到前一天或后一天
        String format = "yyyy-MM-dd";
        // "pre" moves back one day and "next" moves forward one; any other option returns the
        // parsed date reformatted, e.g. "2015-03-01" with "pre" gives "2015-02-28".
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date datetime = null;
        Calendar ca = Calendar.getInstance();
        try {
            datetime = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ca.setTime(datetime);
        if ("pre".equals(option)) {
            ca.add(Calendar.DATE, -1);
        } else if ("next".equals(option)) {
            // Calendar.add on DAY_OF_YEAR still carries into the year, so "2015-12-31" with "next"
            // gives "2016-01-01".
            ca.add(Calendar.DAY_OF_YEAR, 1);
        }
        Date preDAY = ca.getTime();
        return sdf.format(preDAY);
    }

    public static String[] getNow_Pre_Date(String data) throws ParseException {
        // Index 0 gets the range start and index 1 the range end, both yyyy-MM-dd; indexes 2 and 3
        // are always empty strings.
        String[] resultData = new String[4];
        Date date = new Date();
        String dateFormat = "yyyy-MM";
        String dateFormatYMD = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormatYMD);
        String format = sdf.format(date);
        String fMonth, eMonth, nf;
        // For the current month the range ends today, e.g. on 2015-06-18 "2015-06" gives
        // 2015-06-01 to 2015-06-18; any other month runs to its last day, so "2014-10" gives
        // 2014-10-01 to 2014-10-31.
        if (data.equals(format)) {
            //查的是本月的数据
            fMonth = format + "-" + "01";
            eMonth = sdf1.format(date);
        } else {
            nf = data;
            String maxDay = getMonthMaxDay(nf);
            fMonth = data + "-" + "01";
            eMonth = data + "-" + maxDay;
        }
        resultData[0] = fMonth;
        resultData[1] = eMonth;
        resultData[2] = "";
        resultData[3] = "";
        return resultData;
    }

    public static void main(String[] args) throws ParseException {
        // Both branches put the first day at index 0, so this prints 2014-10-01.
        String[] value = getNow_Pre_Date("2014-10");
        String v = value[0];
        System.out.println(v);
    }

    /*
    * 将时间转换为字符串
    */
    public static String DateToStr(Date date) {
        // Keeps only the 24-hour time of day and drops the date.
        DateFormat format = new SimpleDateFormat("HH:mm:ss");

        return format.format(date);
    }
    /*
      * 将字符串转为时间
      */
    public static Date StrToDate(String str) {

        // The date part becomes 1970-01-01 because the pattern has no date fields; if parsing
        // fails, the stack trace is printed and null is returned.
        DateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    //获取一年后的时间戳
    public static long getAfterDate(){
        Calendar calendar = Calendar.getInstance();
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        calendar.setTime(date);
        // The shift follows the calendar, so from Feb 29 it lands on Feb 28 of the next year,
        // returned as epoch milliseconds.
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTimeInMillis();
    }
}
