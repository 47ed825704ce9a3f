/*
 * Turns recognized Chinese voice text into commands for a karaoke app and delivers them as
 * broadcast intents aimed at the package in packageName. dispatchCommand does the routing, and the
 * three open* entry points, openHomePage, nextSong and preSong all pass their text into it. It
 * tests keyword groups in a fixed order, so the first group that matches wins. Each match goes to
 * one of five sender methods. Every sender builds a JSON array of command entries, stores it as a
 * string under "voiceResult", and broadcasts it with voiceResultAction. The context and
 * packageName fields are shared by launching, install checks and every broadcast, so
 * setPackageName changes where all later commands go.
 */
package com.android.ktv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class YcTvwnKaraokeController extends KtvController {
    /**
     * Set only by the constructor and used for every broadcast, for launching, for package checks
     * and for spoken replies.
     */
    private Context context;
    private String logTag = "MakenKtv";
    /**
     * Default target app, which setPackageName can replace; every intent is restricted to this
     * package with setPackage, and launch and the install checks read it too.
     */
    private String packageName = "com.yc.tvwn";
    /**
     * Action carried by every command broadcast; the five senders differ only in the JSON payload.
     */
    private String voiceResultAction = "com.yctv.ACTION_VOICE_RESULT";

    public YcTvwnKaraokeController(Context context) {
        this.context = context;
    }

    /**
     * Sends UpMic when the text contains 大 or 加, otherwise DownMic for 小 or 减; the raise test runs
     * first, so text with words of both directions raises. Returns true even for empty text or
     * text with no direction word, so the caller treats the command as handled although nothing
     * was broadcast.
     */
    private boolean adjustMic(Context context, String text) {
        String delta= "";
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        if (text.contains("大") || text.contains("加")) {
            delta = "UpMic";
            sendControlAction(context, delta);
        } else if (text.contains("小") || text.contains("减")) {
            delta = "DownMic";
            sendControlAction(context, delta);
        }
        return true;
    }

    /**
     * Returns false for empty text or a null context, which tells callers the command was not
     * handled. Checks run strictly in order and the first match wins. For example, "下一首" is caught
     * by the skip group before the later "上一首" check could ever see it.
     */
    private boolean dispatchCommand(Context context, String text) {
        if (TextUtils.isEmpty(text) || context == null) {
            return false;
        }
        // An install question needs both k歌 and 下载 or 安装; it only speaks the install status and
        // always reports the command as handled.
        if (text.contains("k歌") && (text.contains("下载")
                || text.contains("安装"))) {
            announceInstallStatus();
            return true;
        }
        if (KtvTextUtils.isOpenCommand(text)) {
            launch();
            return true;
        }
        // The length limit means that only short phrases open the home page (code 0001); longer
        // sentences that mention 首页 go on to the later checks.
        if (text.contains("首页") && text.length() < 6) {
            sendPageAction(context, "0001");
            return true;
        }
        if (text.contains("点歌界面") || text.contains("点歌页面")
                || text.contains("点歌台")) {
            sendPageAction(context, "0003");
            return true;
        }
        // Each negated test below guards all later tests; when a group matches, the else branch
        // paired with it at the bottom sends that group's command. Here an exit word together with
        // an app word sends the device to the home screen instead of broadcasting.
        if (!((text.contains("退出") || text.contains("结束")
                || text.contains("关闭"))
                && (text.contains("应用") || text.contains("软件")
                || text.contains("k歌") || text.contains("唱歌")))) {
            if (!(text.contains("排行榜")
                    || text.contains("歌曲排行"))) {
                if (!(text.contains("热门歌曲")
                        || text.contains("热门榜")
                        || text.contains("热门歌")
                        || text.contains("最热歌")
                        || text.contains("常唱歌")
                        || text.contains("常点歌")
                        || text.contains("常唱榜")
                        || text.contains("常点榜")
                        || text.contains("热门点唱")
                        || text.contains("热门点歌")
                        || text.contains("最热榜"))) {
                    if (!(text.contains("新歌速递")
                            || text.contains("新歌榜")
                            || text.contains("最新发布")
                            || text.contains("最近新歌")
                            || text.contains("新歌排名")
                            || text.contains("新歌排行")
                            || text.contains("新歌飙升")
                            || text.contains("最新歌"))) {
                        // Skip phrases send control "9"; nextSong depends on "下一首" matching here.
                        if (!(text.contains("下一首")
                                || text.contains("切歌")
                                || text.contains("不要这首歌")
                                || text.contains("跳过这首歌")
                                || text.contains("不唱这首歌")
                                || text.contains("下一曲")
                                || text.contains("下一个"))) {
                            // Pause words send control "8"; 停止唱 counts only in phrases under 6
                            // characters, so longer sentences that contain it go on to the later
                            // tests.
                            if (!(text.contains("暂停")
                                    || text.contains("停止播放")
                                    || text.contains("停止k歌")
                                    || (text.contains("停止唱") && text.length() < 6))) {
                                // Replay sends control "4" only when a replay word is present, 我想唱
                                // and 我要唱 are absent, and the text is under 8 characters. For
                                // example, "再来一首" (4 characters) replays, while "我想唱再来一次" goes on
                                // to the later tests.
                                if (!(text.contains("重唱")
                                        || text.contains("重听")
                                        || text.contains("重新播放")
                                        || text.contains("重新唱")
                                        || text.contains("重新来")
                                        || text.contains("重来一遍")
                                        || text.contains("再唱一")
                                        || text.contains("再来一")
                                        || text.contains("重来一")
                                        || text.contains("再听一"))
                                        || text.contains("我想唱")
                                        || text.contains("我要唱")
                                        || text.length() >= 8) {
                                    // The toggle needs all three words and must precede the
                                    // single-word original-vocal check, or a toggle request would
                                    // be read as a plain switch.
                                    if (text.contains("原唱") && text.contains("伴唱") && text.contains("切换")) {
                                        return sendControlAction(context, "16");
                                    } else if (text.contains("原唱") || text.contains("原音") || text.contains("原声")) {
                                        // Defaults to "5" (original vocal on); 开 is tested before
                                        // 关, so "打开原唱" gives "5" and "关闭原唱" or text with 消 gives
                                        // "6".
                                        String ctlAction = "5";
                                        if (text.contains("开") || text.contains("启用")
                                                || text.contains("开启")) {
                                            ctlAction = "5";
                                        } else if (text.contains("关")
                                                || text.contains("消")) {
                                            ctlAction = "6";
                                        }
                                        return sendControlAction(context, ctlAction);
                                    } else if (text.contains("伴唱") || text.contains("伴奏")
                                            || text.contains("伴音")) {
                                        // Accompaniment uses the reverse codes: "6" by default or
                                        // with an open word, "5" with 关; 消 is not tested in this
                                        // group.
                                        String ctlAction = "6";
                                        if (text.contains("开") || text.contains("启用")
                                                || text.contains("开启")) {
                                            ctlAction = "6";
                                        } else if (text.contains("关")) {
                                            ctlAction = "5";
                                        }
                                        return sendControlAction(context, ctlAction);
                                    } else if (text.contains("屏幕缩小") || (text.contains("全屏")
                                            && (text.contains("退出") || text.contains("结束")
                                            || text.contains("关闭")))) {
                                        return sendControlAction(context, "17");
                                    } else if (text.contains("全屏") || text.contains("屏幕放大")) {
                                        return sendPageAction(context, "0002");
                                    } else if (text.contains("上页") || text.contains("上一页") || text.contains("前一页")
                                            || text.contains("前面一页")) {
                                        // Relative turns pass -1 or 1 with seasons false; numbered
                                        // pages further below pass the spoken number with seasons
                                        // true.
                                        return sendPageTurn(context, -1, false);
                                    } else if (text.contains("下页") || text.contains("下一页") || text.contains("后一页")
                                            || text.contains("后面一页")) {
                                        return sendPageTurn(context, 1, false);
                                    } else if (text.contains("关闭页面")) {
                                        return sendControlAction(context, "close_page");
                                    } else if (text.contains("单曲循环")) {
                                        return sendControlAction(context, "1");
                                    } else if (text.contains("顺序播放")) {
                                        return sendControlAction(context, "2");
                                    } else if (text.contains("列表循环")) {
                                        return sendControlAction(context, "13");
                                    } else if (text.contains("开始录音") || text.equals("录音")) {
                                        return sendControlAction(context, "11");
                                    } else if (text.contains("停止录音") || text.contains("结束录音")) {
                                        return sendControlAction(context, "12");
                                    } else if (text.contains("麦克风") && (text.contains("音量")
                                            || text.contains("声音")
                                            || text.contains("声"))) {
                                        // adjustMic always returns true, so any microphone-volume
                                        // phrase counts as handled even without a direction word.
                                        return adjustMic(context, text);
                                    } else if (text.contains("上一首") || text.contains("上一曲")
                                            || text.contains("上一个")) {
                                        return sendControlAction(context, "previous");
                                    } else if ((text.contains("快进") || text.contains("快退")
                                            || text.contains("倒退") || text.contains("后退")
                                            || text.contains("前进") || text.contains("向前"))
                                            && (text.contains("分") || text.contains("秒")
                                            || text.contains("小时"))) {
                                        WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,当前页面不支持");
                                        return true;
                                    } else {
                                        // Ordinal phrases are tested in the order 首, then 个, then
                                        // 页, so "第二页第三首" selects a song. If no number text is
                                        // found, the branch does not return and the text goes on
                                        // to the song search below.
                                        String num = "";
                                        if (text.contains("第") && text.contains("首")) {
                                            num = BaseUtils.getChineseNumberString(text);
                                            if (!TextUtils.isEmpty(num)) {
                                                int n = BaseUtils.chineseToNumber(num);
                                                // Song selections always pass topPlay true; the
                                                // ordinal becomes the position value unchanged.
                                                sendSelectSong(context, n, true);
                                                return true;
                                            }
                                        } else if (text.contains("第") && text.contains("个")) {
                                            num = BaseUtils.getChineseNumberString(text);
                                            if (!TextUtils.isEmpty(num)) {
                                                int n = BaseUtils.chineseToNumber(num);
                                                sendSelectSong(context, n, true);
                                                return true;
                                            }
                                        } else if (text.contains("第") && text.contains("页")) {
                                            num = BaseUtils.getChineseNumberString(text);
                                            if (!TextUtils.isEmpty(num)) {
                                                int n = BaseUtils.chineseToNumber(num);
                                                sendPageTurn(context, n, true);
                                                return true;
                                            }
                                        }  else if ((text.contains("播放") || text.contains("继续k歌")
                                                || text.contains("继续唱")) && text.length() < 6) {
                                            return sendControlAction(context, "7");
                                        } else if (text.contains("我的收藏") || text.contains("收藏的歌曲")
                                                || text.contains("我的歌单") || text.contains("我的最爱")
                                                || text.contains("收藏列表") || text.contains("打开收藏")
                                                || text.contains("收藏歌单")) {
                                            return sendControlAction(context, "open_fav");
                                        } else if (text.contains("取消收藏")) {
                                            return sendControlAction(context, "15");
                                        } else if (text.contains("收藏这首歌") || text.contains("收藏本首歌")) {
                                            return sendControlAction(context, "14");
                                        } else if (text.contains("打开常唱") || text.contains("打开我的常唱")) {
                                            return sendControlAction(context, "open_recent");
                                        } else if (text.contains("打开已点")) {
                                            return sendPageAction(context, "0004");
                                        } else if (text.contains("打开已唱") || text.contains("最近唱过") || text.endsWith("历史歌曲")) {
                                            return sendPageAction(context, "0005");
                                        }
                                        // Anything not matched above is treated as a search; when
                                        // no song text can be extracted, false is returned and the
                                        // command is unhandled.
                                        String songName = KtvTextUtils.extractSongText(text);
                                        if (TextUtils.isEmpty(songName)) {
                                            return false;
                                        }
                                        String singerName = "";
                                        String keyword;

                                        try {
                                            // A phrase ending in 的歌 is treated as a singer
                                            // request. The suffix and a leading 唱 or 听 are passed
                                            // to the trimming helpers, the result becomes both
                                            // singer and keyword, and the song name is cleared.
                                            if (songName.endsWith("的歌")) {
                                                // "...的歌" asks for the songs of a singer
                                                singerName = WordsUtils.deleteEndWords(songName, "的歌");
                                                singerName = WordsUtils.deleteStartWords(singerName, "唱");
                                                singerName = WordsUtils.deleteStartWords(singerName, "听");
                                                keyword = singerName;
                                                songName = "";
                                            } else {
                                                keyword = songName;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            keyword = songName;
                                        }

                                        // The 的歌 suffix is trimmed again because the non-singer
                                        // path has not removed it yet; an empty result means there
                                        // is nothing to search.
                                        String words = WordsUtils.deleteEndWords(keyword, "的歌");
                                        if (TextUtils.isEmpty(words)) {
                                            return false;
                                        }
                                        if (TextUtils.isEmpty(singerName)) {
                                            // With no singer taken from the phrase, a singer is
                                            // looked up inside the remaining words.
                                            singerName = findSinger(words);
                                        }
                                        if (!TextUtils.isEmpty(singerName)) {
                                            // Removes the singer with 的 first and then the bare
                                            // singer, each together with the text before it, so
                                            // the song name is what follows the singer.
                                            songName = WordsUtils.deleteSpecialWordAndBefore(words, singerName + "的");
                                            songName = WordsUtils.deleteSpecialWordAndBefore(songName, singerName);
                                        }
                                        // Sends both the song and the singer in one broadcast,
                                        // even if one of them is empty.
                                        return sendSearch(context, singerName, songName);
                                    }
                                } else {
                                    return sendControlAction(context, "4");
                                }
                            } else {
                                return sendControlAction(context, "8");
                            }
                        } else {
                            return sendControlAction(context, "9");
                        }
                    } else {
                        return sendControlAction(context, "Latest");
                    }
                } else {
                    return sendControlAction(context, "Popular");
                }
            } else {
                return sendControlAction(context, "Leaderboard");
            }
        } else {
            BaseUtils.baseLaunchHome(context);
            return true;
        }
    }

    /**
     * Speaks whether the package in packageName is installed; it never launches or downloads
     * anything.
     */
    private void announceInstallStatus() {
        if (BaseUtils.checkPackageInstalled(context, packageName)) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装该K歌软件，不需要再次下载安装！");
        } else {
            WordsUtils.sendAudioTextToSynthesizerService(context,
                    "抱歉,该设备未找到语音版K歌软件");
        }
    }

    @Override
    public void setLaunchTarget(String target) {
    }

    @Override
    public long getLaunchDelay() {
        return 2000;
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

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String findSinger(String text) {
        return KtvTextUtils.findSinger(context, text);
    }

    @Override
    public boolean needsLaunchFirst() {
        return true;
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        return BaseUtils.checkPackageInstalled(context, this.packageName);
    }

    @Override
    public void launch() {
        MyLog.d(logTag, "open karaoke");
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                    packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
            return;
        } catch (Exception e) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未添加语音K歌功能");
            MyLog.d(logTag,
                    "open music fail, no music app installed!");
            return;
        }
    }

    @Override
    public boolean openHomePage(String text) {
        return openByRawName(text);
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void nextSong() {
        MyLog.i(logTag, "nextSong");
        // The fixed phrase is caught by the skip group in dispatchCommand and sends control "9".
        openByRawName("下一首");
    }

    @Override
    public void preSong() {
        MyLog.i(logTag, "preSong");
        // The fixed phrase passes every earlier group and reaches the 上一首 check, which sends
        // "previous".
        openByRawName("上一首");
    }

    @Override
    public void setCustomLaunch(boolean customLaunch) {
    }

    /**
     * Builds a single MUSIC_CONTROL entry whose params is the action string, such as "9" for skip.
     * It returns true once the broadcast is sent and false only if building or sending throws; it
     * never confirms that the app acted.
     */
    private boolean sendControlAction(Context context, String action) {
        try {
            MyLog.d(logTag, "control action:" + action);
            Intent intent = new Intent();
            intent.setPackage(packageName);

            JSONArray entries = new JSONArray();
            JSONObject entry = new JSONObject();
            entry.put("extra", "保留");
            entry.put("clientContext", "MUSIC_CONTROL");
            entry.put("params", action);
            entries.put(entry);
            intent.setAction(voiceResultAction);
            Bundle bundle = new Bundle();
            bundle.putString("voiceResult", entries.toString());
            intent.putExtras(bundle);
            // INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even while it is in the
            // stopped state; FOREGROUND gives receivers foreground scheduling priority.
            intent.addFlags(
                    Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same envelope as sendControlAction, but with clientContext PAGE_CHANGE and a four-digit page
     * code such as "0003" for the song-request page.
     */
    private boolean sendPageAction(Context context, String pageAction) {
        try {
            MyLog.d(logTag, "page ctl action:" + pageAction);
            Intent intent = new Intent();
            intent.setPackage(packageName);

            JSONArray entries = new JSONArray();
            JSONObject entry = new JSONObject();
            entry.put("extra", "保留");
            entry.put("clientContext", "PAGE_CHANGE");
            entry.put("params", pageAction);
            entries.put(entry);
            intent.setAction(voiceResultAction);
            Bundle bundle = new Bundle();
            bundle.putString("voiceResult", entries.toString());
            intent.putExtras(bundle);
            intent.addFlags(
                    Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Callers pass -1 or 1 with seasons false for previous and next page, and the spoken page
     * number with seasons true; params is a nested object, not a string.
     */
    private boolean sendPageTurn(Context context, int page, boolean seasons) {
        try {
            MyLog.d(logTag, "page action:" + page);
            Intent intent = new Intent();
            intent.setPackage(packageName);

            JSONArray entries = new JSONArray();
            JSONObject entry = new JSONObject();
            entry.put("extra", "保留");
            entry.put("clientContext", "TURN_PAGE");
            JSONObject params = new JSONObject();
            params.put("page", page);
            params.put("seasons", seasons);
            entry.put("params", params);
            entries.put(entry);
            intent.setAction(voiceResultAction);
            Bundle bundle = new Bundle();
            bundle.putString("voiceResult", entries.toString());
            intent.putExtras(bundle);
            intent.addFlags(
                    Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Puts two entries in the array, first MUSIC_SEARCH with the song and then ACTOR_SEARCH with
     * the singer; either value may be an empty string.
     */
    private boolean sendSearch(Context context, String singerName, String songName) {
        try {
            MyLog.d(logTag, "search singer:" + singerName + ", song:" + songName);
            Intent intent = new Intent();
            intent.setPackage(packageName);

            JSONArray entries = new JSONArray();
            JSONObject songEntry = new JSONObject();
            songEntry.put("extra", "保留字段");
            songEntry.put("clientContext", "MUSIC_SEARCH");
            songEntry.put("params", songName);
            entries.put(songEntry);

            JSONObject singerEntry = new JSONObject();
            singerEntry.put("extra", "保留字段");
            singerEntry.put("clientContext", "ACTOR_SEARCH");
            singerEntry.put("params", singerName);
            entries.put(singerEntry);
            intent.setAction(voiceResultAction);
            Bundle bundle = new Bundle();
            bundle.putString("voiceResult", entries.toString());
            intent.putExtras(bundle);
            intent.addFlags(
                    Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends one MEDIA_SEASONS entry whose params holds the position and the topPlay flag;
     * dispatchCommand always passes top as true.
     */
    private boolean sendSelectSong(Context context, int index, boolean top) {
        try {
            MyLog.d(logTag, "select song index:" + index);
            Intent intent = new Intent();
            intent.setPackage(packageName);

            JSONArray entries = new JSONArray();
            JSONObject entry = new JSONObject();
            entry.put("extra", "保留");
            entry.put("clientContext", "MEDIA_SEASONS");
            JSONObject params = new JSONObject();
            params.put("position", index);
            params.put("topPlay", top);
            entry.put("params", params);
            entries.put(entry);
            intent.setAction(voiceResultAction);
            Bundle bundle = new Bundle();
            bundle.putString("voiceResult", entries.toString());
            intent.putExtras(bundle);
            intent.addFlags(
                    Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
