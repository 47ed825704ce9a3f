/*
 * Turns recognized voice text into commands for an external live-TV app. It can open that app,
 * step channels by broadcast, or start its main activity with a channel code or a channel number.
 * Channel codes come from a JSON cache file in the context's cache directory. That file's "data"
 * object maps channel names to codes, and construction starts a background download that replaces
 * the file when the server reports a higher version. handleCommand is the single text entry point.
 * It tries, in order: an open request, next/previous words, a lookup by name in the cache, and
 * then a fallback on a spoken number. Every intent and installation check uses packageName, which
 * setPackageName can change.
 */
package com.android.live;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class MetvLiveProvider extends LiveChannelController {

    private String tag = "MetvLive";
    private Context context;

    /**
     * Name of the JSON cache inside the context's cache directory; findChannelCodeByName reads it
     * and downloadConfig replaces it.
     */
    private final String cacheFileName = "metv_channel_info";
    private final String configUrl = "http://ad.data.vendor.example/apks/preinstall/com.qclive.tv/channel_info.json";

    private String packageName = "com.qclive.tv";

    /**
     * Version last read from the cache file. It is 0 until a cache exists, so any positive server
     * version causes the first write. After initConfig only downloadConfig sets it, while holding
     * the instance lock.
     */
    private long cachedVersion;

    public MetvLiveProvider(Context context) {
        super();
        this.context = context;
        // Starts a background refresh at once, so lookups made before the download finishes find
        // no cache and return null.
        initConfig();
    }

    /**
     * This method and setLiveDataInfo are no-ops here; channel lookup relies only on the cached
     * JSON.
     */
    @Override
    public void setAppName(String appName) {
    }

    @Override
    public void setLiveDataInfo(LiveDataInfo liveDataInfo) {
    }

    @Override
    public void setPackageName(String packageName) {
        // Later intents and install checks follow the new package, but the download address and
        // the activity class name in the launch methods stay fixed.
        this.packageName = packageName;
    }

    @Override
    public void nextChannel() {
        MyLog.i(tag, "nextChannel");
        Intent intent = new Intent();
        intent.setPackage(packageName);
        // Channel stepping is a broadcast limited to the target package, with the "order" extra
        // naming the step; nothing waits for a reply.
        intent.setAction("action.METV_Order");
        intent.putExtra("order", "playNextChannel");
        context.sendBroadcast(intent);
    }

    @Override
    public void preChannel() {
        MyLog.i(tag, "preChannel");
        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setAction("action.METV_Order");
        // Same broadcast as nextChannel, differing only in the "order" value.
        intent.putExtra("order", "playPreChannel");
        context.sendBroadcast(intent);
    }

    @Override
    public void updateLiveData(boolean force) {
        // The force flag is not used; nothing happens unless the target app is installed, and
        // otherwise every call starts a new thread.
        if (!BaseUtils.checkPackageInstalled(context, packageName)) {
            return;
        }
        try {
            // Overlapping calls each get their own thread, but downloadConfig is synchronized, so
            // their downloads run one after another.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadConfig();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openLive() {
        try {
            // getLaunchIntentForPackage gives null when the package has no launch activity;
            // addFlags then throws and the catch logs the failure.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d(tag, "open live tv failed, no live app installed.");
        }
    }

    private String findChannelCode(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return null;
        }
        String name = channel;
        name = WordsUtils.deleteSpecialWord(name, "我想看");
        name = WordsUtils.deleteSpecialWord(name, "我要看");
        name = WordsUtils.deleteSpecialWord(name, "频道");
        name = WordsUtils.deleteSpecialWord(name, "跳转到");
        name = WordsUtils.deleteSpecialWord(name, "打开");
        name = WordsUtils.deleteSpecialWord(name, "切换到");
        // 电视台 is removed before the lone 台, so a trailing 电视 is not left behind.
        name = WordsUtils.deleteSpecialWord(name, "电视台");
        // keep "台" when it belongs to a place name
        if (!(name.contains("烟台") || name.contains("台州") || name.contains("台山") || name.contains("台北") || name.contains("港台") || name.contains(
            "东台"))) {
            name = WordsUtils.deleteSpecialWord(name, "台");
        }

        // 央视 becomes 中央 so both spoken forms take the CCTV path below; dropping 套 leaves the
        // number directly after the name.
        name = WordsUtils.replaceSpecialWord(name, "央视", "中央");
        name = WordsUtils.deleteSpecialWord(name, "套");
        if (name.contains("中央")) {
            String channelNumString = BaseUtils.getChineseNumberString(name);
            if (!TextUtils.isEmpty(channelNumString)) {
                name = WordsUtils.replaceSpecialWord(name, "中央", "CCTV");
                name = WordsUtils.replaceSpecialWord(name, channelNumString, String.valueOf(BaseUtils.chineseToNumber(
                    channelNumString)));
            } else {
                name = WordsUtils.deleteSpecialWord(name, "中央");
            }
        }
        // The alias map sees the name only after the filler and CCTV rewriting are done.
        String mappedName = ChannelTextUtils.mapChannelAlias(name);
        try {
            return findChannelCodeByName(mappedName);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A query that is nothing but a number, such as 五 alone, returns null, so handleCommand can
     * treat it as a channel number instead. A query that only contains a number is converted to
     * Arabic digits, and each key gets the same conversion so both sides compare in one form. A
     * missing cache starts a download and returns null for this query; later queries see the file
     * once it has been written.
     */
    private String findChannelCodeByName(String channelName) {
        String channelNumber = null;
        boolean isNumberChannel = false;
        channelNumber = BaseUtils.getChineseNumberString(channelName);
        if (!TextUtils.isEmpty(channelNumber)) {
            if (channelNumber.length() == channelName.length()) {
                return null;
            }
            channelName = BaseUtils.formatToArabicNumber(channelName);
            isNumberChannel = true;
        }

        String cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
        String filePath = cacheDir + cacheFileName;
        if (!BaseUtils.checkFileIsExist(filePath)) {
            updateLiveData(true);
            return null;
        }

        try {
            // A missing "data" object or unparsable text ends in the empty catch and gives null.
            String jsonString = readFileText(filePath);
            // Keys under "data" are channel names and their values are what gets launched. The
            // first key, in iteration order, that contains the query wins; a query such as "CCTV1"
            // does not match "CCTV10".
            JSONObject jsonObject = new JSONObject(jsonString).getJSONObject("data");
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String code = jsonObject.getString(key);
                // Keys are compared in upper case with hyphens removed, so that "cctv-5" matches the
                // query "CCTV5".
                key = WordsUtils.deleteSpecialWord(key, "-");
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String name = key.toUpperCase();
                if (isNumberChannel) {
                    name = BaseUtils.formatToArabicNumber(name);
                }
                if (ChannelTextUtils.containsChannel(name, channelName)) {
                    return code;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Starts the target app's main activity by explicit component, with the channel code as the
     * "code" extra. NEW_TASK lets a non-activity context start it. CLEAR_TOP brings an existing
     * instance of that activity forward. Start failures are printed and otherwise ignored.
     */
    private void launchChannelByCode(Context context, String channelCode) {
        try {
            MyLog.i(tag, "Metv live,channel code:" + channelCode);
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setPackage(packageName);
            intent.putExtra("code", channelCode);
            intent.setComponent(new ComponentName(packageName, "com.qclive.tv.MainActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same launch as by code, but it carries the number as a decimal string in "id", plus a
     * "command" extra that asks for selection by id.
     */
    private void launchChannelById(Context context, int channel) {
        try {
            MyLog.i(tag, "Metv live,channel :" + channel);
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setPackage(packageName);
            intent.putExtra("id", String.valueOf(channel));
            intent.putExtra("command", "selectChannelById");
            intent.setComponent(new ComponentName(packageName, "com.qclive.tv.MainActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the text was acted on and false so the caller can handle it. Next/previous
     * words are checked before any name lookup, so "下一台" is never looked up as a channel. If no
     * name matches, a number in the text launches by id unless isGeneralVoiceCommand accepts the
     * text. For example, if the number string 十 converts to 10, the id "10" is sent. Each channel
     * change also plays the "changing" prompt.
     */
    public boolean handleCommand(String command) {
        if (TextUtils.isEmpty(command)) {
            return false;
        }
        if (ChannelTextUtils.isTvChannelCommand(command)) {
            openLive();
            return true;
        } else if (command.equals("打开电视")) {
            return false;
        }

        // Next words are tested first, so text holding both a next and a previous word steps
        // forward.
        if (command.contains("下一个") || command.contains("下一台") || command.contains("后一个") || command.contains("后一台")) {
            nextChannel();
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        } else if (command.contains("上一个") || command.contains("上一台") || command.contains("前一个") || command.contains("前一台")) {
            preChannel();
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        String channelCode = findChannelCode(command);
        if (TextUtils.isEmpty(channelCode)) {
            // From here channelCode holds the spoken number string, not a code.
            channelCode = BaseUtils.getChineseNumberString(command);
            if (!TextUtils.isEmpty(channelCode)) {
                if (ChannelTextUtils.isGeneralVoiceCommand(command)) {
                    return false;
                }
                int channelId = BaseUtils.chineseToNumber(channelCode);
                launchChannelById(context, channelId);
                WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                return true;
            } else {
                return false;
            }
        }
        launchChannelByCode(context, channelCode);
        WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
        return true;
    }

    @Override
    public long getLaunchDelay() {
        return 0;
    }

    @Override
    public boolean hasLiveApp() {
        return BaseUtils.checkPackageInstalled(context, packageName);
    }

    @Override
    public boolean needsLaunch() {
        return false;
    }

    @Override
    public boolean openByChannelName(String topPackage, String text) {
        MyLog.d(tag, "top:" + topPackage + ", " + text);
        // The foreground package is only logged; the result depends on the text alone.
        return handleCommand(text);
    }

    /**
     * Called once from the constructor; it resets the version and asks for a refresh.
     */
    private void initConfig() {
        cachedVersion = 0;
        updateLiveData(false);
    }

    /**
     * Runs on a worker thread. It replaces the cache only when the server's "version" is strictly
     * greater than the version last read. An unreadable cache leaves cachedVersion at its previous
     * value, which is 0 on first use.
     */
    private synchronized void downloadConfig() {
        if (!BaseUtils.checkPackageInstalled(context, packageName)) {
            return;
        }
        String cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
        
        try {
            String filePath = cacheDir + cacheFileName;
            if (BaseUtils.checkFileIsExist(filePath)) {
                String jsonString = readFileText(filePath);
                cachedVersion = new JSONObject(jsonString).getLong("version");
            }
            MyLog.d(tag, "got remote configure version:" + cachedVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        InputStream inputStream = null;
        try {
            URL url = new URL(configUrl);
            URLConnection connection = url.openConnection();
            // Connect and read timeouts are each 10 seconds, which bounds how long a dead server
            // holds the worker thread in each phase.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined again with newlines to rebuild the UTF-8 body before parsing.
                builder.append(line + "\n");
            }
            String jsonString = builder.toString();
            reader.close();
            inputStream.close();

            long serverVersion = new JSONObject(jsonString).getLong("version");
            MyLog.d(tag, "got remote configure version:" + serverVersion);

            // An equal or lower version leaves the cache untouched. A newer one deletes the file
            // and, after a one-second pause, writes the full response body, which keeps its
            // "version" field for the next comparison.
            if (serverVersion > cachedVersion) {
                BaseUtils.deleteFile(cacheDir + cacheFileName);
                Thread.sleep(1000);
                BaseUtils.writefile(cacheDir + cacheFileName, jsonString);
            }
        } catch (Exception e) {
            // Connection or parse failures before the version check leave any existing cache in
            // place.
            MyLog.d(tag, "getRemoteConfUrl error!");
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Returns the file's lines joined with their line breaks dropped, or whatever was read before
     * an IOException, which may be empty; callers parse the result as JSON.
     */
    private String readFileText(String filePath) {
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        String text = "";
        try {
            inputStream = new FileInputStream(filePath);
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                text += line;
            }
            reader.close();
            inputStream.close();
            inputStreamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    @Override
    public boolean openByChannelNumber(String number) {
        // Number text goes through the same pipeline: it is first tried as a name and then reaches
        // the number fallback.
        return handleCommand(number);
    }
}
