/*
 * Maps recognized voice text to actions for a video app. The app is either the standard package
 * set at construction or, through setPackageName, a lite package that changes the deep-link host
 * and enables home-category pages. search and searchActor both go through handleVoiceCommand.
 * App-name phrases, or text that VideoUtils.isVideoAppAllowed accepts, open the app, while
 * playback, seek and episode commands only show an unsupported toast. A short request naming a
 * category opens that home tab, and everything else is stripped to a title and sent as a search
 * deep link. host and liteVersion are read when each link is built, so a setPackageName call takes
 * effect on the next command.
 */
package com.android.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

public class SohuVideoController extends VideoController {
    private Context context;
    private String logTag = "SohuVideo";
    private String packageName = null;
    /**
     * The deep-link host shared by the home and search URIs; setPackageName switches it between
     * two values.
     */
    private String host = "sohu.tv";
    /**
     * Set by setPackageName, true only for the lite package; it switches the deep-link host and
     * allows home-category links.
     */
    private boolean liteVersion = false;

    boolean paused = false;
    long delay = 1000;
    /**
     * findCategory searches these in the listed order, so the earliest entry found in the text
     * wins.
     */
    String[] categories={"电视剧","电影", "动漫", "综艺","少儿", "精选", "纪录片"};
    public SohuVideoController(Context ctx) {
        context = ctx;
        initPackageName();
    }

    private void initPackageName() {
        packageName = "com.sohuott.tv.vod";
    }

    @Override
    public void setDelay(long time) {
        delay = time;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String pkg) {
        packageName = pkg;
        // Throws NullPointerException on a null pkg. Any other package sets the standard host back.
        if(pkg.equals("com.sohuott.tv.lite")) {
            host = "sohuott.tv";
            liteVersion = true;
        } else {
            host = "sohu.tv";
            liteVersion = false;
        }
    }

    @Override
    public long getDelay() {
        return 0;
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
        launchPackage(packageName, true);
    }

    @Override
    public void playPrevious() {
        MyLog.i(logTag, "preVideo");
    }

    public void showPauseUnsupported() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    public void showPlayUnsupported() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    public void showNextEpisodeUnsupported() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    public void showPreviousEpisodeUnsupported() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    public void showExitUnsupported() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    public void showReplayUnsupported() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    @Override
    public void setTitle(final String text) {
    };

    /**
     * Returns the first entry of categories contained in input, or null if there is none. For
     * example, text holding both 动漫 and 少儿 yields 动漫 because it comes earlier. input must be
     * non-null; handleVoiceCommand ensures this by rejecting empty text first.
     */
    private String findCategory(String input) {
        for(int i=0;i<categories.length;i++) {
            String cat = categories[i];
            if(input.contains(cat))
                return cat;
        }
        return null;
    }

    private boolean openHomeCategory(String category) {
        // Non-lite packages return false at once, and handleVoiceCommand then just opens the app.
        if(!liteVersion) return false;

        try {
            Intent viewIntent = new Intent();
            viewIntent.setAction("android.intent.action.VIEW");
            viewIntent.setPackage(packageName);
            // The category word becomes the navi_name query of the home link on the current host.
            Uri uri = Uri.parse("yt://" + host + "/home?navi_name=" + category);
            viewIntent.setData(uri);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
            Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(viewIntent);
            return true;
        } catch(ActivityNotFoundException e) {
        } catch (Exception e) {
            // A missing activity is ignored silently and other errors are printed; both return
            // false so the caller opens the app instead.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean searchActor(String text) {
        return handleVoiceCommand(context, text);
    }

    @Override
    public void setNeedDelay(boolean pause) {
        paused = pause;
    }
    @Override
    public boolean search(String packageName, String text) {
        // The packageName parameter shadows the field and is not read; links and checks use the
        // field.
        return handleVoiceCommand(context, text);
    }
    public void playEpisodeNumber(int number) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    /**
     * Direction 2 means backward and is chosen by 退 or "backward". With a positive duration, 到 or
     * "ward to" selects seekTo, otherwise seekRelative; both only show the unsupported toast.
     */
    public boolean seekFromText(String input) {
        int direction = 1; // forward
        if(input.contains("退") || input.contains("backward"))
            direction = 2; // backward
        // A parsed value of 0 or less makes the method return false without any toast.
        int seconds = (int)VideoUtils.parseChineseDurationSeconds(input);
        if(seconds > 0) {
            if(input.contains("到") || input.contains("ward to"))
                seekTo(seconds);
            else
                seekRelative(direction, seconds);
            return true;
        }
        return false;
    }

    @Override
    public void setLaunching(boolean voice) {
        MyLog.d(logTag, "openVideo");
        // openVideo always passes true, while this entry point lets the caller suppress the spoken
        // failure message.
        launchPackage(packageName, voice);
    }
    @Override
    public boolean isAvailable() {
        // Reflects the currently configured package, standard or lite.
        if(BaseUtils.checkPackageInstalled(context, packageName))
            return true;
        return false;
    }

    private void launchPackage(String pkg, boolean voice) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null for an uninstalled package, so addFlags
            // throws. The catch below then falls through to the failure message, spoken if voice.
            Intent intent = packageManager.getLaunchIntentForPackage(pkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(voice) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,未找到视频软件");
        }
        // Logged on every failed launch, whether or not the message was spoken.
        MyLog.d(logTag, "open video app fail, no video app installed!");
    }

    private boolean handleVoiceCommand(Context context, String text) {
        // The context parameter shadows the field; a null field makes every command return false
        // here.
        if(TextUtils.isEmpty(text) || context == null)
            return false;
        // Uses endsWith, so the app name must close the utterance. This check runs before any
        // command matching.
        if(text.endsWith("搜狐视频") || text.endsWith("悦厅TV")) {
            openVideo();
            return true;
        }

        // Passes the current packageName so that the check refers to whichever package is
        // configured.
        if(VideoUtils.isVideoAppAllowed(this.context, text, packageName)) {
            openVideo();
            return true;
        }

        // The play, pause, exit and replay phrases must equal the whole text, while the episode
        // phrases only need to be contained in it.
        if (text.equals("播放") || text.equals("开始播放") || text.equals("继续播放")) {
            showPlayUnsupported();
            return true;
        } else if (text.equals("暂停") || text.equals("暂停播放")) {
            showPauseUnsupported();
            return true;
        } else if(text.contains("下一集")) {
            showNextEpisodeUnsupported();
            return true;
        } else if(text.contains("上一集")) {
            showPreviousEpisodeUnsupported();
            return true;
        } else if (text.equals("退出") || text.equals("退出播放")) {
            showExitUnsupported();
            return true;
        } else if (text.equals("重播") || text.equals("重新播放")) {
            showReplayUnsupported();
            return true;
        } else if ((text.contains("快进") || text.contains("快退") || text.contains("倒退") || text.contains("后退")||
                text.contains("前进") || text.contains("向前")) &&
                (text.contains("分") || text.contains("秒") || text.contains("小时"))) {
            // Needs both a direction word and a time unit. It returns true even when no positive
            // duration is parsed.
            seekFromText(text);
            return true;
        } else if (text.contains("播放第")) {
            // The number is extracted but only reaches the unsupported toast.
            playEpisodeNumber(BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(text)));
            return true;
        } else {
            // Category path: a short request that names a category opens its home tab instead of
            // searching.
            String category = findCategory(text);
            if(!TextUtils.isEmpty(category)) {
                text = WordsUtils.deleteSpecialWord(text, "我要看");
                text = WordsUtils.deleteSpecialWord(text, "我想看");
                text = WordsUtils.deleteSpecialWord(text, "我要观看");
                text = WordsUtils.deleteSpecialWord(text, "我想观看");
                text = WordsUtils.deleteSpecialWord(text, "打开");
                // Length is measured after request words and 打开 are removed. A request reduced to
                // a bare 电视剧 has length 3 and opens the category. A category plus a title stays
                // longer than 4 and falls through to search with the already trimmed text.
                if(text.length() <= 4) {
                    // When the home link is unavailable or fails, the app is opened instead;
                    // either way the command counts as handled.
                    if(!openHomeCategory(category))
                        openVideo();
                    return true;
                }
            }

            // Request words, trailing genre phrases and leading genre words are removed so only
            // the title is searched.
            text = WordsUtils.deleteSpecialWord(text, "我要观看");
            text = WordsUtils.deleteSpecialWord(text, "我想观看");
            text = WordsUtils.deleteSpecialWord(text, "我要看");
            text = WordsUtils.deleteSpecialWord(text, "我想看");
            text = WordsUtils.deleteSpecialWord(text, "我要学");
            text = WordsUtils.deleteSpecialWord(text, "我想学");
            text = WordsUtils.deleteEndWords(text, "的电影");
            text = WordsUtils.deleteEndWords(text, "的电视剧");
            text = WordsUtils.deleteEndWords(text, "的综艺");

            text = WordsUtils.deleteStartWords(text, "电影");
            text = WordsUtils.deleteStartWords(text, "电视剧");
            MyLog.d(logTag, "keyword," + text);
            try {
                Intent viewIntent = new Intent();
                viewIntent.setAction("android.intent.action.VIEW");
                viewIntent.setPackage(packageName);
                // The trimmed text is appended as the search_txt query, on the host chosen by
                // setPackageName.
                Uri uri = Uri.parse("yt://" + host + "/search?search_txt=" + text);
                viewIntent.setData(uri);
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(viewIntent);
                return true;
            } catch(ActivityNotFoundException e) {
            } catch (Exception e) {
                // Both catch paths end in the false return below.
                e.printStackTrace();
            }
        }
        return false;
    }


    public void seekRelative(int direction, int seconds) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void seekTo(int seconds) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
}
