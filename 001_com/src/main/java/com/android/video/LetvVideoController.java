/*
 * Routes spoken commands for a video app, either launching it or handing it a search packed as
 * JSON inside a bundle. Two packages are kept. packageName is used for launching and the installed
 * check. targetPackage receives searches; setTitle sets it with any non-empty value, and
 * setPackageName sets it only while it is still empty. Both search entry points go through
 * handleVoiceCommand, which checks an open-app phrase, playback words, a seek phrase and episode
 * requests in order before falling back to a search.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import org.json.JSONObject;

public class LetvVideoController extends VideoController {
    private String logTag = "LetvVideo";
    private String packageName = null;
    /**
     * Until setPackageName or setTitle fills it, this stays null, and setPackage(null) then leaves
     * the search intent unrestricted to any package.
     */
    private String targetPackage = null;
    /**
     * Action of the search intent built at the end of handleVoiceCommand.
     */
    private String receiverAction = "com.letv.leso.desktop.receiver";

    private Context context;
    boolean paused = false;
    long stepMillis = 1000;

    public LetvVideoController(Context context) {
        this.context = context;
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
        this.packageName = pkgName;

        // The first package set also becomes the target, unless setTitle has already
        // chosen one. Later calls to this method leave the target unchanged.
        if (TextUtils.isEmpty(targetPackage)) {
            targetPackage = packageName;
        }
    }

    @Override
    public boolean isInstalling() {
        return true;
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

    public void showReplayUnsupported() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    @Override
    public long getDelay() {
        return 1000;
    }

    /**
     * Overrides any earlier target, including one copied from setPackageName; null or empty input
     * leaves the target unchanged.
     */
    @Override
    public void setTitle(String targetPackage) {
        if (!TextUtils.isEmpty(targetPackage)) {
            this.targetPackage = targetPackage;
        }
    }

    /**
     * Any 退 marks the seek as backward (2), and 到 selects an absolute seek. A parsed duration of
     * zero or less does nothing and returns false, and handleVoiceCommand passes that false back
     * to its caller.
     */
    public boolean seekFromCommand(String cmd) {
        // 2 = backward, 1 = forward
        int direction = cmd.contains("退") || cmd.contains("backward") ?
                2 : 1;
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
    public boolean searchActor(String param) {
        return handleVoiceCommand(context, null, param);
    }

    @Override
    public boolean search(String pkg, String param) {
        return handleVoiceCommand(context, pkg, param);
    }

    @Override
    public void setNeedDelay(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void setLaunching(boolean checkVersion) {
        MyLog.d(logTag, "openVideo");
        // open video home page
        launchApp(packageName, checkVersion);
    }

    public void playEpisode(int episodeIdx) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    @Override
    public boolean isAvailable() {
        return BaseUtils.checkPackageInstalled(context, packageName);
    }

    /**
     * Returns quietly for an empty package. A package without a launcher intent gives null, so
     * addFlags throws, and the catch only logs. The app is brought to the front without clearing
     * activities above it.
     */
    private void launchApp(String packageName, boolean checkVersion) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (Exception e) {
            MyLog.d(logTag, "open video app fail, no video app installed!");
        }
    }

    /**
     * Returns true when a case handled the command or the search intent started. It returns false
     * for empty input, a null context, a seek with no positive duration, or a failed search start.
     * Exit commands are accepted as handled with no action.
     */
    private boolean handleVoiceCommand(Context context, String pkg, String command) {
        if (TextUtils.isEmpty(command) || context == null) {
            return false;
        }
        if (VideoUtils.canOpenVideoApp(this.context, command)) {
            openVideo();
            return true;
        } else if (command.equals("播放") || command.equals("开始播放") || command.equals("继续播放")
                || command.equals("全屏播放")) {
            showPlayUnsupported();
            return true;
        } else if (command.equals("暂停") || command.equals("暂停播放")) {
            showPauseUnsupported();
            return true;
        } else if (command.contains("下一集")) {
            showNextEpisodeUnsupported();
            return true;
        } else if (command.contains("上一集")) {
            showPreviousEpisodeUnsupported();
            return true;
        } else if (command.equals("退出") || command.equals("退出播放")) {
            return true;
        } else if (command.equals("重播") || command.equals("重新播放")) {
            showReplayUnsupported();
            return true;
        } else if ((command.contains("快进") || command.contains("快退") || command.contains("倒退")
                || command.contains("后退") || command.contains("前进") || command.contains("向前"))
                && (command.contains("分") || command.contains("秒") || command.contains("小时"))) {
            // This is the only case that returns its action's result rather than a fixed true.
            return seekFromCommand(command);
        }

        // 集 is checked before 个. When no Chinese numeral is found, the command is not treated as
        // handled and falls through to the search below.
        if (command.contains("第") && command.contains("集")) {
            String keyword = BaseUtils.getChineseNumberString(command);
            if (!TextUtils.isEmpty(keyword)) {
                playEpisode(BaseUtils.chineseToNumber(keyword));
                return true;
            }
        } else if (command.contains("第") && command.contains("个")) {
            String keyword = BaseUtils.getChineseNumberString(command);
            if (!TextUtils.isEmpty(keyword)) {
                playEpisode(BaseUtils.chineseToNumber(keyword));
                return true;
            }
        }

        // The search term is the full command after deleteSpecialWord has run over six request
        // phrases in turn.
        String keyword = command;

        keyword = WordsUtils.deleteSpecialWord(keyword, "我要观看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想观看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我要看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我要学");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想学");
        try {
            MyLog.i(logTag, "open video, package:" + packageName + "keyword:" + keyword);

            Intent intent = new Intent();
            // Sent to targetPackage rather than packageName, so a target set through
            // setTitle receives the search. The JSON is built inside the try because
            // JSONObject.put can throw.
            intent.setPackage(targetPackage);

            intent.setAction(receiverAction);
            Bundle bundle = new Bundle();
            // type 1 and resource 14 are sent unchanged with every search. The JSON under value
            // repeats the term as both keyword and fulltext, e.g. {"keyword":"X","fulltext":"X"}.
            bundle.putInt("type", 1);
            bundle.putInt("resource", 14);
            JSONObject valueJson = new JSONObject();
            valueJson.put("keyword", keyword);
            valueJson.put("fulltext", keyword);
            bundle.putString("value", valueJson.toString());

            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(logTag, MyLog.getStackTraceString(e));
            return false;
        }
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
