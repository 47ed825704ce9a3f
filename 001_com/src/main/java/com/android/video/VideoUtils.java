/*
 * Static helpers for voice video commands. They decide whether spoken text asks to open a video
 * app, send a title search by broadcast or by HTTP to local ports, keep an int per package in a
 * private SharedPreferences file, and parse Chinese durations into seconds. searchVideoViaPorts
 * filters out unsuitable packages before probing searchVideoOnPort on consecutive ports.
 * isVideoAppAllowed uses removePrefix to measure what remains of a generic request. The three
 * SharedPreferences helpers share one file name, and savePackageValue never overwrites an existing
 * entry.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class VideoUtils {
    private static String LOG_TAG = "VideoUtils";
    /**
     * SharedPreferences file mapping package names to int values, shared by listPackagesByValue,
     * savePackageValue and removePackageValue.
     */
    private static String PREFS_NAME = "applist.video";

    /**
     * Returns true at once when the lowercased text ends with one of a fixed list of video app
     * names. For a second list of names, it looks up a package by the spoken label, normalising a
     * spelled-out "plus" to "+", and returns whether openAppPure opened that package, so this call
     * can start an app. Otherwise it returns true only for a short generic request with an allowed
     * packageName.
     */
    public static boolean isVideoAppAllowed(Context context, String text, String packageName) {
        // toLowerCase changes only the Latin app names; a null text throws here.
        String lowerText = text.toLowerCase();
        if (lowerText.endsWith("腾讯视频") || lowerText.endsWith("云视听极光") || lowerText.endsWith("b站") || lowerText.endsWith("云视听小电视") || lowerText.endsWith("优酷") || lowerText.endsWith("酷喵") || lowerText.endsWith("南瓜电影") || lowerText.endsWith("当贝视频") || lowerText.endsWith("乐视视频") || lowerText.endsWith("搜狐视频") || lowerText.endsWith("爱奇艺") || lowerText.endsWith("银河奇异果") || lowerText.endsWith("youtube") || lowerText.endsWith("netflix")) {
            return true;
        }
        if (!lowerText.endsWith("prime video") && !lowerText.endsWith("disney+") && !lowerText.endsWith("we tv") && !lowerText.endsWith("mango tv") && !lowerText.endsWith("disney+") && !lowerText.endsWith("disney plus")) {
            // Needs a request verb, a genre word, fewer than four characters left after stripping
            // leading verbs, and a packageName that is empty or not one of the excluded packages.
            // For 我要看电影, removing 我要看 leaves 电影, length 2, so packageName decides. For 我要看好看的电影,
            // 好看的电影 remains, length 5, so the result is false.
            return ((lowerText.contains("我要看") || lowerText.contains("我想看") || lowerText.contains("我要观看") || lowerText.contains("我想观看") || lowerText.contains("搜索") || lowerText.contains("看") || lowerText.contains("打开")) && (lowerText.contains("动画片") || lowerText.contains("电视剧") || lowerText.contains("纪录片") || lowerText.contains("点播") || lowerText.contains("影视") || lowerText.contains("电影"))) && removePrefix(removePrefix(removePrefix(removePrefix(removePrefix(removePrefix(removePrefix(lowerText, "我要看"), "我想看"), "我要观看"), "我想观看"), "打开"), "搜索"), "看").length() < 4 && (TextUtils.isEmpty(packageName) || (!packageName.equals("com.gitvdemo.video") && !packageName.equals("com.huanwang.activityapi") && !packageName.equals("com.sohuott.tv.vod") && !packageName.equals("com.sohuott.tv.lite") && !packageName.equals("com.tvxm.launcher")));
        }
        String labelPackage = BaseUtils.getPackageByName(context, WordsUtils.replaceSpecialWord(lowerText, "disney plus", "disney+"));
        if (TextUtils.isEmpty(labelPackage)) {
            return false;
        }
        return BaseUtils.openAppPure(context, labelPackage, null);
    }

    /**
     * Rejects download, open and close requests. It builds a keyword with the request phrases
     * handled by WordsUtils, then a title with the genre words handled; if the title is empty, the
     * keyword is used instead. True means sendBroadcast returned, not that any receiver handled
     * it.
     */
    public static boolean sendMovieSearchBroadcast(Context context, String packageName, String text) {
        MyLog.d(LOG_TAG, "search sm+");
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (text.contains("下载") || text.contains("打开") || text.contains("关闭")) {
            return false;
        }
        String keyword = WordsUtils.deleteSpecialWordAndBefore(WordsUtils.deleteSpecialWordAndBefore(text, "我想看"), "我要看");
        String title = WordsUtils.deleteSpecialWordAndBefore(WordsUtils.deleteSpecialWordAndBefore(keyword, "电影"), "电视剧");
        if (TextUtils.isEmpty(title)) {
            title = keyword;
        }
        try {
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction("android.content.movie.search.Action");
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
            MyLog.d(LOG_TAG, "search sm, match");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean canOpenVideoApp(Context context, String text) {
        return isVideoAppAllowed(context, text, null);
    }

    /**
     * Refuses an empty package, one not installed, system or system-update apps, home launchers
     * and the host's own package. It then stops at the first port whose probe answers 200.
     */
    public static boolean searchVideoViaPorts(Context context, String packageName, String text) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws for a package that is not installed, and the catch turns that
            // into false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (BaseUtils.isSystemApp(packageInfo)) {
                return false;
            }
            if (BaseUtils.isSystemUpdateApp(packageInfo)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        if (isHomeLauncherPackage(context, packageName)) {
            return false;
        }
        if (packageName.equals(context.getPackageName())) {
            return false;
        }
        // Try six consecutive local ports starting at 9978
        int port = 9978;
        int tries = 0;
        // tries runs from 0 to 5, so the last port probed is 9983. Each failed probe can take up
        // to its connect and read timeouts.
        do {
            if (searchVideoOnPort(packageName, text, port)) {
                return true;
            }
            port++;
        } while (++tries < 6);
        return false;
    }

    /**
     * Returns false when no home activity resolves or the name is empty, and treats any exception
     * as not a launcher.
     */
    private static boolean isHomeLauncherPackage(Context context, String packageName) {
        try {
            List homeLauncherPackages = getHomeLauncherPackages(context);
            if (homeLauncherPackages == null || homeLauncherPackages.size() <= 0 || TextUtils.isEmpty(packageName)) {
                return false;
            }
            return homeLauncherPackages.contains(packageName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Collects every stored package whose value equals the argument. A stored value that is not an
     * Integer throws ClassCastException, which this method does not catch.
     */
    public static List listPackagesByValue(Context context, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        ArrayList packages = new ArrayList();
        for (Map.Entry entry : sharedPreferences.getAll().entrySet()) {
            String packageName = (String) entry.getKey();
            if (((Integer) entry.getValue()).intValue() == value) {
                packages.add(packageName);
            }
        }
        return packages;
    }

    /**
     * The first write wins: an existing entry is kept, and the host app's own package is never
     * stored. commit writes synchronously.
     */
    public static void savePackageValue(Context context, String packageName, int value) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(packageName) || packageName.equals(context.getPackageName())) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(packageName, value);
        editor.commit();
    }

    /**
     * Empty names and packages without an entry are ignored.
     */
    public static void removePackageValue(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(packageName)) {
            sharedPreferences.edit().remove(packageName).commit();
        }
    }

    /**
     * Posts the search word to an HTTP endpoint on the local host at the given port, in both the
     * query string and the body. Returns true only for a 200 response; any exception, such as a
     * refused connection or a 3-second timeout, gives false. The rejection rules and title
     * handling match sendMovieSearchBroadcast, except that the keyword is kept when the title is
     * empty.
     */
    public static boolean searchVideoOnPort(String packageName, String text, int port) {
        MyLog.d(LOG_TAG, "search tvb+");
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (text.contains("下载") || text.contains("打开") || text.contains("关闭")) {
            return false;
        }
        String keyword = WordsUtils.deleteSpecialWordAndBefore(WordsUtils.deleteSpecialWordAndBefore(text, "我想看"), "我要看");
        String title = WordsUtils.deleteSpecialWordAndBefore(WordsUtils.deleteSpecialWordAndBefore(keyword, "电影"), "电视剧");
        if (!TextUtils.isEmpty(title)) {
            keyword = title;
        }
        HttpURLConnection connection = null;
        try {
            String actionUrl = "http://127.0.0.1:" + port + "/action";
            String url = actionUrl + "?word=" + Uri.encode(keyword) + "&do=search";
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("accept", "application/json");
            JSONObject json = new JSONObject();
            json.put("word", keyword);
            json.put("do", "search");
            String body = "word=" + Uri.encode(keyword) + "&do=search";
            connection.connect();
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
            outputStream.close();
            // The response body is read only to log it.
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder response = new StringBuilder();
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    response.append(line + "\n");
                }
                MyLog.d(LOG_TAG, packageName + "," + response.toString());
                bufferedReader.close();
                inputStream.close();
                MyLog.d(LOG_TAG, "search tvb, match," + port);
                return true;
            }
        } catch (Exception e) {
        } finally {
            // Disconnect runs on every path, including the early return on success.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * Replaces 两 with 二, then takes the hour, minute and second parts before 小时, 分 and 秒. Each
     * part is converted with BaseUtils number helpers and weighted by 3600, 60 and 1. A missing
     * unit adds zero, so text without any marker gives 0; hour part 1 and minute part 30 give 3600
     * + 1800 = 5400.
     */
    public static long parseChineseDurationSeconds(String text) {
        String rest = WordsUtils.replaceSpecialWord(text, "两", "二");
        String secondText = "";
        String hourText;
        if (rest.contains("小时")) {
            hourText = WordsUtils.getSpecialWordAndBefore(rest, "小时");
            // Each later unit is searched only in the text left after the earlier one, so the
            // hour, minute, second order matters.
            rest = WordsUtils.deleteSpecialWordAndBefore(rest, "小时");
        } else {
            hourText = "";
        }
        String minuteText;
        if (rest.contains("分")) {
            minuteText = WordsUtils.getSpecialWordAndBefore(rest, "分");
            rest = WordsUtils.deleteSpecialWordAndBefore(rest, "分");
        } else {
            minuteText = "";
        }
        if (rest.contains("秒")) {
            secondText = WordsUtils.getSpecialWordAndBefore(rest, "秒");
        }
        long seconds;
        if (!TextUtils.isEmpty(hourText)) {
            seconds = BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(hourText)) * 3600;
        } else {
            seconds = 0L;
        }
        if (!TextUtils.isEmpty(minuteText)) {
            seconds += BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(minuteText)) * 60;
        }
        return !TextUtils.isEmpty(secondText) ? seconds + BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(secondText)) : seconds;
    }

    /**
     * Lists the packages of activities that resolve MAIN with category HOME. A package with
     * several such activities appears more than once.
     */
    private static List getHomeLauncherPackages(Context context) {
        ArrayList packages = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            packages.add(resolveInfo.activityInfo.packageName);
        }
        return packages;
    }

    /**
     * Strips the prefix once, and only when text starts with it. Null or empty text or prefix
     * returns text unchanged.
     */
    public static synchronized String removePrefix(String text, String prefix) {
        if (!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(text)) {
            try {
                if (text.startsWith(prefix)) {
                    return text.substring(prefix.length());
                }
            } catch (Exception e) {
            }
        }
        return text;
    }

    /**
     * Redirects are followed, so the final status decides, and codes 100 to 399 count as
     * reachable. timeoutMillis applies to both connect and read. A malformed address, a timeout or
     * any other exception returns false.
     */
    public static boolean isUrlReachable(String address, int timeoutMillis) {
        try {
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            try {
                connection.connect();
                int responseCode = connection.getResponseCode();
                return responseCode >= 100 && responseCode < 400;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
