/*
 * Translates voice text into explicit activity intents for a live-TV app. Its package defaults to
 * com.itv.live and can be replaced through setPackageName, and every action name is that package
 * plus a fixed suffix. openByChannelName checks open-live, next and previous keywords first. It
 * then looks the normalised name up in a comma-separated channel file in the cache directory, and
 * finally treats a spoken number as a channel number. A successful send records the package
 * through ChannelTextUtils.saveAppType; a failed send removes that record and unregisters the
 * package with LiveControllerBase.
 */
package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.LiveControllerBase;
import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SuitvController extends LiveChannelController {
    private Context context = null;
    /**
     * Used both as the intent's target package and as the prefix of every action, so changing it
     * redirects all commands.
     */
    private String targetPackage = "com.itv.live";
    private String TAG = "SuitvLive";
    /**
     * Read from the cache directory by findChannelId; this class never writes it.
     */
    private final String channelInfoFileName = "hx_channel_info";

    public SuitvController(Context context) {
        this.context = context;
    }

    @Override
    public boolean openByChannelNumber(String number) {
        // Numbers take the full name pipeline with the current package as top package; a key that
        // is only a number is rejected in findChannelId, which leads to the number branch.
        return openByChannelName(targetPackage, number);
    }

    @Override
    public void setPackageName(String packageName) {
        targetPackage = packageName;
    }

    @Override
    public void nextChannel() {
        MyLog.i(TAG, "nextChannel Default");
        try {
            Bundle bundle = new Bundle();
            bundle.putString("from", "Quelvio");
            sendChannelIntent(context, targetPackage + ".action.CHANGE_CHANNEL_NEXT", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void preChannel() {
        MyLog.i(TAG, "preChannel Default");
        try {
            Bundle bundle = new Bundle();
            bundle.putString("from", "Quelvio");
            sendChannelIntent(context, targetPackage + ".action.CHANGE_CHANNEL_PRE", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openLive() {
        MyLog.i(TAG, "openLive Default");
        try {
            if (!TextUtils.isEmpty(targetPackage)) {
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(targetPackage);
                // A null launch intent throws here. The catch below swallows it without logging.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean needsLaunch() {
        return false;
    }

    @Override
    public boolean hasLiveApp() {
        if (BaseUtils.checkPackageInstalled(context, targetPackage)) {
            return true;
        }

        return false;
    }

    @Override
    public void updateLiveData(boolean force) {

    }

    @Override
    public boolean openByChannelName(String topPackage, String message) {
        MyLog.d("SuitvLive", "top:" + topPackage + ", " + message);
        if (TextUtils.isEmpty(message)) {
            return false;
        }

        // Lowercasing lets Latin names such as CCTV match the lowercased file lines in
        // findChannelId.
        String localMessage = message.toLowerCase();
        if (ChannelTextUtils.isTvChannelCommand(localMessage)) {
            openLive();
            return true;
        } else if (localMessage.contains("下一个") || localMessage.contains("下一台") || localMessage.contains("后一个") || localMessage.contains("后一台")) {
            nextChannel();
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        } else if (localMessage.contains("上一个") || localMessage.contains("上一台") || localMessage.contains("前一个") || localMessage.contains("前一台")) {
            preChannel();
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        } else {
            // The value is the first field of the matching file line, sent as a channel name
            // rather than a number.
            String channelNum = lookupChannelId(localMessage);
            MyLog.d(TAG, "got :" + channelNum);
            if (!TextUtils.isEmpty(channelNum)) {
                changeChannelByName(context, channelNum);
                WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                return true;
            }

            channelNum = BaseUtils.getChineseNumberString(localMessage);
            if (!TextUtils.isEmpty(channelNum)) {
                if (ChannelTextUtils.isGeneralVoiceCommand(localMessage)) {
                    return false;
                }

                // The numeric text is converted to an int and sent as its decimal string.
                channelNum = String.valueOf(BaseUtils.chineseToNumber(channelNum));
                changeChannelByNum(context, channelNum);
                WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                return true;
            }
        }
        return false;
    }

    @Override
    public long getLaunchDelay() {
        return 1000;
    }

    @Override
    public void setAppName(String appName) {

    }

    @Override
    public void setLiveDataInfo(LiveDataInfo liveDataInfo) {

    }

    /**
     * This normalises the utterance the same way as CloudMediaController. In addition, "台" is
     * always dropped when the text contains "广东" (unless also "台山"), and "中央" without a number is
     * removed altogether.
     */
    private String lookupChannelId(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        String target = name;
        String dir = context.getCacheDir().getAbsolutePath() + File.separator;
        String configFilePath = dir + channelInfoFileName;

        target = WordsUtils.deleteSpecialWord(target, "我想看");
        target = WordsUtils.deleteSpecialWord(target, "我要看");
        target = WordsUtils.deleteSpecialWord(target, "频道");
        target = WordsUtils.deleteSpecialWord(target, "跳转到");
        target = WordsUtils.deleteSpecialWord(target, "打开");
        target = WordsUtils.deleteSpecialWord(target, "切换到");
        target = WordsUtils.deleteSpecialWord(target, "电视台");

        if (!target.contains("烟台") && !target.contains("台州") && !target.contains("台山") && !target.contains("台北")
                && !target.contains("港台") && !target.contains("东台")) {
            target = WordsUtils.deleteSpecialWord(target, "台");
        } else if (target.contains("广东") && !target.contains("台山")) {
            target = WordsUtils.deleteSpecialWord(target, "台");
        }

        target = WordsUtils.replaceSpecialWord(target, "央视", "中央");
        target = WordsUtils.deleteSpecialWord(target, "套");
        if (target.contains("中央")) {
            String num = BaseUtils.getChineseNumberString(target);
            if (!TextUtils.isEmpty(num)) {
                int cctvNum = BaseUtils.chineseToNumber(num);
                target = WordsUtils.replaceSpecialWord(target, "中央", "CCTV");
                target = WordsUtils.replaceSpecialWord(target, num, String.valueOf(cctvNum));
            } else {
                target = WordsUtils.deleteSpecialWord(target, "中央");
            }
        }

        String key = ChannelTextUtils.mapChannelAlias(target);
        try {
            // The key is lowercased to match lowercased lines. Any exception gives null, so the
            // caller tries the number path next.
            return findChannelId(configFilePath, key.toLowerCase());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Scans lines of the form name,second,third,…, and the first line that matches returns its
     * first field unchanged. When the key holds a number, the key and each line are compared with
     * digits in Arabic form and hyphens removed.
     */
    private String findChannelId(String filePath, String channelName) {
        if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(filePath)) {
            return null;
        }

        MyLog.d(TAG, "get channnel id, raw: " + channelName);
        String number = BaseUtils.getChineseNumberString(channelName);
        String arabicName = "";
        boolean hasNumber = false;
        if (!TextUtils.isEmpty(number)) {
            if (number.length() == channelName.length()) {
                // A key that is only a number is left to the number path in openByChannelName.
                return null;
            }

            hasNumber = true;
            arabicName = BaseUtils.formatToArabicNumber(channelName);
        }

        try {
            // The whole file is read on each call. A missing file makes readLines throw an
            // IOException, which is printed, and the method returns null.
            List<String> lines = FileUtils.readLines(new File(filePath), "UTF-8");
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                if (hasNumber) {
                    String digitalLine = WordsUtils.deleteSpecialWord(line.toLowerCase(), "-");
                    digitalLine = BaseUtils.formatToArabicNumber(digitalLine);
                    // For example, for the key cctv5 and the line CCTV-5,5,…, removing the hyphen
                    // lets the line contain cctv5. The key also contains the second field 5, so
                    // CCTV-5 is returned.
                    if (!digitalLine.contains(arabicName)) {
                        continue;
                    }

                    String[] fields = line.split(",");
                    // Lines with fewer than three comma-separated fields are skipped even when
                    // their text matched.
                    if (fields != null && fields.length >= 3) {
                        String name = fields[0].toLowerCase();
                        name = BaseUtils.formatToArabicNumber(name);
                        name = WordsUtils.deleteSpecialWord(name, "-");
                        if (ChannelTextUtils.containsChannel(name, arabicName) || arabicName.contains(fields[1])) {
                            return fields[0];
                        }
                    }
                } else {
                    if (!line.toLowerCase().contains(channelName)) {
                        continue;
                    }

                    String[] fields = line.split(",");
                    if (fields != null && fields.length >= 3) {
                        String name = fields[0];
                        // A plain substring test, so with several matching lines the first in file
                        // order wins.
                        if (name.toLowerCase().contains(channelName)) {
                            return fields[0];
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private boolean changeChannelByName(Context context, String channel) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("channel_name", channel);
            bundle.putString("from", "Quelvio");
            return sendChannelIntent(context, targetPackage +".action.CHANGE_CHANNEL_BY_NAME", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  false;
    }

    private boolean changeChannelByNum(Context context, String channel) {
        try {
            MyLog.d(TAG, "channel " + channel);
            Bundle bundle = new Bundle();
            bundle.putString("channel_num", channel);
            bundle.putString("from", "Quelvio");
            return sendChannelIntent(context, targetPackage +".action.CHANGE_CHANNEL_BY_NUM", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  false;
    }

    /**
     * Returns true only when startActivity does not throw; no activity answering the action raises
     * ActivityNotFoundException, which leads to the catch below.
     */
    private boolean sendChannelIntent(Context context, String action, Bundle bundle) {
        try {
            Intent  intent = new Intent();
            intent.setPackage(targetPackage);
            intent.setAction(action);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);

            // Records this package with app type 1 after each successful start.
            ChannelTextUtils.saveAppType(this.context, targetPackage, 1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            ChannelTextUtils.removeAppType(this.context, targetPackage);
            LiveControllerBase.getInstance(this.context).unregisterAppAuto(targetPackage);
        }

        return  false;
    }
}
