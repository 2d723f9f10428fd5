/*
 * Static helpers for a calling app, with no shared mutable state: every field is a constant. They
 * cover lenient number parsing, conversion between RFC 3339 strings and epoch milliseconds, and
 * locale-aware date and time labels picked by how many calendar days separate a time from now.
 * They also cover "~"-joined token lists, phone number trimming and tail comparison, and device
 * queries through Android system services. getCountryCode builds the country map from an XML
 * asset, and getPhoneNumber and getDisplayPhoneNumber take that map as input. Many methods fall
 * back to the current time, an empty string, 0 or null instead of throwing.
 */
package kr.co.obsavan.mobilecall.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.Country;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static methods and static final constants, so calls need no instance and no set-up
 * order.
 */
public class Util {
    /**
     * Upper bound on how many trailing characters comparePhonenumbers matches;
     * getPhonebookLengthToCompare lowers it to the length of the shorter number when that is under
     * 9.
     */
    private static final int MAX_COMPARE_PHONENUMBER_LENGTH = 9;

    /**
     * Any positive value is true, while 0 and negatives are false, so toInt(toBoolean(-3)) is 0
     * and toInt(toBoolean(5)) is 1.
     */
    public static boolean toBoolean(int i) {
        return i > 0;
    }

    public static int toInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * True only when Long.parseLong accepts the whole string. Null and "" are thrown into the same
     * catch, so they also give false, as do "12a", " 12" and a 20-digit value that overflows long.
     */
    public static boolean availParseLong(String number) {
        boolean res = false;
        try {
            if (number == null || number.equals("")) {
                throw (new NumberFormatException());
            } else {
                Long.parseLong(number);
                res = true;
            }
        } catch (NumberFormatException e) {
        }
        return res;
    }

    /**
     * Same check as availParseLong but within int range, so "2147483648" gives false while
     * availParseLong accepts it.
     */
    public static boolean availParseInt(String number) {
        boolean res = false;
        try {
            if (number == null || number.equals("")) {
                throw (new NumberFormatException());
            } else {
                Integer.parseInt(number);
                res = true;
            }
        } catch (NumberFormatException e) {
        }
        return res;
    }

    /**
     * Parses twice, once to check and once to return, and maps every rejected input to 0, so a
     * caller cannot tell "0" from bad input.
     */
    public static int parseInt(String number) {
        return availParseInt(number) ? Integer.parseInt(number) : 0;
    }

    public static long parseLong(String number) {
        return availParseLong(number) ? Long.parseLong(number) : 0;
    }

    /**
     * Empty input, a string Time.parse3339 rejects, or any exception it throws all fall back to
     * the current time rather than failing.
     */
    public static long convert3339ToEpoch(String strTime) {
        long epoch;
        if (TextUtils.isEmpty(strTime)) {
            Logging.w("Time is NULL!");
            epoch = System.currentTimeMillis();
        } else {
            Time t = new Time();
            try {
                if (t.parse3339(strTime)) {
                    // Time keeps only whole seconds, so this value has no milliseconds; the
                    // fraction is added by hand below.
                    epoch = t.toMillis(false);
                    try {
                        // The first run of digits after a dot is taken as the fraction; with no
                        // dot nothing is added, and an error here is only printed, keeping the
                        // whole-second value.
                        Pattern p = Pattern.compile("\\.([0-9]+)");
                        Matcher m = p.matcher(strTime);
                        if (m.find()) {
                            String fractionalSeconds = m.group(1);
                            // The first three digits after the dot, padded with zeros, are the
                            // milliseconds, so ".5" adds 500 and ".123456" adds 123.
                            epoch += Long.parseLong((fractionalSeconds + "00").substring(0, 3));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Logging.d(strTime, " --> ", epoch);
                } else {
                    Logging.w("Time format is not RFC3339 : ", strTime);
                    epoch = System.currentTimeMillis();
                }

            } catch (Exception e) {
                Logging.w("Time format is not RFC3339 : ", strTime);
                Logging.w(e);
                epoch = System.currentTimeMillis();
            }
        }
        return epoch;
    }

    /**
     * Formats in UTC; any exception in formatting returns the epoch-start string instead of
     * propagating.
     */
    public static String convertEpochTo3339(long epoch) {
        try {
            Time t = new Time("UTC");
            t.set(epoch);
            // Time holds only whole seconds, so any fraction digits in this output are rewritten
            // from the epoch below.
            String strTime = t.format3339(false);
            try {
                Pattern p = Pattern.compile("\\.([0-9]+)");
                Matcher m = p.matcher(strTime);
                if (m.find()) {
                    String fractionalSeconds = "1" + m.group(1);
                    // The divisor is 1 followed by as many zeros as the fraction has digits, so a
                    // three-digit fraction gives 1000; epoch 1234567 then yields 567 and the
                    // fraction becomes ".567"; it is padded with zeros to as many digits.
                    long fraction = epoch % Long.parseLong(fractionalSeconds);
                    // The width format keeps leading zeros, so a remainder of 7 with three
                    // fraction digits becomes ".007" instead of ".7".
                    strTime = strTime.replaceFirst("\\.[0-9]+", "." + String.format(Locale.US, "%0" + m.group(1).length() + "d", fraction));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logging.d(epoch, " --> ", strTime);
            return strTime;
        } catch (Exception e) {
            Logging.w(e);
            return "1970-01-01T00:00:00.000Z";
        }
    }

    /**
     * 원하는 포멧의 날짜를 epoch형태로 변환함.
     *
     * @param strTime epoch로 변환될 날짜
     * @param format  strTime의 날짜 포멧
     */
    public static long convertAnyFormatToEpoch(String strTime, String format) {
        // Parsing uses the Korean locale, so month names, weekday names and AM/PM markers in
        // strTime are read as Korean text. An empty time, an empty format or a ParseException
        // returns the current time.
        Logging.d("source = ", strTime, ", format = ", format);
        long millis = 0;
        if (TextUtils.isEmpty(strTime)) {
            Logging.w("Time is NULL!");
            millis = System.currentTimeMillis();
        } else if (TextUtils.isEmpty(format)) {
            Logging.w("Format is NULL!");
            millis = System.currentTimeMillis();
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.KOREA);
            Date date;
            try {
                date = formatter.parse(strTime);
                millis = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                millis = System.currentTimeMillis();
            }

        }
        return millis;
    }

    /**
     * Starts from the user's system date pattern and can append the short weekday in parentheses,
     * so a pattern "M/d/yyyy" becomes "M/d/yyyy(E)".
     */
    public static String formatDate(Context context, long time, boolean mShowDay) {
        SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateFormat(context);
        String dateFormat = formatter.toPattern();

        if (mShowDay) {
            dateFormat += "(E)";
        }

        // The new formatter uses the default locale, so the appended weekday appears in that
        // language.
        formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(new Date(time));
    }

    /**
     * Follows the system 24-hour setting. In 12-hour mode a Korean default language puts the AM/PM
     * marker before the hour, and other languages put it after, as in "3:05 PM".
     */
    public static String formatTime(Context context, long time) {
        String dateFormat;
        if (DateFormat.is24HourFormat(context)) {
            dateFormat = "HH:mm";
        } else {
            if ("KO".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                dateFormat = "a h:mm";
            } else {
                dateFormat = "h:mm a";
            }
        }
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(new Date(time));
    }

    public static String formatDateAndTime(Context context, long time, boolean showDay) {
        return formatDate(context, time, showDay) + " " + formatTime(context, time);
    }

    /**
     * What formatDateTime shows for a time; each day bucket (today, yesterday, older) gets its own
     * choice.
     */
    public enum DateTimeDisplay {
        /**
         * Gives the today or yesterday string only when the day difference is 0 or 1; with any
         * other difference the text is empty.
         */
        NAMED_TEXT, // today or yesterday
        DATE, // date only
        TIME, // time only
        DATE_AND_TIME // date and time
    }

    /**
     * Maps one display choice to text; dateDifference matters only for NAMED_TEXT, and the other
     * choices ignore it.
     */
    private static String formatDateTime(Context context, long time, boolean showDay, DateTimeDisplay key, int dateDifference) {
        String dateStr = "";

        switch (key) {
            case NAMED_TEXT:
                if (dateDifference == 0) {
                    dateStr = context.getString(R.string.today);
                } else if (dateDifference == 1) {
                    dateStr = context.getString(R.string.yesterday);
                }
                break;
            case DATE:
                dateStr = formatDate(context, time, showDay);
                break;
            case TIME:
                dateStr = formatTime(context, time);
                break;
            case DATE_AND_TIME:
                dateStr = formatDateAndTime(context, time, showDay);
                break;
        }
        return dateStr;
    }

    /**
     * Picks one of three display choices by how many local calendar days lie between now and time.
     * 0 uses today, 1 uses yesterday, and anything else uses others, including future times, which
     * give a negative difference.
     */
    public static String formatDateTime(Context context, long time, boolean showDay, DateTimeDisplay today, DateTimeDisplay yesterday, DateTimeDisplay others) {


        Time d = new Time();
        // Setting d from time gives that moment's own UTC offset, so its day is found in local
        // time even across a daylight-saving change.
        d.set(time);

        Time now = new Time();
        now.setToNow();

        // Julian days are compared, so Dec 31 viewed on Jan 1 is yesterday and the same day of
        // an earlier year is not today.
        int dateDifference = Time.getJulianDay(now.toMillis(false), now.gmtoff) - Time.getJulianDay(time, d.gmtoff);

        if (dateDifference == 0) {
            return formatDateTime(context, time, showDay, today, dateDifference);
        } else if (dateDifference == 1) {
            return formatDateTime(context, time, showDay, yesterday, dateDifference);
        } else {
            return formatDateTime(context, time, showDay, others, dateDifference);
        }
    }

    /**
     * Today and yesterday show their names, and older times show the date with weekday.
     */
    public static String formatTimeLine(Context context, long time) {
        return formatDateTime(context, time, true, DateTimeDisplay.NAMED_TEXT, DateTimeDisplay.NAMED_TEXT, DateTimeDisplay.DATE);
    }

    /**
     * Today shows the clock time, yesterday its name, and older times the date with weekday.
     */
    public static String formatLastMessageTime(Context context, long time) {
        return formatDateTime(context, time, true, DateTimeDisplay.TIME, DateTimeDisplay.NAMED_TEXT, DateTimeDisplay.DATE);
    }

    /**
     * Date with weekday plus clock time, whatever the day distance.
     */
    public static String formatNotificationTime(Context context, long time) {
        return formatDateTime(context, time, true, DateTimeDisplay.DATE_AND_TIME, DateTimeDisplay.DATE_AND_TIME, DateTimeDisplay.DATE_AND_TIME);
    }

    /**
     * Date without weekday, whatever the day distance.
     */
    public static String formatBlockOnTime(Context context, long time) {
        return formatDateTime(context, time, false, DateTimeDisplay.DATE, DateTimeDisplay.DATE, DateTimeDisplay.DATE);
    }

    /**
     * A negative time gives an empty string; otherwise the result is a full local timestamp with
     * milliseconds and a numeric zone offset such as +0900.
     */
    public static String printTime(long time) {
        StringBuilder sb = new StringBuilder();
        if (time >= 0) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
                sb.append(formatter.format(time));
            } catch (Exception e) {
                Logging.w(e);
            }
        }
        return sb.toString();
    }

    /**
     * 이전 메시지와 날짜가 변경되었는지 검사
     */
    public static boolean checkDayLineIsChanged(long lastMsgTimeStamp, long newMsgTimeStamp) {
        // Both times are read in the default time zone. The result is true when the year or the
        // day of the year differs, so two times on the same local calendar day give false and any
        // other pair, in either order, gives true.
        Time d = new Time();
        d.set(lastMsgTimeStamp);

        Time now = new Time();
        now.set(newMsgTimeStamp);

        int yearDifference = now.year - d.year;
        int dateDifference = now.yearDay - d.yearDay;

        return !(yearDifference == 0 && dateDifference == 0);
    }

    /**
     * Adding 0.5 before truncation rounds non-negative results to the nearest pixel: 10 dip at
     * density 1.5 gives 15, and 3 dip gives 4.5 + 0.5 = 5.
     */
    public static int convertToPixel(int dip, Context c) {
        return (int) ((dip * getDensity(c)) + 0.5f);
    }

    public static int convertToPixel(double dip, Context c) {
        return (int) ((getDensity(c) * dip) + 0.5);
    }

    /**
     * Truncates rather than rounds, so 5 px at density 1.5 gives 3; convertToPixel(3) then gives
     * back 5.
     */
    public static int convertToDip(int px, Context c) {
        return (int) (px / getDensity(c));
    }

    public static float getDensity(Context c) {
        return c.getResources().getDisplayMetrics().density;
    }

    /**
     * Checks against the package name held in Global.PACKAGE_NAME.
     */
    public static boolean isAppForeground(Context context) {
        return isAppForegroundCommon(context, Global.PACKAGE_NAME);
    }

    /**
     * Asks ActivityManager for at most one running task, the most recent, and compares its top
     * activity's package with appPackageName. A null name or an empty task list gives false.
     */
    public static boolean isAppForegroundCommon(Context context, String appPackageName) {
        boolean isForeground = false;
        if (appPackageName != null) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                isForeground = appPackageName.equals(tasks.get(0).topActivity.getPackageName());
            }
        }
        return isForeground;
    }

    /**
     * Class name of the most recent task's top activity, or an empty string when no task is
     * returned.
     */
    public static String getForegroundActivityName(Context context) {
        String className = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            className = tasks.get(0).topActivity.getClassName();
        }
        return className;
    }

    /**
     * Takes the last element of the task list. Since only one task is requested, that is the same
     * most recent task the other helpers read; an empty list gives null.
     */
    public static ActivityManager.RunningTaskInfo getOriginalAcitivity(Context context) {
        ActivityManager.RunningTaskInfo info = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            info = tasks.get(tasks.size() - 1);
        }
        return info;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return mPowerManager.isScreenOn();
    }

    /**
     * 폰의 화면잠금모드 설정 확인
     */
    public static boolean isScreenLockMode(Context context) {
        // True while the keyguard restricts input, that is while the lock screen is shown.
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * 문자열이 null, "" 또는 "null" 이라면 true
     */
    public static boolean isEmpty(String str) {
        // Only the exact lowercase "null" counts here; "NULL" does not, unlike checkedEmptyString.
        return ((null == str) || "".equals(str) || "null".equals(str)) ? true : false;
    }

    /**
     * True when the array itself is null or any element is null or empty. "null" as text does not
     * count here, and an empty argument list gives false.
     */
    public static boolean isEmpty(String... str) {
        if (null != str) {
            for (String s : str) {
                if (TextUtils.isEmpty(s)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static boolean checkedEmptyString(String str) {
        // Case-insensitive, so "NULL" and "Null" count as empty too. The empty check runs first,
        // so toLowerCase is never reached with null.
        return (TextUtils.isEmpty(str) || "null".equals(str.toLowerCase())) ? true : false;
    }

    /***
     * ArrayList 를 Array로 변환
     *
     * @param list String 형 ArrayList
     * @return 변환된 String[], List가 null이거나 size가 0이면 null 을 반환한다.
     */
    public static String[] convertArrayListToArray(List<String> list) {
        // An empty list returns null rather than an empty array, so callers must handle null.
        if (null != list && list.size() > 0) {
            return list.toArray(new String[list.size()]);
        }
        return null;
    }

    /***
     * Array로 (abc,def,ghi...) 형태의 String으로 반환
     *
     * @param list String 형 Array
     * @return 변환된 String, List가 null이거나 size가 0이면 null 을 반환한다.
     */
    public static String toString(String[] list) {
        // Joins with commas and no spaces, so {"a","b","c"} gives "a,b,c"; a null or empty array
        // gives null.
        String result = null;
        if (null != list) {
            int len = list.length;
            if (len > 0) {
                StringBuffer buffer = new StringBuffer(list[0]);
                for (int i = 1; i < len; i++) {
                    buffer.append(",").append(list[i]);
                }
                result = buffer.toString();
            }
        }
        return result;
    }

    /***
     * ('a','b','c') 형태의 String으로 반환
     *
     * @param list String 형 Array
     * @return 변환된 String, List가 null이거나 size가 0이면 null 을 반환한다.
     */
    public static String toQuotedString(String[] list) {
        // Wraps each element in single quotes and joins with commas, so {"a","b"} gives 'a','b'.
        String result = null;
        if (null != list) {
            int len = list.length;
            if (len > 0) {
                StringBuffer buffer = new StringBuffer().append("'").append(list[0]).append("'");
                for (int i = 1; i < len; i++) {
                    buffer.append(",").append("'").append(list[i]).append("'");
                }
                result = buffer.toString();
            }
        }
        return result;
    }

    public static String trimRemoteUser(String remoteUser) {
        String user = null;

        if (remoteUser != null) {
            user = remoteUser.replace("tel:", "").replace("sip:", "").replaceFirst("@[\\w-.]+", "").replace("-", "").replace("(", "").replace(")", "").replace(" ", "");
        }

        return user;
    }

    /**
     * The +1 skips one character past the last match. With no match lastIndexOf gives -1, so the
     * whole string comes back, as in getLastToken("abc", "/") giving "abc".
     */
    public static String getLastToken(String token, String delim) {
        return token.substring(token.lastIndexOf(delim) + 1);
    }

    /**
     * Two passes: the first sums the lengths to size the result, and the second copies elements in
     * argument order, so {a} and {b,c} give {a,b,c}.
     */
    public static String[] concat(String[]... a) {
        // calc total length
        int len = 0;
        for (String[] s1 : a) {
            len += s1.length;
        }

        // allocate new array
        String[] newArray = new String[len];

        // copy arrays
        int pos = 0;
        for (String[] s1 : a) {
            for (String s2 : s1) {
                newArray[pos] = s2;
                pos++;
            }
        }

        return newArray;
    }

    /**
     * Appends the characters in order; no arguments give an empty string.
     */
    public static String convertCharToString(char... c) {
        StringBuffer buffer = new StringBuffer();
        for (char c1 : c) {
            buffer = buffer.append(c1);
        }
        return buffer.toString();
    }

    /**
     * Returns the first argument that is neither null nor empty, or null if none qualifies.
     */
    public static String getValidFirstString(String... strings) {
        String result = null;

        for (String str : strings) {
            if (!TextUtils.isEmpty(str)) {
                result = str;
                break;
            }
        }
        return result;
    }

    /**
     * 물건~기차~가방 을 ArrayList
     */
    private final static String DEFAULT_DELIMITER = "~";

    /**
     * Uses the "~" delimiter shared with concatListToString, so the two reverse each other for
     * items that contain no "~".
     */
    public static List<String> splitStringToList(String token) {
        return splitStringToList(token, DEFAULT_DELIMITER);
    }

    public static String concatListToString(List<String> list) {
        return concatListToString(list, DEFAULT_DELIMITER);
    }

    /**
     * delim goes to String.split, which reads it as a regular expression. Trailing empty tokens
     * are dropped, so "a~b~" gives [a, b], while a leading empty token is kept. Null or empty
     * input returns null, not an empty list. The list is a modifiable ArrayList, which
     * addTokenToString and removeTokenFromString rely on.
     */
    public static List<String> splitStringToList(String token, String delim) {
        Logging.d("Split '", token, "' by '", delim, "'.");
        List<String> tokens = null;
        if (!TextUtils.isEmpty(token)) {
            tokens = new ArrayList<String>();
            for (String t : token.split(delim)) {
                tokens.add(t);
                Logging.d("token = ", t);
            }
        }
        return tokens;
    }

    /**
     * Puts delim before every item and then cuts the first delim off, so [a, b] builds "~a~b" and
     * returns "a~b". A null or empty list gives "".
     */
    public static String concatListToString(List<String> list, String delim) {
        Logging.d("Concat list items with '", delim, "'.");
        StringBuffer sb = null;
        String result = "";

        if (list != null && list.size() > 0) {
            sb = new StringBuffer();
            for (String s : list) {
                sb.append(delim).append(s);
            }
            result = sb.toString();
            result = result.substring(delim.length());
        }

        return result;
    }

    /**
     * Adds token only when it is absent, so "a~b" plus "c" gives "a~b~c" and "a~b" plus "a" stays
     * "a~b". An empty or null line gives token alone.
     */
    public static String addTokenToString(String line, String token) {
        String result = line;
        List<String> list = splitStringToList(line);
        if (list != null) {
            if (!list.contains(token)) {
                list.add(token);
                result = concatListToString(list);
            }
        } else {
            result = token;
        }
        return result;
    }

    /**
     * list.remove(Object) drops only the first equal item, so "a~b~a" minus "a" gives "b~a". An
     * empty or null line gives "", and an absent token leaves line unchanged.
     */
    public static String removeTokenFromString(String line, String token) {
        Logging.d("s =", line, ", token = ", token);
        String result = line;
        List<String> list = splitStringToList(line);
        if (list != null) {
            if (list.contains(token)) {
                list.remove(token);
                result = concatListToString(list);
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Counts the split tokens, so "a~b" gives 2 and "~a" gives 2 because the leading empty token
     * is kept; null or "" gives 0.
     */
    public static int getTokenCountFromString(String line) {
        int result = 0;
        List<String> list = splitStringToList(line);
        if (list != null) {
            result = list.size();
        }
        return result;
    }

    /**
     * 전화번호 비교에 사용할 길이. 국제전화를 고려하지 않고 최대 9자리까지 비교함.
     */
    public static int getPhonebookLengthToCompare(String source) {
        // A null source keeps the default of 9; otherwise the result is the source length capped
        // at 9.
        int compareLength = MAX_COMPARE_PHONENUMBER_LENGTH;
        if (source != null) {
            int sourceLength = source.length();
            if (sourceLength < MAX_COMPARE_PHONENUMBER_LENGTH) {
                compareLength = sourceLength;
            }
            Logging.d("source len = ", sourceLength, ", default len = ", MAX_COMPARE_PHONENUMBER_LENGTH, ", compare len = ", compareLength);
        }
        return compareLength;
    }

    /**
     * 두 전화번호의 끝자리(최대 9자리)를 비교함. 국제전화는 고려하지 않음.
     */
    public static boolean comparePhonenumbers(String n1, String n2) {
        // The compare length comes from the shorter number, so both substrings stay in range.
        // "01012345678" and "1012345678" both end in "012345678" and match, and "1234" against
        // "991234" compares "1234" with "1234". Characters are compared as given, so dashes or
        // spaces count, and an empty or null number gives false.
        boolean result = false;
        Logging.d("n1 = ", n1, ", n2 = ", n2);
        if (!TextUtils.isEmpty(n1) && !TextUtils.isEmpty(n2)) {
            int compareLength = getPhonebookLengthToCompare(n1.length() < n2.length() ? n1 : n2);
            String n1Compare = n1.substring(n1.length() - compareLength);
            String n2Compare = n2.substring(n2.length() - compareLength);
            Logging.d("n1Compare = ", n1Compare, ", n2Compare = ", n2Compare);
            result = n1Compare.equals(n2Compare);
        } else {
            Logging.w("Failed to compare.");
        }
        return result;
    }

    /**
     * Separates address from URL in the single string concatLocation builds. split reads it as a
     * regular expression, in which these characters have no special meaning.
     */
    private final static String LOCATION_DELIMITER = "~@_@~";

    /**
     * Text before the first delimiter, or the whole string when it has none; null gives "".
     */
    public static String getLocationAddress(String location) {
        String address = "";
        if (location != null) {
            String[] splits = location.split(LOCATION_DELIMITER);
            address = splits[0];
        }
        return address;
    }

    /**
     * Requires the delimiter to be present with a non-empty part after it, as concatLocation
     * produces; otherwise split returns one element and index 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getLocationUrl(String location) {
        String url = "";
        if (location != null) {
            String[] splits = location.split(LOCATION_DELIMITER);
            url = splits[1];
        }
        return url;
    }

    /**
     * Splits back into address and url through the two getters, provided neither part contains the
     * delimiter and url is non-empty, because split drops a trailing empty piece.
     */
    public static String concatLocation(String address, String url) {
        return new StringBuffer().append(address).append(LOCATION_DELIMITER).append(url).toString();
    }

    /**
     * @return The version code of the application
     */
    public static int getAppVersion(Context context) {
        // Returns 0 when the package lookup throws NameNotFoundException.
        int result = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    /**
     * @return The package name of the application
     */
    public static String getAppPackageName(Context context) {
        // Returns "" when the package lookup throws NameNotFoundException.
        String result = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    /**
     * Returns the smaller display dimension whatever the rotation, while getScreenHeight returns
     * the larger, so both stay the same across orientation changes.
     */
    public static int getScreenWidth(Context context) {
        Point size = getScreenPoint(context);
        return (size.x < size.y) ? size.x : size.y;
    }

    public static int getScreenHeight(Context context) {
        Point size = getScreenPoint(context);
        return (size.x < size.y) ? size.y : size.x;
    }

    /**
     * Fills a new Point with the default display's size in pixels, as seen in its current
     * rotation.
     */
    public static Point getScreenPoint(Context context) {
        WindowManager wm = getWindowManager(context);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
    }

    /**
     * Element name on which parseXML starts and stores a Country.
     */
    private static final String TAG_COUNTRY = "country";

    /**
     * Opens the country_code.xml asset on each call and closes the stream in finally. Any parse or
     * I/O error leaves the returned map empty, because entries are copied only after parseXML
     * completes.
     */
    public static HashMap<String, Country> getCountryCode(Context aContext) {
        HashMap<String, Country> countries = new HashMap<String, Country>();
        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            InputStream is = aContext.getAssets().open("country_code.xml");
            try {
                // With namespace processing off, getName returns the element name exactly as
                // written.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser work out the encoding from the stream itself.
                parser.setInput(is, null);

                countries.putAll(parseXML(parser));
            } finally {
                is.close();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return countries;
    }

    /**
     * Creates a Country on each country start tag from its code, phoneCode and name attributes,
     * ignoring other attributes and elements, and stores it under its code on the matching end
     * tag. A later entry with the same code replaces an earlier one.
     */
    private static HashMap<String, Country> parseXML(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        HashMap<String, Country> countries = new HashMap<String, Country>();
        int eventType = parser.getEventType();
        Country currentCountry = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals(TAG_COUNTRY)) {
                        currentCountry = new Country();
                        int count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            String attNm = parser.getAttributeName(i);

                            if ("code".equals(attNm)) {
                                currentCountry.code = parser
                                        .getAttributeValue(i);
                            } else if ("phoneCode".equals(attNm)) {
                                currentCountry.phoneCode = parser
                                        .getAttributeValue(i);
                            } else if ("name".equals(attNm)) {
                                currentCountry.name = parser
                                        .getAttributeValue(i);
                            }

                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equalsIgnoreCase(TAG_COUNTRY)
                            && currentCountry != null) {
                        countries.put(currentCountry.code, currentCountry);
                    }
                    break;
            }
            eventType = parser.next();
        }

        return countries;
    }

    /**
     * Reads the line number the SIM reports; getLine1Number needs phone permission granted to the
     * app.
     */
    public static String getMyPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = telephonyManager.getLine1Number();
        // No number, or one shorter than 10, gives an empty string, as in getPhoneNumber.
        if (phoneNumber == null || phoneNumber.length() < 10) {
            return "";
        }
        // Keeps the last 10 characters and prefixes 0; "+821012345678" becomes "01012345678".
        phoneNumber = phoneNumber.substring((phoneNumber.length() - 10), phoneNumber.length());
        phoneNumber = "0" + phoneNumber;

        return phoneNumber;
    }

    /**
     * Needs the map from getCountryCode and looks it up with getSimCountryIso's value, so the map
     * keys must match that form. No line number or an unknown SIM country gives "".
     */
    public static String getPhoneNumber(Context context, HashMap<String, Country> mCountries, boolean ishyphen) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = telephonyManager.getLine1Number();
        Logging.i("phoneNumber : " + phoneNumber);
        Country simCountry = mCountries
                .get(telephonyManager.getSimCountryIso());
        if (TextUtils.isEmpty(phoneNumber) || simCountry == null) {
            return "";
        }
        // International form: drops the "+" and the dialing code, then adds a leading 0, so with
        // phoneCode "82" the number "+821012345678" becomes "01012345678".
        if (phoneNumber.startsWith("+")) {
            phoneNumber = phoneNumber.substring(
                    (simCountry.phoneCode.length() + 1),
                    phoneNumber.length());
            phoneNumber = "0" + phoneNumber;
        } else {
            // Only US numbers without "+" that are longer than 10 digits are cut to their last 10,
            // so "15551234567" becomes "5551234567".
            if ("us".equals(simCountry.code) && phoneNumber.length() > 10) {
                phoneNumber = phoneNumber.substring(phoneNumber.length() - 10, phoneNumber.length());
            }

        }
        // formatNumber with a single argument applies the default locale's grouping, inserting
        // dashes or spaces.
        if (ishyphen)
            phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
        return phoneNumber;
    }

    /**
     * countryCode is lower-cased before lookup, so the map keys must be lowercase, and an unknown
     * country gives "". The number stays as given when the SIM's ISO code ends with the country's
     * code. Otherwise "+" and the dialing code are prefixed, and for "kr" the first character is
     * dropped first, so "01012345678" with phoneCode 82 gives "+821012345678".
     */
    public static String getDisplayPhoneNumber(Context context, HashMap<String, Country> mCountries, String countryCode, String phoneNum, boolean ishyphen) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String mySimCode = telephonyManager.getSimCountryIso().toLowerCase();

        Country phoneCountry = mCountries.get(countryCode.toLowerCase());

        String phoneNumber = "";
        if (phoneCountry != null) {

            if (mySimCode.endsWith(phoneCountry.code))
                phoneNumber = phoneNum;
            else {

                if ("kr".equals(phoneCountry.code))
                    phoneNumber = "+" + phoneCountry.phoneCode + phoneNum.substring(1);
                else
                    phoneNumber = "+" + phoneCountry.phoneCode + phoneNum;
            }

            if (ishyphen)
                phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
        }

        return phoneNumber;
    }

    /**
     * True only when an active network exists and its type is Wi-Fi, mobile or WiMAX; other types
     * such as Ethernet give false. The WiMAX and mobile flags are logged under the labels 4g and
     * 3g.
     */
    public static boolean checkedNetwork(Context context) {
        boolean isNetworking = false;
        boolean isWiFi = false;
        boolean isWimax = false;
        boolean isMobile = false;
        String logTxt = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    isNetworking = true;
                    isWiFi = true;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    isNetworking = true;
                    isMobile = true;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    isNetworking = true;
                    isWimax = true;
                    break;
            }
        } else {
            logTxt = "A network error has occurred.";
        }
        if (isNetworking) {
            logTxt = "WiFi : " + isWiFi + "\n" +
                    "4g : " + isWimax + "\n" +
                    "3g : " + isMobile;
        }
        Logging.i(logTxt);
        return isNetworking;
    }

    /**
     * An empty or "null" amount becomes 0 and an empty code becomes "etc", and codes are matched
     * ignoring case. KR gives ₩ with default-locale grouping, so "1234567" shows as "₩ 1,234,567"
     * in an English locale. US gives $ and PH gives ₱, each with two decimals, and any other code
     * gives the grouped number alone. A non-numeric amount makes Double.parseDouble throw
     * NumberFormatException.
     */
    public static String getAmount(String nationalCode, String amount) {

        StringBuilder newAmount = new StringBuilder();

        if (isEmpty(amount)) {
            amount = "0";
        }
        if (isEmpty(nationalCode)) {
            nationalCode = "etc";
        }

        if ("KR".equals(nationalCode.toUpperCase())) {
            NumberFormat nf = NumberFormat.getInstance();
            newAmount.append(String.format("%s", "₩"));
            newAmount.append(" ");
            newAmount.append(nf.format(Double.parseDouble(amount)));

        } else if ("US".equals(nationalCode.toUpperCase())) {
            newAmount.append("$");
            newAmount.append(" ");
            newAmount.append(String.format("%.2f", Double.parseDouble(amount)));
        } else if ("PH".equals(nationalCode.toUpperCase())) {
            newAmount.append(String.format("%s", "₱"));
            newAmount.append(" ");
            newAmount.append(String.format("%.2f", Double.parseDouble(amount)));
        } else {
            NumberFormat nf = NumberFormat.getInstance();
            newAmount.append(nf.format(Double.parseDouble(amount)));
        }

        return newAmount.toString();
    }
}
