/*
 * Drives a video player app by voice, mainly by sending it broadcasts rather than starting
 * activities. dispatchCommand tests the question against fixed phrases in a set order: open app,
 * play, pause, episode, paging, exit, history, favourites, all titles, replay, timed seek and
 * numbered item. Anything unmatched is sent as a search keyword. Each control message is a
 * broadcast limited to targetPackage, with action actionName and an "action" extra naming the
 * command. Some commands add "num", "keyword" or "time_ms". launchApp only brings the app to the
 * front through its launch intent.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

public class YnnVideoController extends VideoController {

    private String logTag = "YingnnVideo";
    private Context context = null;
    /**
     * The broadcast receiver is fixed by actionName and targetPackage. packageName serves
     * launching, isAvailable and logging, and setPackageName changes only packageName, so
     * broadcasts keep going to targetPackage.
     */
    private String actionName = "com.movienn.player.control";
    private String packageName = "com.haiyin.ynnmovie";
    private String targetPackage = "com.haiyin.ynnmovie";

    boolean enabled = true;
    long seekStepMs = 1 * 1000;

    public YnnVideoController(Context context)
    {
        this.context = context;
    }

    @Override
    public void setDelay(long seekStepMs) {
        this.seekStepMs = seekStepMs;
    }

    @Override
    public long getDelay() {
        return 1 * 1000;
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
    public void setTitle(String keyword)
    {
    }

    @Override
    public boolean isInstalling() {
        return true;
    }

    @Override
    public void setNeedDelay(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void playNext()
    {
        MyLog.i(logTag, "nextVideo");
    }

    @Override
    public void openVideo()
    {
        MyLog.d(logTag, "openVideo");
        launchApp(packageName, true);
    }

    /**
     * Sends "select_item" with the index unchanged in the "num" extra; dispatchCommand passes the
     * number parsed from a spoken "第…集" or "第…个" phrase.
     */
    public void selectItem(int index)
    {
        MyLog.i(logTag,"open video, package:" + packageName + ", index:" + index);

        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(actionName);
        Bundle bundle = new Bundle();
        bundle.putString("action", "select_item");
        bundle.putInt("num", index);
        intent.putExtras(bundle);
        // setFlags replaces any earlier flags. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast
        // reach the app even while it is in the stopped state, and FLAG_RECEIVER_FOREGROUND runs
        // the receiver at foreground priority.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES|Intent.FLAG_RECEIVER_FOREGROUND);
        context.sendBroadcast(intent);
    }

    @Override
    public void playPrevious()
    {
        MyLog.i(logTag,"preVideo");
    }

    @Override
    public void setLaunching(boolean prompt) {
        MyLog.d(logTag, "openVideo");
        launchApp(packageName, prompt);
    }

    private void launchApp(String packageName, boolean prompt)
    {
        try {
            // An empty name returns without logging. A missing package makes
            // getLaunchIntentForPackage return null, and the resulting exception is caught so that
            // only the log line below runs.
            if(TextUtils.isEmpty(packageName)) return;
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return ;
        } catch (Exception e) {
        }
        MyLog.d(logTag, "open video app fail, no video app installed!");
    }

    @Override
    public boolean isAvailable() {
        // This checks packageName, the launch target, and not targetPackage, where broadcasts go.
        return BaseUtils.checkPackageInstalled(context, packageName);
    }

    @Override
    public boolean searchActor(String question)
    {
        return dispatchCommand(context, null, question);
    }

    @Override
    public boolean search(String videoPackageName, String question)
    {
        return dispatchCommand(context, videoPackageName, question);
    }

    private boolean dispatchCommand(Context context, String pkg, String question) {
        if(TextUtils.isEmpty(question) || context == null) {
            return false;
        }

        // The open-app check runs first, so a question that VideoUtils.canOpenVideoApp accepts
        // never reaches the playback phrases.
        if(VideoUtils.canOpenVideoApp(this.context, question)) {
            openVideo();
            return true;
        }

        // The first matching branch wins. Exact phrases use equals and trailing phrases use
        // endsWith, so "我要看下一集" ends with "下一集" and becomes an episode command, not a search.
        if (question.equals("播放") || question.equals("开始播放") || question.equals("继续播放") || question.equals("全屏播放")) {
            play();
            return true;
        } else if (question.equals("暂停") || question.equals("暂停播放")) {
            pause();
            return true;
        } else if(question.endsWith("下一集") || question.endsWith("下一个")) {
            nextEpisode();
            return true;
        } else if(question.endsWith("上一集") || question.endsWith("上一个")) {
            previousEpisode();
            return true;
        } else if(question.endsWith("下一页") || question.endsWith("翻页")) {
            nextPage();
            return true;
        } else if(question.endsWith("上一页") || question.endsWith("前一页")) {
            prevPage();
            return true;
        } else if (question.equals("退出") || question.equals("返回") || question.equals("退出全屏") || question.equals("退出播放")) {
            closePage();
            return true;
        } else if(question.equals("打开历史") || question.equals("打开历史电影") || question.equals("历史记录") || question.endsWith("观看记录")) {
            sendAction("open_history");
            return true;
        } else if(question.equals("打开收藏") || question.endsWith("收藏记录") || question.endsWith("我的收藏")) {
            sendAction("open_fav");
            return true;
        } else if(question.endsWith("全部电影") || question.endsWith("全部影视")) {
            sendAction("open_all_movie");
            return true;
        } else if(question.equals("重播") || question.equals("重新播放")) {
            replay();
            return true;
        } else if((question.contains("快进") || question.contains("快退") || question.contains("倒退") || question.contains("后退") ||
                question.contains("前进") || question.contains("向前")) &&
                (question.contains("分") || question.contains("秒") || question.contains("小时"))) {
            // A seek needs both a direction word and a time unit: "快进30秒" matches here, while "快进"
            // alone reaches the keyword search. A false result from seekByTime is returned
            // directly, with no search fallback.
            return seekByTime(question);
        } else if((question.contains("第") && question.contains("集"))) {
            // If no number string is found, this branch ends without returning, and the question
            // falls through to the keyword search below.
            String index = BaseUtils.getChineseNumberString(question);
            if (!TextUtils.isEmpty(index)) {
                int number = BaseUtils.chineseToNumber(index);
                selectItem(number);
                return true;
            }
        } else if((question.contains("第") && question.contains("个"))) {
            String index = BaseUtils.getChineseNumberString(question);
            if (!TextUtils.isEmpty(index)) {
                int number = BaseUtils.chineseToNumber(index);
                selectItem(number);
                return true;
            }
        }

        // anything else is treated as a search keyword
        String keyword = VideoUtils.removePrefix(question, "我要观看");
        keyword = VideoUtils.removePrefix(keyword, "我想观看");
        keyword = VideoUtils.removePrefix(keyword, "我要看");
        keyword = VideoUtils.removePrefix(keyword, "我想看");
        keyword = VideoUtils.removePrefix(keyword, "我要学");
        keyword = VideoUtils.removePrefix(keyword, "我想学");
        // The English phrases carry a trailing space so that it goes with the prefix, and the
        // keyword starts at the title.
        keyword = VideoUtils.removePrefix(keyword, "i want to watch ");
        keyword = VideoUtils.removePrefix(keyword, "i want to see ");

        try {
            MyLog.i(logTag, "open video, package:" + packageName + "keyword:" + keyword);
            Intent intent = new Intent();
            intent.setPackage(targetPackage);
            intent.setAction(actionName);
            Bundle bundle = new Bundle();
            bundle.putString("action", "search_movie");
            bundle.putString("keyword", keyword);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES|Intent.FLAG_RECEIVER_FOREGROUND);
            // sendBroadcast is asynchronous and reports no delivery, so true means only that the
            // broadcast was sent, not that the player handled it.
            this.context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(logTag, MyLog.getStackTraceString(e));
            return false;
        }
    }

    public void play() {
        sendAction("start");
    }

    public void pause() {
        sendAction("pause");
    }

    public void nextPage() {
        sendAction("next_page");
    }

    public void previousEpisode() {
    }

    public void prevPage() {
        sendAction("prev_page");
    }

    public void closePage() {
        sendAction("close_page");
    }

    /**
     * Replay sends the same "start" action as play; the receiver gets no separate restart command.
     */
    public void replay() {
        sendAction("start");
    }

    public void nextEpisode() {
    }

    // type 2 seeks backward, 1 forward; "to" means an absolute position
    public boolean seekByTime(String cmd) {
        // Any "退" means backward, which covers "快退", "倒退" and "后退"; "快进", "前进" and "向前" contain
        // none, so they seek forward.
        int type = cmd.contains("退") || cmd.contains("backward") ? 2 : 1;
        // For example, "快退30秒" gives type 2 and 30, which is sent as time_ms 30000.
        int seconds = (int) (VideoUtils.parseChineseDurationSeconds(cmd));
        if(seconds <= 0) {
            return false;
        }
        // "到" anywhere, as in "快进到10分", routes to seekTo with the parsed seconds instead of a
        // relative seek.
        if(cmd.contains("到") || cmd.contains("ward to")) {
            seekTo(seconds);
        } else {
            seekWithType(type, seconds);
        }
        return true;
    }

    public void seekTo(int seconds)
    {
        MyLog.i(logTag,"seekto, package:" + packageName + ", offset:" + seconds);
    }

    public void seekWithType(int type, int offset)
    {
        MyLog.i(logTag, "seek offset, package:" + packageName + ", type:" + type + ", offset:" + offset);

        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(actionName);
        Bundle bundle = new Bundle();
        if(type == 2) {
            bundle.putString("action", "fast_backward");
        } else {
            bundle.putString("action", "fast_forward");
        }

        // Seconds become milliseconds in int arithmetic, so offsets above 2,147,483 seconds
        // overflow.
        bundle.putInt("time_ms", offset * 1000);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES|Intent.FLAG_RECEIVER_FOREGROUND);
        context.sendBroadcast(intent);
    }

    // sends a control broadcast to the player app
    private void sendAction(String action)
    {
        // play, pause, paging, closePage, replay and the history, favourites and all-titles
        // commands all share this sender, and it carries only the "action" extra.
        MyLog.i(logTag,"open video, package:" + packageName + ",action:" + action);

        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(actionName);
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES|Intent.FLAG_RECEIVER_FOREGROUND);
        context.sendBroadcast(intent);
    }
}
