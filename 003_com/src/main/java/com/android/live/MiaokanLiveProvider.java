/*
 * Drives a second external live-TV app entirely through activity intents: opening it, stepping
 * channels, and switching by channel name or number, each switch carrying a fixed "from" extra.
 * openByChannelName is the text entry point. It tries, in order: an install request, an open
 * request, next/previous words, a lookup by name in a line-based cache file, and then a fallback
 * on a spoken number. Nothing in this class writes that file, because updateLiveData is empty;
 * lookups only read it.
 */
package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class MiaokanLiveProvider extends LiveChannelController {
    private String tag = "Miaokan";
    private Context context;

    private String packageName = "com.qy.kktv";
    /**
     * Text file in the cache directory with one entry per line, either a bare name or
     * "prefix:value"; lookupChannelId reads the whole file on each query.
     */
    private final String cacheFileName = "st_live_tv_channel";

    public MiaokanLiveProvider(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void setAppName(String appName) {
    }

    @Override
    public void setLiveDataInfo(LiveDataInfo liveDataInfo) {
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public long getLaunchDelay() {
        return 1000;
    }

    @Override
    public void nextChannel() {
        MyLog.i(tag, "nextChannel Default");
        try {
            // Stepping goes through sendChannelIntent with only the "from" extra; that method
            // already catches its own start failures.
            Bundle options = new Bundle();
            options.putString("from", "DemoVendor");
            sendChannelIntent(context, "com.qy.kktv.action.CHANGE_CHANNEL_NEXT", options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void preChannel() {
        MyLog.i(tag, "preChannel Default");
        try {
            Bundle options = new Bundle();
            options.putString("from", "DemoVendor");
            sendChannelIntent(context, "com.qy.kktv.action.CHANGE_CHANNEL_PRE", options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Empty: the cache file is never refreshed from here.
     */
    @Override
    public void updateLiveData(boolean force) {
    }

    @Override
    public void openLive() {
        MyLog.i(tag, "openLive Default");
        try {
            if (!TextUtils.isEmpty(packageName)) {
                // A null launch intent makes addFlags throw, and the empty catch absorbs it, so a
                // missing app fails silently.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } 
        } catch (Exception e) {
        }
    }

    /**
     * Only logs; an install request is reported as handled with no further action.
     */
    private void logInstall() {
        MyLog.i(tag, "install openLive");
    }
    
    @Override
    public boolean hasLiveApp() {
        if (BaseUtils.checkPackageInstalled(context, packageName)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean needsLaunch() {
        return false;
    }

    /**
     * Returns true when an intent was sent or the request was claimed. A name found in the cache
     * switches by name using the returned line text. Otherwise a number in the text switches by
     * number unless isGeneralVoiceCommand accepts the text. For example, if the number string 十五
     * converts to 15, "15" is sent as channel_num.
     */
    @Override
    public boolean openByChannelName(String topPackage, String text) {
        MyLog.d(tag, "top:" + topPackage + ", " + text);
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Text naming the app together with "download" or "install" is claimed here and only
        // logged.
        if (text.contains("秒看电视") && (text.contains("下载") || text.contains("安装"))) {
            logInstall();
            return true;
        }

        if (ChannelTextUtils.isTvChannelCommand(text)) {
            openLive();
            return true;
        }
        if (text.contains("下一个") || text.contains("下一台") || text.contains("后一个") || text.contains("后一台")) {
            nextChannel();
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        if (text.contains("上一个") || text.contains("上一台") || text.contains("前一个") || text.contains("前一台")) {
            preChannel();
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        String channel = findChannelId(text);
        MyLog.d(tag, "got :" + channel);
        if (!TextUtils.isEmpty(channel)) {
            switchChannelByName(context, channel);
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        } else {
            String channelNumString = BaseUtils.getChineseNumberString(text);
            if (!TextUtils.isEmpty(channelNumString)) {
                if (ChannelTextUtils.isGeneralVoiceCommand(text)) {
                    return false;
                }
                int channelNum = BaseUtils.chineseToNumber(channelNumString);
                switchChannelByNumber(context, String.valueOf(channelNum));
                WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Removes filler phrases and station words, keeps 台 inside place names, rewrites 央视 and 中央 to
     * CCTV, and converts a spoken CCTV number. A 中央 query without a number still becomes CCTV, so
     * "中央" alone looks up "CCTV". The cleaned name is upper-cased to match the upper-case
     * comparison in lookupChannelId. Any exception gives null.
     */
    private String findChannelId(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return null;
        }
        // If the file is missing, FileUtils.readLines throws inside lookupChannelId, and that call
        // returns null.
        String cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
        String filePath = cacheDir + cacheFileName;

        String name = channel;
        name = WordsUtils.deleteSpecialWord(name, "我想看");
        name = WordsUtils.deleteSpecialWord(name, "我要看");
        name = WordsUtils.deleteSpecialWord(name, "频道");
        name = WordsUtils.deleteSpecialWord(name, "跳转到");
        name = WordsUtils.deleteSpecialWord(name, "打开");
        name = WordsUtils.deleteSpecialWord(name, "切换到");
        name = WordsUtils.deleteSpecialWord(name, "电视台");
        // keep "台" when it belongs to a place name, except for Guangdong channels other than 台山
        if (!(name.contains("烟台") || name.contains("台州") || name.contains("台山") || name.contains("台北") || name.contains("港台") || name.contains(
            "东台"))) {
            name = WordsUtils.deleteSpecialWord(name, "台");
        } else {
            if (name.contains("广东") && !name.contains("台山")) {
                name = WordsUtils.deleteSpecialWord(name, "台");
            }
        }

        name = WordsUtils.replaceSpecialWord(name, "央视", "中央");
        name = WordsUtils.deleteSpecialWord(name, "套");
        if (name.contains("中央")) {
            String channelNumString = BaseUtils.getChineseNumberString(name);
            if (!TextUtils.isEmpty(channelNumString)) {
                name = WordsUtils.replaceSpecialWord(name, "中央", "CCTV");
                name = WordsUtils.replaceSpecialWord(name, channelNumString, String.valueOf(BaseUtils.chineseToNumber(
                    channelNumString)));
            } else {
                name = WordsUtils.replaceSpecialWord(name, "中央", "CCTV");
            }
        }

        String mappedName = ChannelTextUtils.mapChannelAlias(name);
        try {
            return lookupChannelId(filePath, mappedName.toUpperCase());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Scans lines in file order and returns the first accepted line, cut to the part after its
     * first ":" when it has one. Take the query 湖南卫视, assuming no number string is found in it.
     * The line "湖南卫视:湖南卫视高清" is accepted and returns "湖南卫视高清". The line "湖南卫视:HNTV" matches on its
     * prefix but is rejected, because "HNTV" lacks the query. The bare line "湖南" is accepted,
     * because the query contains it, and returns "湖南". A query made only of a number returns null,
     * leaving it to the number path.
     */
    private String lookupChannelId(String filePath, String channel) {
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        MyLog.d(tag, "get channnel id, raw: " + channel);
        try {
            String channelNum = null;
            boolean isNumberChannel = false;
            channelNum = BaseUtils.getChineseNumberString(channel);
            if (!TextUtils.isEmpty(channelNum)) {
                if (channelNum.length() == channel.length()) {
                    return null;
                }
                channel = BaseUtils.formatToArabicNumber(channel);
                isNumberChannel = true;
            }
            // An unreadable file throws into the empty catch and gives null.
            List<String> lines = FileUtils.readLines(new File(filePath), "UTF-8");
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                String name = line.toUpperCase();
                if (isNumberChannel) {
                    // For number queries the first match test also uses the hyphen-free,
                    // Arabic-digit form of the line.
                    name = BaseUtils.formatToArabicNumber(WordsUtils.deleteSpecialWord(name, "-"));
                }
                // Prefixed lines match when they contain the query anywhere, while bare lines
                // match when the query contains them, so a short bare line can match a longer
                // query.
                if ((name.contains(":") && name.contains(channel)) || (!name.contains(":") && channel.contains(name))) {
                    if (line.contains(":")) {
                        line = line.substring(line.indexOf(":") + 1);
                    }
                    // The remainder, in upper case, must still contain the query, so a match found
                    // only in the prefix before ":" is rejected; a bare line needs this only for a
                    // number query. Number queries compare with hyphens removed and Arabic digits,
                    // for example "CCTV-5" against "CCTV5".
                    if (isNumberChannel) {
                        if (ChannelTextUtils.containsChannel(
                                WordsUtils.deleteSpecialWord(BaseUtils.formatToArabicNumber(line.toUpperCase()), "-"), channel)) {
                            return line;
                        }
                    } else {
                        if (line.toUpperCase().contains(channel) || !name.contains(":")) {
                            return line;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public boolean openByChannelNumber(String number) {
        // Number input reuses the full text path, with this provider's own package passed as the
        // foreground one.
        return openByChannelName(packageName, number);
    }

    private boolean switchChannelByName(Context context, String channel) {
        try {
            Bundle options = new Bundle();
            // The accepted cache line, already cut after ":", is what the app receives as the
            // channel name.
            options.putString("channel_name", channel);
            options.putString("from", "DemoVendor");
            return sendChannelIntent(context, "com.qy.kktv.action.CHANGE_CHANNEL_BY_NAME", options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean switchChannelByNumber(Context context, String channel) {
        try {
            MyLog.d(tag, "channel " + channel);
            Bundle options = new Bundle();
            // The number travels as a decimal string in "channel_num".
            options.putString("channel_num", channel);
            options.putString("from", "DemoVendor");
            return sendChannelIntent(context, "com.qy.kktv.action.CHANGE_CHANNEL_BY_NUM", options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds an implicit activity intent limited to the target package, so the action must match
     * an activity there; if none does, startActivity throws and this returns false. True means
     * only that the start request was accepted, not that the channel changed.
     */
    private boolean sendChannelIntent(Context context, String action, Bundle options) {
        try {
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction(action);
            intent.putExtras(options);
            // NEW_TASK lets a non-activity context start the activity, and CLEAR_TOP brings an
            // existing instance of the matching activity forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
