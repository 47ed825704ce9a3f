/*
 * Turns spoken commands into actions on one fixed video app: launching it, opening one of its
 * channel pages, or sending it a search term. Both search entry points feed handleVoiceCommand. It
 * tests the command against a fixed order of cases: the app's name at the end, a channel keyword
 * in a short command, an open-app phrase, playback words, a seek phrase and an episode request.
 * Anything left over is sent as a search. Playback, seek and episode requests get at most an
 * unsupported toast, while channel and search requests start activities by explicit action
 * restricted to packageName.
 */
package com.android.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.HashMap;

public class HdtvVideoController extends VideoController {

    /**
     * Maps each entry of keywords to the id that launchChannel sends as the epgId extra; synonyms
     * share an id, e.g. 剧集 and 电视剧 both give 1606.
     */
    private static final HashMap epgIds = new HashMap<String, String>() {
        {
            put("我的", "1648");
            put("全部", "1609");
            put("搜索", "1647");
            put("首页", "1604");
            put("电影", "1605");
            put("短视频", "1607");
            put("剧集", "1606");
            put("电视剧", "1606");
            put("少儿", "1734");
            put("儿童", "1734");
            put("动漫", "1734");
            put("动画", "1734");
        }
    };

    private String logTag = "JushitingVideo";
    private String packageName = null;
    private Context context;
    boolean paused = false;
    long stepMillis = 1000;
    /**
     * Every entry has a key in epgIds, so a keyword found here always yields a non-null id. Order
     * matters because findKeyword takes the first hit: 我的电影 contains 我的 (index 0) and 电影 (index 4)
     * and resolves to 我的.
     */
    String[] keywords = new String[]{
            "我的", "全部", "搜索", "首页", "电影", "短视频",
            "剧集", "电视剧", "少儿", "儿童", "动漫", "动画"
    };

    public HdtvVideoController(Context context) {
        this.context = context;
        initPackageName();
    }

    private void initPackageName() {
        packageName = "tv.huashi.jetsenx.jetsenfilx.hdtv";
    }

    @Override
    public void setDelay(long stepMillis) {
        this.stepMillis = stepMillis;
    }

    @Override
    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public void setPackageName(String pkgName) {
        packageName = pkgName;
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
        // open video home page
        launchApp(packageName, true);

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

    /**
     * Scans keywords in array order and returns the first one contained anywhere in param, or null
     * when none is; param must not be null.
     */
    private String findKeyword(String param) {
        String keyword = null;
        for (int i = 0; i < keywords.length; i++) {
            if (param.contains(keywords[i])) {
                keyword = keywords[i];
                break;
            }
        }
        return keyword;
    }

    /**
     * Returns true once startActivity returns without an exception. Any exception, including a
     * missing channel activity, is swallowed and gives false, which handleVoiceCommand answers by
     * opening the home page.
     */
    private boolean launchChannel(String keyword) {
        try {
            String epgId = epgIds.containsKey(keyword) ? (String) epgIds.get(keyword) : null;
            MyLog.d(logTag, "epgid," + epgId);
            Intent intent = new Intent();
            intent.setAction("tv.huashi.jetsenx.jetsenfilx.hdtv.MAIN_CHANNEL");
            intent.putExtra("epgId", epgId);
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public void setTitle(String pkgName) {

    }

    @Override
    public boolean isAvailable() {
        return BaseUtils.checkPackageInstalled(context, packageName);
    }

    @Override
    public boolean searchActor(String cmd) {
        return handleVoiceCommand(context, cmd);
    }

    @Override
    public void setNeedDelay(boolean paused) {
        this.paused = paused;
    }

    @Override
    public boolean search(String pkg, String cmd) {
        return handleVoiceCommand(context, cmd);
    }

    public void playEpisode(int episodeIdx) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    /**
     * Direction defaults to forward (1); any 退 makes it backward (2), so 快退, 倒退 and 后退 all give 2.
     * A parsed duration of zero or less does nothing and returns false. Otherwise a 到 makes it an
     * absolute seek to the parsed position instead of a relative move.
     */
    public boolean seekFromCommand(String cmd) {
        // 2 = backward, 1 = forward
        int direction = cmd.contains("退") || cmd.contains("backward") ? 2 : 1;
        int seconds = (int) VideoUtils.parseChineseDurationSeconds(cmd);

        if (seconds > 0) {
            if (cmd.contains("到") || cmd.contains("ward to")) {
                seekTo(seconds);
            } else {
                seekRelative(direction, seconds);
            }

            return true;
        }
        return false;
    }

    @Override
    public void setLaunching(boolean checkVersion) {
        MyLog.d(logTag, "openVideo");
        // open video home page
        launchApp(packageName, checkVersion);
    }

    /**
     * Starts the package's launcher intent as a new task, clearing activities above it. A package
     * with no launcher intent gives null, so addFlags throws. That failure, like any start
     * failure, is caught, logged and spoken to the user as a not-found message.
     */
    private void launchApp(String packageName, boolean checkVersion) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,未找到视频软件");
            MyLog.d(logTag, "open video app fail, no video app installed!");
        }
    }

    /**
     * Returns true whenever a case matched, even if that case only showed a toast. It returns
     * false for empty input, a null context, or a search intent that could not be started. The
     * first matching case wins, so a short command holding a channel keyword never reaches the
     * playback checks.
     */
    private boolean handleVoiceCommand(Context context, String cmd) {
        if (TextUtils.isEmpty(cmd) || context == null) {
            return false;
        }

        // Checked before keyword matching, so a command ending in this fixed name opens the home
        // page even if it also contains a channel keyword.
        if (cmd.endsWith("橘视厅")) {
            openVideo();
            return true;
        }

        String keyword = findKeyword(cmd);
        // The length test runs on the text left after deleteSpecialWord. cmd keeps that text for
        // every later case, even when the test fails. Example: 电视剧 alone has length 3, which is 8
        // or less, so the 电视剧 channel opens with id 1606.
        if (!TextUtils.isEmpty(keyword)) {
            cmd = WordsUtils.deleteSpecialWord(cmd, "我要看");
            cmd = WordsUtils.deleteSpecialWord(cmd, "我想看");
            cmd = WordsUtils.deleteSpecialWord(cmd, "我要观看");
            cmd = WordsUtils.deleteSpecialWord(cmd, "我想观看");
            cmd = WordsUtils.deleteSpecialWord(cmd, "打开");

            if (cmd.length() <= 8) {
                // A failed channel start falls back to the home page, and the command counts as
                // handled either way.
                if (!launchChannel(keyword)) {
                    openVideo();
                }

                return true;
            }
        }

        // An open-app request is checked only after the keyword case and before the exact-match
        // playback words; a match opens the home page.
        if (VideoUtils.isVideoAppAllowed(this.context, cmd, packageName)) {
            openVideo();
            return true;
        } else if (cmd.equals("播放") || cmd.equals("开始播放") || cmd.equals("继续播放")) {
            showPlayUnsupported();
            return true;
        } else if (cmd.equals("暂停") || cmd.equals("暂停播放")) {
            showPauseUnsupported();
            return true;
        } else if (cmd.contains("下一集")) {
            showNextEpisodeUnsupported();
            return true;
        } else if (cmd.contains("上一集")) {
            showPreviousEpisodeUnsupported();
            return true;
        } else if (cmd.equals("退出") || cmd.equals("退出播放")) {
            showExitUnsupported();
            return true;
        } else if (cmd.equals("重播") || cmd.equals("重新播放")) {
            showReplayUnsupported();
            return true;
        } else if ((cmd.contains("快进") || cmd.contains("快退") || cmd.contains("倒退")
                || cmd.contains("后退") || cmd.contains("前进") || cmd.contains("向前"))
                && (cmd.contains("分") || cmd.contains("秒") || cmd.contains("小时"))) {
            // Reached only when a seek verb and a time unit both appear. The command is reported
            // as handled even if seekFromCommand finds no positive duration and does nothing.
            seekFromCommand(cmd);
            return true;
        } else if (cmd.contains("播放第")) {
            // The episode number is read from the Chinese numeral in the command and handed to
            // playEpisode.
            playEpisode(BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(cmd)));
            return true;
        } else {
            // Whatever matched no case becomes the search term. It passes through
            // deleteSpecialWord, deleteEndWords and deleteStartWords in that order before being
            // sent as searchName.
            cmd = WordsUtils.deleteSpecialWord(cmd, "我要观看");
            cmd = WordsUtils.deleteSpecialWord(cmd, "我想观看");
            cmd = WordsUtils.deleteSpecialWord(cmd, "我要看");
            cmd = WordsUtils.deleteSpecialWord(cmd, "我想看");
            cmd = WordsUtils.deleteSpecialWord(cmd, "我要学");
            cmd = WordsUtils.deleteSpecialWord(cmd, "我想学");

            cmd = WordsUtils.deleteEndWords(cmd, "的电影");
            cmd = WordsUtils.deleteEndWords(cmd, "的电视剧");
            cmd = WordsUtils.deleteEndWords(cmd, "的综艺");
            cmd = WordsUtils.deleteStartWords(cmd, "电影");
            cmd = WordsUtils.deleteStartWords(cmd, "电视剧");

            MyLog.d(logTag, "keyword," + cmd);
            // A failed start falls through to the final return false.
            try {
                Intent intent = new Intent();
                intent.setAction("tv.huashi.jetsenx.jetsenfilx.hdtv.VOICE_SEARCH");
                intent.putExtra("searchName", cmd);
                intent.setPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Accepts the parsed direction and seconds but only shows the unsupported toast; seekTo below
     * does the same.
     */
    public void seekRelative(int direction, int seconds) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void seekTo(int seconds) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
}
