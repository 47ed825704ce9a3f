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
    private static String PREFS_NAME = "applist.video";

    public static boolean isVideoAppAllowed(Context context, String str, String str2) {
        String lowerCase = str.toLowerCase();
        if (lowerCase.endsWith("腾讯视频") || lowerCase.endsWith("云视听极光") || lowerCase.endsWith("b站") || lowerCase.endsWith("云视听小电视") || lowerCase.endsWith("优酷") || lowerCase.endsWith("酷喵") || lowerCase.endsWith("南瓜电影") || lowerCase.endsWith("当贝视频") || lowerCase.endsWith("乐视视频") || lowerCase.endsWith("搜狐视频") || lowerCase.endsWith("爱奇艺") || lowerCase.endsWith("银河奇异果") || lowerCase.endsWith("youtube") || lowerCase.endsWith("netflix")) {
            return true;
        }
        if (!lowerCase.endsWith("prime video") && !lowerCase.endsWith("disney+") && !lowerCase.endsWith("we tv") && !lowerCase.endsWith("mango tv") && !lowerCase.endsWith("disney+") && !lowerCase.endsWith("disney plus")) {
            return ((lowerCase.contains("我要看") || lowerCase.contains("我想看") || lowerCase.contains("我要观看") || lowerCase.contains("我想观看") || lowerCase.contains("搜索") || lowerCase.contains("看") || lowerCase.contains("打开")) && (lowerCase.contains("动画片") || lowerCase.contains("电视剧") || lowerCase.contains("纪录片") || lowerCase.contains("点播") || lowerCase.contains("影视") || lowerCase.contains("电影"))) && removePrefix(removePrefix(removePrefix(removePrefix(removePrefix(removePrefix(removePrefix(lowerCase, "我要看"), "我想看"), "我要观看"), "我想观看"), "打开"), "搜索"), "看").length() < 4 && (TextUtils.isEmpty(str2) || (!str2.equals("com.gitvdemo.video") && !str2.equals("com.huanwang.activityapi") && !str2.equals("com.sohuott.tv.vod") && !str2.equals("com.sohuott.tv.lite") && !str2.equals("com.tvxm.launcher")));
        }
        String packageByName = BaseUtils.getPackageByName(context, WordsUtils.replaceSpecialWord(lowerCase, "disney plus", "disney+"));
        if (TextUtils.isEmpty(packageByName)) {
            return false;
        }
        return BaseUtils.openAppPure(context, packageByName, null);
    }

    public static boolean sendMovieSearchBroadcast(Context context, String str, String str2) {
        MyLog.d(LOG_TAG, "search sm+");
        if (TextUtils.isEmpty(str2)) {
            return false;
        }
        if (str2.contains("下载") || str2.contains("打开") || str2.contains("关闭")) {
            return false;
        }
        String deleteSpecialWordAndBefore = WordsUtils.deleteSpecialWordAndBefore(WordsUtils.deleteSpecialWordAndBefore(str2, "我想看"), "我要看");
        String deleteSpecialWordAndBefore2 = WordsUtils.deleteSpecialWordAndBefore(WordsUtils.deleteSpecialWordAndBefore(deleteSpecialWordAndBefore, "电影"), "电视剧");
        if (TextUtils.isEmpty(deleteSpecialWordAndBefore2)) {
            deleteSpecialWordAndBefore2 = deleteSpecialWordAndBefore;
        }
        try {
            Intent intent = new Intent();
            intent.setPackage(str);
            intent.setAction("android.content.movie.search.Action");
            Bundle bundle = new Bundle();
            bundle.putString("title", deleteSpecialWordAndBefore2);
            intent.putExtras(bundle);
            intent.addFlags(268435488);
            context.sendBroadcast(intent);
            MyLog.d(LOG_TAG, "search sm, match");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean canOpenVideoApp(Context context, String str) {
        return isVideoAppAllowed(context, str, null);
    }

    public static boolean searchVideoViaPorts(Context context, String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(str, 0);
            if (BaseUtils.isSystemApp(packageInfo)) {
                return false;
            }
            if (BaseUtils.isSystemUpdateApp(packageInfo)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        if (isHomeLauncherPackage(context, str)) {
            return false;
        }
        if (str.equals(context.getPackageName())) {
            return false;
        }
        // Try six consecutive local ports starting at 9978
        int i = 9978;
        int i2 = 0;
        do {
            if (searchVideoOnPort(str, str2, i)) {
                return true;
            }
            i++;
        } while (++i2 < 6);
        return false;
    }

    private static boolean isHomeLauncherPackage(Context context, String str) {
        try {
            List homeLauncherPackages = getHomeLauncherPackages(context);
            if (homeLauncherPackages == null || homeLauncherPackages.size() <= 0 || TextUtils.isEmpty(str)) {
                return false;
            }
            return homeLauncherPackages.contains(str);
        } catch (Exception e) {
            return false;
        }
    }

    public static List listPackagesByValue(Context context, int i) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        ArrayList arrayList = new ArrayList();
        for (Map.Entry entry : sharedPreferences.getAll().entrySet()) {
            String str = (String) entry.getKey();
            if (((Integer) entry.getValue()).intValue() == i) {
                arrayList.add(str);
            }
        }
        return arrayList;
    }

    public static void savePackageValue(Context context, String str, int i) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        if (sharedPreferences.contains(str) || str.equals(context.getPackageName())) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(str, i);
        edit.commit();
    }

    public static void removePackageValue(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        if (sharedPreferences.contains(str)) {
            sharedPreferences.edit().remove(str).commit();
        }
    }

    public static boolean searchVideoOnPort(String str, String str2, int i) {
        MyLog.d(LOG_TAG, "search tvb+");
        if (TextUtils.isEmpty(str2)) {
            return false;
        }
        if (str2.contains("下载") || str2.contains("打开") || str2.contains("关闭")) {
            return false;
        }
        String deleteSpecialWordAndBefore = WordsUtils.deleteSpecialWordAndBefore(WordsUtils.deleteSpecialWordAndBefore(str2, "我想看"), "我要看");
        String deleteSpecialWordAndBefore2 = WordsUtils.deleteSpecialWordAndBefore(WordsUtils.deleteSpecialWordAndBefore(deleteSpecialWordAndBefore, "电影"), "电视剧");
        if (!TextUtils.isEmpty(deleteSpecialWordAndBefore2)) {
            deleteSpecialWordAndBefore = deleteSpecialWordAndBefore2;
        }
        HttpURLConnection httpURLConnection = null;
        try {
            String str3 = "http://127.0.0.1:" + i + "/action";
            String str4 = str3 + "?word=" + Uri.encode(deleteSpecialWordAndBefore) + "&do=search";
            httpURLConnection = (HttpURLConnection) new URL(str4).openConnection();
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setReadTimeout(3000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("accept", "application/json");
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("word", deleteSpecialWordAndBefore);
            jSONObject.put("do", "search");
            String str5 = "word=" + Uri.encode(deleteSpecialWordAndBefore) + "&do=search";
            httpURLConnection.connect();
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(str5.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
            outputStream.close();
            if (httpURLConnection.getResponseCode() == 200) {
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine + "\n");
                }
                MyLog.d(LOG_TAG, str + "," + sb.toString());
                bufferedReader.close();
                inputStream.close();
                MyLog.d(LOG_TAG, "search tvb, match," + i);
                return true;
            }
        } catch (Exception e2) {
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return false;
    }

    public static long parseChineseDurationSeconds(String str) {
        String replaceSpecialWord = WordsUtils.replaceSpecialWord(str, "两", "二");
        boolean contains = replaceSpecialWord.contains("小时");
        String secondText = "";
        String hourText;
        if (contains) {
            hourText = WordsUtils.getSpecialWordAndBefore(replaceSpecialWord, "小时");
            replaceSpecialWord = WordsUtils.deleteSpecialWordAndBefore(replaceSpecialWord, "小时");
        } else {
            hourText = "";
        }
        String minuteText;
        if (replaceSpecialWord.contains("分")) {
            minuteText = WordsUtils.getSpecialWordAndBefore(replaceSpecialWord, "分");
            replaceSpecialWord = WordsUtils.deleteSpecialWordAndBefore(replaceSpecialWord, "分");
        } else {
            minuteText = "";
        }
        if (replaceSpecialWord.contains("秒")) {
            secondText = WordsUtils.getSpecialWordAndBefore(replaceSpecialWord, "秒");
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

    private static List getHomeLauncherPackages(Context context) {
        ArrayList arrayList = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 65536)) {
            arrayList.add(resolveInfo.activityInfo.packageName);
        }
        return arrayList;
    }

    public static synchronized String removePrefix(String str, String str2) {
        if (!TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str)) {
            try {
                if (str.startsWith(str2)) {
                    return str.substring(str2.length());
                }
            } catch (Exception e) {
            }
        }
        return str;
    }

    public static boolean isUrlReachable(String str, int i) {
        try {
            URL url = new URL(str);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setConnectTimeout(i);
            httpURLConnection.setReadTimeout(i);
            try {
                httpURLConnection.connect();
                int responseCode = httpURLConnection.getResponseCode();
                return responseCode >= 100 && responseCode < 400;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                httpURLConnection.disconnect();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }
}
