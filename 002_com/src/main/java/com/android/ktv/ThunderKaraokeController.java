/*
 * Maps a spoken phrase to one action in a karaoke app: parseCommand runs an ordered chain of
 * keyword tests, and the first match either launches the app, goes home, speaks a reply or
 * broadcasts a control URI. Phrases that match nothing are reduced to a singer and a song and sent
 * as a search. The scheme and action fields, used by every broadcast, change only in
 * setPackageName for one alternate package, so that call must come before any command meant for
 * that package. The open, next and previous methods all pass their text to parseCommand.
 */
package com.android.ktv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

/**
 * Voice controller that turns recognized Chinese phrases into broadcasts of the form
 * "<scheme>://?action=..." sent to the karaoke app under the action in this.action. Nothing is
 * started directly except the launch intent in launch.
 */
public class ThunderKaraokeController extends KtvController {
    private Context context;
    private String logTag = "ThunderKaraoke";
    private String packageName = "com.thunder.ktvplayer";
    /**
     * Scheme and broadcast action make up every URI and intent sent below; setPackageName may
     * replace both.
     */
    private String scheme = "leishikge";
    private String action = "com.thunder.ktvplayer.VOICE_ACTION";

    public ThunderKaraokeController(Context context) {
        this.context = context;
    }

    @Override
    public boolean isAppInstalled(String pkg) {
        // Checks the package held in packageName; the pkg argument is not consulted.
        return BaseUtils.checkPackageInstalled(context, packageName);
    }


    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean openHomePage(String text) {
        return openByRawName(text);
    }

    @Override
    public void setLaunchTarget(String target) {

    }

    @Override
    public boolean needsLaunchFirst() {
        return true;
    }

    @Override
    public void setPackageName(String karaokePkg) {
        this.packageName = karaokePkg;

        // The isEmpty test short-circuits, so equals is never called on a null packageName; only
        // this exact package switches scheme and action.
        if (!TextUtils.isEmpty(karaokePkg) && this.packageName.equals("com.huiaichang.sdm.desktop")) {
            scheme = "huiaichang";
            action = "com.hhc.huiaichang.AI_ACTION";
        }
    }

    @Override
    public void setCustomLaunch(boolean customLaunch) {

    }

    @Override
    public boolean openByRawName(String query) {
        return parseCommand(context, query);
    }

    @Override
    public boolean openBySingerName(String text) {
        return parseCommand(context, text);
    }

    @Override
    public boolean openBySongName(String text) {
        return parseCommand(context, text);
    }

    @Override
    public void launch() {
        MyLog.d(logTag, "open karaoke");
        try {
            PackageManager pm = context.getPackageManager();
            // getLaunchIntentForPackage returns null for a package with no launcher entry, so
            // addFlags then throws inside the try and the spoken apology plays instead.
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (Exception e) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未添加语音K歌功能");
            MyLog.d(logTag, "open music fail, no music app installed!");
        }
    }

    @Override
    public void nextSong() {
        MyLog.i(logTag, "nextSong");
        // The phrase is chosen so parseCommand's next-song branch sends the "next" control.
        openByRawName("下一首");
    }

    @Override
    public void preSong() {
        MyLog.i(logTag, "preSong");
        // This phrase only reaches the "previous" branch because it contains none of the keywords
        // tested earlier in the chain.
        openByRawName("上一首");
    }


    private boolean adjustMic(Context context, String content) {
        // Every path returns true, so a mic phrase counts as handled even when neither direction
        // word is found.
        if (TextUtils.isEmpty(content)) {
            return true;
        }
        // "麦克风音量大一点" contains 大 and sends UpMic; a phrase with no direction word sends nothing.
        if (content.contains("大") || content.contains("加")) {
            sendControl(context, "UpMic");
        } else if (content.contains("小") || content.contains("减")) {
            sendControl(context, "DownMic");
        }
        return true;
    }

    private boolean parseCommand(Context context, String content) {
        // Branches are tested in order and the first match wins, so moving a branch can change
        // which action a phrase triggers.
        if (TextUtils.isEmpty(content) || context == null) {
            return false;
        }
        // An install or download request naming the app only gets a spoken status reply; other
        // phrases naming it fall through to the tests below.
        if (content.contains("雷石k歌")) {
            if (content.contains("下载") || content.contains("安装")) {
                notifyInstallStatus();
                return true;
            }
        }
        if (KtvTextUtils.isOpenCommand(content)) {
            launch();
            return true;
        } else if ((content.contains("首页") && content.length() < 6)
                || content.contains("点歌界面") || content.contains("点歌页面") || content.contains("点歌台")
        ) {
            // The length limit lets a short "首页" open the app, while a longer sentence containing
            // 首页 goes on to later tests.
            launch();
            return true;
        } else if ((content.contains("退出") || content.contains("结束") || content.contains("关闭"))
                && (content.contains("应用") || content.contains("软件")
                || content.contains("k歌") || content.contains("唱歌") || content.contains("金麦客"))) {
            // Both a verb and an app word are required, so "退出全屏" misses here and reaches the
            // exit-full-screen branch.
            BaseUtils.baseLaunchHome(context);
            return true;
        } else if (content.contains("排行榜") || content.contains("歌曲排行")) {
            return sendControl(context, "Leaderboard");
        } else if (content.contains("热门歌曲") || content.contains("热门榜") || content.contains("热门歌") || content.contains("最热歌") || content.contains("常唱歌") || content.contains("常点歌") ||
                content.contains("常唱榜") || content.contains("常点榜") || content.contains("热门点唱") || content.contains("热门点歌") || content.contains("最热榜")
        ) {
            return sendControl(context, "Popular");
        } else if (content.contains("新歌速递") || content.contains("新歌榜") ||
                content.contains("最新发布") || content.contains("最近新歌") || content.contains("新歌排名") || content.contains("新歌排行") || content.contains("新歌飙升") || content.contains("最新歌")
        ) {
            return sendControl(context, "Latest");
        } else if (content.contains("下一首") || content.contains("切歌") || content.contains("不要这首歌") ||
                content.contains("跳过这首歌") || content.contains("不唱这首歌") || content.contains("下一曲") || content.contains("下一个")) {
            return sendControl(context, "next");
        } else if ((content.contains("暂停") || content.contains("停止播放") || content.contains("停止k歌") || (content.contains("停止唱") && content.length() < 6))) {
            // "停止唱" counts only in short phrases, so longer sentences with it fall through.
            return sendControl(context, "pause");
        } else if ((content.contains("重唱") || content.contains("重听") || content.contains("重新播放") || content.contains("重新唱") || content.contains("重新来") || content.contains("重来一遍") || content.contains("再唱一") || content.contains("再来一") || content.contains("重来一") || content.contains("再听一")) && !content.contains("我想唱") && !content.contains("我要唱")
                && content.length() < 8
        ) {
            // The length limit and the "我想唱"/"我要唱" exclusions keep requests such as "我想再唱一首<song>"
            // out of replay so they can reach the song search.
            return sendControl(context, "replay");
        } else if (content.contains("原唱") || content.contains("原音") || content.contains("原声")) {
            // "打开原唱" contains 开 and gives original; bare "原唱" also gives original; "关闭原唱" has 关
            // and no 开, so it stays accomp.
            String mode = "accomp";
            if (content.contains("开") || content.contains("启用") || content.contains("开启")) {
                mode = "original";
            } else if (!content.contains("关") && !content.contains("消")) {
                mode = "original";
            }
            return sendControl(context, mode);
        } else if (content.contains("伴唱") || content.contains("伴奏") || content.contains("伴音")) {
            // Mirrors the previous branch: "关闭伴奏" gives original, while "打开伴奏" or bare "伴奏" keeps
            // accomp.
            String mode = "accomp";
            if (!content.contains("开") && !content.contains("启用") && !content.contains("开启") && content.contains("关")) {
                mode = "original";
            }
            return sendControl(context, mode);
        } else if (content.contains("屏幕缩小") || (content.contains("全屏") && (content.contains("退出") || content.contains("结束") || content.contains("关闭")))) {
            // Tested before the enter-full-screen branch because both contain 全屏.
            return sendControl(context, "exit_full_screen");
        } else if (content.contains("全屏") || content.contains("屏幕放大")) {
            return sendControl(context, "enter_full_screen");
        } else if (content.contains("上页") || content.contains("上一页") || content.contains("前一页") || content.contains("前面一页")) {
            return sendControl(context, "prev_page");
        } else if (content.contains("下页") || content.contains("下一页") || content.contains("后一页") || content.contains("后面一页")) {
            return sendControl(context, "next_page");
        } else if (content.contains("关闭页面")) {
            return sendControl(context, "close_page");
        } else if (content.contains("麦克风") && (content.contains("音量") || content.contains("声音") || content.contains("声"))) {
            // Requires 麦克风 together with a volume word, so other 大/小 phrases never adjust the mic.
            return adjustMic(context, content);
        } else if (content.contains("上一首") || content.contains("上一曲") || content.contains("上一个")) {
            return sendControl(context, "previous");
        } else if (((content.contains("快进") || content.contains("快退") || content.contains("倒退") || content.contains("后退") || content.contains("前进") || content.contains("向前")) && (content.contains("分") || content.contains("秒") || content.contains("小时")))
        ) {
            // Seeking by a time amount is refused with a spoken reply but still reported as
            // handled.
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,当前页面不支持");
            return true;
        } else if (content.contains("第") && content.contains("首")) {
            // If no number string is found, the chain ends without returning and the text
            // continues to the song search below.
            String chineseStr = BaseUtils.getChineseNumberString(content);
            if (!TextUtils.isEmpty(chineseStr)) {
                int number = BaseUtils.chineseToNumber(chineseStr);
                selectSong(context, number);
                return true;
            }
        } else if (content.contains("第") && content.contains("个")) {
            String chineseStr = BaseUtils.getChineseNumberString(content);
            if (!TextUtils.isEmpty(chineseStr)) {
                int number = BaseUtils.chineseToNumber(chineseStr);
                selectSong(context, number);
                return true;
            }
        } else if ((content.contains("播放") || content.contains("继续k歌") ||
                content.contains("继续唱")) && (content.length() < 6)
        ) {
            // Only short phrases count as resume, so "播放<song>" is long enough to fall through to
            // the search.
            return sendControl(context, "play");
        } else if (content.contains("我的收藏") || content.contains("收藏的歌曲") ||
                content.contains("我的歌单") || content.contains("我的最爱") || content.contains("收藏列表") ||
                content.contains("打开收藏")
                || content.contains("收藏歌单")
        ) {
            return sendControl(context, "open_fav");
        } else if (content.contains("收藏这首歌") || content.contains("收藏本首歌")
        ) {
            return sendControl(context, "AddToFavorites");
        } else if (content.contains("打开常唱") || content.contains("打开我的常唱")
        ) {
            return sendControl(context, "open_recent");
        } else if (content.contains("打开已点"
        )
        ) {
            return sendControl(context, "open_ordered");
        } else if (content.contains("打开已唱")
        ) {
            return sendControl(context, "open_sang");
        }
        // Fallback for phrases no branch handled: the extracted text is treated as a song request,
        // and false means nothing was left to search.
        content = KtvTextUtils.extractSongText(content);
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        String singer = "";
        // song name used when no singer is found
        String song = content;
        try {
            // A phrase ending in "的歌" is a request for a singer's songs, so the song part is left
            // empty.
            if (content.endsWith("的歌")) {
                // "<singer>的歌": the remaining text is the singer
                singer = WordsUtils.deleteEndWords(content, "的歌");
                singer = WordsUtils.deleteStartWords(singer, "唱");
                singer = WordsUtils.deleteStartWords(singer, "听");
                content = singer;
                song = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        content = WordsUtils.deleteEndWords(content, "的歌");
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (TextUtils.isEmpty(singer)) {
            // No singer came from the "的歌" form, so a singer is searched for inside the text.
            singer = findSinger(content);
        }
        if (!TextUtils.isEmpty(singer)) {
            // Removes "<singer>的" and then "<singer>" with all text before it, leaving the song
            // name.
            content = WordsUtils.deleteSpecialWordAndBefore(content, singer + "的");
            content = WordsUtils.deleteSpecialWordAndBefore(content, singer);
        } else {
            // With no singer found, the search uses the text as it was before the trailing "的歌"
            // was removed.
            content = song;
        }
        return sendSearch(context, singer, content);
    }

    private String findSinger(String text) {
        return KtvTextUtils.findSinger(context, text);
    }

    @Override
    public long getLaunchDelay() {
        // Returns 2000; needsLaunchFirst above returns true.
        return 2000;
    }

    private boolean sendControl(Context context, String action) {
        try {
            MyLog.d(logTag, "control action:" + action);

            Intent intent = new Intent();
            // Produces "<scheme>://?action=<control>", carried in the "uri" extra; the broadcast
            // is addressed by action only, with no target package set.
            String data = scheme + "://?action=" + action;
            intent.setAction(this.action);
            intent.putExtra("uri", data);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Speaks one of two replies depending on whether the package in packageName is installed;
     * nothing is downloaded or installed.
     */
    private void notifyInstallStatus() {
        if (BaseUtils.checkPackageInstalled(context, packageName)) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装该K歌软件，不需要再次下载安装！");
        } else {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未找到语音版K歌软件");
        }
    }

    private boolean sendSearch(Context context, String singer, String song) {
        try {
            MyLog.d(logTag, "search singer:" + singer + ", song:" + song);

            Intent intent = new Intent();
            // Singer and song are concatenated into m0 and m1 unchanged; m0 is empty when no
            // singer was found, and m1 is empty for a "<singer>的歌" request.
            String data = scheme + "://?action=order_song&m0=" + singer + "&m1=" + song;
            intent.setAction(this.action);
            intent.putExtra("uri", data);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean selectSong(Context context, int num) {
        try {
            MyLog.d(logTag, "select song index:" + num);
            Intent intent = new Intent();
            // The index is sent exactly as chineseToNumber returned it, with no range check here.
            String data = scheme + "://?action=select_item&m0=" + num;
            intent.setAction(this.action);
            intent.putExtra("uri", data);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
