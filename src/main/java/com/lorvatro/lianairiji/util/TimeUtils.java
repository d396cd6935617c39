/*
 * Static helpers that convert between epoch timestamps in milliseconds or seconds, date strings in
 * fixed patterns, and Date, Calendar and java.sql.Timestamp values. They also compute day and
 * second differences, do calendar arithmetic, check whether strings are valid dates, and build
 * relative "time ago" labels from string resources. Most methods create their own SimpleDateFormat
 * on each call and use the device's default time zone. The two day-difference methods parse in UTC
 * instead, and a few helpers use the shared static formats. Some methods throw ParseException on
 * bad input, while most catch it and return "", null, false or 0, so callers must check for those
 * values.
 */
package com.lorvatro.lianairiji.util;

import android.content.Context;
import android.util.Log;

import com.lorvatro.lianairiji.R;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * Throwing here makes even a reflective call to the constructor fail, so the class stays
     * static-only.
     */
    private TimeUtils() {

        throw new AssertionError();
    }

    /**
     * Shared instance used by getTime(long) and getCurrentTimeInString(). It formats in the
     * default locale and time zone, e.g. "2020-07-24 12:15:00".
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");


    /**
     * 3600 * 1000 = 3,600,000 ms. DAY_Millis is therefore 86,400,000 ms.
     */
    public static final long HOUR_Millis = 3600 * 1000; // 1小时

    public static final long DAY_Millis = 24 * HOUR_Millis; // 1天

    /**
     * Every month counts as a flat 30 days, so month and year counts in getConciseTime are
     * approximate. 30 * 86,400,000 = 2,592,000,000, which is computed in long because DAY_Millis
     * is a long.
     */
    public static final long MONTH_Millis = 30 * DAY_Millis; // 1月

    /**
     * 365 * 86,400,000 = 31,536,000,000 ms. Leap days are ignored.
     */
    public static final long YEAR_Millis = 365 * DAY_Millis; // 1年

    /**
     * 1,800,000 ms fits in int arithmetic before it is widened to long.
     */
    public static final long HALF_HOUR_Millis = 30 * 60 * 1000; // 半小时


    /**
     * The result uses whatever pattern, locale and time zone the caller's format carries.
     */
    public static String getTime(long millis, SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(millis));
    }

    /**
     * Reads the year from a fresh Calendar in the default zone and locale.
     */
    public static int getYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String getTime(long second) {
        // The seconds are scaled to milliseconds, e.g. 90 → 90,000 ms, and then formatted with
        // DEFAULT_DATE_FORMAT.
        return getTime(second * 1000, DEFAULT_DATE_FORMAT);
    }
    /**
     * Pattern with spaces around the fields, e.g. 8:05 formats as " 08 : 05 ".
     */
    public static final SimpleDateFormat DATE_FORMAT_DATE_1 = new SimpleDateFormat(" HH : mm ");
    /**
     * XX年前，XX月前，XX天前，XX小时前，半小时前，刚刚
     *
     * @param then    millisecond
     * @param now     millisecond
     * @param context resources
     * @return
     */
    public static String getConciseTime(long then, long now, Context context) {

        // A null context yields "" before any resource lookup.
        if (context == null) {
            return "";
        }


        // The thresholds are checked from the largest unit down, and the first one met wins.
        // Counts are truncated by integer division. Example: diff = 90,000,000 ms (25 h) is below
        // MONTH_Millis but at least DAY_Millis, so the day label gets 1. A negative diff (then
        // after now) falls through to just_now.
        long diff = now - then;

        if (diff >= YEAR_Millis) {
            return context.getString(R.string.before_year, (int) (diff / YEAR_Millis));
        } else if (diff >= MONTH_Millis) {
            return context.getString(R.string.before_month, (int) (diff / MONTH_Millis));
        } else if (diff >= DAY_Millis) {
            return context.getString(R.string.before_day, (int) (diff / DAY_Millis));
        } else if (diff >= HOUR_Millis) {
            return context.getString(R.string.before_hour, (int) (diff / HOUR_Millis));
        } else if (diff >= HALF_HOUR_Millis) {
            // From 30 minutes up to one hour the label takes no count. Anything shorter is
            // just_now.
            return context.getString(R.string.before_half_hour);
        } else {
            return context.getString(R.string.just_now);
        }
    }

    /**
     * XX年前，XX月前，XX天前，XX小时前，半小时前，刚刚
     *
     * @param timestamp   秒级时间戳
     * @param context     resources
     * @return
     */
    public static String getConciseTime(long timestamp, Context context) {

        // A null context yields "", as in the two-argument overload.
        if (context == null) {
            return "";
        }

        long now = getCurrentTimeInLong();
        // The argument is a seconds timestamp; it is scaled to milliseconds to match the clock.
        timestamp *= 1000;
        long diff = now - timestamp;

        // Same ladder as the other overload. Example: a timestamp 1,000 s old gives diff =
        // 1,000,000 ms, which is below HALF_HOUR_Millis (1,800,000), so the result is just_now.
        if (diff >= YEAR_Millis) {
            return context.getString(R.string.before_year, (int) (diff / YEAR_Millis));
        } else if (diff >= MONTH_Millis) {
            return context.getString(R.string.before_month, (int) (diff / MONTH_Millis));
        } else if (diff >= DAY_Millis) {
            return context.getString(R.string.before_day, (int) (diff / DAY_Millis));
        } else if (diff >= HOUR_Millis) {
            return context.getString(R.string.before_hour, (int) (diff / HOUR_Millis));
        } else if (diff >= HALF_HOUR_Millis) {
            return context.getString(R.string.before_half_hour);
        } else {
            return context.getString(R.string.just_now);
        }
    }


    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    public static String getCurrentTimeInString() {
        // Formats the current millisecond clock with the shared DEFAULT_DATE_FORMAT.
        return getTime(getCurrentTimeInLong(), DEFAULT_DATE_FORMAT);
    }

    public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
        return getTime(getCurrentTimeInLong(), dateFormat);
    }

    /**
     * 将时间戳转为时间字符串
     * 默认格式为yyyy-MM-dd
     *
     * @param time       毫秒时间戳
     * @param dateFormat 需要转成的时间格式
     * @return 时间字符串
     */
    public static String timeStamp2Date2(String time, String dateFormat) {
        // Null, empty, or the literal text "null" all give "", so a stringified null field prints
        // as blank.
        if (time == null || time.isEmpty() || time.equals("null")) {
            return "";
        }

        if (dateFormat == null || dateFormat.isEmpty()) {
            dateFormat = "yyyy-MM-dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // The text is read as milliseconds, unlike timeStamp2Date, which reads seconds.
        // Non-numeric text makes Long.valueOf throw NumberFormatException. Example: "86400000" is
        // one day after the epoch, i.e. 1970-01-02 in UTC.
        return sdf.format(new Date(Long.valueOf(time)));
    }

    /**
     * 得到二个日期间的间隔天数
     */
    public static Long getDifferDays(String s1, String s2) throws ParseException {
        // Inputs and parsed values are logged at error level under the tag "xxx".
        Log.e("xxx", "s1==>" + String.valueOf(s1));
        Log.e("xxx", "s2==>" + String.valueOf(s2));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Read in UTC, where every day is 24 hours long, so a daylight-saving change between the
        // dates does not cut the count by one.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Only the leading yyyy-MM-dd is read, so any trailing time text is ignored and both
        // values land on UTC midnight. A failed parse throws ParseException to the caller.
        Date d1 = simpleDateFormat.parse(s1);
        Date d2 = simpleDateFormat.parse(s2);
        Long time1 = d1.getTime();
        Long time2 = d2.getTime();
        Log.e("xxx", "time1==>" + String.valueOf(time1));
        Log.e("xxx", "time2==>" + String.valueOf(time2));

        // Both values are UTC midnights, so the difference is an exact multiple of DAY_Millis. The
        // result is the absolute count, e.g. "2021-02-27" and "2021-03-01" give 2 in either order.
        if (time2 > time1) {
            return (time2 - time1) / DAY_Millis;
        } else {
            return (time1 - time2) / DAY_Millis;
        }

    }

    /**
     * Same parsing as getDifferDays, but the result keeps its sign: it is positive when s2 is
     * later. Example: s1 "2021-03-01", s2 "2021-02-27" gives -2.
     */
    public static Long getSignedDifferDays(String s1, String s2) throws ParseException {
        Log.e("xxx", "s1==>" + String.valueOf(s1));
        Log.e("xxx", "s2==>" + String.valueOf(s2));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d1 = simpleDateFormat.parse(s1);
        Date d2 = simpleDateFormat.parse(s2);
        Long time1 = d1.getTime();
        Long time2 = d2.getTime();
        Log.e("xxx", "time1==>" + String.valueOf(time1));
        Log.e("xxx", "time2==>" + String.valueOf(time2));
        return (time2 - time1) / DAY_Millis;

    }

    /**
     * 将时间戳转为时间字符串
     * 默认格式为yyyy-MM-dd HH:mm:ss
     *
     * @param time       秒级时间戳
     * @param dateFormat 需要转成的时间格式
     * @return 时间字符串
     */
    public static String timeStamp2Date(String time, String dateFormat) {
        // Same blank handling as timeStamp2Date2.
        if (time == null || time.isEmpty() || time.equals("null")) {
            return "";
        }

        if (dateFormat == null || dateFormat.isEmpty()) {
            dateFormat = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // The text is read as seconds and multiplied by 1000L, e.g. "60" is one minute after the
        // epoch.
        return sdf.format(new Date(Long.valueOf(time) * 1000L));
    }

    /**
     * Gives the same result as getCurrentDate. The empty initial value is what comes back if
     * formatting throws.
     */
    public static String getCurrDate() {
        Date date;
        String strDate = "";
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = new Date();
            strDate = df.format(date);
        } catch (Exception e) {

        }

        return strDate;
    }

    public static String getCurrTime() {
        Date date = new Date();
        // Delegates to formatDateTime, so the pattern is yyyy-MM-dd HH:mm:ss.
        return formatDateTime(date);
    }

    //将时间转换为时间戳
    public static long dateToStamp(String s) throws ParseException {
        // A 16-character value such as "2020-07-24 12:15" lacks seconds, so ":00" is appended to
        // fit the full pattern. Other lengths are parsed as given, and a null argument throws
        // NullPointerException.
        if (s.length() == 16) {
            s = s + ":00";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        // Milliseconds since the epoch, parsed in the default time zone.
        return date.getTime();
    }

    //将时间转换为时间戳
    public static long dateToStamp1000(String s) throws ParseException {
        if (s.length() == 16) {
            s = s + ":00";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        // Division truncates to whole seconds, e.g. 1,595,592,900,000 ms → 1,595,592,900.
        return ts / 1000;
    }


    public static String formatDateTime(java.util.Date dt) {
        String strDate = "";
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Any exception thrown while formatting leaves the result as "".
            strDate = df.format(dt);
        } catch (Exception e) {

        }

        return strDate;
    }

    public static String getCurrTime_sss() {
        String strDate = "";
        // Milliseconds are appended after a comma, e.g. "2020-07-24 12:15:00,123".
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
        try {
            strDate = df.format(new Date());
        } catch (Exception e) {

        }

        return strDate;
    }

    public static String formatDateTime(java.util.Date dt, String format) {
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);
        // Nothing is caught here, so an invalid pattern throws IllegalArgumentException from the
        // SimpleDateFormat constructor.
        return sdf.format(dt);
    }

    public static String getTimestampString(java.sql.Timestamp t) {
        String strDate = "";
        // A null Timestamp gives "". Timestamp extends Date, so the formatter accepts it, and
        // anything below seconds is dropped by the pattern.
        if (t != null) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                strDate = df.format(t);
            } catch (Exception e) {

            }

        }
        return strDate;
    }

    public static Timestamp strToTimestamp(String strTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd " + "HH:mm:ss");
        try {
            // Any failure, including a parse error, returns null.
            Date endDate = formatter.parse(strTime);
            return new Timestamp(endDate.getTime());
        } catch (Exception e) {

        }
        return null;
    }

    public static Timestamp dateToTimestamp(Date date) {

        // This is a round trip through the second-precision string, so milliseconds are dropped,
        // e.g. 12:15:00.789 becomes 12:15:00.000.
        return strToTimestamp(formatDateTime(date));
    }

    public static boolean isDate(String sDate) {
        boolean flag = false;
        // The parser is lenient by default, so this only reports whether a leading yyyyMMdd can be
        // read. A value such as "20210230" rolls over and still counts; isLegalDate uses a round
        // trip to be stricter.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        try {
            formatter.parse(sDate);
            flag = true;

        } catch (Exception e) {

        }

        return flag;
    }


    /**
     * @param first yyyy-MM-dd HH:mm:ss 的时间
     * @param last  yyyy-MM-dd HH:mm:ss 的时间
     * @Description 差值（秒）
     */
    public static int difference(String first, String last) {
        // Parse failures print a stack trace and return 0.
        int seconds = 0;
        try {
            //自定义时间格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            //将字符类型的时间转换成date类型
            Date t1 = sdf.parse(first);
            Date t2 = sdf.parse(last);
            //取date类型的毫秒数相减
            long diff = t2.getTime() - t1.getTime();
            // The difference is made non-negative, so the order of the arguments does not matter.
            if (diff <= 0) {
                diff = 0 - diff;
            }
            //计算秒数
            seconds = (int) (diff / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }

    /**
     * @param args
     * @Description 输出当前时间与检测时间的差值
     */
    public static final void main(String[] args) {
        //当前时间yyyy-MM-dd HH:mm:ss
        String nowTime = getCurrTime();
        System.out.println("getNowTime()====>" + nowTime);
        //检测的时间
        String checkTime = "2020-07-24 12:15:00";
        // difference ignores argument order, so this prints the distance between the fixed moment
        // and now, in seconds.
        int seconds = difference(checkTime, nowTime);
        System.out.println("min====>" + seconds);
    }


    public static String formatDateTimes(String pattern) {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        // Formats the current time with a pattern supplied by the caller.
        return formatter.format(date);
    }

    /**
     * 获得当前时间字符串，格式为YYYYMMDDhhmmss
     */
    public static String getNowTime() {
        // Fourteen digits with no separators, e.g. "20200724121500".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(new Date());
    }

    /**
     * 比较两个日期型的大小
     *
     * @param firstdate 描述日期
     * @param lastdate  描述日期
     * @param formatter 转换格式
     */
    public static Boolean compare_date(String firstdate, String lastdate, String formatter) {
        // Returns true only when the first date is strictly later. Equal dates, an earlier first
        // date, and parse failures all give false.
        Boolean isLater = false;
        DateFormat df = new SimpleDateFormat(formatter);
        try {
            Date dt1 = df.parse(firstdate);
            Date dt2 = df.parse(lastdate);
            if (dt1.getTime() > dt2.getTime()) {
                isLater = true;
            } else if (dt1.getTime() < dt2.getTime()) {
                isLater = false;
            } else {
                isLater = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return isLater;
    }

    /**
     * @parameter date
     * @parameter 正：增加负：减少
     */
    public static String getBeforeDay(String date, int days) {
        // "" is returned if parsing fails.
        String strDate = "";
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        try {
            java.util.Date dt = sdf.parse(date);
            Calendar gc = Calendar.getInstance();
            gc.setTime(dt);
            // Despite the method's name, positive days move forward and negative days move back.
            // The time of day is lost because the pattern has none.
            gc.add(Calendar.DATE, days);
            // Calendar.add carries across months and years, e.g. "2020-12-31" + 1 → "2021-01-01".
            strDate = sdf.format(gc.getTime());
        } catch (Exception e) {

        }

        return strDate;
    }

    /**
     * @parameter date
     * @parameter 正：增加负：减少
     */
    public static String getAfterDay(String date, int days) {
        String strDate = "";
        // Keeps the time of day. Example: "2020-07-24 12:15:00" with -1 → "2020-07-23 12:15:00".
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            java.util.Date dt = sdf.parse(date);
            Calendar gc = Calendar.getInstance();
            gc.setTime(dt);
            gc.add(Calendar.DATE, days);
            strDate = sdf.format(gc.getTime());
        } catch (Exception e) {

        }

        return strDate;
    }

    /**
     * @parameter date
     * @parameter 正：增加负：减少
     */
    public static String getBeforeDay(String pattern, String date, int days) {
        String strDate = "";
        // The caller's pattern is used both to parse the input and to format the output.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(pattern);
        try {
            java.util.Date dt = sdf.parse(date);
            Calendar gc = Calendar.getInstance();
            gc.setTime(dt);
            gc.add(Calendar.DATE, days);
            strDate = sdf.format(gc.getTime());
        } catch (Exception e) {

        }

        return strDate;
    }

    /**
     * @param yearMonth yyyyMM
     * @param month     增加的月数
     * @return yyyyMM
     */
    public static String AddMonth(String yearMonth, int month) {
        java.util.Date dt = null;
        // Builds the first day of the month, e.g. "202011" → "2020-11-01". Input shorter than six
        // characters throws StringIndexOutOfBoundsException here, outside the try.
        String strTime = yearMonth.substring(0, 4) + "-" + yearMonth.substring(4, 6) + "-01";
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM", Locale.US);
        try {
            dt = dayFormat.parse(strTime);
            Calendar gc = Calendar.getInstance();
            gc.setTime(dt);
            // Starting from day 1 avoids end-of-month clamping. The year carries over, e.g.
            // "202011" + 3 → "202102". Parse failures give "".
            gc.add(Calendar.MONTH, month);
            return monthFormat.format(gc.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    public static List getSpanDateMonth(String date1, String date2) {
        // The raw list holds two-digit month strings.
        List list = new ArrayList();
        // endMonth is taken from date2 and month starts from date1, both as yyyyMM once dashes
        // are removed.
        String endMonth = date2.replaceAll("-", "").substring(0, 6);
        String month = date1.replaceAll("-", "").substring(0, 6);
        // The yyyyMM strings are compared as integers, and the range is inclusive. If date1's
        // month is after date2's, the list is empty. Example: "2020-11-15" to "2021-02-03" gives
        // "11", "12", "01", "02".
        while (Integer.valueOf(month) <= Integer.valueOf(endMonth)) {
            // A month number is added only once. For spans of more than twelve months, repeats are
            // skipped and the first-seen order is kept.
            if (list.indexOf(month.substring(4, 6)) == -1) {
                list.add(month.subSequence(4, 6));
            }
            month = AddMonth(month, 1);
        }
        return list;
    }

    /**
     * @parameter date
     */
    public static String nextDay(String date) {

        // "" is returned when the date cannot be parsed.
        String strDate = "";
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        try {
            java.util.Date dt = sdf.parse(date);

            Calendar gc = Calendar.getInstance();

            gc.setTime(dt);

            // Adds one calendar day, e.g. "2020-02-28" → "2020-02-29" in a leap year.
            gc.add(Calendar.DATE, 1);

            strDate = sdf.format(gc.getTime());
        } catch (ParseException e) {

        }

        return strDate;
    }


    /**
     * 获取指定时间,第一天
     */
    public static String getFirstDayOfGivenMonth(String currentDate, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            Date currentTime = sdf.parse(currentDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            // Moves to day 1 of the parsed month. The change shows in the result only if the
            // pattern includes a day field.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Adding zero months leaves the date unchanged.
            calendar.add(Calendar.MONTH, 0);
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and null is returned.
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 获取指定时间的下个月,第一天
     */
    public static String getFirstDayOfNextMonth(String currentDate, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            Date currentTime = sdf.parse(currentDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            // The day is set to 1 before adding a month, so "2021-01-31" gives "2021-02-01" rather
            // than a clamped date. December rolls over to January of the next year.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取现在时间的字符串
     *
     * @param pattern 获取格式,为null时返回null
     */
    public static String getNowDateFormat(String pattern) {
        // A null pattern returns null instead of throwing.
        if (pattern == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date());
    }

    /**
     * 是否有效的日期期间
     */
    public static boolean isEffectiveDate(Date nowTime, Date startTime, Date endTime) {
        // Exact millisecond equality with either bound counts as inside, so both ends are
        // inclusive.
        if (nowTime.getTime() == startTime.getTime()
                || nowTime.getTime() == endTime.getTime()) {
            return true;
        }

        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        Calendar begin = Calendar.getInstance();
        begin.setTime(startTime);

        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        // Otherwise the time must be strictly between the bounds. If startTime is after endTime,
        // only the equality check above can return true.
        return date.after(begin) && date.before(end);
    }

    /**
     * 判断日期是否合法
     */
    public static boolean isLegalDate(String dateStr) {
        // Length 10 is the only length that can match yyyy-MM-dd, so other lengths are rejected
        // without parsing.
        if (dateStr != null && dateStr.length() == 10) {
            boolean ret;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date date = null;
            try {
                date = sdf.parse(dateStr);
                // The round trip rejects lenient rollovers: "2021-02-30" parses to 2021-03-02,
                // which formats differently, so the result is false.
                ret = dateStr.equals(sdf.format(date));
            } catch (Exception e) {
                ret = false;
            }
            return ret;
        }
        return false;
    }

    /**
     * 判断时间格式是否合法
     */
    public static boolean isLegalTime(String timeStr) {
        if (timeStr != null && timeStr.length() == 19) {
            boolean ret;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date date = null;
            try {
                date = sdf.parse(timeStr);
                // The same round trip applies here, e.g. "2021-01-01 24:00:00" formats as
                // "2021-01-02 00:00:00", so it is rejected.
                ret = timeStr.equals(sdf.format(date));
            } catch (Exception e) {
                ret = false;
            }
            return ret;
        }
        return false;
    }

    /**
     * 判断时间是否过期
     */
    public static boolean isNotOverTime(String dateStr) {
        // True only if dateStr is strictly later than the current time. Unparseable input gives
        // false.
        String currDateStr = getTime();
        return checktime(dateStr, currDateStr);
    }

    /**
     * 判断 endDateStr - startDateStr 的时差
     *
     * @param endDateStr   yyyy-MM-dd HH:mm:ss 的时间
     * @param startDateStr yyyy-MM-dd HH:mm:ss 的时间
     * @return true 表示有时差 ， false 表示时差不大于 0
     */
    public static boolean checktime(String endDateStr, String startDateStr) {
        boolean isNotOverTime = false;
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        java.util.Date endDate = null;
        java.util.Date currDate = null;
        try {
            currDate = sdf.parse(startDateStr);
            endDate = sdf.parse(endDateStr);

            // Only a strictly positive difference counts. Equal times and parse failures stay
            // false.
            if (endDate.getTime() - currDate.getTime() > 0) {

                isNotOverTime = true; // 未过期
            }
        } catch (ParseException e) {
        }

        return isNotOverTime;
    }

    /**
     * 取得当前时间 yyyy-MM-dd HH:mm:ss 的时间类型字符串
     *
     * @return 当前时间 yyyy-MM-dd HH:mm:ss 的时间类型字符串
     */
    public static String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Gives the same result as getCurrTime.
        return sdf.format(new Date());
    }


    /**
     * * 改变时间
     * <p>
     * 例:getChangeDate("2011-09-12 08:10:23" ,
     * Calendar.MINUTE , 30) 增加30分钟
     *
     * @param dstr    参照时间字符串 yyyy-MM-dd HH:mm:ss
     * @param itype   改变类型{年(Calendar.YEAR)，月(Calendar.MONTH)，周(Calendar.WEEK)，日(Calendar.DAY_OF_YEAR)，小时(Calendar.HOUR),
     *                分钟(Calendar.MINUTE),秒(Calendar.SECOND),毫秒(Calendar.MILLISECOND)}
     * @param iamount 增加量
     * @return 改变后的时间
     */
    public static Date getChangeDate(String dstr, int itype,
                                     int iamount) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Leading and trailing spaces are trimmed before parsing. itype is a Calendar field
            // constant, and values carry over, e.g. +30 MINUTE on 08:40:00 gives 09:10:00.
            Date date = format.parse(dstr.trim());
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(itype, iamount);
            return c.getTime();
        } catch (ParseException e) {
            // A parse failure prints the stack trace and returns null.
            e.printStackTrace();
        }
        return null;
    }

    public static long getTimeStamp(Date date, int type) {
        long timestamp = date.getTime();
        // Type 1 gives seconds, truncated, e.g. 1,500 ms → 1. Any other type returns milliseconds.
        if (type == 1) {
            timestamp /= 1000;
        }
        return timestamp;
    }

}
