/*
 * Manages reminders in the system calendar provider through ContentResolver. addCalendarEvent
 * first finds or creates a local calendar tied to the app's own account, then inserts an event and
 * one alert reminder under it. Query and delete match events by exact title across every calendar
 * the provider returns, not only the app's own, so the title is the key that links the three
 * public methods. Every failure is caught and logged, so callers get no signal other than
 * queryCalendarEvent's boolean.
 */
package com.lorvatro.lianairiji.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.TimeZone;

/**
 * 系统日历提醒：在本应用自己的本地日历账户下按标题添加、查询、删除事件。
 * 调用前须已获得 READ_CALENDAR / WRITE_CALENDAR 权限；缺少权限或日历不可用时各方法只记录日志，
 * 查询返回 false。
 */
public class CalendarReminderUtils {

    private static final String TAG = "CalendarReminderUtils";

    private static final String CALENDARS_NAME = "lianairiji";
    /**
     * The account name and type together identify the app's calendar. checkCalendarAccount matches
     * on both, so changing either one makes the app create a new calendar and lose sight of the
     * old one.
     */
    private static final String CALENDARS_ACCOUNT_NAME = "lianairiji@lorvatro.com";
    private static final String CALENDARS_ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;
    private static final String CALENDARS_DISPLAY_NAME = "恋爱日记";

    /** 事件时长：10 分钟 */
    private static final long EVENT_DURATION = 10 * 60 * 1000L;

    /**
     * 查找本应用的日历账户，没有则创建。返回日历 id，失败返回 -1。
     */
    private static long checkAndAddCalendarAccount(Context context) {
        long oldId = checkCalendarAccount(context);
        // Any id of 0 or more counts as found; -1 is the lookup's not-found marker.
        if (oldId >= 0) {
            return oldId;
        }
        return addCalendarAccount(context);
    }

    /** 查找本应用创建的日历账户，没有返回 -1 */
    private static long checkCalendarAccount(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.ACCOUNT_NAME + "=? AND "
                            + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                    new String[]{CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // If several calendars match, the first row the provider returns is used.
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkCalendarAccount: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Exceptions such as a SecurityException from a missing calendar permission also end here
        // as -1, and the caller then tries to create a calendar.
        return -1;
    }

    /** 创建本地日历账户，返回新日历 id，失败返回 -1 */
    private static long addCalendarAccount(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFFFF6F91);
        // Owner access lets the app insert and delete events in this calendar.
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // 本地账户须以同步适配器身份插入
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();
        try {
            Uri result = context.getContentResolver().insert(calendarUri, value);
            // parseId takes the trailing numeric id of the row URI that the provider returns.
            return result == null ? -1 : ContentUris.parseId(result);
        } catch (Exception e) {
            Log.e(TAG, "addCalendarAccount: " + e);
            return -1;
        }
    }

    /**
     * 添加日历事件并设置提醒。
     *
     * @param title        事件标题，也是查询和删除的依据
     * @param description  事件描述
     * @param reminderTime 事件开始时间，毫秒时间戳
     * @param previousDate 提前几天提醒，0 为事件开始时提醒
     */
    public static void addCalendarEvent(Context context, String title, String description,
                                        long reminderTime, int previousDate) {
        if (context == null) {
            return;
        }
        // On first use this creates the calendar, so a single call can insert a calendar, an event
        // and a reminder.
        long calId = checkAndAddCalendarAccount(context);
        if (calId < 0) {
            // 获取日历账户失败
            Log.e(TAG, "addCalendarEvent: no calendar account");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.CALENDAR_ID, calId);
        event.put(CalendarContract.Events.DTSTART, reminderTime);
        // The provider needs an end time and a time zone for a non-recurring event. Every event
        // lasts 10 minutes from reminderTime.
        event.put(CalendarContract.Events.DTEND, reminderTime + EVENT_DURATION);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        try {
            Uri newEvent = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            // Without an event id no reminder can be attached, so the method stops here.
            if (newEvent == null) {
                Log.e(TAG, "addCalendarEvent: insert event failed");
                return;
            }
            // 事件提醒
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
            // Days are converted to minutes before the start: previousDate 1 gives 1440 and 3
            // gives 4320. A negative value is clamped to 0, which alerts at the start time.
            values.put(CalendarContract.Reminders.MINUTES, Math.max(0, previousDate) * 24 * 60);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri uri = resolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
            // When the reminder insert fails, the event stays without an alert; the event is not
            // rolled back.
            if (uri == null) {
                Log.e(TAG, "addCalendarEvent: insert reminder failed");
            }
        } catch (Exception e) {
            Log.e(TAG, "addCalendarEvent: " + e);
        }
    }

    /**
     * 是否已有标题为 title 的日历事件
     */
    public static boolean queryCalendarEvent(Context context, String title) {
        if (context == null || TextUtils.isEmpty(title)) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID},
                    CalendarContract.Events.TITLE + "=?", new String[]{title}, null);
            // Any number of matches counts, so duplicates left by repeated addCalendarEvent calls
            // return true, the same as a single event.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            Log.e(TAG, "queryCalendarEvent: " + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除所有标题为 title 的日历事件（提醒随事件一起删除）
     */
    public static void deleteCalendarEvent(Context context, String title) {
        if (context == null || TextUtils.isEmpty(title)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID},
                    CalendarContract.Events.TITLE + "=?", new String[]{title}, null);
            if (cursor == null) {
                return;
            }
            // Each match is deleted through its own id URI. A row that fails to delete is logged
            // and the loop carries on with the rest.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
                int rows = resolver.delete(deleteUri, null, null);
                if (rows <= 0) {
                    Log.e(TAG, "deleteCalendarEvent: delete failed, id=" + id);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteCalendarEvent: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
