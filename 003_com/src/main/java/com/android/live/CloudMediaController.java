/*
 * Turns recognised voice text into commands for an external live-TV player. Commands go out as
 * explicit service intents to one fixed player package, and opening the app uses its launch
 * activity. handleVoiceText is the entry point for both channel names and channel numbers: it
 * tries keyword commands first, then a name lookup, then a spoken number. The name lookup
 * normalises the text and searches a JSON file in the cache directory whose "data" entries pair a
 * "voice" phrase with a "target" string. A background thread refreshes that file from configUrl
 * and replaces it only when the downloaded "version" is higher than the cached one.
 */
package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CloudMediaController extends LiveChannelController {
    private Context context = null;
    private String TAG = "CloudMediaLive";
    /**
     * Maps CCTV keys such as CCTV5 to their spoken Chinese form, so lookupChannelTarget can also
     * match config voices written in Chinese rather than as CCTV.
     */
    private HashMap channelMap;
    /**
     * Version of the cached config as last read by fetchRemoteConfig, which runs on a worker
     * thread; a download is written only when its version is strictly greater.
     */
    private long cachedVersion;
    private final String configFileName = "CloudMediaLive.json";
    private final String configUrl = "http://download.cloudtvhd.com/work/app/update/yuyin/yuyin.json";
    private String targetPackage = null;

    public CloudMediaController(Context context) {
        // Construction already starts a network refresh on a new thread when the player is
        // installed, through initChannelMap.
        this.context = context;

        initChannelMap();
    }

    @Override
    public boolean openByChannelNumber(String number) {
        // Numbers share the name pipeline, but a key that is only a number is rejected by
        // lookupChannelTarget, so plain numbers end up in the number branch of handleVoiceText.
        return handleVoiceText(number);
    }

    @Override
    public void setPackageName(String packageName) {
        targetPackage = packageName;
    }

    @Override
    public void nextChannel() {
        MyLog.i(TAG, "nextChannel");

        Intent intent = new Intent();
        intent.setAction("com.cloudmedia.videoplayer.NextChannel");
        intent.setPackage("com.cloudmedia.videoplayer");
        intent.putExtra("from", getLivePackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From Android 8 onwards, background service starts are restricted, so the foreground
        // variant is used there; the receiving service must then promote itself to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void preChannel() {
        MyLog.i(TAG, "preChannel");

        Intent intent = new Intent();
        intent.setAction("com.cloudmedia.videoplayer.PreChannel");
        intent.setPackage("com.cloudmedia.videoplayer");
        intent.putExtra("from", getLivePackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void openLive() {
        try {
            // getLaunchIntentForPackage returns null when the player has no launcher entry or is
            // not installed; the NullPointerException on the next line is caught and logged below.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.cloudmedia.videoplayer");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d(TAG, "open live tv failed, no live app installed.");
        }
    }

    @Override
    public boolean needsLaunch() {
        return false;
    }

    @Override
    public boolean hasLiveApp() {
        return BaseUtils.checkPackageInstalled(context, "com.cloudmedia.videoplayer");
    }

    public String getLivePackageName() {
        return "com.cloudmedia.videoplayer";
    }

    @Override
    public boolean openByChannelName(String topPackage, String message) {
        MyLog.d(TAG, "top:" + topPackage + ", " + message);
        return handleVoiceText(message);
    }

    /**
     * Branch order matters: open-live commands are checked first, then next/previous keywords,
     * then a name lookup, and a bare number comes last. That way "下一个" is never read as a channel
     * number.
     */
    public boolean handleVoiceText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (ChannelTextUtils.isTvChannelCommand(text)) {
            openLive();
            return true;
        } else if (text.equals("打开电视")) {
            return false;
        } else if (text.contains("下一个") || text.contains("下一台") || text.contains("后一个") || text.contains("后一台")) {
            nextChannel();
            // Requests the "changing" audio cue from the speech service; the result of the intent
            // just sent is not checked, so the cue plays regardless.
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        } else if (text.contains("上一个") || text.contains("上一台") || text.contains("前一个") || text.contains("前一台")) {
            preChannel();
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        } else {
            // The returned value is the config entry's "target", not the spoken name, and it is
            // passed unchanged as the channel_name extra.
            String channelTarget = resolveChannelName(text);
            if (!TextUtils.isEmpty(channelTarget)) {
                playChannelName(context, channelTarget);
                WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                return true;
            }

            String channelNumStr = BaseUtils.getChineseNumberString(text);
            if (!TextUtils.isEmpty(channelNumStr)) {
                // Text that contains a number but is a general voice command (volume, weather, a
                // song) is rejected rather than treated as a channel change.
                if (ChannelTextUtils.isGeneralVoiceCommand(text)) {
                    return false;
                }

                // The extracted numeric text is converted to an int and later sent as its decimal
                // string in the channel_num extra.
                int num = BaseUtils.chineseToNumber(channelNumStr);
                changeChannelNumber(context, num);
                WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                return true;
            }
        }
        return false;
    }

    @Override
    public long getLaunchDelay() {
        return 0;
    }

    /**
     * Any failure is only printed, so handleVoiceText still returns true and plays the audio cue.
     */
    private void playChannelName(Context context, String name) {
        try {
            MyLog.i(TAG, "CloudMedia live,channel name:" + name);

            Intent intent = new Intent();
            intent.setAction("com.cloudmedia.videoplayer.PlayChannelName");
            intent.setPackage("com.cloudmedia.videoplayer");
            intent.putExtra("channel_name", name);
            intent.putExtra("from", getLivePackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Strips request phrases and suffixes, rewrites 央视/中央 forms to CCTV, then looks the result up
     * in the cached config. For example, 我想看央视五套 is reduced to 中央五 and then, with 五 read as 5, to
     * CCTV5.
     */
    private String resolveChannelName(String name){
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        String target = name;
        target = WordsUtils.deleteSpecialWord(target, "我想看");
        target = WordsUtils.deleteSpecialWord(target, "我要看");
        target = WordsUtils.deleteSpecialWord(target, "频道");
        target = WordsUtils.deleteSpecialWord(target, "跳转到");
        target = WordsUtils.deleteSpecialWord(target, "打开");
        target = WordsUtils.deleteSpecialWord(target, "切换到");
        target = WordsUtils.deleteSpecialWord(target, "电视台");

        // These place names contain 台 as part of the name; deleting it would turn 烟台 into 烟 and
        // the lookup would miss.
        if (!target.contains("烟台") && !target.contains("台州") && !target.contains("台山") && !target.contains("台北")
                && !target.contains("港台") && !target.contains("东台")) {
            target = WordsUtils.deleteSpecialWord(target, "台");
        }

        target = WordsUtils.replaceSpecialWord(target, "央视", "中央");
        target = WordsUtils.deleteSpecialWord(target, "套");
        // Rewriting to CCTV plus Arabic digits makes the key match both channelMap keys and voices
        // compared in upper case.
        if (target.contains("中央")) {
            String num = BaseUtils.getChineseNumberString(target);
            if (!TextUtils.isEmpty(num)) {
                int cctvNum = BaseUtils.chineseToNumber(num);
                target = WordsUtils.replaceSpecialWord(target, "中央", "CCTV");
                target = WordsUtils.replaceSpecialWord(target, num, String.valueOf(cctvNum));
            }
        }

        // A lookup failure is swallowed and gives null, so the caller falls through to the number
        // branch instead of failing.
        String key = ChannelTextUtils.mapChannelAlias(target);
        try {
            String value = lookupChannelTarget(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * The channel is sent as a string extra, so the receiver gets text such as "15" rather than an
     * int.
     */
    private void changeChannelNumber(Context context, int channel) {
        try {
            MyLog.i(TAG, "CloudMedia live,channel :" + channel);

            Intent intent = new Intent();
            intent.setAction("com.cloudmedia.videoplayer.ChangeChannel");
            intent.setPackage("com.cloudmedia.videoplayer");
            intent.putExtra("channel_num", String.valueOf(channel));
            intent.putExtra("from", getLivePackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * cachedVersion is reset before the background refresh starts. The fetch then compares against
     * the cached file's version, or 0 when there is no cache, so any remote version above 0 gets
     * written. channelMap is filled after the refresh is launched, so the thread does not depend
     * on it.
     */
    private void initChannelMap() {
        cachedVersion = 0;
        updateLiveData(false);
        channelMap = new HashMap();
        channelMap.put("CCTV1", "中央一");
        channelMap.put("CCTV2", "中央二");
        channelMap.put("CCTV3", "中央三");
        channelMap.put("CCTV4", "中央四");
        channelMap.put("CCTV5", "中央五");
        channelMap.put("CCTV6", "中央六");
        channelMap.put("CCTV7", "中央七");
        channelMap.put("CCTV8", "中央八");
        channelMap.put("CCTV9", "中央九");
        channelMap.put("CCTV10", "中央十");
        channelMap.put("CCTV11", "中央十一");
        channelMap.put("CCTV12", "中央十二");
        channelMap.put("CCTV13", "中央十三");
        channelMap.put("CCTV14", "中央十四");
        channelMap.put("CCTV15", "中央十五");
        // CCTV16 has no entry, so a CCTV16 key can match only through the voice text itself.
        channelMap.put("CCTV17", "中央十七");
        channelMap.put("CCTV5+", "中央五加");
    }

    @Override
    public void updateLiveData(boolean force) {
        // Refresh is skipped while the live app is not installed. The force flag is not consulted.
        if (!BaseUtils.checkPackageInstalled(context, getLivePackageName())) {
            return;
        }

        // the remote configure is fetched on a background thread
        try {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetchRemoteConfig();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            })).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the worker thread. It re-checks the install because the app may be removed between
     * scheduling and running.
     */
    private synchronized void fetchRemoteConfig() {
        if (!BaseUtils.checkPackageInstalled(context, "com.cloudmedia.videoplayer")) {
            return;
        }

        String dir = context.getCacheDir().getAbsolutePath() + File.separator;

        // read local ver
        try {
            String path = dir + configFileName;
            if (BaseUtils.checkFileIsExist(path)) {
                String config = readFileText(path);
                JSONObject json = new JSONObject(config);
                // A missing or non-numeric "version" throws, and the catch below leaves
                // cachedVersion as it was. The download still proceeds.
                cachedVersion = json.getLong("version");
            }

            // When no cache file exists, cachedVersion keeps whatever value it had before, which
            // is 0 after initChannelMap.
            MyLog.d(TAG, "got remote configure version:" + cachedVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        InputStream inputStream = null;
        try {
            URL url = new URL(configUrl);
            URLConnection connection = url.openConnection();
            // Each timeout is ten seconds. On a timeout or parse error the message is logged and
            // the cached file is left untouched.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            inputStream = connection.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // The newline added per line does not affect JSON parsing; the text is stored
                // exactly as built here.
                buffer.append(line + "\n");
            }
            in.close();
            inputStream.close();
            String newConfig = buffer.toString();

            JSONObject json = new JSONObject(newConfig);
            long newVersion = json.getLong("version");
            MyLog.d(TAG, "got remote configure version:" + newVersion);
            // For example, with a cached version of 3, a remote version of 4 replaces the file,
            // while a remote version of 3 or lower writes nothing.
            if (newVersion > cachedVersion) {
                BaseUtils.deleteFile(dir + configFileName);
                // Between the delete and the write, lookups find no file. They return null and
                // call updateLiveData(true), whose thread then waits on this synchronized method.
                Thread.sleep(1000);

                BaseUtils.writefile(dir + configFileName, newConfig);
            }
        } catch (Exception ex) {
            MyLog.d(TAG, "getRemoteConfUrl error!");
        } finally {
            // Also covers failures before the explicit close calls. Closing a stream that is
            // already closed here is quiet.
            IOUtils.closeQuietly(inputStream);
        }
    }

    private String lookupChannelTarget(String name) {
        String channelNumStr = BaseUtils.getChineseNumberString(name);
        // A key made up entirely of the extracted number is not a name; returning null leaves it
        // to the number path of handleVoiceText.
        if (!TextUtils.isEmpty(channelNumStr) && channelNumStr.length() == name.length()) {
            return null;
        }

        String dir = context.getCacheDir().getAbsolutePath() + File.separator;
        String configFilePath = dir + configFileName;
        // With no cache, this call fails and only schedules a download, so a name can match only
        // on a later utterance.
        if (!BaseUtils.checkFileIsExist(configFilePath)) {
            updateLiveData(true);
            return null;
        }

        try {
            String config = readFileText(configFilePath);
            JSONObject json = new JSONObject(config);
            JSONArray list = json.getJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                String voice = item.getString("voice");
                if (TextUtils.isEmpty(voice)) {
                    continue;
                }

                // Rewriting 央视 lets Chinese-form voices match the values in channelMap.
                if (voice.contains("央视")) {
                    voice = WordsUtils.replaceSpecialWord(voice, "央视", "中央");
                }

                // This is a substring match, so the first entry in file order wins when several
                // voices contain the name, in its CCTV form or its Chinese form from channelMap.
                if (voice.toUpperCase().contains(name)
                        || channelMap.containsKey(name) && voice.contains((String) channelMap.get(name))) {
                    // getString throws if "target" is missing; the catch below turns that into
                    // null.
                    return item.getString("target");
                }
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    @Override
    public void setAppName(String appName) {

    }

    @Override
    public void setLiveDataInfo(LiveDataInfo liveDataInfo) {

    }

    /**
     * Joins lines with no separator and returns "" after an I/O error. Callers' JSONObject parsing
     * then throws, and their catch blocks handle it.
     */
    private String readFileText(String path) {
        String result = "";
        BufferedReader bufReader = null;
        try {
            FileInputStream fileStream = new FileInputStream(path);
            InputStreamReader inputStreamReader = new InputStreamReader(fileStream, "UTF-8");
            bufReader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += line;

            bufReader.close();
            fileStream.close();
            inputStreamReader.close();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
