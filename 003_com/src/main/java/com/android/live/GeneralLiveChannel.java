/*
 * Controls a live-TV app chosen by packageName through spoken commands, using a JSON channel list
 * cached in the app's cache directory under liveDataInfo.dataFile. The constructor starts a
 * delayed background load through updateLiveData(false). That load, loadRemoteConfig, compares the
 * cached file's "version" with liveDataInfo.dataVersion, downloads liveDataInfo.dataUrl when the
 * cache is older, and keeps the download only if its "appid" equals packageName. openByChannelName
 * tries its rules in order: install words, open-app commands, next/previous words, a channel-name
 * lookup through resolveChannelCommand and findChannelNumberByName, then a bare spoken number.
 * setLiveDataInfo and setPackageName must run before the delayed load wakes, or the load returns
 * without doing anything.
 */
package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;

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

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralLiveChannel extends LiveChannelController {

  private String tag = "GeneralLive";
  private Context context;

  /**
   * Cache-directory file name taken from liveDataInfo.dataFile; it stays empty until
   * setLiveDataInfo gives a non-null info, so the path built from it is then just the cache
   * directory.
   */
  private String dataFileName = "";
  private String packageName = null;

  private LiveDataInfo liveDataInfo = null;
  /**
   * Lets updateLiveData(false) skip a reload; set when a cached file exists or a download is
   * written, and cleared by readFileContent when a read fails.
   */
  private boolean dataLoaded = false;

  public GeneralLiveChannel(Context context) {
    this.context = context;
    init();
  }

  /**
   * Synchronized, so the background threads started by repeated updateLiveData calls run one at a
   * time and share dataLoaded and the cached file safely; it returns early when the package is not
   * installed or no LiveDataInfo has been set.
   */
  private synchronized void loadRemoteConfig() {
    if (!BaseUtils.checkPackageInstalled(context, packageName)) {
      return;
    }

    if (liveDataInfo == null) {
      return;
    }
    String dataPath = context.getCacheDir().getAbsolutePath() + File.separator;
    long localVersion = 0;
    try {
      String localFile = dataPath + dataFileName;
      if (BaseUtils.checkFileIsExist(localFile)) {
        // Set before parsing, so a present but unparsable file still counts as loaded and
        // updateLiveData(false) will not retry.
        dataLoaded = true;

        String content = readFileContent(localFile);
        JSONObject object = new JSONObject(content);
        // With no cached file localVersion stays 0, so any positive dataVersion leads to a
        // download.
        localVersion = object.getLong("version");
      }

      MyLog.d(tag, "got remote configure version:" + localVersion);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Example: a cached version of 3 and a dataVersion of 3 returns here; a cached version of 0
    // and a dataVersion of 3 goes on to download.
    if (localVersion >= liveDataInfo.dataVersion) {
      MyLog.d(tag, "live data is up to date");
      return;
    }

    String finalJsonData = "";
    InputStream inputStream = null;
    try {
      URL confUrl = new URL(liveDataInfo.dataUrl);
      URLConnection conn = confUrl.openConnection();
      conn.setConnectTimeout(10 * 1000);
      conn.setReadTimeout(10 * 1000);
      inputStream = conn.getInputStream();
      // The download is read line by line and rejoined with "\n", so the text written to disk
      // keeps its line breaks.
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      StringBuilder resultBuilder = new StringBuilder();
      String line = "";
      while ((line = reader.readLine()) != null) {
        resultBuilder.append(line + "\n");
      }
      finalJsonData = resultBuilder.toString();

      reader.close();
      inputStream.close();

      JSONObject object = new JSONObject(finalJsonData);
      long remoteVersion = object.getLong("version");
      String appid = object.getString("appid");
      // A download for another app is dropped and the cached file is left as it was.
      if (!appid.equals(packageName)) {
        MyLog.d(tag, "appid not match, ignore update");
        return;
      }

      MyLog.d(tag, "got remote configure version:" + remoteVersion);
      // The check is against the downloaded version, not dataVersion: with a cached version of 2,
      // a dataVersion of 3 and a downloaded version of 2, nothing is written.
      if (remoteVersion > localVersion) {
        BaseUtils.deleteFile(dataPath + dataFileName);
        // The file is absent for this one-second gap; a lookup that reads it then hits an
        // IOException in readFileContent, which clears dataLoaded and forces another background
        // load.
        Thread.sleep(1000);
        BaseUtils.writefile(dataPath + dataFileName, finalJsonData);
        dataLoaded = true;
      }
    } catch (Exception e) {
      // Network, JSON or missing-key failures are only logged, and dataLoaded keeps its value, so
      // a later updateLiveData(false) may try again.
      MyLog.d(tag, "getRemoteConfUrl error!");
    } finally {
      IOUtils.closeQuietly(inputStream);
    }
  }

  private void init() {
    updateLiveData(false);
  }

  @Override
  public void setLiveDataInfo(LiveDataInfo liveDataInfo) {
    this.liveDataInfo = liveDataInfo;

    if (liveDataInfo != null) {
      // A null info leaves the previous dataFileName in place.
      dataFileName = liveDataInfo.dataFile;
    }
  }

  @Override
  public void setAppName(String appName) {}

  @Override
  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  @Override
  public void nextChannel() {
    MyLog.i(tag, "nextChannel Default");
    WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_DPAD_DOWN);
  }

  @Override
  public void openLive() {
    MyLog.i(tag, "openLive Default");
    try {
      // getLaunchIntentForPackage returns null for a package with no launcher activity; the
      // exception this causes on the next line is swallowed by the empty catch.
      if (!TextUtils.isEmpty(packageName)) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent =
            packageManager.getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void preChannel() {
    MyLog.i(tag, "preChannel Default");
    WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_DPAD_UP);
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
    // Callers get true here and a 3000 ms launch delay from getLaunchDelay.
    return true;
  }

  /**
   * Returns the "num" of the first entry in the "channels" array whose normalized name matches the
   * query under ChannelTextUtils.containsChannel. It returns null for empty input, for a query
   * that is only number text, for no match, or when reading or parsing fails.
   */
  private String findChannelNumberByName(String dataFile, String query) {
    if (TextUtils.isEmpty(query) || TextUtils.isEmpty(dataFile)) {
      return null;
    }
    MyLog.d(tag, "get channnel num, raw: " + query);
    boolean hasNumber = false;
    String number = BaseUtils.getChineseNumberString(query);
    if (!TextUtils.isEmpty(number)) {
      // When the number text is as long as the query, the query is nothing but a number, so it is
      // left to the number fallback in openByChannelName.
      if (number.length() == query.length()) return null;
      query = BaseUtils.formatToArabicNumber(query);
      hasNumber = true;
    }
    try {
      String content = readFileContent(dataFile);

      JSONObject object = new JSONObject(content);
      JSONArray array = object.getJSONArray("channels");

      for (int i = 0; i < array.length(); i++) {
        JSONObject channel = array.getJSONObject(i);
        String name = channel.getString("name");
        // Names are lowercased and stripped of "-"; resolveChannelCommand lowercases the query
        // before passing it in.
        name = WordsUtils.deleteSpecialWord(name.toLowerCase(), "-");
        if (TextUtils.isEmpty(name)) continue;
        if (hasNumber) {
          // Digit formatting is applied to both sides only when the query held number text, so
          // both are compared in the same form.
          name = BaseUtils.formatToArabicNumber(name);
        }
        if (ChannelTextUtils.containsChannel(name, query)) {
          return channel.getString("num");
        }
      }
    } catch (Exception e) {
      return null;
    }

    return null;
  }

  /**
   * Joins lines with no separator. On an IOException it returns whatever was read, usually "",
   * after clearing dataLoaded and forcing a background reload; the caller's JSON parse of "" then
   * fails, and the lookup returns null.
   */
  private String readFileContent(String filePath) {
    String content = "";
    BufferedReader reader = null;
    try {
      FileInputStream inputStream = new FileInputStream(filePath);
      InputStreamReader inputStreamReader =
          new InputStreamReader(inputStream, "UTF-8");
      reader = new BufferedReader(inputStreamReader);
      String line = "";
      while ((line = reader.readLine()) != null) {
        content = content + line;
      }

      reader.close();
      inputStream.close();
      inputStreamReader.close();
    } catch (IOException e) {
      MyLog.d(tag, "read live data file error!");
      dataLoaded = false;
      updateLiveData(true);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return content;
  }

  @Override
  public long getLaunchDelay() {
    return 3000L;
  }

  @Override
  public boolean openByChannelName(String topPackage, String command) {
    MyLog.d(tag, "top:" + topPackage + ", " + command);

    if (TextUtils.isEmpty(command)) return false;

    // Download or install requests are reported as handled without any action.
    if (command.contains("下载") || command.contains("安装")) {
      return true;
    }

    // Open-app commands are checked before next/previous and name matching, so they win when a
    // command holds several keywords.
    if (ChannelTextUtils.isTvChannelCommand(command)) {
      openLive();
      return true;
    }

    if (command.contains("下一个")
        || command.contains("下一台")
        || command.contains("后一个")
        || command.contains("后一台")) {
      nextChannel();
      WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
      return true;
    }

    if (command.contains("上一个")
        || command.contains("上一台")
        || command.contains("前一个")
        || command.contains("前一台")) {
      preChannel();
      WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
      return true;
    }

    String channel = resolveChannelCommand(command);
    MyLog.d(tag, "got :" + channel);
    if (TextUtils.isEmpty(channel)) {
      // The fallback for no name match: if the command holds number text and is not a general
      // voice command, its numeric value is sent as a channel number.
      String number = BaseUtils.getChineseNumberString(command);
      if (!TextUtils.isEmpty(number)) {
        if (!ChannelTextUtils.isGeneralVoiceCommand(command)
        ) {
          String num = BaseUtils.chineseToNumber(number) + "";
          openByChannelNumber(num);
          WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
          return true;
        }

        // Returning false lets the caller handle number-bearing general voice commands in some
        // other way.
        return false;
      } else {
        return false;
      }
    } else {
      openByChannelNumber(channel);
      WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
      return true;
    }
  }

  /**
   * Strips request words, "频道", "电视台" and a lone "台", and turns "央视" or "中央" with a number into
   * "CCTV" and digits. It then maps aliases and looks the result up in the cached channel file.
   */
  private String resolveChannelCommand(String text) {
    if (TextUtils.isEmpty(text)) return null;

    String dataPath = context.getCacheDir().getAbsolutePath() + File.separator;
    String filePath = dataPath + dataFileName;

    String name = text;
    name = WordsUtils.deleteSpecialWord(name, "我想看");
    name = WordsUtils.deleteSpecialWord(name, "我要看");
    name = WordsUtils.deleteSpecialWord(name, "频道");
    name = WordsUtils.deleteSpecialWord(name, "跳转到");
    name = WordsUtils.deleteSpecialWord(name, "打开");
    name = WordsUtils.deleteSpecialWord(name, "切换到");
    name = WordsUtils.deleteSpecialWord(name, "电视台");
    // "台" is kept inside these place names, but is still removed when "广东" appears without "台山".
    if (name.contains("烟台")
        || name.contains("台州")
        || name.contains("台山")
        || name.contains("台北")
        || name.contains("港台")
        || name.contains("东台")) {
      // place names containing "台" keep it, unless "广东" is also present without "台山"
      if (name.contains("广东") && !name.contains("台山")) {
        name = WordsUtils.deleteSpecialWord(name, "台");
      }
    } else {
      name = WordsUtils.deleteSpecialWord(name, "台");
    }

    name = WordsUtils.replaceSpecialWord(name, "央视", "中央");
    name = WordsUtils.deleteSpecialWord(name, "套");

    // Example: "央视五套" becomes "中央五" after the replace and the "套" removal, then becomes "CCTV"
    // followed by chineseToNumber's digits for "五"; "中央" with no number is simply removed.
    if (name.contains("中央")) {
      String numberText = BaseUtils.getChineseNumberString(name);
      if (!TextUtils.isEmpty(numberText)) {
        name = WordsUtils.replaceSpecialWord(name, "中央", "CCTV");
        name = WordsUtils.replaceSpecialWord(name, numberText, BaseUtils.chineseToNumber(numberText) + "");
      } else {
        name = WordsUtils.deleteSpecialWord(name, "中央");
      }
    }

    name = ChannelTextUtils.mapChannelAlias(name);

    String channelNumber = null;
    try {
      // Lowercasing here turns "CCTV" into "cctv" to match the lowercased names in
      // findChannelNumberByName.
      channelNumber = findChannelNumberByName(filePath, name.toLowerCase());
    } catch (Exception e) {
    }

    return channelNumber;
  }

  @Override
  public boolean openByChannelNumber(String number) {
    MyLog.i(tag, "openByChannelNumber Default " + number);

    // Switching by number is delegated to ChannelTextUtils.checkDefaultInputMethod, and the method
    // reports success whatever that call does.
    ChannelTextUtils.checkDefaultInputMethod(context, number);

    return true;
  }

  @Override
  public void updateLiveData(boolean force) {
    // force skips the dataLoaded check. Each call starts a new thread that waits
    // BaseUtils.getRamValue(5) seconds before calling loadRemoteConfig.
    if (!dataLoaded || force) {
      try {
        new Thread(
                new Runnable() {
                  @Override
                  public void run() {
                    try {
                      Thread.sleep(BaseUtils.getRamValue(5) * 1000);
                      loadRemoteConfig();
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                })
            .start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
