/*
 * Controls a companion video player by starting its service with command intents. Text from
 * search, searchActor, playNext or playPrevious goes into dispatchCommand. It tries, in order:
 * opening the app, exact playback words, next/previous and paging suffixes, exit and replay words,
 * seek phrases, episode numbers, and finally a keyword search. Every command intent carries
 * BROADCAST_ACTION, is aimed at targetPackage, and holds a Bundle whose common entry is control or
 * search plus one command field. targetPackage comes from setTitle when given a non-empty value,
 * otherwise from the first setPackageName; until one of them runs, the intents carry no package.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

public class SellatorVideoController extends VideoController {
    private Context context = null;
    private String logTag = "OpenVideo";
    private String packageName = null;
    private String targetPackage = null;
    /**
     * Returned by isInstalling and changed by setNeedDelay; it starts true.
     */
    boolean enabled = true;

    /**
     * Returned by getDelay and replaced by setDelay; it starts at 1000.
     */
    long stepMillis = 1000;

    public SellatorVideoController(Context context) {
        this.context = context;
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
        // The first package set also becomes the service target, unless setTitle already
        // chose one; later calls never overwrite a target that is already set.
        if(TextUtils.isEmpty(targetPackage)) {
            targetPackage = this.packageName;
        }
    }

    @Override
    public boolean isInstalling() {
        return enabled;
    }

    @Override
    public void playNext() {
        MyLog.i(logTag, "nextVideo");
        // Reuses the text path: 下一集 ends with 下一集, so dispatchCommand sends ToNext, unless
        // VideoUtils.canOpenVideoApp accepts the text first.
        searchActor("下一集");
    }

    @Override
    public void openVideo() {
        MyLog.d(logTag, "openVideo");
        launchApp(packageName, true);
    }

    @Override
    public void playPrevious() {
        MyLog.i(logTag, "preVideo");
        // 上一集 matches the endsWith check for previous, so this sends ToPre through
        // dispatchCommand.
        searchActor("上一集");
    }

    public void nextPage() {
        sendControlAction("NextPage");
    }

    public void pause() {
        sendControlAction("Pause");
    }

    public void play() {
        sendControlAction("Play");
    }

    public void toNext() {
        sendControlAction("ToNext");
    }

    public void toPre() {
        sendControlAction("ToPre");
    }

    public void prePage() {
        sendControlAction("PrePage");
    }

    public void exitFullscreen() {
        sendControlAction("ExitFullscreen");
    }

    public void replay() {
        sendControlAction("Replay");
    }

    /**
     * Each command builds a fresh Intent; the log shows packageName while the intent goes to
     * targetPackage, and the two differ once setTitle has chosen another target.
     */
    private void sendControlAction(String action) {
        MyLog.i(logTag, "open video, package:" + packageName + ",action:" + action);
        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(BROADCAST_ACTION);
        Bundle bundle = new Bundle();
        bundle.putString("common", "control");
        bundle.putString("action", action);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // From API 26 a service cannot be started from the background with startService, so
        // startForegroundService is used, and the receiving service must then call startForeground
        // promptly.
        if(Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public long getDelay() {
        return stepMillis;
    }

    @Override
    public void setTitle(String targetPackage) {
        // Blank values are ignored, so a blank title never clears an earlier target, while a
        // non-empty one always replaces it, including one taken from setPackageName.
        if(!TextUtils.isEmpty(targetPackage)) {
            this.targetPackage = targetPackage;
        }
    }

    /**
     * text must be non-null. Any 退 (as in 快退, 后退, 倒退) or backward selects a backward seek. For
     * 快退30秒, if the parser yields 30 and no 到 is present, this sends seekRelative(2, 30). A result
     * of zero or less sends nothing and returns false.
     */
    public boolean seekByText(String text) {
        int seekType = 1;
        if(text.contains("退") || text.contains("backward")) {
            seekType = 2;
        }

        int seconds = (int)VideoUtils.parseChineseDurationSeconds(text);
        if(seconds > 0) {
            // A target marker turns the duration into an absolute position: 快进到10分钟, if parsed as
            // 600, calls seekTo(600) rather than a relative jump.
            if (text.contains("到") || text.contains("ward to")) {
                seekTo(seconds);
            } else {
                seekRelative(seekType, seconds);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean searchActor(String text) {
        return dispatchCommand(context, null, text);
    }

    @Override
    public boolean search(String targetPackage, String text) {
        return dispatchCommand(context, targetPackage, text);
    }

    @Override
    public void setNeedDelay(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setLaunching(boolean speakOnFailure) {
        MyLog.d(logTag, "openVideo");
        launchApp(packageName, speakOnFailure);
    }

    public void playEpisode(int episode) {
        MyLog.i(logTag, "open video, package:" + packageName
                + ", index:" + episode);
        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(BROADCAST_ACTION);
        Bundle bundle = new Bundle();
        bundle.putString("common", "control");
        // The episode number travels as a string, unlike the int values used by the seek commands.
        bundle.putString("PlayIndex", String.valueOf(episode));
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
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
            // packageName starts null, so until setPackageName runs, launching does nothing and
            // nothing is logged or spoken.
            if(TextUtils.isEmpty(packageName)) return;

            PackageManager packageManager = context.getPackageManager();
            // A null launch intent makes addFlags throw; the catch only logs, so the user hears
            // nothing on failure.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return;
        } catch (Exception e) {
            MyLog.d(logTag, "open video app fail, no video app installed!");
        }
    }

    /**
     * The first match wins. Exact commands use equals, so extra words such as 请暂停 skip them, while
     * next/previous and paging use endsWith, so 播放下一集 still sends ToNext.
     */
    private boolean dispatchCommand(Context context, String targetPackage, String text) {
        if(TextUtils.isEmpty(text) || context == null) return false;

        if(VideoUtils.canOpenVideoApp(this.context, text)) {
            openVideo();
            return true;
        }

        if(text.equals("播放") || text.equals("开始播放")
            || text.equals("继续播放") || text.equals("全屏播放")) {
            play();
            return true;
        }

        if(text.equals("暂停") || text.equals("暂停播放")) {
            pause();
            return true;
        }

        if(text.endsWith("下一集") || text.endsWith("下一个")) {
            toNext();
            return true;
        }

        if(text.endsWith("上一集") || text.endsWith("上一个")) {
            toPre();
            return true;
        }

        if(text.endsWith("下一页") || text.endsWith("翻页")) {
            nextPage();
            return true;
        }

        if(text.endsWith("上一页") || text.endsWith("前一页")) {
            prePage();
            return true;
        }

        // 退出 contains 退, but it is taken here by exact match; the seek check further down needs
        // both a direction word and a time unit.
        if(text.equals("退出") || text.equals("返回")
            || text.equals("退出全屏") || text.equals("退出播放")) {
            exitFullscreen();
            return true;
        }

        if(text.equals("重播") || text.equals("重新播放")) {
            replay();
            return true;
        }

        // Both a direction word and a unit (分, 秒 or 小时) are required; seekByText's result is
        // returned as is, so an unparseable duration returns false without falling back to a
        // search.
        if(((text.contains("快进") || text.contains("快退") || text.contains("倒退")
                || text.contains("后退") || text.contains("前进") || text.contains("向前"))
                && (text.contains("分") || text.contains("秒") || text.contains("小时")))) {
            return seekByText(text);
        }

        // 播放指定集数
        if(text.contains("第") && text.contains("集")) {
            // For 第3集 the number text is extracted, converted, and sent as PlayIndex; if no number
            // is found, the text falls through to the keyword search.
            String number = BaseUtils.getChineseNumberString(text);
            if(!TextUtils.isEmpty(number)) {
                playEpisode(BaseUtils.chineseToNumber(number));
                return true;
            }
        } else if(text.contains("第") && text.contains("个")) {
            String number = BaseUtils.getChineseNumberString(text);
            if(!TextUtils.isEmpty(number)) {
                playEpisode(BaseUtils.chineseToNumber(number));
                return true;
            }
        }

        // Only leading request phrases, Chinese or lowercase English, are removed; genre words
        // stay in the keyword.
        String keyword = text;

        keyword = VideoUtils.removePrefix(keyword, "我要观看");
        keyword = VideoUtils.removePrefix(keyword, "我想观看");
        keyword = VideoUtils.removePrefix(keyword, "我要看");
        keyword = VideoUtils.removePrefix(keyword, "我想看");
        keyword = VideoUtils.removePrefix(keyword, "我要学");
        keyword = VideoUtils.removePrefix(keyword, "我想学");

        keyword = VideoUtils.removePrefix(keyword, "i want to watch ");
        keyword = VideoUtils.removePrefix(keyword, "i want to see ");

        try {
            MyLog.i(logTag, "open video, package:" + packageName + "keyword:" + keyword);
            Intent intent = new Intent();
            // this is written out because the targetPackage parameter shadows the field; the
            // search goes to the field's value.
            intent.setPackage(this.targetPackage);
            intent.setAction(BROADCAST_ACTION);
            Bundle bundle = new Bundle();
            bundle.putString("common", "search");
            bundle.putString("keyword", keyword);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if(Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            // true means only that the service start call did not throw, not that the player found
            // anything.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(logTag, MyLog.getStackTraceString(e));
        }

        return false;
    }

    /**
     * The action string on every command intent; the service inside targetPackage is resolved by
     * it.
     */
    private static final String BROADCAST_ACTION = "com.sellator.aispeech.action.video";
    /**
     * seekType 2 means backward and any other value forward; offset is sent unchanged, in the
     * seconds that seekByText computes.
     */
    public void seekRelative(int seekType, int offset) {
        MyLog.i(logTag, "seek offset, package:" + packageName
                + ", type:" + seekType + ", offset:" + offset);
        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(BROADCAST_ACTION);
        Bundle bundle = new Bundle();
        bundle.putString("common", "control");
        if(seekType == 2 /* back */) {
            bundle.putInt("FastBackward", offset);
        } else {
            bundle.putInt("FastForward", offset);
        }
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * seconds is an absolute position sent as SeekTo, unlike the offset sent by seekRelative.
     */
    public void seekTo(int seconds) {
        MyLog.i(logTag, "seekto, package:" + packageName + ", offset:" + seconds);
        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(BROADCAST_ACTION);

        Bundle bundle = new Bundle();
        bundle.putString("common", "control");
        bundle.putInt("SeekTo", seconds);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
