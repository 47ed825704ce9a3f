/*
 * Turns a spoken phrase into actions on a live-TV player. Generic commands open the player's
 * launcher, and next/previous phrases become simulated D-pad key presses. Other phrases are
 * normalized and matched against a channel list file in the cache directory; a match, or failing
 * that a spoken number turned into digits, is sent as the "keyword" of a "search" request in a
 * service intent. packageName is used for launching and for nextChannel/preChannel, while
 * targetPackage receives the search.
 */
package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class OpenLiveController extends LiveChannelController {
    private String logTag = "OpenLive";

    private Context context;

    public OpenLiveController(Context context) {
        this.context = context;
    }

    private void promptInstall() {
        MyLog.i(logTag, "install openLive");
    }

    private final String channelFileName = "st_live_tv_channel";

    private String packageName = null;
    private String targetPackage = null;

    @Override
    public void setLiveDataInfo(LiveDataInfo liveInfo) {
    }

    /**
     * A non-empty name set here wins whichever order the two setters run in, since setPackageName
     * only fills targetPackage while it is still empty.
     */
    @Override
    public void setAppName(String targetPackage) {
        if (!TextUtils.isEmpty(targetPackage)) {
            this.targetPackage = targetPackage;
        }
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
        if (TextUtils.isEmpty(this.targetPackage)) {
            this.targetPackage = this.packageName;
        }
    }

    @Override
    public void nextChannel() {
        MyLog.i(logTag, "nextChannel Default");
        // Goes through openByChannelName, so "下一台" becomes a D-pad down key press plus the
        // changing audio cue.
        openByChannelName(packageName, "下一台");
    }

    @Override
    public void openLive() {
        MyLog.i(logTag, "openLive Default");
        try {
            if (!TextUtils.isEmpty(packageName)) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(launchIntent);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void preChannel() {
        MyLog.i(logTag, "preChannel Default");
        // Same route as nextChannel, giving a D-pad up key press.
        openByChannelName(packageName, "上一台");
    }

    /**
     * Request words and "频道" are removed wherever they appear in the phrase, not only at its
     * start, before the same place-name and CCTV normalization as the channel ids; the result is
     * looked up only in the cache file, so without that file every name lookup yields null.
     */
    private String lookupChannelId(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return null;
        }
        String cacheDir = context.getCacheDir().getAbsolutePath()
                + File.separator;
        String channelId = null;
        String filePath = cacheDir + channelFileName;
        channel = WordsUtils.deleteSpecialWord(channel, "我想看");
        channel = WordsUtils.deleteSpecialWord(channel, "我要看");
        channel = WordsUtils.deleteSpecialWord(channel, "频道");
        channel = WordsUtils.deleteSpecialWord(channel, "跳转到");
        channel = WordsUtils.deleteSpecialWord(channel, "打开");
        channel = WordsUtils.deleteSpecialWord(channel, "切换到");
        channel = WordsUtils.deleteSpecialWord(channel, "电视台");
        // Besides the place names, "翡翠台" and "明珠台" are also kept whole so their own 台 is not
        // stripped.
        if (!channel.contains("烟台") && !channel.contains("台州") && !channel.contains("台山") && !channel.contains("台北")
                && !channel.contains("港台") && !channel.contains("翡翠台") && !channel.contains("明珠台") && !channel.contains("东台")) {
            channel = WordsUtils.deleteEndWords(channel, "台");
        } else if (channel.contains("广东")) {
            channel = WordsUtils.deleteEndWords(channel, "台");
        }

        channel = WordsUtils.replaceSpecialWord(channel, "央视", "中央");
        channel = WordsUtils.deleteEndWords(channel, "套");

        if (channel.contains("中央")) {
            String number = BaseUtils.getChineseNumberString(channel);
            if (!TextUtils.isEmpty(number)) {
                channel = WordsUtils.replaceSpecialWord(channel, "中央", "CCTV");
                channel = WordsUtils.replaceSpecialWord(channel, number, String.valueOf(
                        BaseUtils.chineseToNumber(number)));
            } else {
                channel = WordsUtils.replaceSpecialWord(channel, "中央", "CCTV");
            }
        }

        channel = ChannelTextUtils.mapChannelAlias(channel);

        try {
            channelId = searchChannelFile(filePath, channel.toUpperCase());
        } catch (Exception ex) {
        }
        return channelId;
    }

    @Override
    public void updateLiveData(boolean force) {
    }

    @Override
    public long getLaunchDelay() {
        return 1000;
    }

    @Override
    public boolean hasLiveApp() {
        return false;
    }

    private String searchChannelFile(String filePath, String channel) {
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        MyLog.d(logTag, "get channnel id, raw: " + channel);

        boolean hasNumber = false;
        String number = BaseUtils.getChineseNumberString(channel);
        if (!TextUtils.isEmpty(number)) {
            hasNumber = true;
            // Because a bare numeral returns null here, openByChannelName falls back to sending
            // the digits instead.
            if (number.length() == channel.length()) {
                return null;
            }
            channel = BaseUtils.formatToArabicNumber(channel);
        }

        try {
            List<String> lines = FileUtils.readLines(new File(filePath), "UTF-8");
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (TextUtils.isEmpty(line)) continue;
                String upperLine = line.toUpperCase();
                if (hasNumber) {
                    upperLine = BaseUtils.formatToArabicNumber(
                            WordsUtils.deleteSpecialWord(upperLine, "-"));
                }
                if ((upperLine.contains(":") && upperLine.contains(channel))
                        || (!upperLine.contains(":") && channel.contains(upperLine))) {
                    // find channel id
                    if (line.contains(":")) {
                        line = line.substring(line.indexOf(":") + 1);
                    }
                    // compare in upper case, with arabic numbers and without dashes
                    if (hasNumber) {
                        String normalized =
                                BaseUtils.formatToArabicNumber(line.toUpperCase());
                        normalized = WordsUtils.deleteSpecialWord(normalized, "-");
                        if (ChannelTextUtils.containsChannel(normalized, channel)) {
                            return line;
                        }
                    } else {
                        // A colon line must also carry the phrase after its colon; a line without
                        // a colon is returned whole.
                        if (line.toUpperCase().contains(channel) || !upperLine.contains(":")) {
                            return line;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public boolean openByChannelName(String topPackage, String channel) {
        MyLog.d(logTag, "top:" + topPackage + ", " + channel);
        if (TextUtils.isEmpty(channel)) return false;
        // Checked before every other rule, so a request to download or install "高清直播" is answered
        // here and never taken as a channel name.
        if (channel.contains("高清直播") && (channel.contains("下载") || channel.contains("安装"))) {
            promptInstall();
            return true;
        }
        if (ChannelTextUtils.isTvChannelCommand(channel)) {
            openLive();
            return true;
        }
        if (channel.contains("下一个") || channel.contains("下一台") || channel.contains("后一个") || channel.contains("后一台")) {
            WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_DPAD_DOWN);
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }
        if (channel.contains("上一个") || channel.contains("上一台") || channel.contains("前一个") || channel.contains("前一台")) {
            WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_DPAD_UP);
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        String channelId = lookupChannelId(channel);

        // When no name matches, a spoken number such as "五" is sent as the keyword "5", unless
        // isGeneralVoiceCommand rules the phrase out.
        if (TextUtils.isEmpty(channelId)) {
            // no channel id, fall back to a spoken number
            String number = BaseUtils.getChineseNumberString(channel);
            if (!TextUtils.isEmpty(number)) {
                // Returning false leaves the phrase unhandled by this controller.
                if (ChannelTextUtils.isGeneralVoiceCommand(channel)) {
                    return false;
                }
                int num = BaseUtils.chineseToNumber(number);
                startVoiceSearch(context, topPackage, String.valueOf(num));
                WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                return true;
            }
            return false;
        }

        startVoiceSearch(context, topPackage, channelId);
        WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
        return true;
    }

    @Override
    public boolean needsLaunch() {
        return true;
    }

    /**
     * The number is handled as a phrase, so "五" or "5" goes through the same name lookup and
     * numeral fallback.
     */
    @Override
    public boolean openByChannelNumber(String number) {
        return openByChannelName(packageName, number);
    }

    /**
     * On API 26 and later the intent is started with startForegroundService, which Android
     * requires the receiving service to follow with startForeground. Failures are logged and
     * swallowed, so callers still report the request as handled.
     */
    private void startVoiceSearch(Context context, String topPackage, String channel) {
        try {
            MyLog.i(logTag, "open live, package:" + packageName + "channel name:" + channel);
            Intent searchIntent = new Intent();
            searchIntent.setPackage(targetPackage);
            searchIntent.setAction("com.sellator.aispeech.action.live");
            Bundle bundle = new Bundle();
            bundle.putString("common", "search");
            bundle.putString("keyword", channel);
            searchIntent.putExtras(bundle);
            searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(searchIntent);
            } else {
                context.startService(searchIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MyLog.e(logTag, MyLog.getStackTraceString(ex));
        }
    }

}
