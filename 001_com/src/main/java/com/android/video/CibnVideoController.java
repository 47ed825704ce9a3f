/*
 * Turns recognized voice text into actions for one video app, identified by packageName, which is
 * set at construction and can be replaced through setPackageName. Both search and searchActor pass
 * the text to handleVoiceCommand, which tries its cases in a fixed order. Phrases that name the
 * app, or that VideoUtils.canOpenVideoApp accepts, launch the app. Fixed playback phrases, seek
 * requests and episode requests only show an unsupported-command toast. Any other text is reduced
 * to a title and sent as a search to an explicit activity through a deep link. openVideo and
 * setLaunching both launch the app through launchPackage, which reports failure through the speech
 * synthesizer.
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

public class CibnVideoController extends VideoController {
    private Context context;
    private String logTag = "CIBNVideo";
    private String packageName = null;

    boolean paused = false;
    long delay = 1000;
    public CibnVideoController(Context ctx) {
        context = ctx;
        initPackageName();
    }

    private void initPackageName() {
        packageName = "com.cibn.tv";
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
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public boolean isAvailable() {
        // Checks whatever packageName holds at call time, so the result follows any later
        // setPackageName call.
        if(BaseUtils.checkPackageInstalled(context, packageName))
            return true;
        return false;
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

    /**
     * Each show*Unsupported method, like playEpisodeNumber, seekRelative and seekTo, shows the
     * same toast. handleVoiceCommand still returns true after calling them, so the command counts
     * as handled.
     */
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
        // The packageName parameter shadows the field and is not read, so the command always
        // targets the field's package.
        return handleVoiceCommand(context, text);
    }
    public void playEpisodeNumber(int number) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    /**
     * Direction 1 is forward; any text containing 退 or "backward" turns it to 2. Text containing 到
     * or "ward to" is treated as an absolute position for seekTo; otherwise the direction and
     * seconds go to seekRelative.
     */
    public boolean seekFromText(String input) {
        int direction = 1; // forward
        if(input.contains("退") || input.contains("backward"))
            direction = 2; // backward
        // The parser's result is narrowed to int. A value of 0 or less means no duration was
        // found, and the method returns false without showing anything.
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
        // The voice flag is passed on, but this controller's launchPackage speaks the failure
        // message on every failed launch whatever the flag.
        launchPackage(packageName, voice);
    }

    private void launchPackage(String pkg, boolean voice) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the package has no launch activity, so
            // addFlags then throws. The catch below turns that into the spoken failure.
            Intent intent = packageManager.getLaunchIntentForPackage(pkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, because the successful path returns inside the try.
        WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,未找到CIBN视频.");
        MyLog.d(logTag, "open video app fail, no video app installed!");
    }

    private boolean handleVoiceCommand(Context context, String text) {
        // The context parameter shadows the field; callers pass the field, so a null field makes
        // every command return false. The VideoUtils check below reads the field directly.
        if(TextUtils.isEmpty(text) || context == null)
            return false;
        // App-name matches are checked before any playback phrase, so text naming the app just
        // opens it even if it also holds a command.
        if(text.contains("优酷") || text.contains("cibn") || text.contains("CIBN") || text.contains("酷喵影视")) {
            openVideo();
            return true;
        }

        if(VideoUtils.canOpenVideoApp(this.context, text)) {
            openVideo();
            return true;
        }

        // The play, pause, exit and replay phrases must equal the whole text, while the episode
        // phrases below only need to be contained in it.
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
            // Reached only when the text has both a direction word and a time unit. It returns
            // true even when seekFromText finds no positive duration.
            seekFromText(text);
            return true;
        } else if (text.contains("播放第")) {
            // The episode number is parsed from the text, but playEpisodeNumber only shows the
            // unsupported toast.
            playEpisodeNumber(BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(text)));
            return true;
        } else {
            String pkg = packageName;
            // Request prefixes are removed so that only the title is converted to initials.
            text = WordsUtils.deleteSpecialWord(text, "我要观看");
            text = WordsUtils.deleteSpecialWord(text, "我想观看");
            text = WordsUtils.deleteSpecialWord(text, "我要看");
            text = WordsUtils.deleteSpecialWord(text, "我想看");
            text = WordsUtils.deleteSpecialWord(text, "我要学");
            text = WordsUtils.deleteSpecialWord(text, "我想学");
            try {
                // the search takes the pinyin initials of the title
                String keyword = WordsUtils.getHanyuPinyinFirstLetter(text).toUpperCase();
                MyLog.d(logTag, "got keyword:"+text+", " + keyword);
                Intent searchIntent = new Intent();
                // The search activity is addressed by explicit class name inside the current
                // package, with the initials passed as the keyword query parameter of the deep
                // link.
                searchIntent.setClassName(pkg,
                                "com.yunos.tv.yingshi.boutique.bundle.search.SearchActivity");
                Uri uri = Uri.parse("cibntv_yingshi://search?search_type=1&showType=3&keyword=" + keyword);
                searchIntent.setData(uri);
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(searchIntent);
                return true;
            } catch(ActivityNotFoundException e) {
            } catch (Exception e) {
                // A missing activity is ignored silently and any other failure is printed; both
                // paths end in the false return below.
                e.printStackTrace();
            }
        }
        // Also the result for empty text or a null context.
        return false;
    }


    public void seekRelative(int direction, int seconds) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void seekTo(int seconds) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
}
