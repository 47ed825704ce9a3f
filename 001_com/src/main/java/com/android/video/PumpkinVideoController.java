/*
 * Launches a video app and turns spoken text into a search sent as a custom-scheme deep link. Both
 * search and searchActor run dispatchCommand. It opens the app when VideoUtils.canOpenVideoApp
 * accepts the text or when a category request trims to under four characters; otherwise it strips
 * request phrases and calls openDeepLink. launchApp and openDeepLink share the constructor's
 * context, and launchApp uses the mutable packageName. Before the deep link is sent, the installed
 * version code is read and a toast asks for an upgrade when it is below 1585.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

/**
 * Like the other fixed-package controllers, isInstalling is always false, getDelay is always
 * 1000, and setTitle is ignored. Searches go through a URI scheme instead of a named
 * activity.
 */
public class PumpkinVideoController extends VideoController {
    private Context context = null;
    private String logTag = "PumpkinVideo";
    private String packageName = "com.vcinema.client.tv";
    boolean enabled = false;

    long stepMillis = 1000;

    public PumpkinVideoController(Context context) {
        this.context = context;

        init();
    }

    private void init() {
    }

    @Override
    public void setDelay(long millis) {
        this.stepMillis = millis;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean isInstalling() {
        return false;
    }

    @Override
    public void playNext() {
        MyLog.i(logTag, "nextVideo");
    }

    @Override
    public void openVideo() {
        MyLog.d(logTag, "openVideo");
        launchApp(packageName, true);

    }

    @Override
    public void playPrevious() {
        MyLog.i(logTag, "preVideo");
    }

    private boolean openDeepLink(String keyword) {
        try {
            // The keyword is appended after SEARCH_TEXT exactly as given; the intent uses
            // ACTION_VIEW with no package, so any app registered for this scheme can receive it.
            Uri uri = Uri.parse("ngdy://vcinema/openapp?TYPE=65&VIEW_SOURCE=38&SEARCH_TEXT=" + keyword);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(uri);
            // When no app handles the URI, startActivity throws, the catch prints it, and the
            // method returns false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public long getDelay() {
        return 1000;
    }

    @Override
    public void setTitle(String targetPackage) {

    }

    @Override
    public boolean searchActor(String text) {
        return dispatchCommand(context, null, text);
    }

    @Override
    public void setNeedDelay(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean search(String targetPackage, String text) {
        return dispatchCommand(context, targetPackage, text);
    }

    @Override
    public void setLaunching(boolean speakOnFailure) {
        MyLog.d(logTag, "openVideo");
        launchApp(packageName, speakOnFailure);
    }

    @Override
    public boolean isAvailable() {
        if(BaseUtils.checkPackageInstalled(context, packageName)) {
            return true;
        }

        return false;
    }

    private void launchApp(String packageName, boolean speakOnFailure) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                PackageManager packageManager = context.getPackageManager();
                // A null launch intent for a missing or non-launchable package makes addFlags
                // throw, which the catch turns into the failure path below.
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // openVideo always passes true here; setLaunching lets the caller suppress the spoken
        // apology.
        if(!speakOnFailure) return;

        WordsUtils.sendAudioTextToSynthesizerService(context,
                "抱歉,未找到南瓜视频.");
        MyLog.d(logTag, "open video app fail, no video app installed!");
    }

    private boolean dispatchCommand(Context context, String targetPackage,String text) {

        MyLog.d(logTag, "openVideoSearch--");
        if (TextUtils.isEmpty(text) || context == null) {
            return false;
        }
        if(VideoUtils.canOpenVideoApp(this.context, text)) {
            openVideo();
            return true;
        }

        // Same shortcut as the other fixed-package controller: 我要看电视剧 loses 我要看 and leaves 电视剧,
        // three characters, so the app opens.
        if((text.contains("我要看") || text.contains("我想看")
                || text.contains("我要观看") || text.contains("我想观看")
                || text.contains("打开"))
                && (text.contains("动画片") || text.contains("电视剧")
                || text.contains("纪录片") || text.contains("电影")
                || text.contains("少儿") || text.contains("动漫"))) {
            text = WordsUtils.deleteSpecialWord(text, "我要看");
            text = WordsUtils.deleteSpecialWord(text, "我想看");
            text = WordsUtils.deleteSpecialWord(text, "我要观看");
            text = WordsUtils.deleteSpecialWord(text, "我想观看");
            text = WordsUtils.deleteSpecialWord(text, "打开");

            if(text.length() < 4) {
                openVideo();
                return true;
            }
        }

        // Unlike the category block, genre start and end words are not removed here; the deep link
        // gets the text with only the request phrases taken out.
        String keyword = text;
        keyword = WordsUtils.deleteSpecialWord(keyword, "我要观看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想观看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我要看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我要学");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想学");

        try {
            // The toast is advisory only, since the deep link is still attempted afterwards; an
            // exception from the version lookup or the toast is caught and yields false, while
            // openDeepLink handles its own failures.
            if(BaseUtils.getPackageVersionCode(context, packageName) < 1585) {
                WordsUtils.toastShow(context, "南瓜电影该版本不支持语音，请升级到最新版本。");
            }
            return openDeepLink(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
