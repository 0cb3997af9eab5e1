/*
 * Converts millisecond timestamps and date strings into display text, compares dates, and picks
 * the video playback slot that applies right now. Several formatters store their Date and
 * SimpleDateFormat in the shared static fields date and formatter, and each such call overwrites
 * them. The playback path starts in play_time, which parses the weekly schedule JSON and picks
 * today's slot list. get_time then walks that list against the current time, using compare_date
 * for each HH:mm comparison and isTimeDay once a slot has ended. When no slot applies, the result
 * is a Time whose start time holds the closed-period message.
 */
package com.misanix.teacher.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.misanix.teacher.bean.Play_time;
import com.misanix.teacher.bean.Time;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {
    private static final String TAG = "TimeUtils";

    /**
     * Holder idiom: instance is created only when getInstance first loads this nested class, and
     * JVM class initialization makes that happen once.
     */
    private static class LazyHolder {
        private static final TimeUtils instance = new TimeUtils();
    }

    public static final TimeUtils getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Shared by getCurrentDate, both ToStr overloads, TrackY and TrackDay; each call reassigns it,
     * so it only holds the last Date formatted.
     */
    private static Date date;
    public static String getCurrentDate(long date_time) {
        date = new Date(date_time);
        // Month and day with Chinese unit characters plus hour and minute, with no year.
        formatter = new SimpleDateFormat("MM月dd日 HH时mm分");
        return formatter.format(date);
    }

    /**
     * Reassigned by the same five methods as date, so it holds whichever pattern ran last.
     */
    private static SimpleDateFormat formatter;
    /**
     * The only instance method here, reached through getInstance; year, month and day are
     * separated by colons, like the time fields.
     */
    public String ToStr(long date_time) {
        date = new Date(date_time);
        formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        return formatter.format(date);
    }

    public static String ToStr(String date_time) {
        // Date(String) follows the deprecated Date.parse rules and throws IllegalArgumentException
        // on text it cannot read; only hour and minute are kept.
        date = new Date(date_time);
        formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(date);
    }

    public static String TrackY(long track_time) {
        date = new Date(track_time);
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    public static String TrackDay(long track_time) {
        date = new Date(track_time);
        formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(date);
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss. Empty or null input returns an empty string, and text lacking a
     * space, dash or colon returns the format error text. Text that passes that check but has too
     * few parts or non-numeric parts throws from array indexing or parseInt, which is not caught
     * here.
     */
    public static String getTimeDesc(String time) {
        String result = "";
        if (!TextUtils.isEmpty(time)) {
            if (time.contains(" ") && time.contains("-") && time.contains(":")) {
                String[] dates = time.split(" ");
                String[] yearDate = dates[0].split("-");
                String[] monthDate = dates[1].split(":");
                // GregorianCalendar months are zero-based, hence the minus one; the time is read
                // in the default time zone.
                GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(yearDate[0]), Integer.parseInt(yearDate[1]) - 1, Integer.parseInt(yearDate[2]),
                        Integer.parseInt(monthDate[0]), Integer.parseInt(monthDate[1]), Integer.parseInt(monthDate[2]));
                long timeInMillis = gc.getTimeInMillis();
                GregorianCalendar currentGc = new GregorianCalendar();
                long nowMillis = currentGc.getTimeInMillis();
                // Whole seconds elapsed; a future time gives a negative value and so falls into
                // the first branch.
                long difference = (nowMillis - timeInMillis) / 1000;
                if (difference <= 5) {
                    result = "刚刚";
                } else if (difference > 5 && difference < 60) {
                    result = difference + "秒前";
                } else if (difference >= 60 && difference <= 3600) {
                    result = difference / 60 + "分钟前";
                } else if (difference > 3600 && difference < (23 * 60 * 60)) {
                    result = difference / 3600 + "小时前";
                } else {
                    // Moves now back one day to test for yesterday; currentDays holds the year,
                    // not a day count.
                    currentGc.add(Calendar.DAY_OF_MONTH, -1);
                    int currentDays = currentGc.get(Calendar.YEAR);
                    int currentMonth = currentGc.get(Calendar.MONTH);
                    int currentDay = currentGc.get(Calendar.DATE);

                    int timeYear = gc.get(Calendar.YEAR);
                    int timeMonth = gc.get(Calendar.MONTH);
                    int timeDay = gc.get(Calendar.DATE);
                    if (timeYear == currentDays && timeMonth == currentMonth && timeDay == currentDay) {
                        result = "昨天  " + monthDate[0] + ":" + monthDate[1];
                    } else {
                        // Restores today before the year test. A time from an earlier year shows
                        // its full date, and one from this year shows only month and day; seconds
                        // are dropped in every case.
                        currentGc.add(Calendar.DAY_OF_MONTH, 1);
                        int days = currentGc.get(Calendar.YEAR);
                        if (days > timeYear) {//非同一年
                            result = dates[0] + " " + monthDate[0] + ":" + monthDate[1];
                        } else {
                            result = yearDate[1] + "-" + yearDate[2] + " " + monthDate[0] + ":" + monthDate[1];
                        }
                    }
                }
            } else {
                result = "时间错误";
            }
        }
        return result;
    }

    /**
     * 格式化时间，将Unix时间戳转换成指定格式的日期字符串
     *
     * @param timestamp 时间戳 单位为毫秒
     * @param format    日期格式字符串
     * @return 返回指定格式的日期字符串
     */
    public static String timeFormat(long timestamp, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(new Date(timestamp));
    }

    /**
     * Output is month and day joined by a colon, with no year.
     */
    public static String formatPhotoDate(long time) {
        return timeFormat(time, "MM:dd");
    }

    public static String formatDate(long time) {
        // Time of day only, on the 24-hour clock.
        return timeFormat(time, "HH:mm");
    }

    /**
     * 按文件最后修改时间格式化日期，文件不存在时返回"1970-01-01"
     *
     * @param path 文件路径
     */
    public static String formatPhotoDate(String path) {
        File file = new File(path);
        String photoDate = "1970-01-01";
        if (file.exists()) {
            // lastModified is in milliseconds since the epoch, the unit timeFormat expects.
            long time = file.lastModified();
            photoDate = formatPhotoDate(time);
        }
        return photoDate;
    }

    /**
     * 比较日期，若date1早于date2返回1，若晚于返回-1，若相等返回0，无效日期则返回0
     */
    public static int compareDate(String date1, String date2) {
        if (TextUtils.isEmpty(date1) || TextUtils.isEmpty(date2)) {
            return 0;
        }
        // Single & evaluates both regex checks. If either fails, the result is 0, the same as for
        // equal dates, so a caller cannot tell invalid input from equal input.
        boolean valid = RegexUtil.regexDate(date2) & RegexUtil.regexDate(date1);
        if (!valid) {
            return 0;
        }
        String[] firstDate = date1.split("-");
        String[] secondDate = date2.split("-");

        // Fields compare as integers, so leading zeros do not matter. Example: equal years and
        // months 3 versus 4 give a difference of -1, so the method returns 1 because date1 is
        // earlier.
        int oneYrDiff = Integer.parseInt(firstDate[0]) - Integer.parseInt(secondDate[0]);
        if (oneYrDiff < 0) {
            return 1;
        } else if (oneYrDiff > 0) {
            return -1;
        }

        int oneMonthDiff = Integer.parseInt(firstDate[1]) - Integer.parseInt(secondDate[1]);
        if (oneMonthDiff < 0) {
            return 1;
        } else if (oneMonthDiff > 0) {
            return -1;
        }

        int oneDayDiff = Integer.parseInt(firstDate[2]) - Integer.parseInt(secondDate[2]);
        if (oneDayDiff < 0) {
            return 1;
        } else if (oneDayDiff > 0) {
            return -1;
        }
        return 0;
    }

    /*
     提取字符串中的数字，按yyyyMMddHHmmss解析为毫秒时间，失败返回null
     */
    public static Long getLongFromString(String dateTime) {
        Long lTime = null;
        try {
            StringBuffer sb = new StringBuffer();
            // Null input throws here and is caught below, giving null.
            char[] c = dateTime.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (Character.isDigit(c[i])) {
                    sb.append(c[i]);
                }
            }
            // Keeping only digits lets the separators vary: yyyy-MM-dd HH:mm:ss and yyyy/MM/dd
            // HH:mm:ss reduce to the same fourteen digits.
            String realData = sb.toString();
            Calendar cl = Calendar.getInstance();
            // The default lenient parser rolls out-of-range fields forward instead of failing;
            // text it cannot parse throws ParseException, which is caught and gives null.
            cl.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(realData));
            lTime = cl.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lTime;
    }

    /**
     * 判断时间是今天
     *
     * @param data_time 判断时间(包括年月日时分秒)
     */
    public static boolean isToday(String data_time) {
        String set_day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        if (TextUtils.isEmpty(data_time)) {
            return false;
        }
        // Only the text before the first space is compared, and it must match yyyy-MM-dd exactly,
        // including zero padding; input with no space is never today.
        if (data_time.contains(" ")) {
            String[] data_date_time = data_time.split(" ");
            return data_date_time[0].equals(set_day);
        }
        return false;
    }

    /**
     * Message placed in start_time of a placeholder Time whenever no slot applies or the schedule
     * cannot be read.
     */
    private static String play_time = "当前不在视频开放时段";

    /**
     * Any exception while parsing the JSON or reading the day lists, such as a null list, is
     * logged and yields the placeholder.
     */
    public static Time play_time(String time) {
        Time s = null;
        try {
            Play_time play_time1 = GsonUtils.getInstance().analysis(time, Play_time.class);
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.CHINA);
            Calendar c = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            c.setTimeZone(sdf.getTimeZone());
            // Calendar numbers days 1 for Sunday through 7 for Saturday; the branches remap them
            // to get_time's week argument, which counts 1 for Monday through 7 for Sunday.
            String Way = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

            if ("1".equals(Way)) {
                ArrayList<Time> sunday = play_time1.getSunday();
                if (sunday.size() != 0) {
                    s = get_time(s, play_time1, sdf2, sdf1, c, c2, sunday, 7);
                } else {
                    s = new Time();
                    s.setStart_time(play_time);
                }
            } else if ("2".equals(Way)) {
                ArrayList<Time> monday = play_time1.getMonday();
                if (monday.size() != 0) {
                    s = get_time(s, play_time1, sdf2, sdf1, c, c2, monday, 1);
                } else {
                    s = new Time();
                    s.setStart_time(play_time);
                }
            } else if ("3".equals(Way)) {
                ArrayList<Time> tuesday = play_time1.getTuesday();
                if (tuesday.size() != 0) {
                    s = get_time(s, play_time1, sdf2, sdf1, c, c2, tuesday, 2);
                } else {
                    s = new Time();
                    s.setStart_time(play_time);
                }
            } else if ("4".equals(Way)) {
                ArrayList<Time> wednesday = play_time1.getWednesday();
                if (wednesday.size() != 0) {
                    s = get_time(s, play_time1, sdf2, sdf1, c, c2, wednesday, 3);
                } else {
                    s = new Time();
                    s.setStart_time(play_time);
                }
            } else if ("5".equals(Way)) {
                ArrayList<Time> thursday = play_time1.getThursday();
                if (thursday.size() != 0) {
                    s = get_time(s, play_time1, sdf2, sdf1, c, c2, thursday, 4);
                } else {
                    s = new Time();
                    s.setStart_time(play_time);
                }
            } else if ("6".equals(Way)) {
                ArrayList<Time> friday = play_time1.getFriday();
                if (friday.size() != 0) {
                    s = get_time(s, play_time1, sdf2, sdf1, c, c2, friday, 5);
                } else {
                    s = new Time();
                    s.setStart_time(play_time);
                }
            } else if ("7".equals(Way)) {
                ArrayList<Time> saturday = play_time1.getSaturday();
                if (saturday.size() != 0) {
                    s = get_time(s, play_time1, sdf2, sdf1, c, c2, saturday, 6);
                } else {
                    s = new Time();
                    s.setStart_time(play_time);
                }
            }
        } catch (Exception e) {
            s = new Time();
            Log.e(TAG, e.toString());
            s.setStart_time(play_time);
        }
        return s;
    }

    /**
     * Returns 1 if DATE1 is later, -1 if it is earlier, and 0 if they are equal or either fails to
     * parse.
     */
    private static int compare_date(String DATE1, String DATE2) {
        int com = 0;
        DateFormat df = new SimpleDateFormat("HH:mm");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                com = 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                com = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return com;
    }

    /**
     * Walks today's slots in list order, so it relies on them being sorted by start time. It
     * returns the first slot that has not yet ended, whether upcoming or running. Example: with
     * slots 08:00-10:00 and 14:00-16:00, at 12:30 the first slot gives the placeholder, then the
     * loop breaks on the second and returns 14:00-16:00.
     */
    private static Time get_time(Time s, Play_time play_time1, SimpleDateFormat sdf2, SimpleDateFormat sdf1, Calendar c, Calendar c2, ArrayList<Time> list, int week) throws ParseException {
        for (int i = 0; i < list.size(); i++) {
            s = list.get(i);
            String time_start = s.getStart_time();
            String time_end = s.getEnd_time();
            // Current hour and minute from c2 without zero padding, such as 9:5; SimpleDateFormat
            // still reads single digits here because a colon separates the fields.
            int com = compare_date(c2.getTime().getHours() + ":" + c2.getTime().getMinutes(), time_start);
            // Now is at or before this slot's start, so the slot is kept as the upcoming one.
            if (com == 0) {
                break;
            } else if (com < 0) {
                break;
            } else if (com > 0) {
                // Now is past the start. If it is before the end, the slot is running and is
                // returned. At or after the end, isTimeDay replaces s, but the next iteration
                // overwrites it. So when every slot has ended, only the last slot's result
                // survives; at 17:00 in the example above, that result is the placeholder.
                int com2 = compare_date(c2.getTime().getHours() + ":" + c2.getTime().getMinutes(), time_end);
                if (com2 == 0) {
                    s = isTimeDay(s, play_time1, list, week, i);
                } else if (com2 < 0) {
                    break;
                } else if (com2 > 0) {
                    s = isTimeDay(s, play_time1, list, week, i);
                }
            }
        }
        return s;
    }

    /**
     * If the ended slot runs to 23:59, returns the first slot of the following day, counting week
     * 1 as Monday. Otherwise it returns the placeholder, and it always does so for week 7.
     */
    private static Time isTimeDay(Time s, Play_time play_time1, ArrayList<Time> list, int week, int i) {
        if (i <= list.size() - 1) {
            if (list.get(i).getEnd_time().equals("23:59")) {
                if (week == 1) {
                    if (play_time1.getTuesday().size() != 0) {
                        s = play_time1.getTuesday().get(0);
                    } else {
                        s = new Time();
                        s.setStart_time(play_time);
                    }
                } else if (week == 2) {
                    if (play_time1.getWednesday().size() != 0) {
                        s = play_time1.getWednesday().get(0);
                    } else {
                        s = new Time();
                        s.setStart_time(play_time);
                    }
                } else if (week == 3) {
                    if (play_time1.getThursday().size() != 0) {
                        s = play_time1.getThursday().get(0);
                    } else {
                        s = new Time();
                        s.setStart_time(play_time);
                    }
                } else if (week == 4) {
                    if (play_time1.getFriday().size() != 0) {
                        s = play_time1.getFriday().get(0);
                    } else {
                        s = new Time();
                        s.setStart_time(play_time);
                    }
                } else if (week == 5) {
                    if (play_time1.getSaturday().size() != 0) {
                        s = play_time1.getSaturday().get(0);
                    } else {
                        s = new Time();
                        s.setStart_time(play_time);
                    }
                } else if (week == 6) {
                    if (play_time1.getSunday().size() != 0) {
                        s = play_time1.getSunday().get(0);
                    } else {
                        s = new Time();
                        s.setStart_time(play_time);
                    }
                } else if (week == 7) {
                    s = new Time();
                    s.setStart_time(play_time);
                }
            } else {
                s = new Time();
                s.setStart_time(play_time);
            }
        }
        return s;
    }

    public static String compare(long time) {
        // Whole minutes elapsed; a future time gives a negative value and is reported as just now.
        int minute = (int) ((System.currentTimeMillis() - time) / 1000 / 60);
        // Under a day shows hour and minute; a day or more shows month and day via
        // formatPhotoDate. Example: 90 minutes gives HH:mm, and 3000 minutes gives MM:dd.
        if (minute < 1)//小于1分钟
            return "刚刚";
        else if (minute < 60)//小于1小时
            return formatDate(time);
        else if (minute < 60 * 24)//小于1天
            return formatDate(time);
        else if (minute < 60 * 24 * 2)//小于2天
            return formatPhotoDate(time);
        else
            return formatPhotoDate(time);
    }
}
