/*
 * Turns spoken commands into actions on a live TV app identified by targetPackage.
 * openByChannelName is the entry point: it checks the command, in order, for an install request, a
 * generic TV command, next or previous words, a channel name and finally a spoken number. Next and
 * previous go out as service intents to the target package, and a generic TV command launches the
 * app's main activity. A channel name is turned into a number by normalising the words and
 * searching a JSON channel list kept in the app's cache directory. Failures are caught and logged
 * or ignored, so callers see only true or false.
 */
package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldBirdChannelController extends LiveChannelController {
    private String logTag = "Shenniao";

    /**
     * Name of the JSON channel list file, looked up under context.getCacheDir(); if it is absent,
     * name lookup finds nothing.
     */
    private final String channelInfoFileName = "mk_channel_info";
    private Context context;

    /**
     * Package that receives launch and channel intents; setPackageName replaces it, and hasLiveApp
     * checks that it is installed.
     */
    private String targetPackage = "com.system.tcl.gold.bird.tv";

    public GoldBirdChannelController(Context context) {
        this.context = context;
    }

    @Override
    public void setAppName(String appName) {

    }

    @Override
    public void setPackageName(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    @Override
    public void setLiveDataInfo(LiveDataInfo liveInfo) {

    }

    @Override
    public boolean hasLiveApp() {
        return BaseUtils.checkPackageInstalled(context,
                targetPackage);
    }

    @Override
    public boolean needsLaunch() {
        return true;
    }

    @Override
    public boolean openByChannelNumber(String number) {
        // The package is passed only as topPackage, which openByChannelName uses just for logging,
        // so a number is handled like any other spoken command.
        return openByChannelName(targetPackage, number);
    }

    @Override
    public void openLive() {
        MyLog.i(logTag, "openLive Default");
        // Any failure to build or start the launch intent is caught and dropped, so openLive gives
        // no sign when nothing was started.
        try {
            if (!TextUtils.isEmpty(targetPackage)) {
                Intent launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(targetPackage);
                // NEW_TASK is needed because the context may not be an activity; CLEAR_TOP brings
                // an existing instance of the target activity forward instead of stacking a new
                // one.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(launchIntent);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void updateLiveData(boolean force) {

    }

    @Override
    public void nextChannel() {
        MyLog.i(logTag, "nextChannel Default");
        try {
            Bundle bundle = new Bundle();
            // The same "from" extra goes with both next and previous requests.
            bundle.putString("from", "Brightvale");
            startControlService(context, "com.qy.kktv.action.CALL_CHANNEL_NEXT",
                    bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void preChannel() {
        MyLog.i(logTag, "preChannel Default");
        try {
            Bundle bundle = new Bundle();
            bundle.putString("from", "Brightvale");
            startControlService(context, "com.qy.kktv.action.CALL_CHANNEL_PRE",
                    bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs, yet openByChannelName still reports the install request as handled.
     */
    private void promptInstall() {
        MyLog.i(logTag, "install openLive");
    }

    @Override
    public long getLaunchDelay() {
        // The base waits these 3000 ms after launching the app, before the command.
        return 3000;
    }

    @Override
    public boolean openByChannelName(final String topPackage, final String cmd) {
        MyLog.d(logTag, "top:" + topPackage + ", " + cmd);
        // The checks run in a fixed order and the first match returns, so a command with a
        // direction word never reaches the channel-name lookup.
        if (!TextUtils.isEmpty(cmd)) {
            // Tested first, so a request to download or install the TV app is never handled as a
            // channel change.
            if (cmd.contains("神鸟电视")
                    && (cmd.contains("下载") || cmd.contains(
                    "安装"))) {
                promptInstall();
                return true;
            }
            if (ChannelTextUtils.isTvChannelCommand(cmd)) {
                openLive();
                return true;
            }

            // Both direction branches send the channel action and then play the changing prompt.
            if (cmd.contains("下一个") || cmd.contains("下一台")
                    || cmd.contains("后一个") || cmd.contains("后一台")) {
                nextChannel();
                WordsUtils.sendAudioFileToSynthesizerService(context,
                        "asr.audio.play.changing");
                return true;
            }
            if (cmd.contains("上一个") || cmd.contains("上一台")
                    || cmd.contains("前一个") || cmd.contains("前一台")) {
                preChannel();
                WordsUtils.sendAudioFileToSynthesizerService(context,
                        "asr.audio.play.changing");
                return true;
            }

            // Null when the cache file is missing, unreadable or has no channel whose name
            // contains the normalised text.
            String realChannelNum = resolveChannelNumber(cmd);
            MyLog.d(logTag, "got :" + realChannelNum);
            if (TextUtils.isEmpty(realChannelNum)) {
                // No channel name matched: fall back to a spoken channel number
                String number = BaseUtils.getChineseNumberString(cmd);
                if (!TextUtils.isEmpty(number)) {
                    // A number inside a general voice command is left to the caller by returning
                    // false rather than being taken as a channel.
                    if(ChannelTextUtils.isGeneralVoiceCommand(cmd)){
                        return false;
                    }
                    // The spoken number becomes decimal text, so a result of 15 gives "15".
                    long channelNum = BaseUtils
                            .chineseToNumber(number);
                    realChannelNum = String.valueOf(channelNum);
                    ChannelTextUtils.checkDefaultInputMethod(context, realChannelNum);
                    WordsUtils.sendAudioFileToSynthesizerService(context,
                            "asr.audio.play.changing");
                    return true;
                } else {
                    return false;
                }
            } else {
                // Both the name path and the number path hand the final channel number string to
                // checkDefaultInputMethod and then play the same prompt.
                ChannelTextUtils.checkDefaultInputMethod(context, realChannelNum);
                WordsUtils.sendAudioFileToSynthesizerService(context,
                        "asr.audio.play.changing");
                return true;
            }
        }
        return false;
    }

    private String resolveChannelNumber(final String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            return null;
        }

        final String cacheDir = context.getCacheDir()
                .getAbsolutePath()
                + File.separator;
        final String filePath = cacheDir + channelInfoFileName;
        // Filler phrases and the words for channel and station are stripped so only the channel
        // name remains for matching.
        String name = cmd;
        name = WordsUtils.deleteSpecialWord(name, "我想看");
        name = WordsUtils.deleteSpecialWord(name, "我要看");
        name = WordsUtils.deleteSpecialWord(name, "频道");
        name = WordsUtils.deleteSpecialWord(name, "跳转到");
        name = WordsUtils.deleteSpecialWord(name, "打开");
        name = WordsUtils.deleteSpecialWord(name, "切换到");
        name = WordsUtils.deleteSpecialWord(name, "电视台");
        // Keep "台" when it belongs to a place name
        if (name.contains("烟台") || name.contains("台州") ||
                name.contains("台山") || name.contains("台北")
                || name.contains("港台") || name.contains("东台")) {
            // Inside the place-name case, 台 is still stripped when the text names 广东 but not 台山,
            // so "广东港台" becomes "广东港"; "烟台" alone keeps its 台.
            if (name.contains("广东") && !name.contains("台山")) {
                name = WordsUtils
                        .deleteSpecialWord(name, "台");
            }
        } else {
            name = WordsUtils.deleteSpecialWord(name, "台");
        }
        // Both spellings of the central station are unified so the CCTV step below sees one form.
        name = WordsUtils.replaceSpecialWord(name, "央视",
                "中央");
        // 套 is removed, so "中央五套" becomes "中央五".
        name = WordsUtils.deleteSpecialWord(name, "套");
        if (name.contains("中央")) {
            String numStr = BaseUtils.getChineseNumberString(name);
            if (!TextUtils.isEmpty(numStr)) {
                // With a numeral present, for example numStr "五" and chineseToNumber returning 5,
                // "中央五" becomes "CCTV5".
                name = WordsUtils.replaceSpecialWord(name,
                        "中央", "CCTV");
                long channelNum = BaseUtils
                        .chineseToNumber(numStr);
                name = WordsUtils.replaceSpecialWord(
                        name, numStr, String.valueOf(
                                channelNum));
            } else {
                // Without a numeral, 中央 alone is dropped rather than turned into a bare CCTV.
                name = WordsUtils.deleteSpecialWord(name, "中央");
            }
        }
        // Alias mapping runs last, on the fully normalised text.
        name = ChannelTextUtils.mapChannelAlias(name);
        try {
            // The key is lowercased here, and so are the stored channel names, so "CCTV5" matches
            // a stored name of "cctv5" or "CCTV5".
            return findChannelNumber(filePath, name.toLowerCase());
        } catch (Exception e) {
        }
        // Reached when the lookup throws; callers treat null as no match.
        return null;
    }

    private String findChannelNumber(final String filePath, final String key) {
        // An empty key or path yields null without reading the file.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(filePath)) {
            MyLog.d(logTag, "get channnel id, raw: " + key);
            String tempKey = key;
            boolean hasNumber = false;
            String number = BaseUtils.getChineseNumberString(tempKey);
            if (!TextUtils.isEmpty(number)) {
                // A key made only of a number is not a channel name
                if (number.length() == tempKey.length()) {
                    return null;
                }
                // When the key has a numeral, the key and each stored name are both put in Arabic
                // digits so they compare in one form.
                tempKey = BaseUtils.formatToArabicNumber(tempKey);
                hasNumber = true;
            }
            try {
                // A missing file reads as empty text, which JSONArray rejects; the outer catch
                // then yields null.
                final String channelInfo = readChannelFile(filePath);
                final JSONArray jsonArray = new JSONArray(channelInfo);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    try {
                        // Each group must hold a "channels" array of objects with "channelName"
                        // and "channelNum"; an error in a group, including one bad channel, skips
                        // the rest of that group and the search goes on with the next group.
                        final JSONObject group = jsonArray.getJSONObject(i);
                        final JSONArray channels = group.getJSONArray("channels");
                        final int count = channels.length();
                        for (int j = 0; j < count; j++) {
                            final JSONObject channel = channels.getJSONObject(j);
                            String name = channel.getString("channelName").toLowerCase();
                            // Hyphens are dropped so a stored "CCTV-5" compares as "cctv5".
                            name = WordsUtils.deleteSpecialWord(name, "-");
                            if (!TextUtils.isEmpty(name)) {
                                if (hasNumber) {
                                    name = BaseUtils
                                            .formatToArabicNumber(name);
                                }
                                // This is a substring test, and the first channel in file order
                                // whose name contains the key wins. A key ending in a digit must not
                                // run on into another digit, so "cctv1" does not match "cctv10".
                                if (ChannelTextUtils.containsChannel(name, tempKey)) {
                                    return String.valueOf(channel
                                            .getInt("channelNum"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    private String readChannelFile(final String path) {
        // Lines are joined without separators, which JSON parsing tolerates; on IOException,
        // including a missing file, the text read so far, possibly empty, is returned.
        String text = "";
        BufferedReader reader = null;
        InputStreamReader streamReader = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            streamReader = new InputStreamReader(in, "UTF-8");
            reader = new BufferedReader(streamReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                text += line;
            }
            // Closing and nulling here leaves the finally block with nothing to do on success;
            // after an error it closes whatever is still open.
            reader.close();
            reader = null;
            in.close();
            in = null;
            streamReader.close();
            streamReader = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                reader = null;
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                in = null;
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                streamReader = null;
            }
        }
        return text;
    }

    private boolean startControlService(Context context, String action, Bundle bundle) {
        try {
            Intent service = new Intent();
            // The intent is tied to targetPackage, so the channel actions reach only that app. If
            // setPackageName set it to null, the intent would be implicit.
            service.setPackage(targetPackage);
            service.setAction(action);
            service.putExtras(bundle);
            // From Android O, startService can throw when the caller is in the background, so
            // startForegroundService is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
            // True only means the start call did not throw; nextChannel and preChannel ignore the
            // result.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
