/*
 * Handles voice commands for one fixed video package. Open-app requests launch it. Playback,
 * episode and seek commands are recognised but each answers only with an "unsupported" toast. Any
 * other text has its request phrases stripped and is sent as a keyword to a service in a separate
 * manager package, which opens the app's search screen. searchActor and search both lead into
 * handleVoiceCommand; search ignores its packageName argument.
 */
package com.android.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

public class VideoSearchHandler extends VideoController {
    private Context context;
    private String logTag = "XiaodianshiVideo";

    private String packageName = null;

    boolean muted = false;
    long seekStep = 1 * 1000;

    public VideoSearchHandler(Context context) {
        this.context = context;
        initPackageName();
    }

    private void initPackageName() {
        packageName = "com.xiaodianshi.tv.yst";
    }

    @Override
    public void setDelay(long step) {
        seekStep = step;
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

        startVideoApp(packageName, true);
    }

    @Override
    public void playPrevious() {
        MyLog.i(logTag, "preVideo");
    }

    public void pauseVideo() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void playVideo() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void nextEpisode() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void previousEpisode() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void seekTo(int second) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void seekBy(int direction, int second) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void jumpToEpisode(int position) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void exitVideo() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void replayVideo() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public void setTitle(String keyword) {

    }

    @Override
    public boolean isAvailable() {
        if (BaseUtils.checkPackageInstalled(context, packageName)) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * Direction 2 means backward, chosen by "退" or "backward", and 1 means forward. Text
     * containing "到" or "ward to" is treated as an absolute position. For example, if the parser
     * gives 30 for "快退30秒", the result is seekBy(2, 30). A parse of zero or less returns false.
     */
    public boolean seekByCommand(String command) {
        int direction = (command.contains("退") || command.contains("backward")) ? 2 : 1;
        int seconds = (int)VideoUtils.parseChineseDurationSeconds(command);
        if (seconds > 0) {
            if (command.contains("到") || command.contains("ward to")) {
                seekTo(seconds);
            } else {
                seekBy(direction, seconds);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean searchActor(String command) {
        return handleVoiceCommand(context, command);
    }

    @Override
    public void setNeedDelay(boolean mute) {
        muted = mute;
    }

    @Override
    public boolean search(String packageName, String command) {
        return handleVoiceCommand(context, command);
    }

    // Hands the search keyword to the TV manager service, which launches the search activity
    private boolean startSearchService(Context context, String keyword) {
        try {

            String intentPkg = "com.sellator.TVManager";
            if (!BaseUtils.checkPackageInstalled(context, intentPkg)) {
                String prompt = "抱歉, 暂不支持该指令";
                prompt += "[需要AI智能管家配合!]";
                WordsUtils.toastShow(this.context, prompt);
                return false;
            }

            Intent intent = new Intent();
            intent.setPackage(intentPkg);
            intent.setAction("com.sellator.TVManager.IRemoteService");
            Bundle bundle = new Bundle();
            intent.putExtra("packageName", packageName);
            // The search activity class depends on the target app's version. 107000 lies in the
            // open range 106200 to 107400, so it gets the main.search path; 106200 itself and
            // 107400 or above get ui.search.
            int appVersion = BaseUtils.getPackageVersionCode(context, packageName);
            if (appVersion > 106200 && appVersion < 107400){
                intent.putExtra("className", "com.xiaodianshi.tv.yst.ui.main.search.SearchActivity");
            } else {
                intent.putExtra("className", "com.xiaodianshi.tv.yst.ui.search.SearchActivity");
            }
            intent.putExtra("intentType", 3);

            bundle.putString("bundle_keyword", keyword);
            bundle.putInt("type", 3);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // From API 26 (Android O) on, background apps must start services with
            // startForegroundService.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setLaunching(boolean resumeLast) {
        MyLog.d(logTag, "openVideo");

        startVideoApp(packageName, resumeLast);
    }

    /**
     * promptInstall is not read here. A missing package or launch intent raises an exception
     * inside the try, and the only fallback is the spoken "not found" message.
     */
    private void startVideoApp(String packageName, boolean promptInstall) {
        try {

            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

            return;
        }catch (Exception e){
            e.printStackTrace();
        }

        WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,未找到视频软件.");
        MyLog.d(logTag, "open video app fail, no video app installed!");
    }

    /**
     * Order matters because the checks mix exact matches with substring matches. Play, pause, exit
     * and replay are checked with equals, so "退出播放" reaches exit and not the seek check, which
     * needs a direction word and a unit word.
     */
    private boolean handleVoiceCommand(Context context, String command) {
        if (TextUtils.isEmpty(command) || context == null) {
            return false;
        }

        if (command.contains("云视听小电视")) {
            openVideo();
            return true;
        }

        if (VideoUtils.canOpenVideoApp(this.context, command)) {
            openVideo();
            return true;
        }

        if (command.equals("播放") || command.equals("开始播放") || command.equals("继续播放")) {
            playVideo();
            return true;
        }

        if (command.equals("暂停") || command.equals("暂停播放")) {
            pauseVideo();
            return true;
        }

        if (command.contains("下一集")) {
            nextEpisode();
            return true;
        }

        if (command.contains("上一集")) {
            previousEpisode();
            return true;
        }

        if (command.equals("退出") || command.equals("退出播放")) {
            exitVideo();
            return true;
        }

        if (command.equals("重播") || command.equals("重新播放")) {
            replayVideo();
            return true;
        }

        // Returns true even when seekByCommand finds no positive duration, so such commands never
        // reach the search service.
        if ((command.contains("快进") || command.contains("快退") || command.contains("倒退")
                || command.contains("后退") || command.contains("前进") || command.contains("向前"))
                && (command.contains("分") || command.contains("秒") || command.contains("小时"))) {
            seekByCommand(command);
            return true;
        }

        if (command.contains("播放第")) {
            // The Chinese numeral after "播放第" is pulled out and converted; "播放第三集" would ask for
            // episode 3.
            int episode = BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(command));
            jumpToEpisode(episode);
            return true;
        }

        String realCommand = WordsUtils.deleteSpecialWord(command, "我要观看");
        realCommand = WordsUtils.deleteSpecialWord(realCommand, "我想观看");
        realCommand = WordsUtils.deleteSpecialWord(realCommand, "我要看");
        realCommand = WordsUtils.deleteSpecialWord(realCommand, "我想看");
        realCommand = WordsUtils.deleteSpecialWord(realCommand, "我要学");
        realCommand = WordsUtils.deleteSpecialWord(realCommand, "我想学");

        // Returns true once the service call is made, whether or not it started anything.
        // startSearchService reports failure through its own toast and its return value, and that
        // value is not checked here.
        try {
            startSearchService(this.context, realCommand);
            return true;
        } catch (ActivityNotFoundException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
