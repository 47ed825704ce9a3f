/*
 * Turns recognized speech text into requests for one karaoke app, whose package name is the shared
 * state used by every intent this class builds. Most entry points pass the text to
 * dispatchCommand. It tests keyword groups in a fixed order, and the first group that matches
 * decides the outcome: an explicitly addressed service intent with a control action, a song index,
 * or a singer and song search. Open and home phrases start the app's launch activity instead, and
 * four category words open deep-link pages as activities. Text that matches no control group is
 * reduced to a song request, split into singer and title, and sent as a search.
 */
package com.android.ktv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

/**
 * Each instance keeps its own context and target package, and every command type is served through
 * these two fields.
 */
public class JmakeKaraokeController extends KtvController {
    private String logTag = "JMakeKaraokTV";

    /**
     * Used by the launch intent, every service intent and every deep link. setPackageName replaces
     * it, so all later requests go to the new package.
     */
    private String packageName="cn.jmake.karaoke.box";
    /**
     * Passed on to every intent send, install check and speech call made by this instance.
     */
    private Context context;

    public JmakeKaraokeController(Context context){

        this.context=context;
    }

    /**
     * Called only after a song request has been extracted. The two longer square-dance forms use
     * endsWith, so any request ending in 打开广场舞 or 打开跳舞 matches; every other form needs an exact
     * match. equals is case-sensitive, so K歌推荐 with a capital K matches none of these. Returning
     * the opener's result means a failed startActivity also gives false, and the caller then goes
     * on to a search.
     */
    private boolean dispatchCategory(String key) {
        if (key.equals("跳舞") || key.equals("广场舞") || key.endsWith("打开广场舞") || key.endsWith("打开跳舞")) {
            return openSquareDancePage();
        }
        if (key.equals("戏曲") || key.equals("打开戏曲")) {
            return openOperaPage();
        }
        if (key.equals("儿童") || key.equals("儿童歌曲") || key.equals("儿歌") || key.equals("少儿歌曲")
                || key.equals("打开儿童") || key.equals("打开儿歌") || key.equals("打开少儿歌曲") || key.equals("打开儿童歌曲")) {
            return openChildrenPage();
        }
        if (key.equals("k歌推荐") || key.equals("推荐") || key.equals("打开推荐") || key.equals("打开k歌推荐")) {
            return openRecommendPage();
        }
        return false;
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        // 使用 BaseUtils 检查配置的包名是否安装
        return BaseUtils.checkPackageInstalled(context, this.packageName);
    }

    /**
     * Delegates singer detection to KtvTextUtils, using this controller's context.
     */
    private String findSinger(String text){
        return KtvTextUtils.findSinger(context, text);
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean needsLaunchFirst() {
        return false;
    }

    @Override
    public long getLaunchDelay() {
        return 0;
    }

    @Override
    public void nextSong() {
        MyLog.i(logTag, "nextSong");
        // Routed through the text dispatcher, where the ToNext group matches this phrase, provided
        // the open-command check before it does not claim it.
        openByRawName("下一首");
    }

    @Override
    public void launch() {
        MyLog.d(logTag, "open karaoke");
        try {
            // When the package is not installed, getLaunchIntentForPackage returns null and
            // addFlags throws. The catch below therefore handles the not-installed case by
            // speaking a notice.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (Exception e) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未添加语音K歌功能");
            MyLog.d(logTag, "open music fail, no music app installed!");
        }
    }

    @Override
    public void setLaunchTarget(String target) {

    }

    @Override
    public void setPackageName(String packageName) {
        // Takes effect at the next intent. Requests already sent keep the old target.
        this.packageName=packageName;
    }

    /**
     * Answers install or download questions by speaking one of two fixed messages, chosen by
     * whether packageName is installed. It never starts an install.
     */
    private void announceInstallStatus(){
        if(BaseUtils.checkPackageInstalled(context, packageName)){
            WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装该K歌软件，不需要再次下载安装！");
        }else {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未找到语音版K歌软件");
        }
    }

    @Override
    public void setCustomLaunch(boolean customLaunch) {

    }

    @Override

    public boolean openByRawName(String command) {
        // All three open methods funnel into the same dispatcher, so a singer or song query passes
        // every control check before it can become a search. For example, openBySongName("暂停")
        // sends Pause, not a search.
        return dispatchCommand(context,command);
    }

    @Override
    public boolean openBySingerName(String query) {
        return dispatchCommand(context,query);
    }

    @Override
    public boolean openBySongName(String text) {
        return dispatchCommand(context,text);
    }

    @Override
    public void preSong() {
        MyLog.i(logTag, "preSong");
        // 上一首 misses every earlier group and reaches the ToPrevious check inside the main block.
        openByRawName("上一首");
    }

    /**
     * 大 and 加 are tested before 小 and 减, so text containing both raises the volume. Text with none
     * of them sends nothing but still returns true, so the caller treats it as handled.
     */
    private boolean adjustMicVolume(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        if (text.contains("大") || text.contains("加")) {
            sendControlAction(context, "UpMic");
        } else if (text.contains("小") || text.contains("减")) {
            sendControlAction(context, "DownMic");
        }
        return true;
    }

    private boolean dispatchCommand(Context context, String text) {
        // A null context or empty text is rejected before any intent or speech is produced.
        if (TextUtils.isEmpty(text) || context == null) {
            return false;
        }
        // Needs one of the two fixed words together with 下载 or 安装.
        if ((text.contains("金麦客") || text.contains("雷石k歌")) && (text.contains("下载") || text.contains("安装"))) {
            announceInstallStatus();
            return true;
        }
        if (KtvTextUtils.isOpenCommand(text)) {
            launch();
            return true;
        }
        // 首页 counts only in texts shorter than 6 characters, so longer titles containing it fall
        // through to a search. For example, 打开首页 (4 characters) launches the app.
        if ((text.contains("首页") && text.length() < 6) || text.contains("点歌界面") || text.contains("点歌页面") || text.contains("点歌台")) {
            launch();
            return true;
        }
        // Requires both a quit verb and an app word. A bare 退出 therefore skips this and later
        // reaches the short Return check. A match sends the device home instead of a command to
        // the app.
        if (((text.contains("退出") || text.contains("结束") || text.contains("关闭"))
                && (text.contains("应用") || text.contains("软件") || text.contains("k歌") || text.contains("唱歌") || text.contains("金麦客")))) {
            BaseUtils.baseLaunchHome(context);
            return true;
        }
        if (text.contains("排行榜") || text.contains("歌曲排行")) {
            sendControlAction(context, "Leaderboard");
            return true;
        }
        if (text.contains("热门歌曲") || text.contains("热门榜") || text.contains("热门歌") || text.contains("最热歌")
                || text.contains("常唱歌")
                || text.contains("常点歌")
                || text.contains("常唱榜")
                || text.contains("常点榜")
                || text.contains("热门点唱")
                || text.contains("热门点歌")
                || text.contains("最热榜")) {
            sendControlAction(context, "Popular");
            return true;
        }
        if (text.contains("新歌速递") || text.contains("新歌榜") || text.contains("最新发布") || text.contains("最近新歌")
                || text.contains("新歌排名") || text.contains("新歌排行") || text.contains("新歌飙升") || text.contains("最新歌")) {
            sendControlAction(context, "Latest");
            return true;
        }
        // Checked before the replay and search logic, so any text containing 下一个 or 切歌 skips the
        // song instead of searching for it.
        if (text.contains("下一首") || text.contains("切歌") || text.contains("不要这首歌") || text.contains("跳过这首歌")
                || text.contains("不唱这首歌") || text.contains("下一曲") || text.contains("下一个")) {
            sendControlAction(context, "ToNext");
            return true;
        }
        // 停止k歌 pauses here before the Return check further down can see it. 停止唱 pauses only when
        // the whole text is under 6 characters, for example 停止唱歌.
        if (text.contains("暂停") || text.contains("停止播放") || text.contains("停止k歌") || (text.contains("停止唱") && text.length() < 6)) {
            sendControlAction(context, "Pause");
            return true;
        }
        // The negated condition lets every text into this block except short replay requests.
        // Those contain a replay word, lack 我想唱 and 我要唱, and are under 8 characters, and they go
        // straight to Replay at the end. For example, 重唱 sends Replay, while 我想唱再来一次 enters the
        // block and can become a search.
        if (!((text.contains("重唱") || text.contains("重听") || text.contains("重新播放") || text.contains("重新唱")
                || text.contains("重新来") || text.contains("重来一遍") || text.contains("再唱一")
                || text.contains("再来一") || text.contains("重来一") || text.contains("再听一"))
                && !text.contains("我想唱") && !text.contains("我要唱") && text.length() < 8)) {
            // Defaults to OriginTrack, and falls back to Track only when 关 or 消 appears without 开
            // or 启用. So 关闭原唱 sends Track, while 原唱 and 打开原唱 send OriginTrack. Text naming both the
            // original vocal and the accompaniment is settled here first.
            if (text.contains("原唱") || text.contains("原音") || text.contains("原声")) {
                String action = "Track";
                if (text.contains("开") || text.contains("启用") || text.contains("开启")) {
                    action = "OriginTrack";
                } else if (!(text.contains("关") || text.contains("消"))) {
                    action = "OriginTrack";
                }
                sendControlAction(context, action);
                return true;
            }
            // The mirror of the rule above: Track by default, OriginTrack only when 关 appears
            // without 开 or 启用. For example, 关闭伴奏 sends OriginTrack.
            if (text.contains("伴唱") || text.contains("伴奏") || text.contains("伴音")) {
                String action = "Track";
                if (!text.contains("开") && !text.contains("启用") && !text.contains("开启") && text.contains("关")) {
                    action = "OriginTrack";
                }
                sendControlAction(context, action);
                return true;
            }
            // Tone changes match only these exact phrases, so wording such as 升调 falls through to
            // a search.
            if (text.contains("升一个音调")) {
                sendControlAction(context, "UpTone");
                return true;
            }
            if (text.contains("降一个音调")) {
                sendControlAction(context, "DownTone");
                return true;
            }
            if (text.contains("恢复原调")) {
                sendControlAction(context, "OriginTone");
                return true;
            }
            // Must stay before the plain fullscreen check, because 退出全屏 also contains 全屏 and would
            // otherwise enter fullscreen.
            if (text.contains("屏幕缩小") || (text.contains("全屏") && (text.contains("退出") || text.contains("结束") || text.contains("关闭")))) {
                sendControlAction(context, "ExitFullscreen");
                return true;
            }
            if (text.contains("全屏") || text.contains("屏幕放大")) {
                sendControlAction(context, "Fullscreen");
                return true;
            }
            // The length limit of under 6 characters keeps song names containing these words from
            // being taken as a back command; "停止录音" and longer "停止…" phrases continue to the
            // checks below.
            if ((text.contains("停止") || text.contains("返回") || text.contains("结束") || text.contains("退出")) && text.length() < 6 && !text.contains("停止录音")) {
                sendControlAction(context, "Return");
                return true;
            }
            if (text.contains("上一页") || text.contains("前一页") || text.contains("前面一页")) {
                sendControlAction(context, "PrePage");
                return true;
            }
            if (text.contains("下一页") || text.contains("后一页") || text.contains("后面一页")) {
                sendControlAction(context, "NextPage");
                return true;
            }
            // 停止录音 was kept out of the Return check above, so it reaches the StopRec test below.
            if (text.contains("开始录音")) {
                sendControlAction(context, "StartRec");
                return true;
            }
            if (text.contains("停止录音")) {
                sendControlAction(context, "StopRec");
                return true;
            }
            // Needs 麦克风 plus a volume word. adjustMicVolume returns true even when no direction
            // word is present.
            if (text.contains("麦克风") && (text.contains("音量") || text.contains("声音") || text.contains("声"))) {
                return adjustMicVolume(context, text);
            }
            if ((text.contains("上一首") || text.contains("上一曲") || text.contains("上一个"))) {
                sendControlAction(context, "ToPrevious");
                return true;
            }
            // Time-based seeking needs a seek verb plus a unit, for example 快进30秒. It is refused
            // by speech and returns true so the text is not searched.
            if (((text.contains("快进") || text.contains("快退") || text.contains("倒退")
                    || text.contains("后退")
                    || text.contains("前进")
                    || text.contains("向前"))
                    &&
                    (text.contains("分")
                            || text.contains("秒")
                            || text.contains("小时")))) {
                WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,当前页面不支持");
                return true;
            }
            // If no Chinese numeral string is found, the text leaves this chain and goes to the
            // search below. The else branch is skipped, so play and favourites checks never see
            // texts containing 第 with 首 or 个.
            if ((text.contains("第") && text.contains("首"))) {
                String chineseNum = BaseUtils.getChineseNumberString(text);
                if (!TextUtils.isEmpty(chineseNum)) {
                    int index = BaseUtils.chineseToNumber(chineseNum);
                    return sendPlayIndex(context, index);
                }
            } else if (text.contains("第") && text.contains("个")) {
                String chineseNum = BaseUtils.getChineseNumberString(text);
                if (!TextUtils.isEmpty(chineseNum)) {
                    int index = BaseUtils.chineseToNumber(chineseNum);
                    return sendPlayIndex(context, index);
                }
            } else {
                // Limited to short texts so that "播放某某歌" or "继续唱某某歌" can still become a search.
                if ((text.contains("播放")
                        || text.contains("继续k歌")
                        || text.contains("继续唱")) && text.length() < 6) {
                    sendControlAction(context, "Play");
                    return true;
                }
                // Reached only when the text has neither 第+首 nor 第+个.
                if (text.contains("我的收藏")
                        || text.contains("收藏的歌曲")
                        || text.contains("我的歌单")
                        || text.contains("我的最爱")
                        || text.contains("收藏列表")
                        || text.contains("收藏歌单")) {
                    sendControlAction(context, "MyFavorites");
                    return true;
                }
                if (text.contains("收藏这首歌") || text.contains("收藏本首歌")) {
                    sendControlAction(context, "AddToFavorites");
                    return true;
                }
            }
            // From here on, any text that matched no control group becomes a category page or a
            // search. An empty extraction returns false, so nothing is sent.
            String songRequest = KtvTextUtils.extractSongText(text);
            if (TextUtils.isEmpty(songRequest)) {
                return false;
            }
            // Category words win over searches, so 儿歌 opens the children page instead of searching
            // for a song with that name.
            if (dispatchCategory(songRequest)) {
                return true;
            }
            // 以“的歌”结尾时，去掉后缀后的内容作为歌手名，不指定歌名
            String singerName = "";
            // The whole request is the default title. The 的歌 form clears it, so that search
            // carries a singer only.
            String fallbackSong = songRequest;
            String searchText;
            // If a helper throws, the whole request is searched as the text. The default title is
            // kept unless the 的歌 branch had already cleared it.
            try {
                if (songRequest.endsWith("的歌")) {
                    singerName = WordsUtils.deleteEndWords(songRequest, "的歌");
                    singerName = WordsUtils.deleteStartWords(singerName, "唱");
                    singerName = WordsUtils.deleteStartWords(singerName, "听");
                    searchText = singerName;
                    fallbackSong = "";
                } else {
                    searchText = songRequest;
                }
            } catch (Exception e) {
                e.printStackTrace();
                searchText = songRequest;
            }
            // If nothing is left to search for, the method returns false instead of sending an
            // empty search.
            String baseSong = WordsUtils.deleteEndWords(searchText, "的歌");
            if (TextUtils.isEmpty(baseSong)) {
                return false;
            }
            // With no "的歌" form, whatever findSinger returns is treated as the singer. It is
            // later removed from the front of the title.
            if (TextUtils.isEmpty(singerName)) {
                singerName = findSinger(baseSong);
            }
            String song = fallbackSong;
            if (!TextUtils.isEmpty(singerName)) {
                // The singer followed by 的 is removed first, so a possessive request drops the 的
                // together with the singer. The second call handles requests without 的.
                song = WordsUtils.deleteSpecialWordAndBefore(baseSong, singerName + "的");
                song = WordsUtils.deleteSpecialWordAndBefore(song, singerName);
            }
            // Either the singer or the song may be an empty string here. For example, the 的歌 form
            // can carry a singer with no title.
            return sendSearch(context, singerName, song);
        }
        // Reached only for the short replay requests excluded at the top of the block.
        return sendControlAction(context, "Replay");
    }

    /**
     * Sends a service intent with an explicit package and the shared ktv action, and the bundle
     * carries common=control plus the action name. From Android O onward it must use
     * startForegroundService, and older releases use startService. It always returns true, even
     * when the start throws, so every caller reports the command as handled.
     */
    private boolean sendControlAction(Context context, String action) {
        try {
            MyLog.d(logTag, "control action:" + action);
            Intent intent = new Intent();

            intent.setPackage(packageName);
            intent.setAction("com.sellator.aispeech.action.ktv");

            Bundle bundle = new Bundle();
            bundle.putString("common", "control");
            bundle.putString("action", action);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public boolean openHomePage(String cmd) {
        // Opens the home page only when cmd matches an open or home phrase. Any other text is
        // handled as a command or search.
        return openByRawName(cmd);
    }

    /**
     * 打开儿童
     */
    private boolean openChildrenPage(){
        // Unlike control actions, category pages open as an activity through a VIEW deep link
        // limited to packageName. Any exception, such as ActivityNotFoundException when the
        // package cannot handle the link, returns false. The four openers differ only in the title
        // and type inside the URI.
        try {
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("jmake://category.karaoke.jmake.cn?data={\\\"data\\\":{\\\"groupType\\\":\\\"singleGroup\\\",\\\"ns\\\":\\\"songAlbum\\\",\\\"id\\\":\\\"home\\\",\\\"title\\\":\\\"儿童\\\",\\\"type\\\":\\\"5a40d7b2-d601-482b-b22a-aa72b68dead2\\\",\\\"pageCode\\\":\\\"0023\\\"},\\\"function\\\":\\\"openPage\\\",\\\"jump_route\\\":{\\\"ns\\\":\\\"songAlbum\\\",\\\"id\\\":\\\"home\\\",\\\"type\\\":\\\"5a40d7b2-d601-482b-b22a-aa72b68dead2\\\",\\\"pageCode\\\":\\\"0023\\\"},\\\"backJmakeHome\\\":\\\"true\\\",\\\"backJmakeNotice\\\":\\\"true\\\",\\\"version\\\":\\\"0\\\"}"));
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * 打开戏曲
     */
    private boolean openOperaPage(){
        // Same deep-link path as the children page, with its own title and type. A failure returns
        // false.
        try {
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("jmake://category.karaoke.jmake.cn?data={\\\"data\\\":{\\\"groupType\\\":\\\"singleGroup\\\",\\\"ns\\\":\\\"songAlbum\\\",\\\"id\\\":\\\"home\\\",\\\"title\\\":\\\"戏曲\\\",\\\"type\\\":\\\"a957ff6c-ae3f-4b74-a261-682d19f427aa\\\",\\\"pageCode\\\":\\\"0023\\\"},\\\"function\\\":\\\"openPage\\\",\\\"jump_route\\\":{\\\"ns\\\":\\\"songAlbum\\\",\\\"id\\\":\\\"home\\\",\\\"type\\\":\\\"a957ff6c-ae3f-4b74-a261-682d19f427aa\\\",\\\"pageCode\\\":\\\"0023\\\"},\\\"backJmakeHome\\\":\\\"true\\\",\\\"backJmakeNotice\\\":\\\"true\\\",\\\"version\\\":\\\"0\\\"}"));
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * 打开广场舞
     */
    private boolean openSquareDancePage(){
        // Same deep-link path, reached by both the bare and the 打开 forms of the dance words.
        try {
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("jmake://category.karaoke.jmake.cn?data={\\\"data\\\":{\\\"groupType\\\":\\\"singleGroup\\\",\\\"ns\\\":\\\"songAlbum\\\",\\\"id\\\":\\\"home\\\",\\\"title\\\":\\\"广场舞\\\",\\\"type\\\":\\\"a9b48575-628d-456d-9d87-28bcbf41fd2a\\\",\\\"pageCode\\\":\\\"0023\\\"},\\\"function\\\":\\\"openPage\\\",\\\"jump_route\\\":{\\\"ns\\\":\\\"songAlbum\\\",\\\"id\\\":\\\"home\\\",\\\"type\\\":\\\"a9b48575-628d-456d-9d87-28bcbf41fd2a\\\",\\\"pageCode\\\":\\\"0023\\\"},\\\"backJmakeHome\\\":\\\"true\\\",\\\"backJmakeNotice\\\":\\\"true\\\",\\\"version\\\":\\\"0\\\"}"));

            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * 打开K歌推荐
     */
    private boolean openRecommendPage(){
        // Same deep-link path. Only the lowercase k forms of the request reach it.
        try {
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("jmake://category.karaoke.jmake.cn?data={\\\"data\\\":{\\\"groupType\\\":\\\"singleGroup\\\",\\\"ns\\\":\\\"songAlbum\\\",\\\"id\\\":\\\"home\\\",\\\"title\\\":\\\"K歌推荐\\\",\\\"type\\\":\\\"4ef6f963-19d1-4a98-9550-7da48599f109\\\",\\\"pageCode\\\":\\\"0023\\\"},\\\"function\\\":\\\"openPage\\\",\\\"jump_route\\\":{\\\"ns\\\":\\\"songAlbum\\\",\\\"id\\\":\\\"home\\\",\\\"type\\\":\\\"4ef6f963-19d1-4a98-9550-7da48599f109\\\",\\\"pageCode\\\":\\\"0023\\\"},\\\"backJmakeHome\\\":\\\"true\\\",\\\"backJmakeNotice\\\":\\\"true\\\",\\\"version\\\":\\\"0\\\"}"));
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Uses the same explicit service route as control actions, but with common=search and the
     * singer and song as separate extras. It returns true whether or not the start succeeds.
     */
    private boolean sendSearch(Context context, String singerName,  String songName){
        try {
            MyLog.d(logTag, "search singer:" + singerName + ", song:" + songName);
            Intent intent = new Intent();

            intent.setPackage(packageName);
            intent.setAction("com.sellator.aispeech.action.ktv");

            Bundle bundle = new Bundle();
            bundle.putString("common", "search");
            bundle.putString("singerName", singerName);
            bundle.putString("songName", songName);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * The index travels as a string under PlaySongIndex with common=control and no action key. It
     * returns true whether or not the start succeeds.
     */
    private boolean sendPlayIndex(Context context, int index){
        try {
            MyLog.d(logTag, "select song index:" + index);
            Intent intent = new Intent();

            intent.setPackage(packageName);
            intent.setAction("com.sellator.aispeech.action.ktv");

            Bundle bundle = new Bundle();
            bundle.putString("common", "control");
            bundle.putString("PlaySongIndex", String.valueOf(index));
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


}
