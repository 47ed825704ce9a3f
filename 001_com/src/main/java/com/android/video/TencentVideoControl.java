/*
 * Drives a set-top video player from recognized speech text. dispatchCommand sorts each phrase
 * into one action: launch or install the player, send a play-control broadcast, seek, select an
 * episode, or, as the fallback, open the player's search with the phrase as keyword. searchActor
 * and search both lead into dispatchCommand, and playNext/playPrevious reuse it with fixed episode
 * phrases. Playback control goes out as broadcasts whose type/sub_type extras pick the action,
 * while launch and search start activities. Package choice follows one rule: a stored default if
 * it is one of the three candidate packages and installed, else the first installed of
 * com.ktcp.tvvideo and com.ktcp.svideo, else com.ktcp.video.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.WordsUtils;

public class TencentVideoControl extends VideoController {
    private String logTag;
    private Context context;
    private String videoPackage;
    /**
     * Set by setNeedDelay; defaults to true in the constructor.
     */
    boolean enabled;
    /**
     * Delay in milliseconds, 1000 by default, reported back through getDelay.
     */
    long delayMillis;

    @Override
    public void setDelay(long delayMillis)
    {
        this.delayMillis = delayMillis;
    }

    @Override
    public String getPackageName()
    {
        // Checks tvvideo first, then svideo; com.ktcp.video is returned even when it is not
        // installed, so a non-null result does not mean the package exists.
        String packageName;
        if (BaseUtils.checkPackageInstalled(this.context, "com.ktcp.tvvideo")) {
            packageName = "com.ktcp.tvvideo";
        } else if (BaseUtils.checkPackageInstalled(this.context, "com.ktcp.svideo")) {
            packageName = "com.ktcp.svideo";
        } else {
            packageName = "com.ktcp.video";
        }
        return packageName;
    }

    public TencentVideoControl(Context context)
    {
        this.logTag = "TencentVideo";
        this.videoPackage = null;
        this.enabled = true;
        this.delayMillis = 1000;
        this.context = context;
    }

    @Override
    public void setPackageName(String videoPackage)
    {
        this.videoPackage = videoPackage;
    }

    @Override
    public boolean isInstalling()
    {
        // Always reports true, whatever the install state.
        return true;
    }

    @Override
    public void playNext()
    {
        MyLog.i(this.logTag, "nextVideo");
        // Goes through dispatchCommand, where the phrase contains the next-episode text and so
        // reaches nextEpisode, unless an earlier branch such as VideoUtils.canOpenVideoApp matches
        // it first.
        searchActor("下一集");
    }

    @Override
    public void openVideo()
    {
        MyLog.d(this.logTag, "openVideo");

        // Passes true for voice, so a failed launch speaks a prompt and starts the install
        // service.
        launchVideoApp(getDefaultVideoPackage(), true);
    }

    @Override
    public void playPrevious()
    {
        MyLog.i(this.logTag, "preVideo");
        // Same route as playNext, ending in previousEpisode through the previous-episode substring
        // check.
        searchActor("上一集");
    }

    @Override
    public void setTitle(String text)
    {
    }

    @Override
    public void setNeedDelay(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void pause()
    {
        // Play-state requests use type 1, with sub_type 1 play, 2 pause and 3 stop (see play and
        // stop below).
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 1);
        intent.putExtra("sub_type", 2);
        this.context.sendBroadcast(intent);
    }

    public void play()
    {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 1);
        intent.putExtra("sub_type", 1);
        this.context.sendBroadcast(intent);
    }

    public void nextEpisode()
    {
        // Episode requests use type 5, with sub_type 2 next, 1 previous and 3 select by index.
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 5);
        intent.putExtra("sub_type", 2);
        this.context.sendBroadcast(intent);
    }

    public void previousEpisode()
    {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 5);
        intent.putExtra("sub_type", 1);
        this.context.sendBroadcast(intent);
    }

    public void selectEpisode(int index)
    {
        // Turns a 1-based spoken episode into a 0-based index: episode 3 sends index 2, and 0 or a
        // negative number is clamped to index 0.
        index -= 1;
        if (index < 0) {
            index = 0;
        }
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 5);
        intent.putExtra("sub_type", 3);
        intent.putExtra("index", index);
        this.context.sendBroadcast(intent);
    }

    public void seekTo(int time)
    {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        // Type 3 is an absolute seek; time is whatever seconds value the caller passes, with no
        // range check.
        intent.putExtra("type", 3);
        intent.putExtra("time", time);
        this.context.sendBroadcast(intent);
    }

    public void seekByOffset(int direction, int seconds)
    {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 2);
        // Type 2 is a relative seek, and direction goes straight into sub_type: seekFromText sends
        // 1 for forward and 2 for backward.
        intent.putExtra("sub_type", direction);
        intent.putExtra("offset", seconds);
        this.context.sendBroadcast(intent);
    }

    public void stop()
    {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 1);
        intent.putExtra("sub_type", 3);
        this.context.sendBroadcast(intent);
    }

    @Override
    public long getDelay()
    {
        return this.delayMillis;
    }

    /**
     * 获取默认视频应用包名
     * @return 默认视频应用包名，若未配置、不是腾讯视频包名或未安装则返回null
     */
    private String getDefaultVideoPackage(){
        // Falls back to AppTypeInfo.DEFAULT_PACKAGE_VIDEO when no value is stored under
        // defaultPackageVideo.
        String defaultPackage = new SharedPrefsCtl("com.sellator.aispeech.setting")
                .load(this.context, "defaultPackageVideo", AppTypeInfo.DEFAULT_PACKAGE_VIDEO);
        // Accepts the stored value only if it is one of the three candidate packages and is
        // installed; any other value gives null, and callers then pick a package themselves.
        if (TextUtils.isEmpty(defaultPackage)
                || !(defaultPackage.equals("com.ktcp.video")
                    || defaultPackage.equals("com.ktcp.svideo")
                    || defaultPackage.equals("com.ktcp.tvvideo"))
                || !BaseUtils.checkPackageInstalled(this.context, defaultPackage)) {
            return null;
        }
        return defaultPackage;
    }

    /**
     * 判断是否安装了视频应用
     */
    @Override
    public boolean isAvailable(){
        // True if any one of the three candidate packages is installed.
        return (
                BaseUtils.checkPackageInstalled(this.context, "com.ktcp.tvvideo")
                || BaseUtils.checkPackageInstalled(this.context, "com.ktcp.video")
                || BaseUtils.checkPackageInstalled(this.context, "com.ktcp.svideo")
        );
    }

    public boolean seekFromText(String text){
        // direction 1:前进 2:后退
        int direction = (text.contains("退") || text.contains("backward"))?2:1;
        // The result is cast to int, so any fractional part is dropped; zero or a negative value
        // means no duration was found.
        int seconds = (int)VideoUtils.parseChineseDurationSeconds(text);

        if(seconds > 0){
            // 使用offset
            if(!text.contains("到")
                    && !text.contains("ward to")
            ){
                seekByOffset(direction, seconds);
            }else{
                // 使用seekTo
                seekTo(seconds);
            }
            return true;
        }
        // False tells dispatchCommand's caller that the seek phrase was not handled.
        return false;
    }

    /**
     * 命令处理
     * @param text 命令
     * @return 是否成功处理该命令
     */
    @Override
    public boolean searchActor(String text) {
        // The null package is ignored here, because dispatchCommand picks its own package for
        // search; search's packageName is ignored in the same way.
        return dispatchCommand(this.context, null, text);
    }

    @Override
    public boolean search(String packageName, String text) {
        return dispatchCommand(this.context, packageName, text);
    }

    private boolean openSearchPage(Context context, String packageName, String keyword){
        try {
            Intent intent = new Intent();
            intent.setAction("com.tencent.qqlivetv.open");
            intent.setPackage(packageName);
            // The keyword is concatenated into the URI as given; this form, action=9 with
            // search_key, is used for player version codes of 1190000 and up.
            intent.setData(Uri.parse("tenvideo2://?action=9&search_key=" +keyword));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity; any
            // exception here, such as no matching activity, turns into a false result.
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private boolean openSearchByKeyword(Context context, String packageName, String keyword){
        try{
            Intent intent = new Intent();
            intent.setAction("com.tencent.qqlivetv.open");
            intent.setPackage(packageName);
            // Older players (version code below 1190000) take action=59 with search_keyword
            // instead.
            intent.setData(Uri.parse("tenvideo2://?action=59&search_keyword=" +keyword));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    //命令指令调度
    private boolean dispatchCommand(Context context, String packageName, String text){
        // Empty text or a null context is reported as not handled.
        if(TextUtils.isEmpty(text) || context == null){
            return false;
        }
        // The app-name check comes first, so a phrase naming the player is never treated as a
        // search even if it also contains playback words. Download or install words pick
        // installVideoApp; otherwise the player is launched.
        if(text.contains("腾讯视频")
            || text.contains("云视听极光")) {
            if(text.contains("下载")
                || text.contains("安装")
            ){
                installVideoApp();
            }else{
                openVideo();
            }
        }else if(VideoUtils.canOpenVideoApp(this.context, text)){
            openVideo();
        }
        else if(text.equals("播放") || text.equals("开始播放") || text.equals("继续播放") || text.equals("全屏播放")){
            play();
        }else if(text.equals("暂停") || text.equals("暂停播放")){
            pause();
        }else if(text.contains("下一集")){
            nextEpisode();
        }else if(text.contains("上一集")){
            previousEpisode();
        }else if(text.equals("退出") || text.equals("退出播放")){
            // 退出指令不做处理，仅视为已处理
        }
        else if(text.equals("重播") || text.equals("重新播放")){
            // The replay phrases are sent as the type 1, sub_type 3 request.
            stop();
        }
        else if((text.contains("快进") || text.contains("快退") || text.contains("倒退") || text.contains("后退") || text.contains("前进") ||
                text.contains("向前"))
            && (text.contains("分") || text.contains("秒") || text.contains("小时"))){
            return seekFromText(text);
        }
        else{
            // An episode-ordinal phrase whose number cannot be extracted does not return here; it
            // falls through to the search fallback below with the full text.
            if(text.contains("第") && text.contains("集")){
                String number = BaseUtils.getChineseNumberString(text);
                if(!TextUtils.isEmpty(number)){
                    selectEpisode(BaseUtils.chineseToNumber(number));
                    return true;
                }
            }else if(text.contains("第") && text.contains("个")){
                String number = BaseUtils.getChineseNumberString(text);
                if(!TextUtils.isEmpty(number)){
                    // Item-ordinal phrases get only an unsupported-command toast and still count
                    // as handled.
                    showUnsupported(BaseUtils.chineseToNumber(number));
                    return true;
                }
            }
            // Same package order as getPackageName: the valid default first, then the first
            // installed of tvvideo and svideo, else com.ktcp.video even if missing.
            String app = getDefaultVideoPackage();
            if(TextUtils.isEmpty(app)){
                app = "com.ktcp.tvvideo";
                if (!BaseUtils.checkPackageInstalled(context, app)) {
                    app = "com.ktcp.svideo";
                    if (!BaseUtils.checkPackageInstalled(context, app)) {
                        app = "com.ktcp.video";
                    }
                }
            }

            //连续移除特殊关键词
            String[] specialWords = new String[]{
                    "我要观看",
                    "我想观看",
                    "我要看",
                    "我想看",
                    "我要学",
                    "我想学"
            };
            // Removes the request phrases in the listed order, so the search keyword keeps only
            // the title or subject the user named.
            for(String keyword: specialWords){
                text = WordsUtils.deleteSpecialWord(text, keyword);
            }

            // The installed player's version code picks between the two search URI formats.
            if(BaseUtils.getPackageVersionCode(context,app)>=1190000){
                return openSearchPage(context, app, text);
            }
            else{
                return openSearchByKeyword(context, app, text);
            }
        }
        // Every branch that does not return earlier counts as handled, including the exit phrases,
        // which trigger no action.
        return true;
    }
    private void showUnsupported(int number){
        WordsUtils.toastShow(context, "抱歉, 暂不支持该指令");
    }

    @Override
    public void setLaunching(boolean voice)
    {
        MyLog.d(this.logTag, "openVideo");

        // Unlike openVideo, the caller decides through voice whether a failed launch speaks a
        // prompt and starts an install.
        launchVideoApp(getDefaultVideoPackage(), voice);
    }

    private void installVideoApp() {
        // If any candidate is already installed, the user is told by speech and nothing is
        // downloaded.
        if (BaseUtils.checkPackageInstalled(this.context, "com.ktcp.tvvideo")
            || BaseUtils.checkPackageInstalled(this.context, "com.ktcp.video")
            || BaseUtils.checkPackageInstalled(this.context, "com.ktcp.svideo")
        ) {
            WordsUtils.sendAudioTextToSynthesizerService(this.context, "亲，该设备已安装云视听极光，不需要再次下载安装！");

            return;
        }
        String url = "http://downloads.example/apks/preinstall/com.ktcp.video/update.xml";
        if(TextUtils.isEmpty(url) == false) {
            WordsUtils.sendAudioFileToSynthesizerService(this.context, "vf_download_update_prompt_cn.mp3");
            // Hosts whose own version code is above 14026 call the install-service overload that
            // also takes a title.
            if(BaseUtils.getPackageVersionCode(context,context.getPackageName())>14026){
                BaseUtils.startAppInstallServiceForce(this.context, url, "下载云视听极光");
            }else{
                BaseUtils.startAppInstallServiceForce(this.context, url);
            }
        }
    }

    /**
     * 启动视频应用
     * 启动失败时，若 voice 为 true 则语音提示并下载安装云视听极光
     * @param packageName 视频应用包名，为空则依次选择已安装的 com.ktcp.tvvideo、com.ktcp.svideo，否则为 com.ktcp.video
     */
    private void launchVideoApp(String packageName,boolean voice) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                packageName = "com.ktcp.video";
                if (BaseUtils.checkPackageInstalled(this.context, "com.ktcp.tvvideo")) {
                    packageName = "com.ktcp.tvvideo";
                } else if (BaseUtils.checkPackageInstalled(this.context, "com.ktcp.svideo")) {
                    packageName = "com.ktcp.svideo";
                }
            }
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher activity; the following addFlags then throws, and the catch block acts as
            // the "not installed" path.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }catch (Exception e){
            // Launches without voice fail silently, with neither prompt nor install.
            if (!voice){
                return;
            }

            String url = "http://downloads.example/apks/preinstall/com.ktcp.video/update.xml";
            if(TextUtils.isEmpty(url) == false) {
                WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉，该设备未找到语音版腾讯视频，请根据提示更新安装！");
                // Same host version rule as installVideoApp: above 14026 the titled
                // install-service call is used.
                if(BaseUtils.getPackageVersionCode(context,context.getPackageName())>14026){
                    BaseUtils.startAppInstallServiceForce(this.context, url, "下载云视听极光");
                }else{
                    BaseUtils.startAppInstallServiceForce(this.context, url);
                }
            }else{
                WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,未找到腾讯视频.");
            }
            MyLog.d(this.logTag,"open video app fail, no video app installed!");
        }
    }
}
