/*
 * Turns a spoken phrase into a navigation request for the live-TV app named by packageName.
 * openByChannelName first handles generic commands and next/previous phrases, then strips request
 * words, then tries in turn a panel name, a channel id from the in-memory maps and a line in a
 * channel file in the cache directory. The constructor picks, once, which pair of id maps
 * (panelIds, channelIds) every later lookup reads, based on an integer in the installed app's
 * manifest metadata. launchNewTvPanel delivers the chosen panel id and fid either as a view URI or
 * as extras to a fixed activity, depending on the app's version code.
 */
package com.android.live;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class NewTvLiveController extends LiveChannelController {
    private Context context;

    public NewTvLiveController(Context ctx) {
        context = ctx;
        // Field initializers run before the constructor body, so packageName already holds its
        // default here; the map choice is made only this once and is not redone by a later
        // setPackageName.
        initChannelMap(ctx);
    }

    private final String channelFileName = "st_live_tv_channel";

    private String logTag = "NewTvLive";
    private String packageName = "com.newtv.cboxtv";

    /**
     * Keys are channel names in the form findChannelId produces (for example "CCTV5"), with both
     * the 央视 and CCTV spellings of a name mapping to the same id so either normalized form finds
     * it.
     */
    private static final HashMap defaultChannelIds = new HashMap() {{
        put("CCTV1", "3320");
        put("CCTV2", "3321");
        put("CCTV3", "3322");
        put("CCTV4", "3323");
        put("CCTV5", "3324");
        put("CCTV6", "3325");
        put("CCTV7", "3326");
        put("CCTV8", "3327");
        put("CCTV9", "3328");
        put("CCTV10", "3329");
        put("CCTV11", "3330");
        put("CCTV12", "3331");
        put("CCTV13", "3332");
        put("CCTV14", "3333");
        put("CCTV15", "3334");
        put("CCTV16", "13751");
        put("CCTV17", "3412");
        put("央视网", "3492");
        put("央视4K", "6090");
        put("央视四K", "6090");
        put("央视精选", "20424");
        put("CCTV网", "3492");
        put("CCTV4K", "6090");
        put("CCTV四K", "6090");
        put("CCTV精选", "20424");
    }};

    /**
     * Used only when the app's metadata channelId is 50000116; it has the same keys as the default
     * channel map with different values.
     */
    private static final HashMap altChannelIds = new HashMap() {{
        put("CCTV1", "5163");
        put("CCTV2", "5164");
        put("CCTV3", "5165");
        put("CCTV4", "5166");
        put("CCTV5", "5167");
        put("CCTV6", "5168");
        put("CCTV7", "5169");
        put("CCTV8", "5170");
        put("CCTV9", "5171");
        put("CCTV10", "5172");
        put("CCTV11", "5173");
        put("CCTV12", "5174");
        put("CCTV13", "5175");
        put("CCTV14", "5176");
        put("CCTV15", "5177");
        put("CCTV16", "13827");
        put("CCTV17", "5178");
        put("央视网", "5161");
        put("央视4K", "6313");
        put("央视四K", "6313");
        put("央视精选", "20210");
        put("CCTV网", "5161");
        put("CCTV4K", "6313");
        put("CCTV四K", "6313");
        put("CCTV精选", "20210");
    }};

    /**
     * Keys are panel names as left after request words are stripped; openPanelByName upper-cases
     * the name first, so a spoken "vip" finds "VIP", and "V I P" covers a spaced-out recognition
     * of the same word.
     */
    private static final HashMap defaultPanelIds = new HashMap() {{
        put("首页", "3218");
        put("电影", "3222");
        put("电视剧", "3223");
        put("综艺", "3224");
        put("动漫", "3225");
        put("少儿", "3226");
        put("纪录片", "3229");
        put("央视网", "3492");
        put("广场舞","3765");
        put("VIP", "6003");
        put("V I P", "6003");
        put("新闻", "12137");
        put("央央好物","13518");
        put("免费专区","14562");
        put("看国足","16583");
        put("付费单片","18708");
        put("口碑王","20495");
    }};

    /**
     * Alternate panel ids, chosen together with altChannelIds; a few keys differ from the default
     * set ("看国乒" and "棋士" here), so such a name only matches in the variant that has it.
     */
    private static final HashMap altPanelIds = new HashMap() {{
        put("首页", "5162");
        put("电影", "5147");
        put("电视剧", "18387");
        put("综艺", "5148");
        put("动漫", "5150");
        put("少儿", "5149");
        put("纪录片", "5152");
        put("央视网", "5161");
        put("广场舞", "5157");
        put("VIP", "12976");
        put("V I P", "12976");
        put("新闻", "12155");
        put("央央好物","13955");
        put("免费专区","17035");
        put("看国乒","16607");
        put("付费单片","18720");
        put("棋士","20500");
    }};

    /**
     * Assigned by initChannelMap; left null if the package was not installed when the controller
     * was built.
     */
    private HashMap channelIds = null;
    private HashMap panelIds = null;

    @Override
    public void setLiveDataInfo(LiveDataInfo liveInfo) {
    }

    @Override
    public void setAppName(String appName) {
    }

    @Override
    public void setPackageName(String packageName) {
        // Changes which app hasLiveApp checks and launches target, but not which id maps were
        // chosen.
        this.packageName = packageName;
    }

    @Override
    public void nextChannel() {
        MyLog.i(logTag, "nextChannel Default");
    }

    @Override
    public void openLive() {
        MyLog.i(logTag, "openLive Default");
        // A missing launch intent or a failed start ends in the empty catch, so the call returns
        // silently either way.
        try {
            if (!TextUtils.isEmpty(packageName)) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(launchIntent);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void preChannel() {
        MyLog.i(logTag, "preChannel");
    }

    /**
     * Only an exact key match counts; callers upper-case the name before calling, and a null map
     * makes the catch return null.
     */
    private String lookupChannelId(String channel) {
        try {
            for (int i = 0; i < channelIds.size(); i++) {
                if (channelIds.containsKey(channel)) {
                    return (String) channelIds.get(channel);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void updateLiveData(boolean force) {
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

    private void initChannelMap(Context context) {
        if (!BaseUtils.checkPackageInstalled(context, this.packageName)) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // A bundle without the "channelId" key yields 0 and falls through to the default maps;
            // a null metadata bundle throws and the catch also picks the defaults.
            int id = appInfo.metaData.getInt("channelId");
            MyLog.d(logTag, "got meta channelId, " + id);
            // Only 50000116 selects the alternate maps; 50000194 and every other value select the
            // defaults.
            if (id == 50000116) {
                this.panelIds = altPanelIds;
                this.channelIds = altChannelIds;
            } else if (id == 50000194) {
                this.panelIds = defaultPanelIds;
                this.channelIds = defaultChannelIds;
            } else {
                this.panelIds = defaultPanelIds;
                this.channelIds = defaultChannelIds;
            }
        } catch (Exception ex) {
            MyLog.d(logTag, "app not exist");
            this.panelIds = defaultPanelIds;
            this.channelIds = defaultChannelIds;
        }
    }

    /**
     * Upper-casing affects only Latin letters, so Chinese names must match a key exactly; a hit
     * launches that panel with an empty fid, and the result is whether the launch was started.
     */
    private boolean openPanelByName(Context context, String panelName) {
        if (TextUtils.isEmpty(panelName)) {
            return false;
        }
        try {
            String upperName = panelName.toUpperCase();
            if (this.panelIds.containsKey(upperName)) {
                String panelId = (String) this.panelIds.get(upperName);
                MyLog.d(logTag, "got "+ panelId);
                return launchNewTvPanel(context, panelId, "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Normalizes the phrase toward the map keys before lookup; for example "中央五套" loses its
     * trailing "套" to give "中央五", and if the numeral is read as 5 it becomes "CCTV5", which is
     * 3324 in the default map.
     */
    private String findChannelId(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return null;
        }

        channel = WordsUtils.deleteEndWords(channel, "频道");
        // Names containing one of these places keep their trailing 台, so "烟台" is not cut to "烟";
        // among those names the trailing 台 is still removed when the name also contains 广东.
        if (!channel.contains("烟台") && !channel.contains("台州") && !channel.contains("台山")
                && !channel.contains("台北") && !channel.contains("港台") && !channel.contains("东台")) {
            channel = WordsUtils.deleteEndWords(channel, "台");
        } else if (channel.contains("广东")) {
            channel = WordsUtils.deleteEndWords(channel, "台");
        }

        // Rewriting 央视 to 中央 sends both spellings through the same CCTV conversion below.
        channel = WordsUtils.replaceSpecialWord(channel, "央视", "中央");
        channel = WordsUtils.deleteEndWords(channel, "套");

        if (channel.contains("中央")) {
            String number = BaseUtils.getChineseNumberString(channel);
            if (!TextUtils.isEmpty(number)) {
                channel = WordsUtils.replaceSpecialWord(channel, "中央", "CCTV");
                channel = WordsUtils.replaceSpecialWord(channel, number, String.valueOf(
                        BaseUtils.chineseToNumber(number)));
            } else {
                // Without a number "中央" becomes "CCTV", so "中央精选" becomes "CCTV精选", a key in
                // the channel maps.
                channel = WordsUtils.replaceSpecialWord(channel, "中央", "CCTV");
            }
        }

        channel = ChannelTextUtils.mapChannelAlias(channel);
        try {
            return this.lookupChannelId(channel.toUpperCase());
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * The file holds one entry per line; a line with a colon matches when it contains the phrase,
     * and the text after its first colon is returned, while a line without a colon matches when
     * the phrase contains the whole line, which is then returned. A missing or unreadable file
     * ends in the catch and yields null.
     */
    private String searchChannelFile(String filePath, String channel) {
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        MyLog.d(logTag, "get channnel id, raw: " + channel);

        boolean hasNumber = false;
        String number = BaseUtils.getChineseNumberString(channel);
        if (!TextUtils.isEmpty(number)) {
            hasNumber = true;
            // A phrase that is nothing but a number returns null, so a bare numeral never matches
            // a file line.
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
                    // With a number in the phrase, dashes are removed and numerals converted on
                    // the file line too, so a line like "CCTV-5:..." can match the phrase "CCTV5".
                    upperLine = BaseUtils.formatToArabicNumber(
                            WordsUtils.deleteSpecialWord(upperLine, "-"));
                }
                if ((upperLine.contains(":") && upperLine.contains(channel))
                        || (!upperLine.contains(":") && channel.contains(upperLine))) {
                    // find channel id
                    if (line.contains(":")) {
                        // Only the text after the first colon is returned, and it must itself
                        // still contain the channel (in upper case) to count as a match.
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
                        // A line without a colon has already matched as a whole and is returned as
                        // is; a colon line also needs its post-colon text to contain the phrase.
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
    public long getLaunchDelay() {
        return 1000;
    }

    @Override
    public boolean openByChannelName(String topPackage, String channel) {
        MyLog.d(logTag, "top:" + topPackage + ", " + channel);
        if (TextUtils.isEmpty(channel)) return false;
        // Lower-casing here only affects Latin letters; findChannelId and the file search
        // upper-case again before comparing.
        channel = channel.toLowerCase();
        if (ChannelTextUtils.isTvChannelCommand(channel)) {
            openLive();
            return true;
        }
        if (channel.contains("下一个") || channel.contains("下一台") || channel.contains("后一个") || channel.contains("后一台")) {
            nextChannel();
            // nextChannel here only logs, but the phrase still counts as handled and the audio cue
            // is played.
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }
        if (channel.contains("上一个") || channel.contains("上一台") || channel.contains("前一个") || channel.contains("前一台")) {
            preChannel();
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        // Strips leading request words in the order 我想看, 我要看, 跳转到, 打开, 切换到, each at most once,
        // then a trailing 电视台; "打开电影" becomes "电影", which opens panel 3222 in the default set,
        // while "打开我想看X" keeps "我想看" because that check has already passed.
        channel = WordsUtils.deleteEndWords(WordsUtils.deleteStartWords(WordsUtils.deleteStartWords(
                WordsUtils.deleteStartWords(WordsUtils.deleteStartWords(
                        WordsUtils.deleteStartWords(channel, "我想看"),
                        "我要看"), "跳转到"), "打开"),
                "切换到"), "电视台");
        if (openPanelByName(context, channel)) {
            return true;
        }
        String channelId = findChannelId(channel);
        MyLog.d(logTag, "got :"+ channelId);

        // A found channel id is opened inside the installed variant's home panel ("3218", or
        // "5162" with the alternate ids) with the id passed as fid.
        if (!TextUtils.isEmpty(channelId) && openDefaultPanel(context, channelId)) {
            return true;
        }

        // The channel file is read from the context's cache directory and compared in upper case.
        String cacheDir = context.getCacheDir().getAbsolutePath()
                + File.separator;
        channelId = searchChannelFile(cacheDir + channelFileName, channel.toUpperCase());

        // A hit in the cache file opens 央视精选's fid of the installed variant ("20424", or "20210"
        // with the alternate ids) rather than the id read from the file.
        return !TextUtils.isEmpty(channelId) && openDefaultPanel(context, (String) channelIds.get("央视精选"));
    }

    @Override
    public boolean openByChannelNumber(String number) {
        return true;
    }

    /**
     * A channel opens as the fid of the current variant's "首页" panel rather than as a panel of its
     * own.
     */
    private boolean openDefaultPanel(Context context, String channelId) {
        return launchNewTvPanel(context, (String) panelIds.get("首页"), channelId);
    }

    private boolean launchNewTvPanel(Context context, String panelId, String fid) {
        if (BaseUtils.getPackageVersionCode(context, packageName) >= 4400) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setPackage(packageName);
                String uri = "newtv://cboxtv/jump?cbox_jump_version=4.4&action=panel&id=" + panelId + "&fid=" + fid;
                intent.setData(Uri.parse(uri));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.newtv.cboxtv",
                    "tv.newtv.cboxtv.SplashActivity"));
            intent.putExtra("newtvtype", "panel");
            intent.putExtra("newtvparams", "8&4");

            intent.putExtra("newtvparams", "id=" + panelId + "&fid=" + fid);
            intent.putExtra("cbox_jump_version", "4.4");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
