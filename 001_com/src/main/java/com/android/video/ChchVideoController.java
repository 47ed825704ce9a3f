/*
 * Handles recognized voice text for one video app. dispatchCommand tries, in a fixed order, to
 * open the app, to match a set of playback commands, a seek phrase or an episode request, and
 * otherwise treats the text as a title to search for. Both search and searchActor feed into
 * dispatchCommand. Playback, seek and episode commands get only a "not supported" toast. Opening
 * uses the package's launch intent, and searching sends a broadcast to whatever packageName
 * currently holds, which setPackageName can replace.
 */
package com.android.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

public class ChchVideoController extends VideoController {
    private Context context;
    private String logTag = "ChchVideo";
    private String packageName = "com.chengchengtv.appsj";
    boolean playing = false;
    long delay = 1000;
    public ChchVideoController(Context context) {
        this.context = context;
        initPackageName();
    }

    private void initPackageName(){
    }

    @Override
    public void setDelay(long delay) {
        this.delay = delay;
    }

    @Override
    public String getPackageName(){
        return this.packageName;
    }
    @Override
    public void setPackageName(String packageName){
        this.packageName = packageName;
    }

    @Override
    public boolean isInstalling(){
        // Always false, whatever setNeedDelay stored.
        return false;
    }
    @Override
    public void playNext(){
        MyLog.i(logTag, "nextVideo");
    }

    @Override
    public void openVideo(){
        MyLog.d(logTag, "openVideo");
        launchPackage(packageName, true);
    }

    @Override
    public void playPrevious(){
        MyLog.i(logTag, "preVideo");
    }

    public void showPauseUnsupported(){
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void showPlayUnsupported(){
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void showNextUnsupported(){
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    public void showPreviousUnsupported(){
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    public void showExitUnsupported(){
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    public void showReplayUnsupported(){
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    /**
     * Any text containing 退 or "backward" is a backward seek (mode 2), and all other text is
     * forward (mode 1), so 快退30秒 gives mode 2. Text with 到 or "ward to" is treated as a seek to an
     * absolute time rather than a relative jump. A toast appears and true is returned only when
     * the parsed duration is above zero. A result of zero or less shows nothing and returns false.
     */
    public boolean seekByVoice(String originText) {
        boolean canBack = (originText.contains("退") || originText.contains("backward"));
        int seekMode = (canBack ? 2 : 1); // 1: forward, 2: backward

        int time = (int)VideoUtils.parseChineseDurationSeconds(originText);
        if(time > 0) {
            if (originText.contains("到") || originText.contains("ward to")) {
                showSeekToUnsupported(time);
            }
            else {
                showSeekUnsupported(seekMode, time);
            }
            return true;
        }
        return false;
    }
    @Override
    public long getDelay() {
        return 3000;
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public boolean isAvailable(){
        //check if package installed
        if(BaseUtils.checkPackageInstalled(context, packageName)) return true;
        return false;
    }
    @Override
    public boolean searchActor(String query){
        return handleVoiceText(context, query);
    }
    @Override
    public void setNeedDelay(boolean playing){
        this.playing = playing;
    }
    @Override
    public boolean search(String sourcePackage, String command){
        return dispatchCommand(context, sourcePackage, command);
    }
    public void showSeekUnsupported(int seekMode, int time){
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }
    public void showSeekToUnsupported(int time){
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    public void showEpisodeUnsupported(int sequence){
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    /**
     * Puts the title in the "name" extra and addresses the broadcast to packageName only, so other
     * apps do not receive it. FLAG_INCLUDE_STOPPED_PACKAGES lets it reach the app even while that
     * app is in the stopped state. True means only that sendBroadcast returned, not that any
     * receiver handled it. Any exception turns the result into false.
     */
    private boolean sendSearchBroadcast(Context context, String movieName){
        try {
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction("chengchengtv");
            Bundle bundle = new Bundle();
            bundle.putString("name", movieName);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
            return true;
        }catch (ActivityNotFoundException ex){
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Uses the same launch path as openVideo but passes the caller's flag.
     */
    @Override
    public void setLaunching(boolean openHome){
        MyLog.d(logTag, "openVideo");
        launchPackage(packageName, openHome);
    }

    /**
     * getLaunchIntentForPackage returns null when the package is missing or has no launcher
     * activity. The NullPointerException that follows is caught and logged, so callers get no
     * failure signal. NEW_TASK is needed because context need not be an Activity.
     */
    private void launchPackage(String packageName, boolean openHome){
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d(logTag, "open video app fail, no video app installed!");
        }
    }
    private boolean handleVoiceText(Context context, String originText) {
        return dispatchCommand(context, null, originText);
    }

    /**
     * Checks run in order and the first match returns, so the exact-match commands are tested
     * before the catch-all title search at the end. Empty text or a null context returns false
     * with no side effect.
     */
    private boolean dispatchCommand(Context context, String sourcePackage, String originText) {
        if (TextUtils.isEmpty(originText) || context == null) return false;
        // search

        if((originText.contains("我要看") || originText.contains("我想看") || originText.contains("我要观看") || originText.contains("我想观看") || originText.contains("打开")) &&
                (originText.contains("动画片") || originText.contains("电视剧") || originText.contains("纪录片") || originText.contains("电影"))){
            // A request phrase combined with a genre word is stripped. The reassigned originText
            // is what every later check sees, not the raw input.
            originText = WordsUtils.deleteSpecialWord(originText, "我要看");
            originText = WordsUtils.deleteSpecialWord(originText, "我想看");
            originText = WordsUtils.deleteSpecialWord(originText, "我要观看");
            originText = WordsUtils.deleteSpecialWord(originText, "我想观看");
            originText = WordsUtils.deleteSpecialWord(originText, "打开");
            originText = WordsUtils.deleteSpecialWord(originText, "的电影");
            originText = WordsUtils.deleteSpecialWord(originText, "电影");
            // A short leftover means no title was given. For example, a 3-character remainder is
            // under 4, so the app is simply opened. A remainder of 4 or more characters continues
            // as a possible title.
            if(originText.length() < 4){
                openVideo();
                return true;
            }
        }
        // platform commands
        if(originText.equals("播放") ||
                originText.equals("开始播放") ||
                originText.equals("继续播放")){
            // Reached only on an exact match, so 播放 with anything appended skips this branch and
            // ends in the title search.
            showPlayUnsupported();
            return true;
        }
        if(originText.equals("暂停") ||
                originText.equals("暂停播放")){
            showPauseUnsupported();
            return true;
        }
        // 下一集 and 上一集 match anywhere in the text, unlike the exact-match commands above.
        if(originText.contains("下一集")) {
            showNextUnsupported();
            return true;
        }
        if(originText.contains("上一集")) {
            showPreviousUnsupported();
            return true;
        }
        if(originText.equals("退出") ||
                originText.equals("退出播放")){
            showExitUnsupported();
            return true;
        }
        if(originText.equals("重播") ||
                originText.equals("重新播放")){
            showReplayUnsupported();
            return true;
        }
        if(originText.contains("快进") ||
                originText.contains("快退") ||
                originText.contains("倒退") ||
                originText.contains("后退") ||
                originText.contains("前进") ||
                originText.contains("向前")
        ){
            // Seek words without a minute, second or hour unit fall through to the episode check
            // and the title search. With a unit, true is returned even when seekByVoice parses no
            // positive duration and shows nothing.
            if (
                    originText.contains("分") ||
                            originText.contains("秒") ||
                            originText.contains("小时")
            ){
                seekByVoice(originText);
                return true;
            }
        }
        if(originText.contains("播放第")) {
            // The numeral following 播放第 is extracted and converted by BaseUtils into the episode
            // number handed to the toast method.
            showEpisodeUnsupported(BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(originText)));
            return true;
        }
        // Any text that reaches this point is taken as a title. It is trimmed of request phrases
        // and of genre words at its ends, and the broadcast result becomes the method's result.
        String movieName = originText;
        movieName = WordsUtils.deleteSpecialWord(movieName, "我要观看");
        movieName = WordsUtils.deleteSpecialWord(movieName, "我想观看");
        movieName = WordsUtils.deleteSpecialWord(movieName, "我要看");
        movieName = WordsUtils.deleteSpecialWord(movieName, "我想看");
        movieName = WordsUtils.deleteSpecialWord(movieName, "我要学");
        movieName = WordsUtils.deleteSpecialWord(movieName, "我想学");

        movieName = WordsUtils.deleteEndWords(movieName, "的电影");
        movieName = WordsUtils.deleteEndWords(movieName, "的电视剧");
        movieName = WordsUtils.deleteEndWords(movieName, "的综艺");

        movieName = WordsUtils.deleteStartWords(movieName, "电影");
        movieName = WordsUtils.deleteStartWords(movieName, "电视剧");
        return sendSearchBroadcast(this.context, movieName);
    }
}
