/*
 * Turns spoken commands into channel switches on a live-TV app, with HuantvController doing the
 * actual switching. handleVoiceCommand tries each kind of command in turn: a generic TV command
 * launches the app, then next and previous phrases are checked, then a channel name looked up in a
 * cached JSON list, and finally a spoken number. A name goes through parseChannelName and then
 * findChannelName, which reads cacheDir/<packageName>/huantv_channel_info. If that file is
 * missing, findChannelName starts updateLiveData in the background and reports no match, so name
 * lookups can only succeed once the file exists. packageName is shared by the launcher, the
 * install check, the loader and the cache path, so setPackageName changes all four.
 */
package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.third.HuantvController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuantvLiveProvider extends LiveChannelController {

    private String tag = "HuantvLive";
    private String packageName;
    private Context context;

    /**
     * The loader gets this name through setFileName and findChannelName uses it to build its read
     * path, so the two stay in step.
     */
    private final String channelFileName = "huantv_channel_info";

    /**
     * initChannelData starts the background load, whose thread reads packageName only after its
     * 500 ms sleep. A setPackageName call made right after construction can therefore still be the
     * package it loads.
     */
    public HuantvLiveProvider(Context context) {
        packageName = "tv.huan.broadbandbox";
        this.context = context;

        initChannelData();
    }

    /**
     * Accepted and ignored; this provider keeps only its package name as configuration.
     */
    @Override
    public void setLiveDataInfo(LiveDataInfo dataInfo) {
    }

    @Override
    public void setAppName(String appName) {
    }

    private void initChannelData() {
        updateLiveData(false);
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Passes the next-type code with "-1" in the slot where openChannelById passes a list entry
     * and openByChannelNumber passes an index.
     */
    @Override
    public void nextChannel() {
        MyLog.i(tag, "nextChannel");
        HuantvController.getInstance(context).openLive("change_type_next", "-1");
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity; the NullPointerException from addFlags is then caught and logged. NEW_TASK lets
     * the start work from a non-Activity context.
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
        HuantvController.getInstance(context).openLive("change_type_pre", "-1");
    }

    @Override
    public void updateLiveData(boolean force) {
        try {
            // A new thread on every call, including every lookup that misses the cache file, so
            // repeated misses can overlap loads. The force flag is not read.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // After the delay the load is skipped when the package is missing. No
                        // loader runs then, so each later name lookup that misses the file starts
                        // another attempt.
                        Thread.sleep(500);

                        if (!BaseUtils.checkPackageInstalled(context, packageName)) {
                            return;
                        }

                        // The loader receives the same package and file name that findChannelName
                        // builds its path from.
                        ChannelDataLoader loader = new ChannelDataLoader(context);
                        loader.setPackageName(packageName);
                        loader.setFileName(channelFileName);
                        loader.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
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
     * Returns false, where JerryLiveProvider returns true.
     */
    @Override
    public boolean needsLaunch() {
        return false;
    }

    /**
     * Returns true when a launch or switch was issued and false to leave the command to the
     * caller. The order matters: a command holding 下一个 is handled by the next branch and never
     * reaches the channel file. 打开电视 is checked only after isTvChannelCommand, so it stops only
     * the commands that check did not take.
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

        if (command.contains("下一个") || command.contains("下一台") || command.contains("下一频道") || command.contains("下一节目")
                || command.contains("后一个") || command.contains("后一台")) {
            nextChannel();
            // 播放换台提示音
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        } else if (command.contains("上一个") || command.contains("上一台") || command.contains("上一频道") || command.contains("上一节目")
                || command.contains("前一个") || command.contains("前一台")) {
            preChannel();
            // 播放换台提示音
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        // What comes back is the matching list entry exactly as stored in the JSON array, and that
        // string is what openChannelById sends as the id.
        String channelId = parseChannelName(command);
        if (!TextUtils.isEmpty(channelId)) {
            openChannelById(channelId);
            // 播放换台提示音
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        // Reached when no list entry matched, including when the whole command is a number,
        // because findChannelName returns null for that. A command holding a number that
        // isGeneralVoiceCommand accepts is declined rather than used as an index.
        String chineseChannel = BaseUtils.getChineseNumberString(command);
        if (!TextUtils.isEmpty(chineseChannel)) {
            if (ChannelTextUtils.isGeneralVoiceCommand(command)) {
                return false;
            }
            // The boolean from openByChannelNumber is not checked; the prompt plays and true is
            // returned either way.
            openByChannelNumber(chineseChannel);
            // 播放换台提示音
            WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        return false;
    }

    /**
     * Strips request words in a fixed order before the lookup; each step works on the output of
     * the one before.
     */
    private String parseChannelName(String command) {
        if (TextUtils.isEmpty(command)) {
            return null;
        }
        String channelName = command;
        channelName = WordsUtils.deleteSpecialWord(channelName, "我想看");
        channelName = WordsUtils.deleteSpecialWord(channelName, "我要看");
        channelName = WordsUtils.deleteSpecialWord(channelName, "频道");
        channelName = WordsUtils.deleteSpecialWord(channelName, "跳转到");
        channelName = WordsUtils.deleteSpecialWord(channelName, "打开");
        channelName = WordsUtils.deleteSpecialWord(channelName, "切换到");
        channelName = WordsUtils.deleteSpecialWord(channelName, "电视台");

        // A name holding 台 as part of a listed place, for example 烟台 or 台州, takes this empty
        // branch and keeps every 台. Any other name has 台 removed.
        if (channelName.contains("烟台") || channelName.contains("台州") || channelName.contains("台山")
                || channelName.contains("台北") || channelName.contains("港台") || channelName.contains("东台")) {

        } else {
            // 去除 “台”
            channelName = WordsUtils.deleteSpecialWord(channelName, "台");
        }
        // 替换 “央视” 为 “中央”
        channelName = WordsUtils.replaceSpecialWord(channelName, "央视", "中央");
        // 去除 “套”
        channelName = WordsUtils.deleteSpecialWord(channelName, "套");

        // Only names that mention 中央 get the CCTV form. When a Chinese number is present, the
        // prefix is swapped first and then the number text is replaced by the decimal value from
        // chineseToNumber; without a number only the prefix changes.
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

        return findChannelName(channelName);
    }

    /**
     * Any exception from the controller is logged and reported as false.
     */
    private boolean openChannelById(String channelId) {
        try {
            MyLog.i(tag, "open live,channelId :" + channelId);
            return HuantvController.getInstance(context).openLive("change_type_id", channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Lines are joined with no separator. On an IOException the text read so far is returned,
     * possibly empty, and an empty string then makes new JSONObject throw inside findChannelName's
     * catch.
     */
    private String readFile(String filePath) {
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        FileInputStream fileInputStream = null;

        String content = "";

        try {
            fileInputStream = new FileInputStream(filePath);
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);

            String line = bufferedReader.readLine();
            while (line != null) {
                content += line;
                line = bufferedReader.readLine();
            }
            bufferedReader.close();
            fileInputStream.close();
            inputStreamReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * topPackage is only logged; the command runs through the whole handleVoiceCommand chain.
     */
    @Override
    public boolean openByChannelName(String topPackage, String command) {
        MyLog.d(tag, "top:" + topPackage + ", " + command);
        return handleVoiceCommand(command);
    }

    /**
     * The string is converted with chineseToNumber and sent as decimal text with the index type.
     * Any exception gives false.
     */
    @Override
    public boolean openByChannelNumber(String channel) {
        try {
            int num = BaseUtils.chineseToNumber(channel);
            MyLog.i(tag, "open live,channelNum :" + num);
            return HuantvController.getInstance(context).openLive("change_type_index", String.valueOf(num));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the command is only a number, so that numeric requests fall through to
     * openByChannelNumber.
     */
    private String findChannelName(String command) {
        // isDigit stays true only when the command holds a number. In that case the command and
        // each list name both pass through formatToArabicNumber, so they compare in the same form.
        boolean isDigit = true;
        String number = BaseUtils.getChineseNumberString(command);
        if (!TextUtils.isEmpty(number)) {
            if (number.length() == command.length()) {
                return null;
            }
            command = BaseUtils.formatToArabicNumber(command);
        } else {
            isDigit = false;
        }

        // The path is rebuilt from the current packageName on every call.
        String dirPath = context.getCacheDir().getAbsolutePath() + File.separator;
        String filePath = dirPath + packageName + File.separator + channelFileName;
        // Answers null at once while the load runs, so this command falls to the number branch or
        // fails.
        if (!BaseUtils.checkFileIsExist(filePath)) {
            updateLiveData(true);
            return null;
        }

        try {
            String channelData = readFile(filePath);
            // Expects an object whose "result" holds a "channelList" array. Any parse failure is
            // swallowed by the outer catch and ends in null.
            JSONObject jsonObj = new JSONObject(channelData);
            JSONArray channelsArray = jsonObj.getJSONObject("result").getJSONArray("channelList");
            String commandUpper = command.toUpperCase();
            for (int i = 0; i < channelsArray.length(); i++) {
                try {
                    // Each entry is compared after upper-casing and removing '-' and spaces, but
                    // the untouched entry is what gets returned.
                    String channel = channelsArray.get(i).toString();
                    String name = channel.toUpperCase();
                    name = WordsUtils.deleteSpecialWord(name, "-");
                    name = WordsUtils.deleteSpecialWord(name, " ");

                    if (!TextUtils.isEmpty(name)) {
                        if (isDigit) {
                            name = BaseUtils.formatToArabicNumber(name);
                        }
                        // Substring match: the first list entry containing the command wins;
                        // "CCTV1" does not match "CCTV13".
                        if (ChannelTextUtils.containsChannel(name, commandUpper)) {
                            return channel;
                        }
                    }

                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
