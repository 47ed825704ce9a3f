/*
 * Routes spoken command text to a video app identified by a package name, defaulting to
 * "com.bcy.tv". Text arrives through search or searchActor, and both lead to processCommand. That
 * method launches the app for open requests or a differing package. For fixed playback phrases it
 * shows a "not supported yet" toast. Any other text has its request words stripped and goes to
 * searchVideo and then tryOpenVideo. tryOpenVideo records the package with VideoUtils on success,
 * or removes and unregisters it on failure.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.video.VideoControllerBase;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

public class ShenmaVideoController extends VideoController {
    /**
     * Target package for launching, searching and the install check; setPackageName replaces it,
     * and processCommand compares a caller's package against it.
     */
    private String packageName = "com.bcy.tv";
    private String tag = "ShenmaVideo";
    private Context context;
    private String searchAction = "android.content.movie.search.Action";
    boolean ready = false;
    long delay = 1000L;

    /**
     * 构造器，初始化上下文环境
     */
    public ShenmaVideoController(Context context) {
        // Every helper reads this stored context, including processCommand, which checks only its
        // own context argument for null.
        this.context = context;
        initialize();
    }

    /**
     * 初始化方法，目前未实现具体逻辑
     */
    private void initialize() {
    }

    /**
     * 设置延迟执行时间
     */
    @Override
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * 获取当前应用包名
     */
    @Override
    public String getPackageName() {
        return packageName;
    }

    /**
     * 设置应用包名
     */
    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    /**
     * 判断播放器是否暂停，此应用始终返回false
     */
    @Override
    public boolean isInstalling() {
        return false;
    }

    /**
     * 下一集，仅记录日志
     */
    @Override
    public void playNext() {
        MyLog.i(tag, "nextVideo");
    }

    /**
     * 打开视频应用主界面
     */
    @Override
    public void openVideo() {
        MyLog.d(tag, "openVideo");
        // Passes true for invokeAI, while setLaunching forwards the caller's value.
        launchApp(packageName, true);
    }

    /**
     * 上一集，仅记录日志
     */
    @Override
    public void playPrevious() {
        MyLog.i(tag, "preVideo");
    }

    /**
     * 提示不支持暂停播放功能
     */
    public void showPauseUnsupported() {
        // Every show*Unsupported method shows this same toast, which says "Sorry, this command
        // isn't supported yet"; their arguments are not used.
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    /**
     * 提示不支持继续播放功能
     */
    public void showPlayUnsupported() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    /**
     * 提示不支持下一集功能
     */
    public void showNextUnsupported() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    /**
     * 提示不支持上一集功能
     */
    public void showPreviousUnsupported() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    /**
     * 提示不支持集数跳转功能
     */
    public void showEpisodeUnsupported(int num) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    /**
     * 提示不支持退出播放功能
     */
    public void showExitUnsupported() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    /**
     * 提示不支持快进/快退功能
     */
    public void showSeekUnsupported(int type,int time) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    /**
     * 提示不支持跳转到指定时间功能
     */
    public void showSkipUnsupported(int time) {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    /**
     * 提示不支持重播功能
     */
    public void showReplayUnsupported() {
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    /**
     * 尝试通过视频应用打开或搜索该内容，失败时注销自动注册
     */
    private boolean tryOpenVideo(String query) {
        // The movie-search broadcast is tried first; the port-based search runs only when the
        // broadcast call returns false.
        if (VideoUtils.sendMovieSearchBroadcast(context, packageName, query)) {
            // On either success the package is saved with the value 2 through VideoUtils.
            VideoUtils.savePackageValue(context,packageName,2);
            return true;
        } else if (VideoUtils.searchVideoViaPorts(context, packageName, query)){
            VideoUtils.savePackageValue(context,packageName,2);
            return true;
        }

        // When both attempts fail, the saved value is removed and the package is unregistered
        // through VideoControllerBase before returning false.
        VideoUtils.removePackageValue(context,packageName);
        VideoControllerBase.getInstance(context).unregisterAppAuto(packageName);
        return false;
    }

    /**
     * 获取视频切换延迟时间
     */
    @Override
    public long getDelay() {
        return 3000;
    }

    @Override
    public void setTitle(String queryName) {
    }

    /**
     * 判断应用是否已安装
     */
    @Override
    public boolean isAvailable() {
        if (BaseUtils.checkPackageInstalled(context, packageName)) {
            return true;
        }
        return false;
    }

    /**
     * 处理快进/快退的控制指令文本
     */
    public boolean handleSeekCommand(String text) {
        int type;
        // Direction code 2 means backward, chosen when the text has "退" or "backward"; anything
        // else gets 1. For example, "快退30秒" yields 2.
        type = (text.contains("退") || text.contains("backward"))? 2:1;
        // Non-positive results make this return false, but processCommand still reports a hit for
        // the seek branch.
        int seconds = (int) VideoUtils.parseChineseDurationSeconds(text);
        if (seconds > 0) {
            // "到" or "ward to" marks an absolute target, so it goes to the skip toast. For
            // example, "快进到10分钟" parsed as 600 calls showSkipUnsupported(600) instead of the
            // relative seek toast.
            if (text.contains("到") || text.contains("ward to")){
                showSkipUnsupported(seconds);
            }else{
                showSeekUnsupported(type,seconds);
            }
            return true;
        }
        return false;
    }

    /**
     * 处理播放器控制指令
     *
     * @param text 用户输入的控制指令文本
     */
    @Override
    public boolean searchActor(String text) {
        // Passes a null package, so processCommand skips the package-mismatch check.
        return handleText(context, text);
    }

    /**
     * 设置准备状态
     *
     * @param ready true表示准备就绪
     */
    @Override
    public void setNeedDelay(boolean ready) {
        this.ready = ready;
    }

    /**
     * 分发控制指令
     *
     * @param packageName 应用包名
     * @param text        用户输入的控制指令文本
     */
    @Override
    public boolean search(String packageName, String text) {
        return processCommand(context, packageName, text);
    }

    private boolean searchVideo(Context context, String text) {
        // Strips "电影" and "电视剧" with the text before each. If nothing remains, the whole text is
        // used as the query.
        String query = WordsUtils.deleteSpecialWordAndBefore(text, "电影");
        query = WordsUtils.deleteSpecialWordAndBefore(query, "电视剧");
        if (TextUtils.isEmpty(query)) {
            query = text;
        }

        if (tryOpenVideo(query)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setLaunching(boolean invokeAI) {
        MyLog.d(tag, "openVideo");
        launchApp(packageName, invokeAI);
    }

    private void launchApp(String packageName, boolean invokeAI) {
        try {
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            // addFlags then throws, and the catch logs the failure instead of crashing.
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d(tag, "open video app fail, no video app installed!");
        }
    }

    /**
     * 根据输入文本处理视频控制指令，包括播放、暂停、跳转等
     */
    private boolean handleText(Context context, String text) {
        return processCommand(context, null, text);
    }

    private boolean processCommand(Context context, String packageName, String text) {

        // Empty text or a null context is the only early false; every later exit depends on a
        // matched branch or on the search result.
        if (TextUtils.isEmpty(text) || context == null) {
            return false;
        }

        // Stays true, so each matched branch reports the command as handled even when it only
        // shows a toast.
        boolean hit = true;

        // A non-empty package that differs from this controller's opens this app and leaves the
        // text unhandled.
        if (!TextUtils.isEmpty(packageName) && !packageName.equals(this.packageName)) {
            openVideo();
            return hit;
        }

        if (VideoUtils.canOpenVideoApp(this.context, text)) {
            openVideo();
            return hit;
        }

        // 处理播放/暂停控制
        if (text.equals("播放") || text.equals("开始播放") || text.equals("继续播放")) { //播放
            showPlayUnsupported();
            return hit;
        } else if (text.equals("暂停") || text.equals("暂停播放")) { //暂停
            showPauseUnsupported();
            return hit;
        } else if (text.contains("下一集")) {//下一集
            showNextUnsupported();
            return hit;
        } else if (text.contains("上一集")) {//上一集
            showPreviousUnsupported();
            return hit;
        } else if (text.equals("退出") || text.equals("退出播放")) {
            showExitUnsupported();
            return hit;
        } else if (text.equals("重播") || text.equals("重新播放")) {
            showReplayUnsupported();
            return hit;
        } else if ((text.contains("快进") || text.contains("快退") || text.contains("倒退") || text.contains("后退")
                || text.contains("前进") || text.contains("向前")) && (text.contains("分")
                || text.contains("秒") || text.contains("小时"))) {
            handleSeekCommand(text);
            return hit;
        } else if (text.contains("播放第")) {
            // The Chinese numeral in the text is converted, but the handler only shows the toast.
            int num = BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(text));
            showEpisodeUnsupported(num);
            return hit;
        }

        String query = WordsUtils.deleteSpecialWord(text, "我要观看");
        query = WordsUtils.deleteSpecialWord(query, "我想观看");
        query = WordsUtils.deleteSpecialWord(query, "我要看");
        query = WordsUtils.deleteSpecialWord(query, "我想看");
        query = WordsUtils.deleteSpecialWord(query, "我要学");
        query = WordsUtils.deleteSpecialWord(query, "我想学");

        return searchVideo(this.context, query);
    }
}
