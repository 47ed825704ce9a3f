/*
 * Launches a TV video app, by default the one named in packageName, and turns spoken text into a
 * search on its word-search screen. Both search and searchActor run dispatchCommand. It opens the
 * app when VideoUtils.canOpenVideoApp accepts the text, or when a category request trims down to
 * almost nothing. Otherwise it strips request phrases and genre words and passes the rest to
 * searchByKeyword. Launching goes through launchApp, which can speak an apology if the app cannot
 * be started. Every launch and search uses the context from the constructor.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

/**
 * isInstalling always returns false whatever setNeedDelay stores. getDelay always returns 1000
 * whatever setDelay stores. setTitle does nothing, so the targetPackage argument to
 * the dispatch methods has no effect.
 */
public class OrangeVideoController extends VideoController {
    private Context context = null;
    private String logTag = "OrangeVideo";
    /**
     * Used by both launchApp and searchByKeyword, and replaceable through setPackageName;
     * searchByKeyword still names the same activity class inside whatever package is set here.
     */
    private String packageName = "tv.fun.orgban";
    boolean enabled = false;

    long stepMillis = 1000;

    public OrangeVideoController(Context context) {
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
        // Passing true means a failed launch is announced by speech; setLaunching is the path that
        // lets the caller choose.
        launchApp(packageName, true);

    }

    @Override
    public void playPrevious() {
        MyLog.i(logTag, "preVideo");
    }

    /**
     * Returns true as soon as startActivity returns without throwing; an empty keyword falls back
     * to simply opening the app and also counts as success.
     */
    private boolean searchByKeyword(String keyword) {

        if(TextUtils.isEmpty(keyword)) {
            openVideo();
            return true;
        }

        try {
            Intent intent = new Intent();
            // An explicit component is named, so if the current package has no activity with this
            // class, startActivity throws, the catch prints it, and the method returns false.
            intent.setClassName(packageName,
                    "com.funshion.ott.search.ui.WordSearchActivity");
            intent.putExtra("keywords", keyword);
            // NEW_TASK lets startActivity work from a non-Activity context; CLEAR_TOP removes
            // activities above an existing search screen so the new keywords reach it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
        // The result is exactly what checkPackageInstalled reports for the current packageName.
        if(BaseUtils.checkPackageInstalled(context, packageName)) {
            return true;
        }

        return false;
    }

    private void launchApp(String packageName, boolean speakOnFailure) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                PackageManager packageManager = context.getPackageManager();
                // getLaunchIntentForPackage returns null when the package is missing or has no
                // launcher entry; addFlags then throws, and the catch hands control to the failure
                // path like any other exception.
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty package name also ends up here, because the guarded block is skipped entirely.
        if(!speakOnFailure) return;

        WordsUtils.sendAudioTextToSynthesizerService(context,
                "抱歉,未找到对应视频软件.");
        MyLog.d(logTag, "open video app fail, no video app installed!");
    }

    /**
     * The order matters: the app-opening check sees the raw text, and the category shortcut runs
     * before the general stripping, so a bare genre request opens the app instead of searching for
     * the genre word.
     */
    private boolean dispatchCommand(Context context, String targetPackage,String text) {

        MyLog.d(logTag, "openVideoSearch--");
        if (TextUtils.isEmpty(text) || context == null) {
            return false;
        }
        if(VideoUtils.canOpenVideoApp(this.context, text)) {
            openVideo();
            return true;
        }

        // A request phrase and a category word must both be present. For 我想看电影, removing 我想看
        // leaves 电影, two characters, which is under 4, so the app opens.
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

            // A remainder of 4 or more characters falls through to the stripping below, which
            // continues from the already trimmed text.
            if(text.length() < 4) {
                openVideo();
                return true;
            }
        }

        text = WordsUtils.deleteSpecialWord(text, "我要观看");
        text = WordsUtils.deleteSpecialWord(text, "我想观看");
        text = WordsUtils.deleteSpecialWord(text, "我要看");
        text = WordsUtils.deleteSpecialWord(text, "我想看");
        text = WordsUtils.deleteSpecialWord(text, "我要学");
        text = WordsUtils.deleteSpecialWord(text, "我想学");

        // Trailing 的电影/的电视剧/的综艺 and leading genre words are cut so only the remainder is searched;
        // whatever is left, even empty, goes to searchByKeyword, where empty opens the app.
        text = WordsUtils.deleteEndWords(text, "的电影");
        text = WordsUtils.deleteEndWords(text, "的电视剧");
        text = WordsUtils.deleteEndWords(text, "的综艺");
        text = WordsUtils.deleteStartWords(text, "电影");
        text = WordsUtils.deleteStartWords(text, "电视剧");
        text = WordsUtils.deleteStartWords(text, "动画片");


        return searchByKeyword(text);
    }
}
