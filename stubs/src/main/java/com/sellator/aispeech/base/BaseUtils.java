/*
 * Stand-in for the host app's helpers (com.sellator.aispeech.base.BaseUtils). Package, file,
 * number and device queries do the real work through Android and java.io; the host's installer
 * is written to the log under the tag "Host".
 */
package com.sellator.aispeech.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Random;

public class BaseUtils {
    private static final String DIGITS = "零〇一二两三四五六七八九";
    private static final int[] DIGIT_VALUES = {0, 0, 1, 2, 2, 3, 4, 5, 6, 7, 8, 9};
    private static final String NUMERALS = DIGITS + "十百千万0123456789";

    public static boolean checkPackageInstalled(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) return false;
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Version code of an installed package, 0 when it is not installed. */
    public static int getPackageVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The host's customer channel: its meta-data CHANNEL_ID, "" when it has none. */
    public static String getChannelID(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object id = meta == null ? null : meta.get("CHANNEL_ID");
            return id == null ? "" : String.valueOf(id);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getApplicationNameByPackageName(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)));
        } catch (Exception e) {
            return "";
        }
    }

    /** Installed package whose label ends the text ("打开prime video"), else null. */
    public static String getPackageByName(Context context, String text) {
        if (TextUtils.isEmpty(text)) return null;
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            String label = String.valueOf(pm.getApplicationLabel(info)).toLowerCase(Locale.ROOT);
            if (!label.isEmpty() && text.toLowerCase(Locale.ROOT).endsWith(label)) return info.packageName;
        }
        return null;
    }

    public static boolean isSystemApp(PackageInfo info) {
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isSystemUpdateApp(PackageInfo info) {
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /** Starts the app (the given activity, or its launcher entry); throws when it cannot be opened. */
    public static boolean openAppPure(Context context, String pkg, String className) {
        Intent intent = TextUtils.isEmpty(className)
                ? context.getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent().setComponent(new ComponentName(pkg, className));
        if (intent == null) throw new IllegalStateException("cannot open " + pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void baseLaunchHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startAppInstallServiceForce(Context context, String url) {
        startAppInstallServiceForce(context, url, "");
    }

    public static void startAppInstallServiceForce(Context context, String url, String title) {
        Log.i("Host", "install: " + url + " " + title);
    }

    /** The first run of numerals (Chinese or digits) in the text, "" when there is none. */
    public static String getChineseNumberString(String text) {
        if (text == null) return "";
        int start = -1;
        for (int i = 0; i < text.length(); i++) {
            boolean numeral = NUMERALS.indexOf(text.charAt(i)) >= 0;
            if (numeral && start < 0) start = i;
            if (!numeral && start >= 0) return text.substring(start, i);
        }
        return start < 0 ? "" : text.substring(start);
    }

    /** "二十" → 20, "一百零五" → 105, "30" → 30; 0 for empty text. */
    public static int chineseToNumber(String text) {
        if (text == null) return 0;
        int total = 0, section = 0, num = 0;
        for (char c : text.toCharArray()) {
            int d = c >= '0' && c <= '9' ? c - '0' : DIGITS.indexOf(c) >= 0 ? DIGIT_VALUES[DIGITS.indexOf(c)] : -1;
            if (d >= 0) {
                num = num * 10 + d;
            } else if (c == '十') {
                section += (num == 0 ? 1 : num) * 10;
                num = 0;
            } else if (c == '百' || c == '千') {
                section += num * (c == '百' ? 100 : 1000);
                num = 0;
            } else if (c == '万') {
                total += (section + num) * 10000;
                section = 0;
                num = 0;
            }
        }
        return total + section + num;
    }

    /** Rewrites each run of numerals as digits: "CCTV五" → "CCTV5". */
    public static String formatToArabicNumber(String text) {
        if (text == null) return null;
        String run = getChineseNumberString(text);
        if (run.isEmpty()) return text;
        int i = text.indexOf(run);
        return text.substring(0, i) + chineseToNumber(run) + formatToArabicNumber(text.substring(i + run.length()));
    }

    public static int parseString2Int(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseString2Long(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A random value from 1 to max. */
    public static int getRamValue(int max) {
        return new Random().nextInt(Math.max(max, 1)) + 1;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    public static void checkFolderExist(String dir, boolean create) {
        File f = new File(dir);
        if (!f.exists() && create) f.mkdirs();
    }

    public static boolean checkFileIsExist(String path) {
        return new File(path).exists();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static void writefile(String path, String text) {
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(String src, String dst) {
        try {
            new File(dst).getParentFile().mkdirs();
            Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
