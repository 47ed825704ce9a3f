package com.android.ktv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.video.VideoUtils;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

public class OrigjoyKaraokeController extends KtvController {
    /**
     * Tag used by every MyLog call in this class.
     */
    private String logTag = "HeyinKaraokTV";
    private Context context;
    /**
     * Broadcast action put on every intent that sendAction, orderSong, seekTo and selectItem
     * build; setPackageName rewrites it.
     */
    private String actionName = "com.hhc.huiaichang.AI_ACTION";
    /**
     * Target package for launch, for every broadcast and for the install checks; it is read at
     * send time, so setPackageName affects the next call.
     */
    private String mPkgName = "com.origjoy.local.ktv";

    public OrigjoyKaraokeController(Context context) {
        this.context = context;
    }

    private String findSinger(String song) {
        return KtvTextUtils.findSinger(context, song);
    }

    /**
     * Direction comes from the character "退" anywhere in the text, which covers 快退, 倒退 and 后退;
     * everything else seeks forward. For example, a text parsed as 90 seconds that contains "退"
     * sends fast_backward with m0=90000. A parse result of zero or less sends nothing and returns
     * false.
     */
    private boolean seekBySpeech(String text) {
        int offset = 1;
        if (text.contains("退")) {
            offset = -1;
        }
        long seconds = VideoUtils.parseChineseDurationSeconds(text);
        if (seconds > 0) {
            return seekTo(context, offset, seconds * 1000L);
        } else {
            return false;
        }
    }

    /**
     * Home-page requests go through the same keyword dispatcher, so the text itself must match a
     * rule such as the 首页 or 点歌界面 one.
     */
    @Override
    public boolean openHomePage(String text) {
        return openByRawName(text);
    }

    @Override
    public void setCustomLaunch(boolean customLaunch) {
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launch activity, so addFlags
     * throws and the catch block speaks a "not available" message instead of starting anything.
     */
    @Override
    public void launch() {
        MyLog.d(logTag, "open karaoke");
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(
                    mPkgName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (Exception ex) {
            String text = "抱歉,该设备未添加语音K歌功能";
            WordsUtils.sendAudioTextToSynthesizerService(context, text);
            MyLog.d(logTag, "open music fail, no music app installed!");
        }
    }

    @Override
    public boolean needsLaunchFirst() {
        return false;
    }

    /**
     * Sends the spoken phrase through the dispatcher, so skipping uses the same keyword rules as
     * voice input.
     */
    @Override
    public void nextSong() {
        MyLog.i(logTag, "nextSong");
        openByRawName("下一首");
    }

    @Override
    public void preSong() {
        MyLog.i(logTag, "preSong");
        openByRawName("上一首");
    }

    /**
     * return the package name of karaoke.
     */
    @Override
    public String getPackageName() {
        return mPkgName;
    }

    @Override
    public void setPackageName(String packageName) {
        // A null name throws on the equals below, after mPkgName has already been replaced.
        this.mPkgName = packageName;
        // Only this one package switches the broadcast action; any other name restores the default.
        if (mPkgName.equals("kugou.haiyin.vod.tv")) {
            this.actionName = "com.haiyin.AI_ACTION";
        } else {
            this.actionName = "com.hhc.huiaichang.AI_ACTION";
        }
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        return BaseUtils.checkPackageInstalled(context, this.mPkgName);
    }

    @Override
    public void setLaunchTarget(String target) {
    }

    /**
     * Increase words are checked before decrease words, so text containing both "大" and "小" sends
     * UpMic. Text with neither returns false without broadcasting.
     */
    private boolean adjustMic(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String requestAction = "";
        if (text.contains("大") || text.contains("加")) {
            requestAction = "UpMic";
            return sendAction(context, requestAction);
        } else if (text.contains("小") || text.contains("减")) {
            requestAction = "DownMic";
            return sendAction(context, requestAction);
        } else {
            return false;
        }
    }

    @Override
    public boolean openByRawName(String text) {
        return dispatchCommand(context, text);
    }

    @Override
    public boolean openBySingerName(String text) {
        return dispatchCommand(context, text);
    }

    @Override
    public boolean openBySongName(String text) {
        return dispatchCommand(context, text);
    }

    /**
     * Order of the branches matters because many keywords overlap. For "退出全屏", the
     * exit-full-screen branch is reached before the plain "全屏" branch, which would otherwise enter
     * full screen. Empty text or a null context returns false before any rule is tried.
     */
    private boolean dispatchCommand(Context context, String text) {
        if (TextUtils.isEmpty(text) || context == null) {
            return false;
        }
        // Asking to download or install only reports, by speech, whether the package is present,
        // and it always counts as handled.
        if (text.contains("想唱就唱") && (text.contains("下载") || text.contains("安装"))) {
            checkInstalled();
            return true;
        } else if (KtvTextUtils.isOpenCommand(text)) {
            launch();
            return true;
        } else if ((text.contains("首页") && text.length() < 6)
                || text.contains("点歌界面") || text.contains("点歌页面") || text.contains("点歌台")) {
            // The length limit keeps longer sentences that merely mention 首页 out of this branch.
            // This branch and the 已点 branch both send open_ordered.
            sendAction(context, "open_ordered");
            return true;
        } else if (text.contains("打开已点")) {
            sendAction(context, "open_ordered");
            return true;
        } else if (text.contains("打开已唱")) {
            sendAction(context, "open_sang");
            return true;
        } else if ((text.contains("退出") || text.contains("结束") || text.contains("关闭"))
                && (text.contains("应用") || text.contains("软件") || text.contains("k歌") || text.contains("唱歌"))) {
            // Quitting the app is done by going to the launcher, not by a broadcast.
            BaseUtils.baseLaunchHome(context);
            return true;

        } else if (text.contains("排行榜") || text.contains("歌曲排行")) {
            // top music
            return sendAction(context, "Leaderboard");

        } else if (text.contains("热门歌曲") || text.contains("热门榜")
                || text.contains("热门歌") || text.contains("最热歌")
                || text.contains("常唱歌") || text.contains("常点歌")
                || text.contains("常唱榜") || text.contains("常点榜")
                || text.contains("热门点唱") || text.contains("热门点歌")
                || (text.contains("常唱") && text.contains("打开"))
                || text.contains("最热榜")) {
            return sendAction(context, "open_recent");

        } else if (text.contains("新歌速递") || text.contains("新歌榜")
                || text.contains("最新发布") || text.contains("最近新歌")
                || text.contains("新歌排名") || text.contains("新歌排行")
                || text.contains("新歌飙升") || text.contains("最新歌")) {
            return sendAction(context, "Latest");

        } else if (text.contains("下一首") || text.contains("切歌")
                || text.contains("不要这首歌") || text.contains("跳过这首歌")
                || text.contains("不唱这首歌") || text.contains("下一曲")
                || text.contains("下一个")) {
            return sendAction(context, "next");

        } else if (text.contains("暂停") || text.contains("停止播放")
                || text.contains("结束播放") || text.contains("停止k歌")
                || (text.contains("停止唱") && text.length() < 6)) {
            // The 停止唱 phrase needs the length limit so that longer sentences containing it fall
            // through to later rules.
            return sendAction(context, "pause");

        } else if ((text.contains("重唱")
                || text.contains("重听") || text.contains("重播")
                || text.contains("重新播放") || text.contains("重新唱")
                || text.contains("重新来") || text.contains("重来一遍")
                || text.contains("再唱一") || text.contains("再来一")
                || text.contains("重来一") || text.contains("再听一"))
                && !text.contains("我想唱") && !text.contains("我要唱") && text.length() < 8) {
            // Phrases containing 我想唱 or 我要唱, or of 8 or more characters, skip replay and fall
            // through to later rules, such as song ordering.
            return sendAction(context, "replay");

        } else if ((text.contains("原唱") || text.contains("原音")
                || text.contains("原声"))) {
            // "开" is tested before "关", so "关闭原唱" sends accomp while "打开原唱" sends original. Text
            // with neither word defaults to original.
            String requestAction = "";
            if (text.contains("开") || text.contains("启用")
                    || text.contains("开启")) {
                requestAction = "original";
            } else if (text.contains("关") || text.contains("消")) {
                requestAction = "accomp";
            } else {
                requestAction = "original";
            }
            return sendAction(context, requestAction);

        } else if ((text.contains("伴唱") || text.contains("伴奏"))
                || text.contains("伴音")) {
            // The mapping is the mirror of the original-vocal branch: "关闭伴奏" sends original, and
            // anything without "关" sends accomp.
            String requestAction = "";
            if (text.contains("开") || text.contains("启用")
                    || text.contains("开启")) {
                requestAction = "accomp";
            } else if (text.contains("关")) {
                requestAction = "original";
            } else {
                requestAction = "accomp";
            }
            return sendAction(context, requestAction);

        } else if (text.contains("升一个音调")) {
            return sendAction(context, "UpTone");

        } else if (text.contains("降一个音调")) {
            return sendAction(context, "DownTone");

        } else if (text.contains("恢复原调")) {
            return sendAction(context, "OriginTone");

        } else if (text.contains("全屏")
                && (text.contains("退出") || text.contains("结束") || text.contains("关闭"))) {
            // This must precede the enter-full-screen branch, because that branch matches any text
            // containing "全屏".
            return sendAction(context, "exit_full_screen");

        } else if (text.contains("屏幕缩小")) {
            return sendAction(context, "exit_full_screen");

        } else if (text.contains("全屏") || text.contains("屏幕放大")) {
            return sendAction(context, "enter_full_screen");

        } else if (text.contains("上一页") || text.contains("上页")
                || text.contains("前一页") || text.contains("前面一页")) {
            return sendAction(context, "prev_page");

        } else if (text.contains("下一页") || text.contains("下页")
                || text.contains("后一页") || text.contains("后面一页")) {
            return sendAction(context, "next_page");

        } else if ((text.contains("页面") || text.contains("点歌"))
                && (text.contains("关闭") || text.contains("退出"))) {
            // This is reached only after the exit-app branch above, so text containing 关闭 plus 应用
            // or 唱歌 goes home instead of closing the page.
            return sendAction(context, "close_page");

        } else if (text.contains("开始录音")) {
            return sendAction(context, "StartRec");

        } else if (text.contains("停止录音")) {
            return sendAction(context, "StopRec");
        } else if ((text.contains("麦克风") || text.contains("话筒")) && (
                text.contains("音量") || text.contains("声音") || text.contains("声")
        )) {
            // If adjustMic finds no direction word, dispatchCommand returns false here and never
            // tries song ordering.
            return adjustMic(context, text);
        } else if (text.contains("上一首") || text.contains("上一曲")
                || text.contains("上一个")) {
            return sendAction(context, "ToPrevious");

        } else if ((text.contains("快进") || text.contains("快退")
                || text.contains("倒退") || text.contains("后退")
                || text.contains("前进") || text.contains("向前"))
                && (text.contains("分") || text.contains("秒") || text.contains("小时"))) {
            // A unit word (分, 秒 or 小时) is required. Seek words without one fall through to the
            // ordinal and play checks and then to song ordering.
            return seekBySpeech(text);
        } else if (text.contains("第") && text.contains("首")) {
            // For "第三首", the number string is converted to 3 and select_item is sent with m0=3.
            // The result of selectItem is ignored. When no number is found, this branch ends
            // without returning, and control continues to song extraction below.
            String number = BaseUtils.getChineseNumberString(text);
            if (!TextUtils.isEmpty(number)) {
                int position = BaseUtils.chineseToNumber(number);
                selectItem(context, position);
                return true;
            }
        } else if (text.contains("第") && text.contains("个")) {
            String number = BaseUtils.getChineseNumberString(text);
            if (!TextUtils.isEmpty(number)) {
                int position = BaseUtils.chineseToNumber(number);
                selectItem(context, position);
                return true;
            }
        } else if ((text.contains("播放") || text.contains("继续k歌")
                || text.contains("继续唱")) && text.length() < 6) {
            // The length limit keeps longer sentences containing 播放, such as a request to play a
            // named song, out of this branch so that they are ordered as songs.
            return sendAction(context, "play");

        } else if (text.contains("我的收藏") || text.contains("收藏的歌曲")
                || text.contains("我的歌单") || text.contains("我的最爱") || text.contains("收藏列表")
                || text.contains("打开收藏") || text.contains("收藏歌单")) {
            // collection songs
            return sendAction(context, "open_fav");
        } else if (text.contains("收藏这首歌") || text.contains("收藏本首歌")) {
            return sendAction(context, "AddToFavorites");
        } else if (text.contains("本地歌曲") || text.contains("打开本地")) {
            return sendAction(context, "open_local");
        } else if (!text.startsWith("音乐")
                && (text.startsWith("停止") || text.startsWith("返回")
                || text.startsWith("结束") || text.startsWith("关闭") || text.startsWith("退出")) && text.length() < 8) {
            // Short stop, return or exit phrases not claimed by earlier rules become a Back key
            // press; text starting with 音乐 is left to song extraction.
            WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_BACK);
            return true;
        }

        // Fallback: any text no rule claimed is treated as a song request; returns false if
        // nothing usable can be extracted.
        String singerSong = KtvTextUtils.extractSongText(text);
        if (TextUtils.isEmpty(singerSong)) {
            return false;
        }

        String songName = null, singerName = null;
        try {
            // Text ending in "的歌" names a singer, not a song. Leading 唱 and 听 are stripped,
            // songName is set to the same name, and singerSong is cleared.
            if (singerSong.endsWith("的歌")) {
                // "<name>的歌" names a singer, not a song
                singerName = WordsUtils
                        .deleteEndWords(singerSong, "的歌");
                singerName = WordsUtils.deleteStartWords(singerName, "唱");
                singerName = WordsUtils.deleteStartWords(singerName, "听");
                songName = singerName;
                singerSong = "";
            } else {
                songName = singerSong;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            songName = singerSong;
        }
        // The suffix is stripped again so that the catch path, which copies singerSong unchanged,
        // also loses a trailing "的歌".
        songName = WordsUtils.deleteEndWords(songName, "的歌");
        if (TextUtils.isEmpty(songName)) {
            return false;
        }
        if (TextUtils.isEmpty(singerName)) {
            // Without an explicit singer, one is looked up from the song text; it may stay empty.
            singerName = findSinger(songName);
        }
        if (!TextUtils.isEmpty(singerName)) {
            // Removes "<singer>的" and then the bare singer name, together with whatever precedes
            // them, so "X的Y" leaves the song name "Y" once X is found as the singer.
            songName = WordsUtils.deleteSpecialWordAndBefore(
                    songName, singerName + "的");
            songName = WordsUtils.deleteSpecialWordAndBefore(songName,
                    singerName);
        } else {
            // With no singer known, the extracted text is sent unchanged as the song name; in the
            // "的歌" path singerSong is empty here.
            songName = singerSong;
        }
        return orderSong(context, singerName, songName);
    }

    /**
     * Returns true once sendBroadcast returns without throwing. The result does not show whether
     * the karaoke app acted on the command.
     */
    private boolean sendAction(Context context, String action) {
        try {
            MyLog.d(logTag, "action:" + action);
            Intent intent = new Intent();
            intent.setPackage(this.mPkgName);
            intent.setAction(this.actionName);
            intent.putExtra("uri", "huiaichang://?action=" + action);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Only speaks a message; it never opens a store or installer.
     */
    private void checkInstalled() {
        boolean installed = BaseUtils.checkPackageInstalled(context, this.mPkgName);
        if (installed) {
            String text = "亲，该设备已安装该K歌软件，不需要再次下载安装！";
            WordsUtils.sendAudioTextToSynthesizerService(context, text);
        } else {
            String text = "抱歉,该设备未找到语音版K歌软件";
            WordsUtils.sendAudioTextToSynthesizerService(context, text);
        }
    }

    private boolean orderSong(Context context, String singer,
                              String songName) {
        try {
            MyLog.d(logTag, "search singer:" + singer + ", song:" + songName);
            Intent intent = new Intent();
            intent.setPackage(this.mPkgName);
            intent.setAction(this.actionName);
            intent.putExtra(
                    "uri",
                    "huiaichang://?action=order_song&m0="
                            + (TextUtils.isEmpty(singer) ? "" : singer)
                            + "&m1="
                            + (TextUtils.isEmpty(songName) ? "" : songName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A negative offset selects fast_backward and any other value selects fast_forward; time is in
     * milliseconds and is sent as m0.
     */
    private boolean seekTo(Context context, int offset, long time) {
        try {
            MyLog.d(logTag, "seek to:" + time);
            Intent intent = new Intent();
            intent.setPackage(this.mPkgName);
            intent.setAction(this.actionName);
            intent.putExtra("uri", offset < 0 ?
                    "huiaichang://?action=fast_backward&m0=" + time :
                    "huiaichang://?action=fast_forward&m0=" + time);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The position is sent as it was parsed from the spoken ordinal.
     */
    private boolean selectItem(Context context, int position) {
        try {
            MyLog.d(logTag, "select song index:" + position);
            Intent intent = new Intent();
            intent.setPackage(this.mPkgName);
            intent.setAction(this.actionName);
            intent.putExtra("uri", "huiaichang://?action=select_item&m0=" + position);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public long getLaunchDelay() {
        return 0;
    }
}
