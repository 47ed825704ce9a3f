/*
 * Turns recognized speech text into commands for a karaoke app and sends them to that app as
 * broadcasts, or launches it, speaks a reply, or returns to the home screen. Every open method,
 * nextSong and preSong pass their text to dispatchCommand, which tests the text against an ordered
 * chain of phrase checks and takes the first match. Matched commands go out through sendControl,
 * selectSong or sendSearch. Each of these packs a JSON string into the intent extra "text", and
 * its "common" field names the message kind. Spoken feedback is sent through WordsUtils to the
 * synthesizer service.
 */
package com.android.ktv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import org.json.JSONObject;

public class SingtagKaraokeController extends KtvController {
    private String TAG = "SingtagKtv";
    private Context context;

    /**
     * Target package for the launch intent and for every broadcast. setPackageName replaces it,
     * and later calls then use the new value.
     */
    private String karaokePackage = "com.singtagbox.tvktv";
    /**
     * One action string is shared by all three broadcast builders, so the receiver tells the
     * message kinds apart only by the JSON "common" value.
     */
    private String controlAction = "com.singtagbox.tvktv.action.speech.control";

    public SingtagKaraokeController(Context context) {
        this.context = context;
    }

    private String findSinger(String text) {
        // An empty result means no singer was recognized, and dispatchCommand checks for exactly
        // that.
        return KtvTextUtils.findSinger(context, text);
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        return BaseUtils.checkPackageInstalled(context,karaokePackage);
    }

    @Override
    public String getPackageName() {
        return karaokePackage;
    }

    @Override
    public boolean needsLaunchFirst() {
        return false;
    }

    @Override
    public void nextSong() {
        MyLog.i(TAG,"nextSong");
        // Reuses dispatchCommand's phrase matching. This phrase hits the skip-song branch, so
        // ToNext is broadcast.
        openByRawName("下一首");
    }

    @Override
    public void launch() {
        MyLog.d(TAG,"open karaoke");
        try {
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the package has no launchable activity.
            // addFlags then throws, and the catch below turns that into a spoken apology.
            Intent ktvIntent = packageManager.getLaunchIntentForPackage(karaokePackage);
            // NEW_TASK is required to start an activity from a non-Activity context.
            ktvIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(ktvIntent);
        } catch (Exception exception) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未添加语音K歌功能");
            MyLog.d(TAG,"open music fail, no music app installed!");
        }
    }

    @Override
    public void setLaunchTarget(String target) {
    }

    @Override
    public void setPackageName(String packageName) {
        this.karaokePackage = packageName;
    }
    /**
     * Only speaks one of two replies, depending on whether karaokePackage is installed. Nothing is
     * launched or broadcast.
     */
    private void notifyInstalledStatus() {
        // 检查K歌软件是否已经安装
        if (BaseUtils.checkPackageInstalled(context,karaokePackage)) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装该K歌软件，不需要再次下载安装！");
        }else {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未找到语音版K歌软件");
        }
    }

    @Override
    public void setCustomLaunch(boolean customLaunch) {

    }

    @Override
    public boolean openByRawName(String text) {
        // openByRawName, openBySingerName and openBySongName all hand the text unchanged to
        // dispatchCommand, so their results cannot differ for the same text.
        return dispatchCommand(context, text);
    }

    @Override
    public boolean openBySingerName(String text) {
        return dispatchCommand(context,text);
    }

    @Override
    public boolean openBySongName(String text) {
        return dispatchCommand(context,text);
    }

    @Override
    public void preSong() {
        MyLog.i(TAG,"preSong");
        // This phrase reaches the ToPrevious branch of dispatchCommand.
        openByRawName("上一首");
    }

    /**
     * Increase words are tested first, so a phrase holding both increase and decrease words sends
     * UpMic. It returns true even when neither word matches, so the utterance still counts as
     * handled.
     */
    private boolean adjustMicVolume(Context context, String volWord) {
        if (TextUtils.isEmpty(volWord))
            return true;
        if (volWord.contains("大")||volWord.contains("加")) {
            sendControl(context, "UpMic");
        } else if (volWord.contains("小")||volWord.contains("减")) {
            sendControl(context, "DownMic");
        }
        return true;
    }
    /**
     * Returns false only for empty text, a null context, or when no song text can be extracted in
     * the final search step. Every matched branch returns true, because the broadcast helpers
     * always do. The order of the chain matters: for example, 退出全屏 must be tested before 全屏, and
     * 停止录音 must escape the generic Return branch.
     */
    private boolean dispatchCommand(Context context, String text) {
        if (TextUtils.isEmpty(text) || context == null)
            return false;

        // 询问下载安装唱哒时提示K歌软件的安装状态
        if (text.contains("唱哒") && (text.contains("下载") || text.contains("安装"))) {
            // This query is answered only by speech. The app is neither launched nor contacted.
            notifyInstalledStatus();
            return true;
        }

        // 打开K歌软件
        if (KtvTextUtils.isOpenCommand(text)) {
            launch();
            return true;
        } else if ((text.contains("首页") && text.length() < 6) || text.contains("点歌界面") || text.contains("点歌页面") || text.contains("点歌台")) {
            launch();
            return true;
        }
        // 退出k歌软件
        else if ((text.contains("退出") || text.contains("结束") || text.contains("关闭")) && (text.contains("应用") || text.contains("软件") || text.contains("k歌") || text.contains("唱歌") || text.contains("唱哒"))) {
            BaseUtils.baseLaunchHome(context);
            return true;
        }
        // 查看排行榜
        else if (text.contains("排行榜") || text.contains("歌曲排行")) {
            return sendControl(context, "Leaderboard");
        }
        //查看最热门的歌曲
        else if (text.contains("热门歌曲") || text.contains("热门榜") || text.contains("热门歌") ||
                text.contains("最热歌") || text.contains("常唱歌") || text.contains("常点歌") ||
                text.contains("常唱榜") || text.contains("常点榜") || text.contains("热门点唱") ||
                text.contains("热门点歌") || text.contains("最热榜")) {
            return sendControl(context, "Popular");
        }
        //查看最新的歌曲
        else if (text.contains("新歌速递") || text.contains("新歌榜") || text.contains("最新发布") ||
                text.contains("最近新歌") || text.contains("新歌排名") || text.contains("新歌排行") ||
                text.contains("新歌飙升") || text.contains("最新歌")) {
            return sendControl(context, "Latest");
        }
        //切歌
        else if (text.contains("下一首") || text.contains("切歌") || text.contains("不要这首歌") || text.contains("跳过这首歌") || text.contains("不唱这首歌") || text.contains("下一曲") || text.contains("下一个")) {
            return sendControl(context, "ToNext");
        }
        //暂停唱歌
        else if (text.contains("暂停") || text.contains("停止播放") || text.contains("停止k歌") || (text.contains("停止唱") && text.length() < 6)) {
            return sendControl(context, "Pause");
        }
        //重唱歌
        else if ((text.contains("重唱") || text.contains("重听") || text.contains("重新播放")
                || text.contains("重新唱") || text.contains("重新来") ||
                text.contains("重来一遍") || text.contains("再唱一") || text.contains("再来一")
                || text.contains("重来一") || text.contains("再听一")) && (!text.contains("我想唱") && !text.contains("我要唱") && text.length() < 8)) {
            return sendControl(context, "Replay");
        }
        //原唱
        else if ((text.contains("原唱") || text.contains("原音") || text.contains("原声"))) {
            // The vocal track stays OriginTrack unless the phrase has 关 or 消 and none of 开 or 启用.
            // For example, 关闭原唱 gives Track and 打开原唱 gives OriginTrack.
            String cmd = "OriginTrack";
            if (!text.contains("开") && !text.contains("启用") && !text.contains("开启")) {
                if (text.contains("关") || text.contains("消")) {
                    cmd = "Track";
                } else {
                    cmd = "OriginTrack";
                }
            } else {
                cmd = "OriginTrack";
            }
            return sendControl(context, cmd);
        } else if ((text.contains("伴唱") || text.contains("伴奏") || text.contains("伴音"))) {
            // This mirrors the original-vocal branch. 关闭伴奏 (no 开, has 关) gives OriginTrack, while
            // 打开伴奏 or a bare 伴奏 gives Track.
            String cmd = "Track";
            if (!text.contains("开") && !text.contains("启用") && !text.contains("开启") && text.contains("关")) {
                cmd = "OriginTrack";
            } else {
                cmd = "Track";
            }
            //伴唱
            return sendControl(context, cmd);
        } else if (text.contains("升一个音调")) {
            return sendControl(context, "UpTone");
        } else if (text.contains("降一个音调")) {
            return sendControl(context, "DownTone");
        } else if (text.contains("恢复原调")) {
            return sendControl(context, "OriginTone");
        } else if (text.contains("全屏") && text.contains("退出")) {
            return sendControl(context, "ExitFullscreen");
        } else if (text.contains("全屏")) {
            return sendControl(context, "Fullscreen");
        } else if ((text.contains("停止") || text.contains("返回") || text.contains("结束") || text.contains("退出")) && text.length() < 6 && !text.contains("停止录音")) {
            return sendControl(context, "Return");

        } else if (text.contains("上一页") || text.contains("前一页") || text.contains("前面一页")) {
            return sendControl(context, "PrePage");

        } else if (text.contains("下一页") || text.contains("后一页") || text.contains("后面一页")) {
            return sendControl(context, "NextPage");

        } else if (text.contains("开始录音")) {
            return sendControl(context, "StartRec");

        } else if (text.contains("停止录音")) {
            return sendControl(context, "StopRec");

        } else if (text.contains("麦克风") && (text.contains("音量") || text.contains("声音") || text.contains("声"))) {
            // adjustMicVolume always returns true, even when the phrase names no direction.
            return adjustMicVolume(context, text);

        } else if ((text.contains("上一首") || text.contains("上一曲") || text.contains("上一个"))) {
            return sendControl(context, "ToPrevious");
        }
        // 快进/快退歌曲，暂不支持
        else if ((text.contains("快进") || text.contains("快退") || text.contains("倒退") ||
                text.contains("后退") || text.contains("前进") || text.contains("向前"))
                && (text.contains("分") || text.contains("秒") || text.contains("小时"))) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,当前页面不支持");
            return true;
        }

        else if ((text.contains("第") && text.contains("首"))) {
            // When no number is found, this branch does not return, so control leaves the chain
            // and the text is treated as a song request below. The same applies to the 第…个 branch.
            String numberChinese =  BaseUtils.getChineseNumberString(text);
            if (!TextUtils.isEmpty(numberChinese)) {
                int songNumber = BaseUtils.chineseToNumber(numberChinese);
                return selectSong(context, songNumber);
            }
        }

        else if ((text.contains("第") && text.contains("个"))) {
            String numberChinese =  BaseUtils.getChineseNumberString(text);
            if (!TextUtils.isEmpty(numberChinese)) {
                int songNumber = BaseUtils.chineseToNumber(numberChinese);
                return selectSong(context, songNumber);
            }
        }

        // 继续播放
        else if ((text.contains("播放") || text.contains("继续k歌") || text.contains("继续唱")) && text.length() < 6) {
            return sendControl(context, "Play");
        }
        //查看个人收藏列表
        else if (text.contains("我的收藏") || text.contains("收藏的歌曲") || text.contains("我的歌单") || text.contains("我的最爱")
                || text.contains("收藏列表") || text.contains("收藏歌单")) {
            return sendControl(context, "MyFavorites");
        }
        //添加到个人收藏
        else if (text.contains("收藏这首歌") || text.contains("收藏本首歌")) {
            return sendControl(context, "AddToFavorites");
        }

        // 执行点歌命令
        String songGroup = KtvTextUtils.extractSongText(text);
        if (TextUtils.isEmpty(songGroup))
            return false;
        String singerName = "";
        String songName;
        String searchText;
        try {
            // A phrase ending in 的歌 is read as a singer request. The suffix and a leading 唱 or 听
            // are stripped, and songGroup is cleared so no title is sent.
            if(songGroup.endsWith("的歌")){
                singerName = WordsUtils.deleteEndWords(songGroup,"的歌");
                singerName = WordsUtils.deleteStartWords(singerName,"唱");
                singerName = WordsUtils.deleteStartWords(singerName,"听");
                searchText = singerName;
                songGroup = "";
            }else {
                searchText = songGroup;
            }
        }catch (Exception e){
            e.printStackTrace();
            // If the stripping throws, the whole extracted text is used as the search text.
            searchText = songGroup;
        }
        // This strips 的歌 for the path that did not already do so. An empty result ends the request
        // with false.
        songName = WordsUtils.deleteEndWords(searchText,"的歌");
        if (TextUtils.isEmpty(songName))
            return false;
        if(TextUtils.isEmpty(singerName)){
            // The singer lookup runs only when the 的歌 path produced no singer name.
            singerName = findSinger(songName);
        }
        if(!TextUtils.isEmpty(singerName)){
            // The singer is removed from the title through WordsUtils. The form with 的 is tried
            // first so that the particle is not left in front of the title.
            songName = WordsUtils.deleteSpecialWordAndBefore(songName,singerName + "的");
            songName = WordsUtils.deleteSpecialWordAndBefore(songName,singerName);
        } else {
            // With no singer found, the full extracted text is sent as the title.
            songName = songGroup;
        }

        return sendSearch(context, singerName, songName);
    }

    @Override
    public long getLaunchDelay() {
        return 0;
    }

    /**
     * Builds {"common":"control","action":action}. It returns true whether or not the broadcast
     * went out, because exceptions are only printed.
     */
    private boolean sendControl(Context context, String action) {
        try {
            MyLog.d(TAG, "control action:" + action);
            Intent intent = new Intent();
            intent.setPackage(karaokePackage);
            intent.setAction(controlAction);
            JSONObject obj = new JSONObject();
            obj.put("common", "control");
            obj.put("action", action);
            Bundle bundle = new Bundle();
            bundle.putString("text", obj.toString());
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean openHomePage(String text) {
        return openByRawName(text);
    }

    private boolean sendSearch(Context context, String singerName, String songName) {
        try {
            MyLog.d(TAG, "search singer:" + singerName + ", song:" + songName);
            Intent intent = new Intent();
            intent.setPackage(karaokePackage);
            intent.setAction(controlAction);
            JSONObject obj = new JSONObject();
            // Both keys are always present. singerName may be an empty string when no singer was
            // found.
            obj.put("common", "search");
            obj.put("singerName", singerName);
            obj.put("songName", songName);
            Bundle bundle = new Bundle();
            bundle.putString("text", obj.toString());
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    private boolean selectSong(Context context, int number) {
        try {
            MyLog.d(TAG, "select song index:" + number);
            Intent intent = new Intent();
            intent.setPackage(karaokePackage);
            intent.setAction(controlAction);
            JSONObject obj = new JSONObject();
            obj.put("common", "select");
            // The index is sent as a string, not as a JSON number.
            obj.put("number", String.valueOf(number));
            Bundle bundle = new Bundle();
            bundle.putString("text", obj.toString());
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
}
