package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class JerryLiveProvider extends LiveChannelController {

    private String tag = "JerryLive";
    private String packageName;
    private Context context;

    private final String channelFileName = "st_live_tv_channel";

    /**
     * Unlike HuantvLiveProvider, construction starts no data load.
     */
    public JerryLiveProvider(Context context) {
        packageName = "com.jerry.live.dszb";
        this.context = context;
    }

    @Override
    public void setLiveDataInfo(LiveDataInfo dataInfo) {
    }

    @Override
    public void setAppName(String appName) {
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void nextChannel() {
        MyLog.i(tag, "nextChannel");
        // The URI has no host or path; only the cname query carries the request.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("liveplay2://" + "?cname=next"));
        // The broadcast also reaches the app when it is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // setPackage limits delivery of the broadcast to the live app.
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }

    /**
     * A null launch intent for a missing package causes a NullPointerException on addFlags, which
     * is caught and logged.
     */
    @Override
    public void openLive() {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d(tag, "open live tv failed, no live app installed.");
        }
    }

    @Override
    public void preChannel() {
        MyLog.i(tag, "preChannel");

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("liveplay2://" + "?cname=prev"));
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }

    @Override
    public void updateLiveData(boolean force) {
    }

    @Override
    public long getLaunchDelay() {
        return 0;
    }

    @Override
    public boolean hasLiveApp() {
        return BaseUtils.checkPackageInstalled(context, packageName);
    }

    /**
     * Returns true, where HuantvLiveProvider returns false.
     */
    @Override
    public boolean needsLaunch() {
        return true;
    }

    /**
     * Follows the same order as HuantvLiveProvider but recognises a shorter set of next and
     * previous phrases. For a name, the text sent is what findChannelId returns from the file, not
     * the normalised command.
     */
    public boolean handleVoiceCommand(String command) {
        if (TextUtils.isEmpty(command)) {
            return false;
        }

        if (ChannelTextUtils.isTvChannelCommand(command)) {
            openLive();
            return true;
        }

        if (command.equals("打开电视")) {
            return false;
        }

        if (command.contains("下一个") || command.contains("下一台") || command.contains("后一个") || command.contains("后一台")) {
            nextChannel();
            // 播放换台提示音
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        } else if (command.contains("上一个") || command.contains("上一台") || command.contains("前一个") || command.contains("前一台")) {
            preChannel();
            // 播放换台提示音
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        // Returns null for a command that normalises to a bare number, so such commands reach the
        // number branch below.
        String channelName = findChannelName(command);
        if (!TextUtils.isEmpty(channelName)) {
            sendChannelByName(context, channelName);
            // 播放换台提示音
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        String chineseChannel = BaseUtils.getChineseNumberString(command);
        if (!TextUtils.isEmpty(chineseChannel)) {
            if (ChannelTextUtils.isGeneralVoiceCommand(command)) {
                return false;
            }

            // The number goes out as decimal text in cname, the same parameter a name uses.
            int channel = BaseUtils.chineseToNumber(chineseChannel);
            sendChannelByNumber(context, channel);
            // 播放换台提示音
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        return false;
    }

    private String findChannelName(String command) {
        if (TextUtils.isEmpty(command)) {
            return null;
        }

        String dirPath = context.getCacheDir().getAbsolutePath() + File.separator;
        // Reads a flat file cacheDir/st_live_tv_channel, which updateLiveData here never
        // writes.
        String channelFilePath = dirPath + channelFileName;

        String channelName = command;
        channelName = WordsUtils.deleteSpecialWord(channelName, "我想看");
        channelName = WordsUtils.deleteSpecialWord(channelName, "我要看");
        channelName = WordsUtils.deleteSpecialWord(channelName, "频道");
        channelName = WordsUtils.deleteSpecialWord(channelName, "跳转到");
        channelName = WordsUtils.deleteSpecialWord(channelName, "打开");
        channelName = WordsUtils.deleteSpecialWord(channelName, "切换到");
        channelName = WordsUtils.deleteSpecialWord(channelName, "电视台");

        if (channelName.contains("烟台") || channelName.contains("台州") || channelName.contains("台山")
                || channelName.contains("台北") || channelName.contains("港台") || channelName.contains("东台")) {
            // "广东" (whose "广东台" holds "东台") still has "台" removed, but not beside "台山", so
            // "广东台山" stays whole.
            if(channelName.contains("广东") && !channelName.contains("台山")){
                channelName = WordsUtils.deleteSpecialWord(channelName, "台");
            }
        } else {
            // 去除 “台”
            channelName = WordsUtils.deleteSpecialWord(channelName, "台");
        }
        // 替换 “央视” 为 “中央”
        channelName = WordsUtils.replaceSpecialWord(channelName, "央视", "中央");
        // 去除 “套”
        channelName = WordsUtils.deleteSpecialWord(channelName, "套");

        if (channelName.contains("中央")) {
            String chineseChannel = BaseUtils.getChineseNumberString(channelName);

            if (!TextUtils.isEmpty(chineseChannel)) {
                channelName = WordsUtils.replaceSpecialWord(channelName, "中央", "CCTV");
                int channel = BaseUtils.chineseToNumber(chineseChannel);
                channelName = WordsUtils.replaceSpecialWord(channelName, chineseChannel, String.valueOf(channel));
            } else {
                channelName = WordsUtils.replaceSpecialWord(channelName, "中央", "CCTV");
            }
        }
        channelName = ChannelTextUtils.mapChannelAlias(channelName);

        // The name is upper-cased to match the upper-cased file lines. Any exception means no
        // match.
        String channelId = null;
        try {
            channelId = findChannelId(channelFilePath, channelName.toUpperCase());
        } catch (Exception e) {
        }
        return channelId;
    }

    /**
     * Lines come in two forms. A line with ':' matches when the whole line contains the command; a
     * line without ':' matches when the command contains the line. Example: a bare line "ABC"
     * matches the command "ABCD" and is returned as it stands.
     */
    private String findChannelId(String channelFilePath, String command) {
        if (TextUtils.isEmpty(command) || TextUtils.isEmpty(channelFilePath)) {
            return null;
        }

        MyLog.d(tag, "get channnel id, raw: " + command);

        // A command made only of a number returns null so callers fall back to number handling.
        // When the command only contains a number, it and each line are compared in Arabic-number
        // form, with '-' removed from the line.
        boolean isDigit = false;
        String number = BaseUtils.getChineseNumberString(command);
        if (!TextUtils.isEmpty(number)) {
            if (number.length() == command.length()) {
                return null;
            }
            isDigit = true;
            command = BaseUtils.formatToArabicNumber(command);
        }

        String channelId = null;
        try {
            // A missing or unreadable file throws into the catch below and the result is null.
            // Lines are tried in file order, and the first confirmed match wins.
            List<String> lines = FileUtils.readLines(new File(channelFilePath), "UTF-8");
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (!TextUtils.isEmpty(line)) {
                    String channelName = line.toUpperCase();
                    if (isDigit) {
                        channelName = WordsUtils.deleteSpecialWord(channelName, "-");
                        channelName = BaseUtils.formatToArabicNumber(channelName);
                    }

                    // 带 ":" 的行按包含匹配，否则按被命令包含匹配
                    if (channelName.contains(":") && channelName.contains(command)
                            || !channelName.contains(":") && command.contains(channelName)) {
                        // For a line with ':', only the text after the first ':' is returned.
                        // Example: the line "AB:ABC" with the command "ABC" passes both checks and
                        // yields "ABC".
                        channelId = line;
                        if (channelId.contains(":")) {
                            channelId = channelId.substring(channelId.indexOf(":") + 1);
                        }

                        // A match on the line is confirmed again against the returned part, in
                        // upper case; if that fails, the scan goes on to later lines. For a query
                        // without a number a bare name needs no second check.
                        if (isDigit) {
                            String normalized = BaseUtils.formatToArabicNumber(channelId.toUpperCase());
                            normalized = WordsUtils.deleteSpecialWord(normalized, "-");
                            if (ChannelTextUtils.containsChannel(normalized, command)) {
                                return channelId;
                            }
                        } else if (channelId.toUpperCase().contains(command) || !channelName.contains(":")) {
                            return channelId;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public boolean openByChannelName(String topPackage, String command) {
        MyLog.d(tag, "top:" + topPackage + ", " + command);
        return handleVoiceCommand(command);
    }

    private void sendChannelByName(Context context, String channelName) {
        try {
            // Failures are only logged; handleVoiceCommand still plays the prompt and returns
            // true.
            MyLog.i(tag, "Jerry live,channel name:" + channelName);
            // The name is escaped, so characters such as '+', '&' or '#' reach the app as written.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("liveplay2://" + "?cname=" + Uri.encode(channelName)));
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage(packageName);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendChannelByNumber(Context context, int channel) {
        try {
            MyLog.i(tag, "Jerry live,channel :" + channel);
            // cname carries the plain decimal value, for example cname=5 for channel 5.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("liveplay2://" + "?cname=" + channel));
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage(packageName);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The number string runs through the whole command chain, so a string that also matches a name
     * or a next or previous phrase is handled as that instead.
     */
    @Override
    public boolean openByChannelNumber(String channel) {
        return handleVoiceCommand(channel);
    }
}
