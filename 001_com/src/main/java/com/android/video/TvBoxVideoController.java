/*
 * Handles recognized voice text for a second video app. dispatchCommand may first just open the
 * app, either when playing is false and the command came from a different package, or when
 * VideoUtils judges the text to be an open request. Playback and episode commands get a "not
 * supported" toast, and seek phrases are parsed into a capped number of seconds before their
 * toast. Everything else is taken as a title for searchMovie. searchMovie starts a search activity
 * directly for the default package, while any other package goes first through the local port
 * search and then through a search broadcast.
 */
package com.android.video;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.video.VideoControllerBase;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

public class TvBoxVideoController extends VideoController {
    private Context context;
    private String logTag = "TVBVideo";
    private String packageName = null;
    /**
     * Changed only through setNeedDelay(). While false, commands from another package only open the
     * app.
     */
    boolean playing = false;
    long delay = 1000;

    public TvBoxVideoController(Context context) {
        this.context = context;
        initPackageName();
    }

    /**
     * Runs from the constructor, so the default package is in place before any setPackageName call
     * can replace it.
     */
    private void initPackageName(){
        //init to default value
        this.packageName = "com.ella.tvbox";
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
        return playing;
    }
    @Override
    public void playNext(){
        MyLog.i(logTag, "nextVideo");
    }

    @Override
    public void openVideo(){
        MyLog.d(logTag, "openVideo");
        launchPackage(packageName, false);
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
     * Starts the named search activity inside packageName by explicit component, passing the title
     * as the "title" extra. NEW_TASK is needed when context is not an Activity, and CLEAR_TOP
     * closes any activities sitting above an existing instance of it. Any failure, such as the
     * activity being absent, is swallowed and returns false. searchMovie returns that false
     * without falling back to the broadcast.
     */
    private boolean launchFastSearch(String movieName){
        try {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName(packageName, "com.github.tvbox.osc.ui.activity.FastSearchActivity");
            intent.setComponent(cn);
            Bundle bundle = new Bundle();
            bundle.putString("title", movieName);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        catch (Exception e) {
        }
        return false;
    }
    /**
     * When the port search succeeds, the package is recorded with value 1. When it fails, the
     * stored value is removed and the package is unregistered from the shared VideoControllerBase
     * instance, so one failed search both clears the record and drops the registration.
     */
    private boolean tryLaunchAppAuto(String movieName){
        if(VideoUtils.searchVideoViaPorts(context, packageName, movieName)){
            VideoUtils.savePackageValue(context, packageName, 1);
            return true;
        }
        else{
            VideoUtils.removePackageValue(context, packageName);
            VideoControllerBase.getInstance(context).unregisterAppAuto(packageName);
            return false;
        }
    }

    @Override
    public long getDelay() {
        return delay;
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

    /**
     * Returns true when the activity started, the port search succeeded or the broadcast was sent,
     * and false when the chosen path threw.
     */
    private boolean searchMovie(Context context, String movieName){
        // keep the original text when trimming leaves nothing
        String trimmedName = WordsUtils.deleteSpecialWordAndBefore(movieName, "电影");
        trimmedName = WordsUtils.deleteSpecialWordAndBefore(trimmedName, "电视剧");
        if(!TextUtils.isEmpty(trimmedName)) movieName = trimmedName;

        // Only the default package gets the direct activity launch. Any other package set through
        // setPackageName goes through the local port search and then the search broadcast.
        boolean isTVBox = packageName.equals("com.ella.tvbox");
        if(isTVBox) {
            return launchFastSearch(movieName);
        }
        else{
            // When the local port search succeeds, the broadcast is not sent.
            if(tryLaunchAppAuto(movieName)) return true;
            try {
                Intent intent = new Intent();
                intent.setPackage(packageName);
                intent.setAction("android.content.movie.search.Action");
                Bundle bundle = new Bundle();
                bundle.putString("title", movieName);
                intent.putExtras(bundle);
                // Lets the broadcast reach the app even while it is in the stopped state;
                // setPackage limits delivery to that package.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                this.context.sendBroadcast(intent);
                return true;
            }catch (ActivityNotFoundException ex){
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void setLaunching(boolean makeHome){
        MyLog.d(logTag, "openVideo");
        launchPackage(packageName, makeHome);
    }

    /**
     * A missing package gives a null launch intent. The NullPointerException that follows is
     * caught and only logged, so openVideo and setLaunching cannot tell whether the launch worked.
     */
    private void launchPackage(String packageName, boolean openHome){
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d(logTag, "open video app fail, no video app installed!");
        }
    }
    private boolean handleVoiceText(Context context, String originText) {
        return dispatchCommand(context, null, originText);
    }

    private boolean dispatchCommand(Context context, String sourcePackage, String originText) {
        if (TextUtils.isEmpty(originText) || context == null) return false;

        // A null or empty source skips this gate, and searchActor always passes null through
        // handleVoiceText. A source equal to packageName also goes on to parsing.
        if(!playing && !TextUtils.isEmpty(sourcePackage)){
            if(!sourcePackage.equals(packageName)) {
                openVideo();
                return true;
            }
        }
        // Runs before the playback commands, so text that VideoUtils accepts as an open request
        // never reaches them.
        if (VideoUtils.canOpenVideoApp(this.context, originText)) {
            openVideo();
            return true;
        }
        if(originText.equals("播放") ||
                originText.equals("开始播放") ||
                originText.equals("继续播放")){
            showPlayUnsupported();
            return true;
        }
        if(originText.equals("暂停") ||
                originText.equals("暂停播放")){
            showPauseUnsupported();
            return true;
        }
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
        // Seek words without a unit fall through to the title search. With a unit, true is
        // returned even if seekByVoice declines and shows nothing.
        if(originText.contains("快进") ||
                originText.contains("快退") ||
                originText.contains("倒退") ||
                originText.contains("后退") ||
                originText.contains("前进") ||
                originText.contains("向前")
        ){
            if (originText.contains("分") ||
                    originText.contains("秒") ||
                    originText.contains("小时")){
                seekByVoice(originText);
                return true;
            }
        }
        if(originText.contains("播放第")) {
            showEpisodeUnsupported(BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(originText)));
            return true;
        }
        // The remaining text becomes the title once request phrases are removed. searchMovie trims
        // genre words further before using it.
        String movieName = originText;
        movieName = WordsUtils.deleteSpecialWord(movieName, "我要观看");
        movieName = WordsUtils.deleteSpecialWord(movieName, "我想观看");
        movieName = WordsUtils.deleteSpecialWord(movieName, "我要看");
        movieName = WordsUtils.deleteSpecialWord(movieName, "我想看");
        movieName = WordsUtils.deleteSpecialWord(movieName, "我要学");
        movieName = WordsUtils.deleteSpecialWord(movieName, "我想学");

        return searchMovie(this.context, movieName);
    }
    /**
     * The unit is chosen by the first match in the order 分, 秒, 小时, so text naming both hours and
     * minutes is scaled by 60 and not 3600. 两 is rewritten to 二 only after the unit and direction
     * are fixed, so the rewrite affects nothing but the numeral conversion.
     */
    public boolean seekByVoice(String originText) {
        int scale = 0;
        // distinguish scale for hour, minute and second
        if(originText.contains("分")) scale = 60;
        else if(originText.contains("秒")) scale = 1;
        else if(originText.contains("小时")) scale = 3600;
        // The forward words set mode 1 and the backward words mode 2.
        int seekMode = 0;
        if(originText.contains("快进") || originText.contains("前进") || originText.contains("向前")) {
            seekMode = 1;
        }
        else if(originText.contains("快退") || originText.contains("后退") || originText.contains("倒退")) {
            seekMode = 2;
        }
        originText = WordsUtils.replaceSpecialWord(originText, "两", "二");
        // Both a unit and a direction are required; without them nothing is shown and false is
        // returned. For example, 快进两分钟 gives scale 60 and mode 1, and if the numeral reads as 2,
        // time = 2 × 60 = 120 seconds.
        if(scale > 0 && seekMode > 0) {
            int time = BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(originText));
            time = time * scale;
            // Seeks are capped at one hour. For example, 90 minutes gives 90 × 60 = 5400, which is
            // stored as 3600.
            final int kMaxSeekRange = 3600;
            time = (time > kMaxSeekRange ? kMaxSeekRange : time);

            // 到 selects a seek to an absolute time; otherwise the time is a relative jump in the
            // seekMode direction.
            if (originText.contains("到")) {
                showSeekToUnsupported(time);
            }
            else {
                showSeekUnsupported(seekMode, time);
            }
            return true;
        }
        return false;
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
}
