package com.quararo.assistant;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quararo.app.constant.LesConst;
import com.quararo.util.Configuration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; its one instance state is the lazily filled static lookup tables
 * below.
 */
public class Utils {

    /**
     * Averages starSum over contentTotal, giving 0 when there is no content, and snaps the result
     * to whole or half stars. The average is first formatted as one decimal, and then the tenth
     * digit decides the result. The checks read fixed character positions 0 and 2, so they assume
     * an average with a single integer digit. For example, 17 over 4 is 4.25, which formats to
     * "4.2" and returns "4.0".
     */
    public static String parseStar(double starSum, int contentTotal){
        double star = 0;
        if(contentTotal > 0){
            star = starSum / contentTotal;
        }
        DecimalFormat df = new DecimalFormat("0.0");
        String starScore = df.format(star);
        // A tenth digit of exactly 5 keeps the half star as formatted, so 3.5 returns "3.5".
        if(starScore != null && toIntValue(starScore.charAt(2)) == 5){
            return starScore;
        }
        // Any tenth digit above 5 rounds up to the next whole star, so "3.7" becomes 3 + 1
        // followed by ".0", giving "4.0".
        if(starScore != null && toIntValue(starScore.charAt(2)) > 5){
            return (toIntValue(starScore.charAt(0)) + 1) + ".0";
        }
        // Tenths below 5 are dropped, so "3.2" returns "3.0".
        return starScore.charAt(0) + ".0";
    }


    /**
     * Applies the same half-star snapping as the two-argument form to a value that is already
     * averaged, so 4.6 returns "5.0" and 4.5 returns "4.5".
     */
    public static String parseStar(double starSum){
        DecimalFormat df = new DecimalFormat("0.0");
        String starScore = df.format(starSum);
        if(starScore != null && toIntValue(starScore.charAt(2)) == 5){
            return starScore;
        }
        if(starScore != null && toIntValue(starScore.charAt(2)) > 5){
            return (toIntValue(starScore.charAt(0)) + 1) + ".0";
        }
        return starScore.charAt(0) + ".0";
    }

    /**
     * Picks the name of a star image for an average rating, using the same half-star snapping as
     * parseStar. Whole stars map to "bigger_stars_N" and halves map to "bigger_stars_N_half". For
     * example, 9 over 2 is 4.5 and gives "bigger_stars_4_half", 4.7 gives "bigger_stars_5", and
     * 4.2 gives "bigger_stars_4".
     */
    public static String parseBiggerStarImg(double starSum, int contentTotal){
        double starScore = 0;
        if(contentTotal > 0){
            starScore = starSum / contentTotal;
        }
        if((starScore + "").indexOf(".") != -1){
            DecimalFormat df = new DecimalFormat("0.0");
            String star = df.format(starScore);
            // An average of 0.5 maps to the one-star image rather than a zero-and-a-half name.
            if(star != null && toIntValue(star.charAt(2)) == 5
                    && toIntValue(star.charAt(0)) == 0
            ){
                return "bigger_stars_1";
            }
            if(star != null && toIntValue(star.charAt(2)) == 5){
                return "bigger_stars_"+ (star.charAt(0)) + "_half";
            }
            // Rounding up reads the integer digit as a number and adds one, so "2.8" selects
            // "bigger_stars_3".
            if(star != null && toIntValue(star.charAt(2)) > 5){
                return "bigger_stars_" + (toIntValue(star.charAt(0)) + 1);
            }
            return "bigger_stars_" + star.charAt(0);
        }else{
            return "bigger_stars_" + starScore;
        }
    }

    /**
     * Uses the same half-star image naming as parseBiggerStarImg, with the "big_stars_" prefix.
     * For example, 3.5 gives "big_stars_3_half" and 0.5 gives "big_stars_1".
     */
    public static String parseBigStarImg(double starSum, int contentTotal){
        double starScore = 0;
        if(contentTotal > 0){
            starScore = starSum / contentTotal;
        }
        if((starScore + "").indexOf(".") != -1){
            DecimalFormat df = new DecimalFormat("0.0");
            String star = df.format(starScore);
            if(star != null && toIntValue(star.charAt(2)) == 5
                    && toIntValue(star.charAt(0)) == 0
            ){
                return "big_stars_1";
            }
            if(star != null && toIntValue(star.charAt(2)) == 5){
                return "big_stars_"+ (star.charAt(0)) + "_half";
            }
            if(star != null && toIntValue(star.charAt(2)) > 5){
                return "big_stars_" + (toIntValue(star.charAt(0)) + 1);
            }
            return "big_stars_" + star.charAt(0);
        }else{
            return "big_stars_" + starScore;
        }
    }

    /**
     * Uses the same half-star image naming as parseBiggerStarImg, with the "small_stars_" prefix.
     * For example, 2.6 gives "small_stars_3" and no content gives "small_stars_0".
     */
    public static String parseSmallStarImg(double starSum, int contentTotal){
        double starScore = 0;
        if(contentTotal > 0){
            starScore = starSum / contentTotal;
        }
        if((starScore + "").indexOf(".") != -1){
            DecimalFormat df = new DecimalFormat("0.0");
            String star = df.format(starScore);
            if(star != null && toIntValue(star.charAt(2)) == 5
                    && toIntValue(star.charAt(0)) == 0
                    ){
                return "small_stars_1";
            }
            if(star != null && toIntValue(star.charAt(2)) == 5){
                return "small_stars_"+ (star.charAt(0)) + "_half";
            }
            if(star != null && toIntValue(star.charAt(2)) > 5){
                return "small_stars_" + (toIntValue(star.charAt(0)) + 1);
            }
            return "small_stars_" + star.charAt(0);
        }else{
            return "small_stars_" + starScore;
        }
    }

    /**
     * Builds a star value from integer totals without floating-point division. It keeps the whole
     * quotient and adds 0.5 only when the remainder is more than half of contentTotal, using
     * integer halving. For example, 19 over 4 is 4 with remainder 3; since 3 > 2, the result is
     * 4.5. For 17 over 4 the remainder is 1, so the result is 4.0. A contentTotal of zero returns
     * 0 before any division.
     */
    public static float calculateStar(int starSum, int contentTotal){
        if(contentTotal == 0){
            return 0;
        }
        // Integer division happens before the float conversion, so any fraction is lost here and
        // only the remainder test below can add a half.
        float starScore = starSum/contentTotal;
        int left = starSum%contentTotal;
        if(left != 0 && left > contentTotal / 2){
            starScore = (float) (starScore + 0.5);
        }
        return starScore;
    }

    /**
     * Measures length after each LesConst.BR_TAG match is turned into one space, so a break counts
     * as a single character toward the limit. LesConst.BR_TAG is used as a regular expression.
     * Null content never exceeds the limit.
     */
    public static boolean wordsExceed(String content, int limit){
        if(content != null && content.replaceAll(LesConst.BR_TAG," ").length() > limit){
            return true;
        }
        return false;
    }

    /**
     * The limit test uses break-replaced text, but the cut is taken from the original content. The
     * kept part plus "..." is limit + 3 characters long. Null or short content is returned
     * unchanged.
     */
    public static String shortWords(String content, int limit){
        if(content != null && content.replaceAll(LesConst.BR_TAG," ").length() > limit){
            return content.substring(0,limit) + "...";
        }
        return content;
    }

    /**
     * Computes the ceiling of dataSize / rowTotal, so 7 items at 3 per row need 3 rows. A rowTotal
     * of zero throws ArithmeticException.
     */
    public static int calRowSize(int dataSize, int rowTotal){
        return dataSize % rowTotal == 0 ? dataSize / rowTotal : dataSize / rowTotal
                + 1;
    }

    /**
     * Describes how long ago postTime (in formatDefault) was. Under a minute gives "N 秒前" (seconds
     * ago), under an hour gives minutes, and under a day gives hours; anything older shows the
     * post date as MM/dd/yyyy. For example, a post 5400 seconds old is not under 60 minutes, and
     * 5400 / 3600 = 1 gives "1 小时前". An unparseable postTime is logged and returns "". A time in
     * the future gives a negative second count.
     */
    public static String postTime(String postTime){
        String tip = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(Utils.formatDefault);
            // Formatting the current time and parsing it back drops milliseconds, so both ends
            // have whole-second precision and cha is exact seconds.
            String curTime = sdf.format(new Date()).toString();
            java.util.Date start = sdf.parse(postTime);
            java.util.Date end = sdf.parse(curTime);
            long cha = (end.getTime() - start.getTime()) / 1000;
            if (cha < 60){
                tip = cha + " 秒前";
            }else if(cha / 60 < 60){
                tip = (cha / 60) + " 分钟前";
            } else if (cha / 3600 < 24) {
                tip = (cha / 3600) + " 小时前";
            } else{
                Date date = sdf.parse(postTime);
                tip = new java.text.SimpleDateFormat(formatMdySlash).format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tip;
    }

    /**
     * Even indexes, 0 included, get the "oddRow" class and odd indexes get none, so with 0-based
     * rows the first row, third row and so on are striped.
     */
    public static String rowCss(int row){
        return row % 2 == 0 ? "oddRow": "";
    }

    /**
     * Even column indexes give "leftItem" and odd ones give "rightItem", which lays items out two
     * per row from 0-based indexes.
     */
    public static String columnCss(int column){
        return column % 2 == 0 ? "leftItem" : "rightItem";
    }

    /**
     * Maps hour keys as they appear in business-hours text, such as "13" or "13.5", to 12-hour
     * labels. It stays null until fillHoursDesc first runs.
     */
    static Hashtable<String, String> hoursDesc = null;

    /**
     * Returns the label for the start hour of the first comma item only. For example,
     * "0-11-14,0-16-21" takes "0-11-14", then start "11", then "11:00 am". An item without a "-"
     * is logged and gives "". A start key missing from the table gives null, the result of
     * Hashtable.get.
     */
    public static String orderStartAt(String bizHour){
        if(bizHour == null){
            return "";
        }
        String orderHour = "";
        if(hoursDesc == null){
            fillHoursDesc();
        }
        if(!isNullOrEmpty(bizHour)){
            try {
                String[] items = bizHour.split(",");
                String firstItem = items[0];
                // Index 0 of an item is the day code and index 1 is the start hour.
                String startLine = firstItem.split("-")[1];
                orderHour = hoursDesc.get(startLine);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return orderHour;
    }

    /**
     * Fills 48 entries, whole and half hours for all 24 hours. Keys must match the stored text
     * exactly, so a value written as "13.0" or "13.50" finds no label.
     */
    private static void fillHoursDesc(){
        hoursDesc = new Hashtable<String, String>();
        hoursDesc.put("6","6:00 am");
        hoursDesc.put("6.5","6:30 am");
        hoursDesc.put("7","7:00 am");
        hoursDesc.put("7.5","7:30 am");
        hoursDesc.put("8","8:00 am");
        hoursDesc.put("8.5","8:30 am");
        hoursDesc.put("9","9:00 am");
        hoursDesc.put("9.5","9:30 am");
        hoursDesc.put("10","10:00 am");
        hoursDesc.put("10.5","10:30 am");
        hoursDesc.put("11","11:00 am");
        hoursDesc.put("11.5","11:30 am");
        hoursDesc.put("12","12:00 pm");
        hoursDesc.put("12.5","12:30 pm");
        hoursDesc.put("13","1:00 pm");
        hoursDesc.put("13.5","1:30 pm");
        hoursDesc.put("14","2:00 pm");
        hoursDesc.put("14.5","2:30 pm");
        hoursDesc.put("15","3:00 pm");
        hoursDesc.put("15.5","3:30 pm");
        hoursDesc.put("16","4:00 pm");
        hoursDesc.put("16.5","4:30 pm");
        hoursDesc.put("17","5:00 pm");
        hoursDesc.put("17.5","5:30 pm");
        hoursDesc.put("18","6:00 pm");
        hoursDesc.put("18.5","6:30 pm");
        hoursDesc.put("19","7:00 pm");
        hoursDesc.put("19.5","7:30 pm");
        hoursDesc.put("20","8:00 pm");
        hoursDesc.put("20.5","8:30 pm");
        hoursDesc.put("21","9:00 pm");
        hoursDesc.put("21.5","9:30 pm");
        hoursDesc.put("22","10:00 pm");
        hoursDesc.put("22.5","10:30 pm");
        hoursDesc.put("23","11:00 pm");
        hoursDesc.put("23.5","11:30 pm");
        hoursDesc.put("0","12:00 am");
        hoursDesc.put("0.5","12:30 am");
        hoursDesc.put("1","1:00 am");
        hoursDesc.put("1.5","1:30 am");
        hoursDesc.put("2","2:00 am");
        hoursDesc.put("2.5","2:30 am");
        hoursDesc.put("3","3:00 am");
        hoursDesc.put("3.5","3:30 am");
        hoursDesc.put("4","4:00 am");
        hoursDesc.put("4.5","4:30 am");
        hoursDesc.put("5","5:00 am");
        hoursDesc.put("5.5","5:30 am");
    }

    /**
     * Unlike orderStartAt, this returns "" for an unknown key, so getBizHours and getHoursToday
     * render unknown hours as empty text.
     */
    public static String getHourText(String time){
        if(hoursDesc == null){
            fillHoursDesc();
        }
        if(hoursDesc.containsKey(time)){
            return hoursDesc.get(time);
        }
        return "";
    }

    /**
     * Reports whether any item's day code covers today; the hours are not checked. Today is taken
     * from Calendar.DAY_OF_WEEK and converted to the Monday-first index. For example, on a
     * Saturday the index is "5", and the item "8-10-22" matches because code 8 covers 5 and 6. An
     * item whose day part fails to parse is logged and returns false.
     */
    public static boolean orderTakingToday(String bizHour){
        if(bizHour == null ){
            return false;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            String weekDayStr = getWeekdayIndex(weekDay);
            String[] hours = bizHour.split(",");
            for(int i = 0; i < hours.length; i++){
                String item = hours[i];
                String itemDay = item.split("-")[0];
                if(dayMatches(itemDay, weekDayStr)){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Tests whether day code dayItem covers the Monday-first index day. Codes 0 to 6 must match
     * exactly. The range codes cover: 7 Monday to Friday, 8 Saturday and Sunday, 9 Monday to
     * Saturday, 10 every day, 11 Sunday to Thursday, 12 Friday and Saturday, 13 Monday to
     * Thursday, 14 Friday to Sunday, and 15 Tuesday to Sunday. These agree with the labels in
     * getWeekday.
     */
    private static boolean dayMatches(String dayItem, String day){
        int d = toIntValue(day);
        if(dayItem.equals(day)) return true;
        if(dayItem.equals("7")) return d >= 0 && d < 5;
        if(dayItem.equals("8")) return d >= 5 && d < 7;
        if(dayItem.equals("9")) return d >= 0 && d < 6;
        if(dayItem.equals("10")) return d >= 0 && d < 7;
        if(dayItem.equals("11")) return d == 6 || (d >= 0 && d < 4);
        if(dayItem.equals("12")) return d >= 4 && d < 6;
        if(dayItem.equals("13")) return d >= 0 && d < 4;
        if(dayItem.equals("14")) return d >= 4 && d < 7;
        if(dayItem.equals("15")) return d >= 1 && d < 7;
        return false;
    }

    /**
     * Removes one trailing c only, so "a,," with ',' gives "a,". Null input gives "" rather than
     * null.
     */
    public static String cutLastChar(String str, char c){
        if(str != null && !str.equals("") && str.charAt(str.length() - 1) == c){
            return str.substring(0, str.length() - 1);
        }
        return (str != null ? str : "");
    }

    /**
     * Produces the HTML selected attribute for an option element when target equals source. A null
     * target yields "".
     */
    public static String optionSelected(String source, String target){
       if(target != null && target.equals(source)){
           return "selected=\"selected\"";
       }
       return "";
    }

    /**
     * Appends item=value pairs from the two parallel arrays to url. Pairs with a null name or
     * value are skipped, and so are names listed in excudeStrs. Values are appended as given,
     * without encoding. values must be at least as long as items. For example, "/list" with items
     * {"a","b"}, values {"1","2"} and exclusion {"b"} gives "/list?a=1".
     */
    public static String addLinkParams(String url, String[] items, String[] values, String[] excudeStrs){
        if(url == null || items == null || values == null){
            return null;
        }
        StringBuffer link = new StringBuffer(url);
        for(int i = 0; i < items.length; i++){
            String item = items[i];
            String value = values[i];
            if(item == null || value == null){
                continue;
            }
            // true means the pair is kept; a name found in excudeStrs sets it to false.
            boolean filter = true;
            if(excudeStrs != null){
                for(int j = 0; j < excudeStrs.length; j++){
                    String str = excudeStrs[j];
                    if(item.equals(str)){
                        filter = false;
                        break;
                    }
                }
            }
            if(filter){
                // The test looks at the whole buffer, so a url that already carries a query string
                // continues it with "&" from the first pair on.
                if(link.indexOf("?") == -1){
                    link.append("?");
                    link.append(item);
                    link.append("=");
                    link.append(value);
                }else{
                    link.append("&");
                    link.append(item);
                    link.append("=");
                    link.append(value);
                }
            }
        }
        return link.toString();
    }

    /**
     * Both strings must be non-empty, so two empty or null tabs never count as selected.
     */
    public static boolean tabSelected(String current, String item){
        if(isNullOrEmpty(current) || isNullOrEmpty(item)){
            return false;
        }
        if(current.equals(item)){
            return true;
        }
        return false;
    }

    /**
     * Joins parts in year-month-day order and skips null parts. With day null, a trailing "-"
     * remains after the month.
     */
    public static String getBirthday(String month, String day, String year){
        StringBuffer birthday = new StringBuffer();
        if(year != null){
            birthday.append(year);
            birthday.append("-");
        }
        if(month != null){
            birthday.append(month);
            birthday.append("-");
        }
        if(day != null){
            birthday.append(day);
        }
        return birthday.toString();
    }

    /**
     * Returns the dash-separated parts, or null when the text has no dash, so the caller must
     * check for null before indexing.
     */
    public static String[] getBirthdayItems(String date){
        if(date != null && date.indexOf("-") != -1){
            return date.split("-");
        }
        return null;
    }

    /**
     * Keeps the part before the first comma; text without a comma is returned whole, and null
     * becomes "".
     */
    public static String splitCity(String cityCounty){
        String city = cityCounty != null ? cityCounty : "";
        if(city.indexOf(",") != -1){
            String[] items = city.split(",");
            city = items[0];
        }
        return city;
    }

    /**
     * Returns the second comma part only, so "a,b,c" gives "b"; without a comma the result is "".
     */
    public static String splitCounty(String cityCounty){
        if(cityCounty != null && cityCounty.indexOf(",") != -1){
            String[] items = cityCounty.split(",");
            return items[1];
        }
        return "";
    }

    /**
     * Averages with one decimal using DecimalFormat's default half-even rounding, so 10 over 3
     * gives "3.3" and zero items give "0.0".
     */
    public static String calculatePrice(double priceSum, int contentTotal){
        double starScore = 0;
        if(contentTotal > 0){
            starScore = priceSum / contentTotal;
        }
        DecimalFormat df = new DecimalFormat("0.0");
        String price = df.format(starScore);
        return price;
    }

    public static String calculatePrice(double price){
        DecimalFormat df = new DecimalFormat("0.0");
        String priceFormatted = df.format(price);
        return priceFormatted;
    }

    /**
     * Returns the "hidden" class for values of 0 or less, and also for anything Integer parsing
     * rejects, such as "2.5" or "abc", since those convert to 0.
     */
    public static String numberHidden(Object value){
        int num = toIntValue(value);
        if(num <= 0){
            return "hidden";
        }
        return "";
    }

    /**
     * Joins the parts without padding, so single-digit parts stay unpadded and null parts print as
     * "null".
     */
    public static String joinTime(String date, String hour, String min, String sec){
        return date + " " + hour + ":" + min + ":" + sec;
    }

    /**
     * Formats with one decimal and half-even rounding, so 2.25 gives "2.2" and 2.35 gives "2.4".
     */
    public static String calculate(double num){
        DecimalFormat df = new DecimalFormat("0.0");
        String formattedNum = df.format(num);
        return formattedNum;
    }

    /**
     * Formats with two decimals, the form used for prices by getActivityPricesText and
     * getBookingStats.
     */
    public static String calculate2(double num){
        DecimalFormat df = new DecimalFormat("0.00");
        String formattedNum = df.format(num);
        return formattedNum;
    }

    /**
     * Matches exactly four fixed city names; a null name throws NullPointerException.
     */
    public static boolean isMunicipality(String name){
        if(name.equals("北京")
                || name.equals("上海")
                || name.equals("天津")
                || name.equals("重庆")){
            return true;
        }
        return false;
    }

    public static final String formatYmdhmSlash = "yyyy/MM/dd HH:mm";

    /**
     * Is the format postTime, getTimeTip, deformat and the null-format case of formatDate rely on;
     * stored times must follow it to parse.
     */
    public static final String formatDefault = "yyyy-MM-dd HH:mm:ss";

    public static final String formatYmdhm = "yyyy-MM-dd HH:mm";

    public static final String formatYmd = "yyyy-MM-dd";

    public static final String formatYmdNoHL = "yyyyMMdd";

    public static final String formatMdySlash = "MM/dd/yyyy";

    /**
     * Maps day codes 0..15 to Chinese labels. It is filled on the first getWeekday call and uses
     * the same codes as dayMatches.
     */
    public static Hashtable<String, String> weekdays = null;

    /**
     * Is Sunday-first, unlike the Monday-first indexes the business-hours helpers use.
     */
    public static String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Returns the label for a Monday-first index or a range code. For example, "4" gives Friday
     * and "7" gives Monday to Friday. Unknown codes give null.
     */
    public static String getWeekday(String weekday){
        if(weekdays == null){
            weekdays = new Hashtable<String, String>();
            weekdays.put("0", "周一");
            weekdays.put("1", "周二");
            weekdays.put("2", "周三");
            weekdays.put("3", "周四");
            weekdays.put("4", "周五");
            weekdays.put("5", "周六");
            weekdays.put("6", "周日");
            weekdays.put("7", "周一至周五");
            weekdays.put("8", "周六至周日");
            weekdays.put("9", "周一至周六");
            weekdays.put("10", "周一至周日");
            weekdays.put("11", "周日至周四");
            weekdays.put("12", "周五至周六");
            weekdays.put("13", "周一至周四");
            weekdays.put("14", "周五至周日");
            weekdays.put("15", "周二至周日");
        }
        return weekdays.get(weekday);
    }

    public static boolean isYes(int numericTag){
        return numericTag == LesConst.YES;
    }

    /**
     * The order of these labels must match the comma-separated ids in the "label_ids" setting,
     * because entries are paired by position.
     */
    private static String[] labels = {"默认标签", "即将体验的", "即将评论的"};

    /**
     * LABEL_ID_MAP and ID_LABEL_MAP are built together by whichever of getLabelId or getLabel runs
     * first.
     */
    private static Map<String, String> LABEL_ID_MAP = null;

    private static Map<String, String> ID_LABEL_MAP = null;

    /**
     * On first use, reads "label_ids" from Configuration, splits it on commas and pairs id i with
     * label i in both directions. If the setting has fewer than three ids, the loop throws
     * ArrayIndexOutOfBoundsException after the maps were created, so later calls see non-null,
     * partly filled maps. Extra ids are ignored.
     */
    public static String getLabelId(String label){
        if(LABEL_ID_MAP == null){
            LABEL_ID_MAP = new HashMap<String, String>();
            ID_LABEL_MAP = new HashMap<String, String>();
            String idStr = Configuration.getString("label_ids");
            String[] ids = idStr.split(",");
            for(int i = 0; i < labels.length; i++){
                LABEL_ID_MAP.put(labels[i], ids[i]);
                ID_LABEL_MAP.put(ids[i], labels[i]);
            }
        }
        return LABEL_ID_MAP.get(label);
    }

    /**
     * Performs the same one-time build as getLabelId and then looks up the label for an id; an
     * unknown id gives null.
     */
    public static String getLabel(String labelId){
        if(LABEL_ID_MAP == null){
            LABEL_ID_MAP = new HashMap<String, String>();
            ID_LABEL_MAP = new HashMap<String, String>();
            String idStr = Configuration.getString("label_ids");
            String[] ids = idStr.split(",");
            for(int i = 0; i < labels.length; i++){
                LABEL_ID_MAP.put(labels[i], ids[i]);
                ID_LABEL_MAP.put(ids[i], labels[i]);
            }
        }
        return ID_LABEL_MAP.get(labelId);
    }

    public static Map<String, String> ALCOHOL = null;

    public static Map<String, String> MEALS_SERVED = null;

    public static Map<String, String> MUSIC = null;

    public static Map<String, String> PARKING = null;

    public static Map<String, String> SMOKING = null;

    public static Map<String, String> WIFI = null;

    public static Map<String, String> addiPropertyText = null;

    public static Map<String, String> generalFeatures = null;

    public static Map<String, LinkedHashMap<String, String>> noGeneralFeatures = null;

    /**
     * Returns "city, province" unless both names are equal, so "X" with "X" gives just "X".
     */
    public static String catCityProvince(String city, String province){
        StringBuffer cityProvince = new StringBuffer(city);
        if(province.equals(city)){
            return cityProvince.toString();
        }
        return cityProvince.append(", ").append(province).toString();
    }

    /**
     * Produces the "(WxH)" tag that parsePhotoRandomPixelPart, getPhotoWidth and getPhotoHeight
     * read back, for example "(640x480)".
     */
    public static String catPhotoRadioPixelPart(int width, int height){
        return "(" + width + "x" + height + ")";
    }

    /**
     * Takes the text between the first "(" and the first ")" and splits it on "x", so
     * "a.jpg(640x480)" gives {"640","480"}. The "x" test covers the whole text, not only the
     * bracketed part.
     */
    public static String[] parsePhotoRandomPixelPart(String text){
        if(text.indexOf("(") != -1
                && text.indexOf(")") != -1){
            if(text.indexOf("x") != -1){
                String part = text.substring(text.indexOf("(") + 1, text.indexOf(")"));
                return part.split("x");
            }
        }
        return null;
    }

    public static String parsePhotoRandomPixelWidth(String text){
        String[] parts = parsePhotoRandomPixelPart(text);
        if(parts != null && parts.length != 0){
            return parts[0];
        }
        return "";
    }

    /**
     * Assumes the split produced two parts; a bracket holding only one number leaves no index 1.
     */
    public static String parsePhotoRandomPixelHeight(String text){
        String[] parts = parsePhotoRandomPixelPart(text);
        if(parts != null && parts.length != 0){
            return parts[1];
        }
        return "";
    }

    /**
     * Strips one pair of surrounding double quotes, so "\"abc\"" becomes "abc"; unquoted or
     * half-quoted text is unchanged.
     */
    public static String clearQuote(String str){
        if(str == null){
            return str;
        }
        if(str.startsWith("\"") && str.endsWith("\"")){
            return str.substring(1, str.length() - 1);
        }
        return str;
    }

    /**
     * Reads flat JSON-like key/value text loosely, without a JSON parser. The pattern takes each
     * run of characters free of brackets and braces. Each run is split on commas, and each piece
     * with a colon gives key = part 0 and value = part 1, with surrounding quotes stripped. For
     * example, {"wifi":"yes","parking":"no"} gives wifi=yes and parking=no. Values holding a comma
     * or colon are cut, and spaces are not trimmed, so a space before a quote keeps the quotes.
     * Null or empty input returns null.
     */
    public static Map<String, Object> getAdditionalInfoMap(String jsonText){
        if(jsonText == null || jsonText.length() == 0){
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Pattern pattern = Pattern.compile("([^\\[\\]{}]+)");
        Matcher m = pattern.matcher(jsonText);
        while (m.find()) {
            String kvTextGroup = m.group(1);
            String[] kvTexts = kvTextGroup.split(",");
            for(int i = 0; i < kvTexts.length; i++) {
                String elem = kvTexts[i];
                if(elem.indexOf(":") != -1){
                    String[] items = elem.split(":");
                    map.put(clearQuote(items[0]), clearQuote(items[1]));
                }
            }
        }
        return map;
    }

    public static String addQuote(String str){
        if(str == null){
            return str;
        }
        return new StringBuffer().append("\"").append(str).append("\"").toString();
    }

    /**
     * Collects each run free of brackets and braces. For [{"a":1},{"b":2}] the runs are "a":1,
     * then the lone "," between objects, then "b":2, so separators show up as items.
     */
    public static List<String> getPropertiesList(String str){
        List<String> propertiesList = new ArrayList<String>();
        Pattern pattern = Pattern.compile("([^\\[\\]{}]+)");
        Matcher m = pattern.matcher(str);
        while (m.find()) {
            String s = m.group(1);
            propertiesList.add(s);
        }
        return propertiesList;
    }

    /**
     *
    *@param bizHours day-from-to comma separated
     *              i.e., 0-11-14,0-16-21 building array through using comma
     *              mon 11-14 mon 16-21,map structure
     */
    public static Map<String, List<String>> getBizHours(String bizHours){
        // The LinkedHashMap keeps days in the order they first appear, and every range for a day
        // goes into that day's list. For example, "0-11-14,0-16-21" gives "0" mapped to "11:00 am
        // - 2:00 pm" and "4:00 pm - 9:00 pm". Items that do not split into exactly three parts are
        // skipped, and unknown hour keys render as empty text around " - ".
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        if(isNullOrEmpty(bizHours)){
            return map;
        }
        String[] items = bizHours.split(",");
        for(int i = 0; i < items.length; i++){
            String item = items[i];
            String[] itemProps = item.split("-");
            if(itemProps == null || itemProps.length != 3){
                continue;
            }
            String day = itemProps[0];
            List<String> dateList = null;
            if(map.containsKey(day)){
                dateList = map.get(day);
            }else{
                dateList = new ArrayList<String>();
                map.put(day, dateList);
            }
            dateList.add(getHourText(itemProps[1]) + " - " + getHourText(itemProps[2]));
        }
        return map;
    }

    /**
     * @param bizHours comma separated day-from-to items
     */
    public static String getHoursToday(String bizHours){
        // Empty input returns null here, while an input with no range for today returns "".
        if(isNullOrEmpty(bizHours)){
            return null;
        }
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The current time is held as minutes since midnight, so 14:30 is 870. Item hours are
        // multiplied by 60 to compare with it.
        float minuteOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 +
                Calendar.getInstance().get(Calendar.MINUTE);
        String day = getWeekdayIndex(dayOfWeek);
        StringBuffer hoursOfToday = new StringBuffer();
        String[] items = bizHours.split(",");
        boolean filtered = false;
        // split items whose finish time is smaller than start time into two parts around midnight
        List<String> replaceItems = new ArrayList<String>();
        for(int i = 0; i < items.length; i++){
            String item = items[i];
            String[] itemProps = item.split("-");
            if(itemProps.length != 3){
                continue;
            }
            // For example, "4-20-2" becomes "4-20-0" and "4-0-2". An end of 0 is left whole,
            // because the open test below already treats an end below the start as running past
            // midnight.
            if(toFloatValue(itemProps[2]) < toFloatValue(itemProps[1])
                    && toFloatValue(itemProps[2]) != 0){
                replaceItems.add(itemProps[0] + "-" + itemProps[1] + "-" + "0");
                replaceItems.add(itemProps[0] + "-" + "0" + "-" + itemProps[2]);
            }else{
                replaceItems.add(item);
            }
        }
        // The status starts as the closed text "暂停营业" and is cleared to "" as soon as any range
        // covering today contains the current minute. Later non-matching ranges never restore it.
        String status = "暂停营业";
        // Keeps the day code of the last item that covers today. The display pass below shows only
        // items with that exact code.
        String selectedItem = "";
        for(int i = 0; i< replaceItems.size(); i++){
            String item = replaceItems.get(i);
            String[] itemProps = item.split("-");
            if(itemProps.length != 3){
                continue;
            }
            String dayItem = itemProps[0];
            // Uses the same day-code coverage as dayMatches, written out inline.
            if(dayItem.equals(day)){
                filtered = true;
            }else if(dayItem.equals("7")){
                if(toIntValue(day) >= 0 && toIntValue(day) < 5){
                    filtered = true;
                }else{
                    filtered = false;
                }
            }else if(dayItem.equals("8")){
                if(toIntValue(day) >= 5 && toIntValue(day) < 7){
                    filtered = true;
                }else{
                    filtered = false;
                }
            }else if(dayItem.equals("9")){
                if(toIntValue(day) >= 0 && toIntValue(day) < 6){
                    filtered = true;
                }else{
                    filtered = false;
                }
            }else if(dayItem.equals("10")){
                if(toIntValue(day) >= 0 && toIntValue(day) < 7){
                    filtered = true;
                }else{
                    filtered = false;
                }
            }else if(dayItem.equals("11")){
                if(toIntValue(day) == 6 || (toIntValue(day) >= 0 && toIntValue(day) < 4)){
                    filtered = true;
                }else{
                    filtered = false;
                }
            }
            else if(dayItem.equals("12")){
                if(toIntValue(day) >= 4 && toIntValue(day) < 6){
                    filtered = true;
                }else{
                    filtered = false;
                }
            }
            else if(dayItem.equals("13")){
                if(toIntValue(day) >= 0 && toIntValue(day) < 4){
                    filtered = true;
                }else{
                    filtered = false;
                }
            }
            else if(dayItem.equals("14")){
                if(toIntValue(day) >= 4 && toIntValue(day) < 7){
                    filtered = true;
                }else{
                    filtered = false;
                }
            }
            else if(dayItem.equals("15")){
                if(toIntValue(day) >= 1 && toIntValue(day) < 7){
                    filtered = true;
                }else{
                    filtered = false;
                }
            }else{
                filtered = false;
            }
            if(filtered){
                selectedItem = dayItem;
                // Start and end are compared as minutes, and both bounds are exclusive. For
                // "4-20-0" at 21:15 (1275 minutes), the second clause holds because 1200 < 1275
                // and end 0 < start 20. For "4-0-2" the first clause holds from just after
                // midnight until 02:00. Equal start and end counts as open around the clock.
                if(toFloatValue(itemProps[1]) * 60 <  minuteOfDay && minuteOfDay < toFloatValue(itemProps[2]) * 60
                        // cross-day ranges
                        || toFloatValue(itemProps[1]) * 60 < minuteOfDay && toFloatValue(itemProps[2]) < toFloatValue(itemProps[1])
                        || minuteOfDay < toFloatValue(itemProps[2]) * 60 && toFloatValue(itemProps[2]) < toFloatValue(itemProps[1])
                        || itemProps[1].equals(itemProps[2]) // open status when start time equals end time
                        ){
                    status = "";
                }
            }
        }
        // The display pass reads the original, unsplit items, so an overnight range still shows
        // once, as "8:00 pm - 2:00 am". If several codes cover today, such as "7" and "4", only
        // ranges with the last matched code are listed, although the status considered all of
        // them.
        if(!isNullOrEmpty(selectedItem)){
            for(int i = 0; i< items.length; i++){
                String item = items[i];
                String[] itemProps = item.split("-");
                if(itemProps.length != 3){
                    continue;
                }
                String dayItem = itemProps[0];
                if(dayItem.equals(selectedItem)){
                    hoursOfToday.append(" ");
                    hoursOfToday.append(getHourText(itemProps[1]));
                    hoursOfToday.append(" - ");
                    hoursOfToday.append(getHourText(itemProps[2]));
                }
            }
        }
        // The result has the form of today's label, each range with a leading space, then the
        // status in a strong.closednow element; the status element is empty when open. With no
        // listed range the result is "".
        if(hoursOfToday.length() > 0){
            hoursOfToday.insert(0, getWeekday(day));
            hoursOfToday.append("<strong class=\"closednow\">");
            hoursOfToday.append(status);
            hoursOfToday.append("</strong>");
        }
        return hoursOfToday.toString();
    }

    /**
     * Calendar.AM is 0, so any other AM_PM value reads as "pm".
     */
    public static String getAmPm(){
        int amPm = Calendar.getInstance().get(Calendar.AM_PM);
        if(amPm == 0){
            return "am";
        }else{
            return "pm";
        }
    }

    /**
     * Removes "<br/>", carriage returns and line feeds before cutting, so the limit counts visible
     * characters. No ellipsis is added, and null gives "".
     */
    public static String cutContent(String content, int limit){
        if(content == null){
            return "";
        }
        String c = content.replaceAll("<br/>", "");
        c = c.replaceAll("\r", "");
        c = c.replaceAll("\n", "");
        if(c.length() > limit){
            return c.substring(0, limit);
        }else{
            return c;
        }
    }

    /**
     * Pads the current minute to two digits, so 7 gives "07".
     */
    public static String getMinute(){
        int min = Calendar.getInstance().get(Calendar.MINUTE);
        if(min < 10){
            return "0" + min;
        }else{
            return "" + min;
        }
    }

    /**
     * Pairs prices and units by position as "￥price/ unit", joins pairs with commas and stops at
     * the shorter list. For example, "10,20" with "斤,箱" gives "￥10/ 斤,￥20/ 箱". A null pricesUnit
     * throws inside the try, is logged, and leaves the output empty.
     */
    public static String getPrices(String prices, String pricesUnit){
        StringBuffer buf = new StringBuffer();
        if(isNullOrEmpty(prices)){
            return buf.toString();
        }
        try {
            String[] itemsPrice = prices.split(",");
            String[] itemsPriceUnit = pricesUnit.split(",");
            for(int i = 0; i < itemsPrice.length; i++){
                String price = itemsPrice[i];
                if(i < itemsPriceUnit.length){
                    String unit = itemsPriceUnit[i];
                    buf.append("￥");
                    buf.append(price);
                    buf.append("/ ");
                    buf.append(unit);
                    buf.append(",");
                }else{
                    break;
                }
            }
            // Removes the trailing comma. When nothing was written, this throws on the empty
            // buffer, and the catch returns "".
            buf.deleteCharAt(buf.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * -1 marks ts as absent and any tid of 0 or below marks tid as absent. For example, (5, 2)
     * gives "?tid=5&ts=2", (5, -1) gives "?tid=5" and (0, -1) gives "".
     */
    public static String getTagParm(long tid, int ts){
        String parm = "";
        if(tid > 0 && ts != -1){
            parm = "?tid=" + tid + "&ts=" + ts;
        }else if(tid > 0){
            parm = "?tid=" + tid;
        }else if(ts != -1){
            parm = "?ts=" + ts;
        }
        return parm;
    }

    /**
     * Uses the last "(" and ")" so earlier brackets in a file name are skipped. For example,
     * "a(1).jpg(640x480)" gives "width:640px;height:480px;". A bracket without "x" gives "".
     */
    public static String getPhotoZoomWH(String photoText){
        if(photoText == null || photoText.indexOf("(") == -1 || photoText.indexOf(")") == -1){
            return "";
        }
        StringBuffer buf = new StringBuffer();
        String photoWH = photoText.substring(photoText.lastIndexOf("(") + 1, photoText.lastIndexOf(")"));
        if(photoWH.indexOf("x") == -1){
           return "";
        }
        photoWH = photoWH.trim();
        String[] items = photoWH.split("x");
        buf.append("width:");
        buf.append(items[0]);
        buf.append("px;");
        buf.append("height:");
        buf.append(items[1]);
        buf.append("px;");
        return buf.toString();
    }

    /**
     * Maps LesConst.NO to the off-shelf text and LesConst.YES to the on-shelf text; any other
     * state gives "".
     */
    public static String getProductFilterText(int state){
        if(state == LesConst.NO){
            return "下架中";
        }else if(state == LesConst.YES){
            return "上架中";
        }
        return "";
    }

    /**
     * Wraps prices in a red span, each price bold, paired with a unit by position and stopping at
     * the shorter list. For example, "10" with "斤" gives <span class="red"><b>￥10</b> / 斤 </span>.
     */
    public static String getProductPriceText(String prices, String priceUnits){
        StringBuffer buf = new StringBuffer();
        if(isNullOrEmpty(prices) || isNullOrEmpty(priceUnits)){
            return buf.toString();
        }
        String[] pricesArr = prices.split(",");
        String[] priceUnitsArr = priceUnits.split(",");
        buf.append("<span class=\"red\">");
        for(int i = 0; i < pricesArr.length; i++){
            if(i < priceUnitsArr.length){
                buf.append("<b>");
                buf.append("￥").append(pricesArr[i]);
                buf.append("</b>");
                buf.append(" / ").append(priceUnitsArr[i]);
                buf.append(", ");
            }else{
                break;
            }
        }
        // Removes only the comma of the final ", ", so one space remains before the closing span.
        if(buf.toString().endsWith(", ")){
            buf.deleteCharAt(buf.length() - 2);
        }
        buf.append("</span>");
        return buf.toString();
    }

    /**
     * Both costs parsing to 0, which includes empty, null and non-numeric text, gives "免费" (free).
     * Equal values show once. An empty side shows the other. Otherwise the result is "min - max".
     * For example, ("", "50") gives "50", ("30", "30") gives "30" and ("20", "50") gives "20 -
     * 50".
     */
    public static String getEventCost(String minCost, String maxCost){
        StringBuffer buf = new StringBuffer();
        if(Utils.toDoubleValue(minCost) == 0 && Utils.toDoubleValue(maxCost) == 0){
            buf.append("免费");
        }else if(Utils.toDoubleValue(minCost) == Utils.toDoubleValue(maxCost)){
            buf.append(minCost);
        }else if(isNullOrEmpty(minCost)){
            buf.append(maxCost);
        }else if(isNullOrEmpty(maxCost)){
            buf.append(minCost);
        }else{
            buf.append(minCost);
            buf.append(" - ");
            buf.append(maxCost);
        }
        return buf.toString();
    }

    /**
     * Converts Calendar.DAY_OF_WEEK to the Monday-first index the business-hours codes use, so
     * MONDAY gives "0" and SUNDAY gives "6". Any other value gives "".
     */
    public static String getWeekdayIndex(int calendarConst){
        String weekday = "";
        if(calendarConst == Calendar.SUNDAY){
            weekday = "6";
        }else if(calendarConst == Calendar.MONDAY){
            weekday = "0";
        }else if(calendarConst == Calendar.TUESDAY){
            weekday = "1";
        }else if(calendarConst == Calendar.WEDNESDAY){
            weekday = "2";
        }else if(calendarConst == Calendar.THURSDAY){
            weekday = "3";
        }else if(calendarConst == Calendar.FRIDAY){
            weekday = "4";
        }else if(calendarConst == Calendar.SATURDAY){
            weekday = "5";
        }
        return weekday;
    }

    /**
     * Entries that fail to parse become 0, and 0 never equals a userId that passed the > 0 check,
     * so they never match.
     */
    public static boolean subscribed(long userId, String subscribeIds){
        try{
            if(userId > 0 && !isNullOrEmpty(subscribeIds)){
                String[] userIds = subscribeIds.split(",");
                for(String uid : userIds){
                    if(userId == toLongValue(uid)){
                        return true;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prefixes LesConst.HTTP_TAG unless the url already starts with it, so a url starting with any
     * other scheme still gets the prefix. Null or empty input gives "".
     */
    public static String padHttpTag(String url){
        if(isNullOrEmpty(url)){
            return "";
        }
        if(!url.startsWith(LesConst.HTTP_TAG)){
            return LesConst.HTTP_TAG + url;
        }
        return url;
    }

    public static void main(String[] args){
        System.out.println(getSessionId());
    }

    /**
     * Toggles userId in a comma list. If present, every occurrence is removed; if absent, it is
     * put in front. For example, "3,7,9" with 7 gives "3,9", with 5 gives "5,3,7,9", and an empty
     * list with 5 gives "5".
     */
    public static String formatSubscribes(String subscribeIdsStr, long userId){
        String text = "";
        if(isNullOrEmpty(subscribeIdsStr)){
            text = userId + "";
        }else{
            String[] items = subscribeIdsStr.split(",");
            StringBuffer buf = new StringBuffer();
            boolean subscribed = false;
            for(String subscribeCurId : items){
                if(toLongValue(subscribeCurId) == userId){
                    // do not append str currently
                    subscribed = true;
                }else{
                    // Each kept id gets a leading comma, so removal only drops the first character
                    // and adding only prepends the id. Both yield a well-formed list.
                    buf.append(",");
                    buf.append(subscribeCurId);
                }
            }
            if(subscribed){
                if(buf.length() != 0){
                    buf.deleteCharAt(0);
                }
                text = buf.toString();
            }else{
                text = userId + buf.toString();
            }
        }
        return text;
    }

    /**
     * Whitespace-only text counts as non-empty.
     */
    public static boolean isNullOrEmpty(String str){
        if(str == null || str.equals("")){
            return true;
        }
        return false;
    }

    /**
     * Accepts either a String or a String[]. A non-empty String becomes a one-element array, an
     * array is returned as is, and null or "" gives null.
     */
    public static String[] toStringArray(Object obj){
        String intVal = null;
        String[] strVal = null;
        try {
            intVal = (String) obj;
        } catch (Exception e) {
            // Only non-String input reaches this cast. Input that is neither String nor String[]
            // makes it throw ClassCastException out of the method.
            strVal = (String[]) obj;
        }
        if(intVal != null && !intVal.equals("")){
            return new String[]{intVal};
        }else{
            if(strVal != null && !strVal.equals("")){
                return strVal;
            }
        }
        return null;
    }

    /**
     * Calls String.valueOf and trims the result, so surrounding spaces are dropped. Null gives "".
     */
    public static String toStringValue(Object obj){
        String defVal = "";
        if(obj != null){
            try {
                defVal = String.valueOf(obj).trim();
            } catch (Exception e) {

            }
        }
        return defVal;
    }

    public static String toStringValue(Object obj, String defVal){
        if(obj != null){
            try {
                defVal = String.valueOf(obj).trim();
            } catch (Exception e) {

            }
        }
        return defVal;
    }

    /**
     * Parses the trimmed toString form. For example, " 3.5 " gives 3.5, while null and unparseable
     * text give 0.
     */
    public static double toDoubleValue(Object obj){
        double defVal = 0;
        if(obj != null){
            try {
                defVal = Double.valueOf(obj.toString().trim());
            } catch (Exception e) {

            }
        }
        return defVal;
    }

    public static double toDoubleValue(Object obj, double defVal){
        if(obj != null){
            try {
                defVal = Double.valueOf(obj.toString().trim());
            } catch (Exception e) {

            }
        }
        return defVal;
    }

    /**
     * Integer.valueOf rejects decimals, so "2.5" gives 0. A Character such as '7' converts through
     * its text, which is how the star helpers read single digits.
     */
    public static int toIntValue(Object obj){
        int defVal = 0;
        if(obj != null){
            try {
                defVal = Integer.valueOf(obj.toString().trim());
            } catch (Exception e) {

            }
        }
        return defVal;
    }

    public static int toIntValue(Object obj, int defVal){
        if(obj != null){
            try {
                defVal = Integer.valueOf(obj.toString().trim());
            } catch (Exception e) {

            }
        }
        return defVal;
    }

    public static long toLongValue(Object obj){
        long defVal = 0;
        if(obj != null){
            try {
                defVal = Long.valueOf(obj.toString().trim());
            } catch (Exception e) {

            }
        }
        return defVal;
    }

    public static long toLongValue(Object obj, long defVal){
        if(obj != null){
            try {
                defVal = Long.valueOf(obj.toString().trim());
            } catch (Exception e) {

            }
        }
        return defVal;
    }

    public static float toFloatValue(Object obj){
        float defVal = 0;
        if(obj != null){
            try {
                defVal = Float.valueOf(obj.toString().trim());
            } catch (Exception e) {

            }
        }
        return defVal;
    }

    public static float toFloatValue(Object obj, float defVal){
        if(obj != null){
            try {
                defVal = Float.valueOf(obj.toString().trim());
            } catch (Exception e) {

            }
        }
        return defVal;
    }

    /**
     * Only "true", in any letter case, gives true; everything else, null included, gives false.
     */
    public static boolean toBooleanValue(Object obj){
        boolean defVal = false;
        if(obj != null){
            try {
                defVal = Boolean.valueOf(obj.toString().trim());
            } catch (Exception e) {

            }
        }
        return defVal;
    }

    /**
     * Copies every key of info into msg's data Bundle as a string, since JSONObject.getString
     * turns numbers and booleans into text. Message.getData creates the Bundle if needed. A
     * failure on one key is logged and stops the remaining keys.
     */
    public static void parseInfoIntoMsg(JSONObject info, Message msg){
        if(null == info){
            return;
        }
        try {
            Iterator<String> iterator = info.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                String val = info.getString(key);
                msg.getData().putString(key, val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses form encoding, so a space becomes "+" and non-ASCII text becomes UTF-8 percent escapes.
     * Null gives "".
     */
    public static String encodeUTF8(String str){
        if(str != null){
            try {
                return URLEncoder.encode(str,"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Form decoding turns "+" into a space. A malformed percent escape throws
     * IllegalArgumentException, which is logged and gives "".
     */
    public static String decodeUTF8(String str){
        if(str != null){
            try {
                return URLDecoder.decode(str,"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String encodeUTF8(String str, String defVal){
        if(str != null){
            try {
                return URLEncoder.encode(str,"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defVal;
    }

    public static String decodeUTF8(String str, String defVal){
        if(str != null){
            try {
                return URLDecoder.decode(str,"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defVal;
    }

    public static String encodeUTF8(Object obj){
        if(obj != null){
            return encodeUTF8(String.valueOf(obj));
        }
        return "";
    }

    public static String decodeUTF8(Object obj){
        if(obj != null){
            return decodeUTF8(String.valueOf(obj));
        }
        return "";
    }
    /**
     * defVal only applies to a null obj. For any other obj, the result comes from
     * encodeUTF8(Object), which returns "" on failure.
     */
    public static String encodeUTF8(Object obj, String defVal){
        if(obj != null){
            return encodeUTF8(obj);
        }
        return defVal;
    }

    public static String decodeUTF8(Object obj, String defVal){
        if(obj != null){
            return decodeUTF8(obj);
        }
        return defVal;
    }

    /**
     * Enables JavaScript, file access and zoom controls, sets a 13-point default font,
     * narrow-column layout, UTF-8 text encoding and the app cache with default cache mode.
     * formatWebView later raises the font to 14, so whichever runs last wins.
     */
    public static void prepareWebview(WebSettings set){
        set.setJavaScriptEnabled(true);
        set.setAllowFileAccess(true);
        set.setBuiltInZoomControls(true);
        set.setSupportZoom(true);
        set.setTextSize(WebSettings.TextSize.NORMAL);
        set.setDefaultFontSize(13);
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        set.setDefaultTextEncodingName(LesConst.UTF_8);
        set.setAppCacheEnabled(true);
        set.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Reads the whole image over the network on the calling thread, and Android refuses network
     * access on the main thread. A bad URL or I/O error is logged and gives null, as does data
     * BitmapFactory cannot decode.
     */
    public static Bitmap getImageBitmap(String url){
        Bitmap bitmap = null;
        try {
            URL fileUrl = new URL(url);
            URLConnection conn = fileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * replaceAll treats LesConst.PROMOTION_IMAGE_ROOT as a regular expression and prefixes every
     * occurrence with LesConst.WEBSITE_ROOT. Running this twice on the same text adds the prefix
     * twice.
     */
    public static String padImgWebRoot(String originalUrl){
        if(Utils.isNullOrEmpty(originalUrl)){
            return null;
        }
        return originalUrl.replaceAll(LesConst.PROMOTION_IMAGE_ROOT,
                LesConst.WEBSITE_ROOT + LesConst.PROMOTION_IMAGE_ROOT);
    }

    /**
     * Escapes apostrophes to "&apos;", "%" to "PCTLES" and line breaks to "<br/>". "\r\n" is
     * replaced before "\n" so a CRLF pair becomes one break instead of two.
     */
    public static String filterText(String str, String defVal){
        if(str != null){
            return str.replace("'", "&apos;")
                    .replace("%", "PCTLES")
                    .replace("\r\n", "<br/>")
                    .replace("\n", "<br/>");
        }
        return defVal;
    }

    /**
     * Reverses filterText, but every "<br/>" becomes "\r\n", so a bare "\n" comes back as CRLF.
     * Text that already held "PCTLES" or "&apos;" is also changed.
     */
    public static String recoverText(String str, String defVal){
        if(str != null){
            return str.replace("&apos;", "'")
                    .replace("PCTLES", "%")
                    .replace("<br/>", "\r\n");
        }
        return defVal;
    }

    /**
     * Requires 5 to 15 characters, each a letter, digit or underscore. The anchors make the whole
     * string match, so find() acts as a full match.
     */
    public static boolean validatePassword(String pw){
        if(pw != null && !pw.equals("")){
            Pattern pt = Pattern.compile("^[a-zA-Z0-9_]{5,15}$");
            Matcher m = pt.matcher(pw);
            return m.find();
        }
        return false;
    }

    /**
     * Hex-encodes the MD5 digest of the default-charset bytes, keeps hex characters 8 to 23 (the
     * middle 16 of 32), uppercases them and adds the fixed prefix. The result is always 23
     * characters.
     */
    public static String toMD5(String pw){
        StringBuffer buf = new StringBuffer("");
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(pw.getBytes());

            byte b[] = md.digest();

            int i;

            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so adding 256 maps -1 to 255 before hex conversion.
                if (i < 0)
                    i += 256;
                // Pads values under 16 with a zero so each byte gives exactly two hex digits and
                // the 8..24 slice lines up.
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String md5 = "TDREAMS" + buf.toString().substring(8, 24).toUpperCase();
        return md5;
    }

    /**
     * Works like postTime, except that anything under a minute gives the fixed text "一会儿前" (a
     * moment ago) instead of a second count.
     */
    public static String getTimeTip(String postTime){
        String tip = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(Utils.formatDefault);
            String curTime = sdf.format(new Date()).toString();
            java.util.Date start = sdf.parse(postTime);
            java.util.Date end = sdf.parse(curTime);
            long cha = (end.getTime() - start.getTime()) / 1000;
            if (cha < 60){
                tip = "一会儿前";
            }else if(cha / 60 < 60){
                tip = (cha / 60) + " 分钟前";
            } else if (cha / 3600 < 24) {
                tip = (cha / 3600) + " 小时前";
            } else{
                Date date = sdf.parse(postTime);
                tip = new java.text.SimpleDateFormat(Utils.formatMdySlash).format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tip;
    }

    /**
     * Reverses only the percent and apostrophe escapes of filterText; "<br/>" is left as markup.
     */
    public static String recoverQuote(String str, String defVal){
        if(str == null){
            return defVal;
        }
        try {
            return str.replace("PCTLES", "%").replace("&apos;","'");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }

    public static String recoverQuote(Object obj, String defVal){
        if(obj == null){
            return defVal;
        }
        try {
            return String.valueOf(obj).replace("PCTLES", "%").replace("&apos;","'");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }

    /**
     * Numbers messages from 1, as in "1. a 2. b ", leaving a trailing space. A null or empty list
     * gives "".
     */
    public static String catErrMsgs(List<String> errorMessages){
        StringBuffer buf = new StringBuffer();
        if(errorMessages == null || errorMessages.size() == 0){
            return buf.toString();
        }
        for(int i = 0; i < errorMessages.size(); i++){
            buf.append(i + 1).append(". ").append(errorMessages.get(i)).append(" ");
        }
        return buf.toString();
    }

    public static Map<String, String> defaultCatMap = null;

    /**
     * Fills the table of three category keys on first call. Unknown or null keys give "".
     */
    public static String getDefaultCatText(String defaultCat){
        if(defaultCatMap == null){
            defaultCatMap = new HashMap<String, String>();
            defaultCatMap.put("restaurants", "餐馆");
            defaultCatMap.put("shopping", "购物");
            defaultCatMap.put("coffee", "咖啡&茶");
        }
        if(defaultCat != null && defaultCatMap.containsKey(defaultCat)){
            return defaultCatMap.get(defaultCat);
        }
        return "";
    }

    /**
     * Returns the default display's width in pixels at call time, so it changes with rotation.
     */
    public static int getWindowWidth(Activity a){
        return a.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static int getWindowHeight(Activity a){
        return a.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Percent-escapes "+" and spaces, and turns "/", "?", "&", "=" and ":" into P-codes without a
     * percent sign, so the text can sit inside another URL without acting as a separator. For
     * example, "a b/c?d=1" gives "a%20bP2FcP3FdP3D1". "%" itself is left as is.
     */
    public static String hideSpecialUrlChars(String url){
        if(url == null){
            return "";
        }
        String encoded = url
                .replaceAll("\\+", "%2B") // first replace '+'
                .replaceAll(" ", "%20")
                .replaceAll("/", "P2F")
                .replaceAll("\\?", "P3F")
                .replaceAll("\\&", "P26")
                .replaceAll("=", "P3D")
                .replaceAll(":", "P3A")
                ;
        return encoded;
    }

    /**
     * Decodes at one quarter of the width and height, one sixteenth of the pixels, using a 100 KB
     * decode buffer. A missing file is logged and gives null.
     */
    public static Bitmap decodeFile(String file){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTempStorage = new byte[100 * 1024];
        opts.inPurgeable = true;
        opts.inSampleSize = 4 ;
        opts.inInputShareable  = true;
        Bitmap bmp = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            bmp = BitmapFactory.decodeStream(fis, null, opts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Finds each img tag case-insensitively, then takes every src value inside it. A value ends at
     * a closing quote, ">" or whitespace, so src="a.jpg" and src=b.png give a.jpg and b.png.
     * Single-quoted values keep their quotes. Any exception, such as null html, yields the list
     * gathered so far.
     */
    public static List<String> filterOutImgList(String html) {
        List<String> list = new ArrayList<String>();
        try {
            Pattern imgPattern = Pattern.compile("<img.*src=(.*?)[^>]*?>",
                    Pattern.CASE_INSENSITIVE);
            Matcher imgMatcher = imgPattern.matcher(html);
            String srcText = "";
            while(imgMatcher.find()){
                String imgTag = imgMatcher.group();
                srcText = "," + imgTag;
                Pattern srcPattern = Pattern.compile("src=\"?(.*?)(\"|>|\\s+)");
                Matcher srcMatcher = srcPattern.matcher(srcText);
                while (srcMatcher.find()) {
                    String imgUrl = srcMatcher.group(1);
                    list.add(imgUrl);
                }
            }
        }catch (Exception e) {
        }
        return list;
    }

    /**
     * Prefers the first url containing "photo_normal/" and otherwise falls back to the first
     * entry. Null or empty input gives null.
     */
    public static String filterOutFirstPhoto(List<String> images){
        String firstImg = null;
        if(images == null || images.size() == 0){
            return firstImg;
        }
        for(String imgUrl : images){
            boolean firstImgFiltered = imgUrl.indexOf("photo_normal/") != -1;
            if(firstImgFiltered){
                firstImg = imgUrl;
                break;
            }
        }
        if(firstImg == null){
            firstImg = images.get(0);
        }
        return firstImg;
    }

    /**
     * Moves by calendar days, so daylight-saving changes keep the time of day. A negative count
     * moves forward.
     */
    public static Date dateBefore(Date base_date, int days) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(base_date);
        rightNow.add(Calendar.DAY_OF_MONTH, (-days));
        return rightNow.getTime();
    }

    public static Date dateAfter(Date base_date, int days) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(base_date);
        rightNow.add(Calendar.DAY_OF_MONTH, days);
        return rightNow.getTime();
    }


    /**
     * Only tests whether the trimmed text contains "embed", anywhere and in lower case.
     */
    public static boolean acce(String code ) {
        if(isNullOrEmpty(code)) return false;
        if(code.trim().indexOf("embed") != -1) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * A null format uses formatDefault. A null date or an invalid pattern ends in the catch and
     * gives null.
     */
    public static String formatDate(Date date, String format) {
        try {
            SimpleDateFormat formatter = null;
            if (format == null) {
                formatter = new SimpleDateFormat(formatDefault);
            } else {
                formatter = new SimpleDateFormat(format);
            }
            return formatter.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static String format(Date date) {
        return formatDate(date, null);
    }

    /**
     * Reformats source, which must be in formatDefault because deformat parses it that way, into
     * format. Unparseable source gives "", while an invalid target pattern throws from here.
     */
    public static String formatString(String source, String format){
        if(source == null || source.equals("")){
            return "";
        }
        SimpleDateFormat formatter = null;
        if (format == null) {
            formatter = new SimpleDateFormat(formatDefault);
        } else {
            formatter = new SimpleDateFormat(format);
        }
        Date date = deformat(source);
        if(date == null){
            return "";
        }
        return formatter.format(date);
    }

    public static String format(String source) throws Exception {
        return formatString(source, null);
    }

    /**
     * A parse failure writes its stack trace into a local StringWriter only and returns null, so
     * nothing is printed.
     */
    public static Date deformat(String source) {
        Date target = null;
        SimpleDateFormat formatter = new SimpleDateFormat(formatDefault);
        try {
            target = formatter.parse(source);
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors, true));
        }
        return target;
    }

    public static Date deformat(String source, String format) {
        Date target = null;
        SimpleDateFormat formatter = null;
        if (format == null) {
            formatter = new SimpleDateFormat(formatDefault);
        } else {
            formatter = new SimpleDateFormat(format);
        }
        try {
            target = formatter.parse(source);
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors, true));
        }
        return target;
    }

    public static String format(long date) throws Exception {
        return format(new Date(date));
    }

    public static Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    public static String format(long date, String format) throws Exception {
        return formatDate(new Date(date), format);
    }

    /**
     * Uses a Monday-first week, where MONDAY + 5 is SATURDAY. The time of day of current is kept.
     */
    public static Date getWeekendStart(Date current){
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(current);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 5);
        return cal.getTime();
    }

    /**
     * MONDAY + 6 is 8, one past SATURDAY. The lenient Calendar resolves it to the Sunday that
     * closes current's Monday-first week.
     */
    public static Date getWeekendEnd(Date current){
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(current);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6);
        return cal.getTime();
    }

    /**
     * Moves 7 days ahead and then back to that week's Monday. From a Sunday, +7 lands on the next
     * Sunday, whose week starts the following day.
     */
    public static Date getNextWeekStart(Date current){
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(current);
        cal.add(Calendar.DAY_OF_WEEK, 7);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return cal.getTime();
    }

    public static Date getNextWeekEnd(Date current){
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(current);
        cal.add(Calendar.DAY_OF_WEEK, 7);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6);
        return cal.getTime();
    }

    /**
     * Same as getNextWeekStart with a 14-day step, giving the Monday of the week after next.
     */
    public static Date getNextNextWeekStart(Date current){
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(current);
        cal.add(Calendar.DAY_OF_WEEK, 14);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return cal.getTime();
    }

    public static Date getNextNextWeekEnd(Date current){
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(current);
        cal.add(Calendar.DAY_OF_WEEK, 14);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6);
        return cal.getTime();
    }

    /**
     * Midnight at the start of current's day, in formatDefault text. A null date gives "null
     * 00:00:00".
     */
    public static String getMiddleNight(Date current){
        String currentDate = formatDate(current, formatYmd);
        return currentDate + " 00:00:00";
    }

    /**
     * Draws from 0 to 1000000000 inclusive with SecureRandom and zero-pads to ten digits, so 42
     * gives "0000000042".
     */
    public static String getSessionId(){
        DecimalFormat df = new DecimalFormat("0000000000");
        SecureRandom rn = new SecureRandom();
        int ranNum = rn.nextInt(1000000001);
        return df.format(ranNum);
    }

    /**
     * Evaluated once at class load. Files here sit in shared external storage, unlike the Context
     * overloads that use the app's private folder.
     */
    private static final String FS_ALBUM_PATH = Environment.getExternalStorageDirectory() + "/pntar/tour/fs/";

    /**
     * Creates the folder on first use and overwrites the file with the default-charset bytes of
     * content. Failures are logged only.
     */
    public static void saveFile(String fileName, String content) {
        File f = null;
        BufferedOutputStream outputStream = null;
        try {
            f = new File(FS_ALBUM_PATH);
            if (!f.exists()) {
                f.mkdirs();
            }

            f = new File(FS_ALBUM_PATH + fileName);
            outputStream = new BufferedOutputStream(new FileOutputStream(
                    f));
            outputStream.write(content.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins lines without separators, so line breaks are lost: "a\nb" reads back as "ab". A
     * missing file or a directory gives "". Use readTxtFile to keep lines.
     */
    public static String readFile(String fileName) {
        File file = new File(FS_ALBUM_PATH + fileName);
        InputStream input = null;
        String content = "";
        if(!file.exists()){
            return content;
        }
        if (file.isDirectory()) {
            return content;
        }

        try {
            input = new FileInputStream(file);
            InputStreamReader read = new InputStreamReader(input);
            BufferedReader bufferedReader = new BufferedReader(read);
            String line = "";
            while((line = bufferedReader.readLine())!=null){
                content += line;
            }
            input.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    public static String readTxtFile(String fileName) {
        return readTxtFile(new File(FS_ALBUM_PATH + fileName));
    }

    /** Reads a file in the app's private folder, where saveFile(Context, ...) writes. */
    public static String readTxtFile(Context context, String fileName) {
        return readTxtFile(new File(context.getFilesDir(), fileName));
    }

    /**
     * Adds "\n" after every line, the last one included, so "a\nb" reads back as "a\nb\n".
     */
    private static String readTxtFile(File file) {
        InputStream input = null;
        String content = "";
        if(!file.exists()){
            return content;
        }
        if (file.isDirectory()) {
            return content;
        }

        try {
            input = new FileInputStream(file);
            InputStreamReader read = new InputStreamReader(input);
            BufferedReader bufferedReader = new BufferedReader(read);
            String line = "";
            while((line = bufferedReader.readLine()) != null){
                content += line + "\n";
            }
            input.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Writes a file to the app's private folder, which other apps can't read, for what must not
     * lie in the shared folder, such as the stored log-in.
     */
    public static void saveFile(Context context, String fileName, String content) {
        // MODE_PRIVATE replaces any earlier content. The inner finally closes the stream even when
        // the write fails, and any IOException is logged without reaching the caller.
        try {
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                outputStream.write(content.getBytes());
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each item split by LesConst.VALUE_SP must be a JSON object with "p" and "pu". The price and
     * unit are joined directly, as in {"p":"10","pu":"斤"} giving "10斤", and items are joined by
     * LesConst.PAIR_SP. One malformed item makes the whole result "".
     */
    public static String parsePrices(String pricesRaw){
        try {
            StringBuffer buf = new StringBuffer();
            String[] items = pricesRaw.split(LesConst.VALUE_SP);
            for(int i = 0; i < items.length; i++){
                String item = items[i];
                JSONObject json = new JSONObject(item);
                buf.append(json.getString("p"));
                buf.append(json.getString("pu"));
                if(i != items.length - 1){
                    buf.append(LesConst.PAIR_SP);
                }
            }
            return buf.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void formatWebView(WebView pageWebView){
        WebSettings settings = pageWebView.getSettings();
        settings.setDefaultFontSize(14);
    }

    /**
     * Finds web addresses in free text. A match is an optional scheme or "www", a lazy run of
     * non-space, non-CJK characters, one of six domain endings, then anything up to whitespace,
     * CJK text or "<". Matches starting with "href=" or "target=" are skipped. One leading and one
     * trailing ASCII or curly quote is stripped, since the run can start and end on them.
     */
    public static List<String> parseUrlLink(String text){
        List<String> netUrls = new ArrayList<String>();
        Pattern p = Pattern.compile("(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s<]*");
        Matcher m = p.matcher(text);
        while (m.find()){
            String netUrl = m.group(0);
            if(netUrl.startsWith("href=") || netUrl.startsWith("target=")){
                continue;
            }
            if(
                    netUrl.startsWith("'") ||
                            netUrl.startsWith("\"") ||
                            netUrl.startsWith("“") ||
                            netUrl.startsWith("‘")
                    ){
                netUrl = netUrl.substring(1);
            }
            if(
                    netUrl.endsWith("'") ||
                            netUrl.endsWith("\"") ||
                            netUrl.endsWith("”") ||
                            netUrl.endsWith("’")
                    ){
                netUrl = netUrl.substring(0, netUrl.length() - 1);
            }
            netUrls.add(netUrl);
        }
        return netUrls;
    }

    /**
     * Uses url as both target and visible text, without escaping.
     */
    public static String formatUrlLink(String url){
        StringBuffer buf = new StringBuffer();
        buf.append("<a href=\"")
                .append(url)
                .append("\">")
                .append(url)
                .append("</a>");
        return buf.toString();
    }

    /**
     * Prepends a style block that colours every link in content.
     */
    public static String addCss(String content){
        StringBuffer buf = new StringBuffer();
        buf.append("<style>")
                .append("a{")
                .append("color:#008bc5;")
                .append("}")
                .append("</style>"
                );
        buf.append(content);
        return buf.toString();
    }

    public static String filterHttp(String text){
        String textTrim = text.trim();
        String query = "";
        if(textTrim.startsWith(":")){
            query = textTrim.replaceFirst(":", "");
        }else if(textTrim.startsWith("：")){
            query = textTrim.replaceFirst("：", "");
        }else{
            query = textTrim;
        }
        int httpFirst = query.indexOf(LesConst.HTTP_TAG);
        int httpSecond = query.lastIndexOf(LesConst.HTTP_TAG);
        if(httpFirst != httpSecond){
            query = query.substring(httpSecond);
        }
        String[] dots = new String[] {
                ".com",
                ".cn"
        };
        for(String dot : dots){
            int dotFirst = query.indexOf(dot);
            int dotSecond = query.lastIndexOf(dot);
            if(dotFirst != dotSecond){
                query = query.replaceFirst(LesConst.WEBSITE_ROOT, "");
                break;
            }
        }
        int wwwFirst = query.indexOf("www.");
        int wwwSecond = query.lastIndexOf("www.");
        if(wwwFirst != wwwSecond){
            query = LesConst.HTTP_TAG + query.substring(wwwSecond);
        }
        int httpSingle = query.indexOf(LesConst.HTTP_TAG);
        int httpsSingle = query.indexOf(LesConst.HTTPS_TAG);
        if(httpSingle == -1 && httpsSingle == -1){
            query = LesConst.HTTP_TAG + query;
        }
        return query;
    }

    /**
     * Keeps only urls containing "photo_normal/". Null or empty input is returned as the same
     * object instead of a new list.
     */
    public static List<String> filterOutSitePhoto(List<String> originalList){
        if(originalList == null || originalList.size() == 0){
            return originalList;
        }
        List<String> photoList = new ArrayList<String>();
        for(String photo : originalList){
            boolean filtered = photo.indexOf("photo_normal/") != -1;
            if(filtered){
                photoList.add(photo);
            }
        }
        return photoList;
    }

    /**
     * Drops img tags, center tags, "<br/>" and anchor tags while keeping the anchor text, so "<a
     * href=x>site</a>" leaves "site".
     */
    public static String filterImgLink(String originalText){
        String text = originalText.replaceAll("<\\s*img\\s+([^>]*)\\s*>", "");
        text = text.replaceAll("<center>", "");
        text = text.replaceAll("</center>", "");
        text = text.replaceAll("<br/>", "");
        text = text.replaceAll("<a [^>]*>", "");
        text = text.replaceAll("</a>", "");
        return text;
    }

    /**
     * Reads the last bracketed "WxH" like getPhotoZoomWH and returns W; text without brackets or
     * "x" gives "".
     */
    public static String getPhotoWidth(String photoText){
        if(photoText == null || photoText.indexOf("(") == -1 || photoText.indexOf(")") == -1){
            return "";
        }
        String photoWH = photoText.substring(photoText.lastIndexOf("(") + 1, photoText.lastIndexOf(")"));
        if(photoWH.indexOf("x") == -1){
            return "";
        }
        photoWH = photoWH.trim();
        String[] items = photoWH.split("x");
        return items[0];
    }

    /**
     * Returns H from the last bracketed "WxH", using the same parsing as getPhotoWidth.
     */
    public static String getPhotoHeight(String photoText){
        if(photoText == null || photoText.indexOf("(") == -1 || photoText.indexOf(")") == -1){
            return "";
        }
        String photoWH = photoText.substring(photoText.lastIndexOf("(") + 1, photoText.lastIndexOf(")"));
        if(photoWH.indexOf("x") == -1){
            return "";
        }
        photoWH = photoWH.trim();
        String[] items = photoWH.split("x");
        return items[1];
    }

    static final String regxpForImgTag = "<\\s*img\\s+([^>]*)\\s*>";

    /**
     * Covers ids 1 to 8 and 10; any other id, 9 included, gives "".
     */
    public static String getProductTypeIdText(String productTypeId){
        String text = "";
        if("1".equals(productTypeId)){
            text = "果蔬";
        }else if("2".equals(productTypeId)){
            text = "干货";
        }else if("3".equals(productTypeId)){
            text = "特产";
        }else if("4".equals(productTypeId)){
            text = "粗粮杂粮";
        }else if("5".equals(productTypeId)){
            text = "畜肉禽蛋";
        }else if("6".equals(productTypeId)){
            text = "其他源产品";
        }else if("7".equals(productTypeId)){
            text = "农副产品";
        }else if("8".equals(productTypeId)){
            text = "家制产品";
        }else if("10".equals(productTypeId)){
            text = "鲜花绿植";
        }
        return text;
    }

    /**
     * Covers ids 0 to 11; any other id gives "".
     */
    public static String getTourismTypeIdText(String tourismTypeId){
        String text = "";
        if("0".equals(tourismTypeId)){
            text = "其他";
        }else if("1".equals(tourismTypeId)){
            text = "观光";
        }else if("2".equals(tourismTypeId)){
            text = "采摘";
        }else if("3".equals(tourismTypeId)){
            text = "垂钓";
        }else if("4".equals(tourismTypeId)){
            text = "打猎";
        }else if("5".equals(tourismTypeId)){
            text = "登山";
        }else if("6".equals(tourismTypeId)){
            text = "亲子游乐";
        }else if("7".equals(tourismTypeId)){
            text = "聚会/野炊";
        }else if("8".equals(tourismTypeId)){
            text = "婚庆/度假";
        }else if("9".equals(tourismTypeId)){
            text = "休闲/娱乐";
        }else if("10".equals(tourismTypeId)){
            text = "农业体验";
        }else if("11".equals(tourismTypeId)){
            text = "知识科普";
        }
        return text;
    }

    /**
     * Checks characters only: any mix of digits and dots passes, so "1.2.3", "." and "" all pass,
     * while a sign or exponent fails.
     */
    public static boolean isPositiveNumber(String number){
        char[] item = new char[1];
        StringBuffer buf = new StringBuffer(number);
        for(int i = 0; i < buf.length(); i++){
            char single = buf.charAt(i);
            item[0] = single;
            if(("0123456789.").indexOf(new String(item)) == -1){
                return false;
            }
        }
        return true;
    }

    /**
     * Pads single digits, so 5 gives "05" and 12 gives "12".
     */
    public static String formatHourMin(int val){
        if(val < 10){
            return "0" + val;
        }
        return val + "";
    }

    /**
     * Digits only, so "" passes and "-3" or "3.0" fail.
     */
    public static boolean isIntegerNumber(String number){
        char[] item = new char[1];
        StringBuffer buf = new StringBuffer(number);
        for(int i = 0; i < buf.length(); i++){
            char single = buf.charAt(i);
            item[0] = single;
            if(("0123456789").indexOf(new String(item)) == -1){
                return false;
            }
        }
        return true;
    }

    /**
     * Floors counts above 10 to tens and adds "+". For example, 37 gives "30+", 11 gives "10+" and
     * 10 stays "10".
     */
    public static String getMin10Times(int dataCount){
        if(dataCount <= 10){
            return dataCount + "";
        }
        return dataCount / 10 * 10 + "+";
    }

    public static String getChineseMonth(Date date){
        try{
            String[] chineseMonth = new String[]{
                    "一月",
                    "二月",
                    "三月",
                    "四月",
                    "五月",
                    "六月",
                    "七月",
                    "八月",
                    "九月",
                    "十月",
                    "十一月",
                    "十二月"
            };
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Calendar.MONTH is 0-based, so January indexes the first entry directly.
            return chineseMonth[c.get(Calendar.MONTH)];
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static String getYear(Date date){
        return formatDate(date, "yyyy");
    }

    /**
     * Produces text of the form "满X元包邮", meaning free delivery on orders of at least X yuan.
     */
    public static String getDeliverFeeFreeText(String smallest){
        StringBuffer buf = new StringBuffer();
        buf.append("满")
                .append(smallest)
                .append("元包邮");
        return buf.toString();
    }

    /**
     * Produces text of the form "满X元减Y元", meaning Y yuan off an order of at least X yuan.
     */
    public static String getMoneyReturnText(String amount, String returned){
        StringBuffer buf = new StringBuffer();
        buf.append("满");
        buf.append(amount);
        buf.append("元减");
        buf.append(returned);
        buf.append("元");
        return buf.toString();
    }

    /**
     * Produces text of the form "满X件享P折", which applies P as a Chinese discount figure once the
     * order has at least X items.
     */
    public static String getDiscountText(String qty, String percent){
        StringBuffer buf = new StringBuffer();
        buf.append("满");
        buf.append(qty);
        buf.append("件享");
        buf.append(percent);
        buf.append("折");
        return buf.toString();
    }

    /**
     * Produces text of the form "买X件送Y件", meaning buy X items and get Y free.
     */
    public static String getBuyWithGiftText(String buyQty, String giftQty){
        StringBuffer buf = new StringBuffer();
        buf.append("买");
        buf.append(buyQty);
        buf.append("件送");
        buf.append(giftQty);
        buf.append("件");
        return buf.toString();
    }

    /**
     * Reads the history from the shared folder through readFile, so line breaks in the stored text
     * are lost.
     */
    public static String getBrowsedItems(){
        return readFile("browsed_items.pntar.ini");
    }

    public static String getBrowsedTourismItems(){
        return readFile("browsed_tourism_items.pntar.ini");
    }

    /**
     * Returns a single space instead of nothing, which keeps an empty field visible as a space in
     * the output.
     */
    public static String filterEmptyNullValue(String val){
        if(isNullOrEmpty(val)){
            return " ";
        }
        return val;
    }

    /**
     * Returns the 32 hex characters of a random UUID with dashes removed.
     */
    public static String getRadomText(){
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getRadomTextShort(){
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 25);
    }

    /**
     * length may be at most 32; a longer one throws StringIndexOutOfBoundsException.
     */
    public static String getRadomTextShort(int length){
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, length);
    }

    /**
     * Works like getSessionId, but draws from java.util.Random.
     */
    public static String getRandomNumberText(){
        DecimalFormat df = new DecimalFormat("0000000000");
        Random rn = new Random();
        int ranNum = rn.nextInt(1000000001);
        return df.format(ranNum);
    }

    /**
     * A single price gives one two-decimal value, and several give "min-max". For example, [12.5,
     * 8, 20] gives "8.00-20.00". Equal prices still show as a range, such as "8.00-8.00".
     */
    public static String getActivityPricesText(List<Double> prices){
        if(prices == null || prices.size() == 0){
            return "";
        }
        if(prices.size() == 1){
            return calculate2(prices.get(0));
        }
        double pricesMin = Integer.MAX_VALUE;
        double pricesMax = 0d;
        for(Double price : prices){
            if(price < pricesMin){
                pricesMin = price;
            }
            if(pricesMax < price){
                pricesMax = price;
            }
        }
        return calculate2(pricesMin) + "-" + calculate2(pricesMax);
    }

    /**
     * Sums num and num × price over every entry of a JSON object of bookings. For example,
     * {"a":{"num":2,"price":"3.5"},"b":{"num":1,"price":10}} gives nums "3" and amount "17.00".
     * Unparseable text gives zeros. An entry that is not an object stops the loop and keeps the
     * sums so far.
     */
    public static JSONObject getBookingStats(String bookingsStr){
        JSONObject bookings = null;
        int num = 0;
        double amount  = 0d;
        try {
            bookings = new JSONObject(bookingsStr);
            JSONArray bookingKeys = bookings.names();
            if(bookingKeys != null && bookingKeys.length() > 0){
                for(int i = 0; i < bookingKeys.length(); i++){
                    String bookingKey = (String) bookingKeys.get(i);
                    JSONObject singleBooking = bookings.getJSONObject(bookingKey);
                    if(singleBooking == null){
                        continue;
                    }
                    int quantity = Utils.toIntValue(singleBooking.get("num"));
                    num += quantity;
                    double price = Utils.toDoubleValue(singleBooking.get("price"));
                    amount += quantity * price;
                }
            }
        } catch (JSONException e) {

        }
        JSONObject stats = new JSONObject();
        try {
            stats.put("nums", num + "");
            stats.put("amount", calculate2(amount));
        } catch (JSONException e) {

        }
        return stats;
    }

    public static String checkboxChecked(boolean val){
        return val ? "checked=\"checked\"" : "";
    }

    /**
     * 0 and 1 are checked before LesConst.OTHERS, so they win if the constant shares a value. Any
     * other code gives "无" (none).
     */
    public static String getGenderText(int gender){
        if(0 == gender){
            return "男";
        }
        if(1 == gender){
            return "女";
        }
        if(LesConst.OTHERS == gender){
            return "其它";
        }
        return "无";
    }

    public static String getMessStatus(int messStatus){
        if(messStatus == 0){
            return "未读";
        }
        if(messStatus == 1){
            return "已读";
        }
        return "";
    }

    /**
     * Awards points by spending band: up to 15 gives 1, up to 50 gives 2, up to 100 gives 3, up to
     * 500 gives 4, and above 500 gives 5. Each band excludes its lower bound, so 15 gives 1 and
     * 15.01 gives 2. Zero or negative amounts give 0.
     */
    public static int getPoints(double money){
        if(0 < money && money <= 15){
            return 1;
        }
        if(15 < money && money <= 50){
            return 2;
        }
        if(50 < money && money <= 100){
            return 3;
        }
        if(100 < money && money <= 500){
            return 4;
        }
        if(500 < money){
            return 5;
        }
        return 0;
    }

    public static String getProductGroup(int productGroup){
        if(productGroup == 0){
            return "其他产品";
        }
        if(1 == productGroup){
            return "农副产品";
        }
        if(2 == productGroup){
            return "家制产品";
        }
        return "";
    }

    /**
     * Codes 0 to 4 name a source kind; anything else falls back to the generic "产品源".
     */
    public static String getProductGroupText(int productFromType){
        if(productFromType == 0){
            return "农场";
        }
        if(1 == productFromType){
            return "种植园";
        }
        if(2 == productFromType){
            return "养殖场";
        }
        if(3 == productFromType){
            return "农户";
        }
        if(4 == productFromType){
            return "其他产品源";
        }
        return "产品源";
    }

    public static String getSaleType(int saleType){
        if(saleType == 0){
            return "现货出售";
        }
        if(1 == saleType){
            return "预售";
        }
        if(2 == saleType){
            return "低价甩卖";
        }
        return "";
    }

    public static String getSpecialConstraintTitle(int constraint){
        if(constraint == 0){
            return "包邮";
        }
        if(constraint == 1){
            return "满减";
        }
        if(constraint == 2){
            return "折扣";
        }
        if(constraint == 3){
            return "买送";
        }
        return "";
    }

    public static String getSpecialTitle(int specialType){
        if(specialType == 1){
            return "特价";
        }
        if(specialType == 2){
            return "拼团价";
        }
        return "";
    }

    /**
     * Any value other than 1 or 2, 0 included, gives the default "自由行" (independent travel).
     */
    public static String getTourismGroupText(int groupType){
        String text = "自由行";
        if(1 == groupType){
            text = "向导带领";
        }else if(2 == groupType){
            text = "私人定制";
        }
        return text;
    }
}
