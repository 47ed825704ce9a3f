/*
 * Controls a live app, by default the package "com.vst.live", through spoken commands and a
 * plain-text channel file that ChannelDataLoader writes on a background thread. Lookups split each
 * line of that file on two spaces: field 0 is matched as the channel name, field 2 as the channel
 * number, and number text from field 1 becomes the id. handleVoiceCommand does the routing, and
 * nextChannel, preChannel, openByChannelName and openByChannelNumber all pass their text to it. A
 * channel is switched by an intent to packageName with the action "myvst.intent.action.Live" and
 * the id in the "vid" extra.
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

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class VstLiveChannel extends LiveChannelController {

  private String tag = "VstLive";
  private Context context;
  /**
   * The file is looked for under cacheDir/packageName/ first; resolveChannelId falls back to the
   * same name directly in cacheDir.
   */
  private final String channelInfoFileName = "vst_channel_info";
  private String packageName = "com.vst.live";

  public VstLiveChannel(Context context) {
    this.context = context;
    init();
  }

  private void init() {
    updateLiveData(false);
  }

  @Override
  public void setLiveDataInfo(LiveDataInfo liveDataInfo) {

  }

  @Override
  public void setAppName(String appName) {}

  @Override
  public void setPackageName(String packageName) {
    this.packageName = packageName;

  }

  /**
   * Next/previous key events are sent by handleVoiceCommand.
   */
  @Override
  public void nextChannel() {
    MyLog.i(tag, "nextChannel");
    handleVoiceCommand("下一台");
  }

  /**
   * Checks in order: opening the app, next/previous words sent as D-pad key events, a name lookup,
   * then a spoken number mapped through field 2 of the file; it returns false when nothing applies
   * or no channel matches.
   */
  public boolean handleVoiceCommand(String text) {
    if (TextUtils.isEmpty(text)) return false;

    if (text.contains("小薇直播") || ChannelTextUtils.isTvChannelCommand(text)) {
      openLive();
      return true;
    }

    if (text.contains("下一个")
        || text.contains("下一台")
        || text.contains("后一个")
        || text.contains("后一台")) {
      WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_DPAD_DOWN);
      WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
      return true;
    }

    if (text.contains("上一个")
        || text.contains("上一台")
        || text.contains("前一个")
        || text.contains("前一台")) {
      WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_DPAD_UP);
      WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
      return true;
    }

    String channel = resolveChannelId(text);
    if (TextUtils.isEmpty(channel)) {
      String number = BaseUtils.getChineseNumberString(text);
      if (!TextUtils.isEmpty(number)) {
        if (!ChannelTextUtils.isGeneralVoiceCommand(text)
        ) {
          String num = BaseUtils.chineseToNumber(number) + "";
          // The spoken value must exactly equal a line's field 2; otherwise the command counts as
          // unhandled.
          channel = lookupChannelNumber(num);
          if (TextUtils.isEmpty(channel)) return false;
          openChannelById(context, channel);
          WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {

      openChannelById(context, channel);
      WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
      return true;
    }
  }

  @Override
  public void preChannel() {
    MyLog.i(tag, "preChannel");
    handleVoiceCommand("上一台");
  }

  /**
   * Reads only the package-subfolder file, with no fallback location; a missing file is caught and
   * gives null.
   */
  private String lookupChannelNumber(String channelNum) {
    if (TextUtils.isEmpty(channelNum)) return null;

    MyLog.d(tag, "get channnel num, raw: " + channelNum);

    String cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
    String channelFile = cacheDir + packageName + File.separator + channelInfoFileName;
    try {
      List<String> lines = FileUtils.readLines(new File(channelFile), "UTF-8");
      for (int i = 0; i < lines.size(); i++) {
        String line = lines.get(i);
        if (TextUtils.isEmpty(line)) {
          continue;
        }

        // contains is only a quick pre-filter: a channelNum of "1" passes it on a line whose field
        // 2 is "12", but the exact equals below rejects that line.
        if (line.contains(channelNum)) {
          // Fields are separated by two spaces; lines with fewer than three fields are skipped.
          String[] values = line.split("  ");
          if (values != null && values.length >= 3) {
            if (values[2].equals(channelNum)) {
              return BaseUtils.getChineseNumberString(values[1]);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  private String resolveChannelId(String text) {
    if (TextUtils.isEmpty(text)) return null;

    String cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
    String channelFile = cacheDir + packageName + File.separator + channelInfoFileName;
    try {
      // fall back to the old location and refresh the channel data if the file is missing
      if (!BaseUtils.checkFileIsExist(channelFile)) {
        channelFile = cacheDir + channelInfoFileName;
        // The forced refresh runs on another thread, so this lookup still reads the fallback file;
        // if that file is missing too, findChannelIdInFile catches the error and gives null.
        updateLiveData(true);
      }
    } catch (Exception e) {}

    String channelId = null;
    String name = text;
    // Same normalization as the name lookup in the live-channel controller above: request words
    // and "台" are removed and "央视/中央" plus a number becomes "CCTV" and digits.
    name = WordsUtils.deleteSpecialWord(name, "我想看");
    name = WordsUtils.deleteSpecialWord(name, "我要看");
    name = WordsUtils.deleteSpecialWord(name, "频道");
    name = WordsUtils.deleteSpecialWord(name, "跳转到");
    name = WordsUtils.deleteSpecialWord(name, "打开");
    name = WordsUtils.deleteSpecialWord(name, "切换到");
    name = WordsUtils.deleteSpecialWord(name, "电视台");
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

    try {
      channelId = findChannelIdInFile(channelFile, name);
    } catch (Exception e) {}

    return channelId;
  }

  @Override
  public void updateLiveData(boolean force) {
    // force has no effect; every call starts a thread that waits 500 ms, does nothing if the
    // package is absent, and otherwise runs the loader on that same thread.
    try {
      new Thread(
              new Runnable() {
                @Override
                public void run() {
                  try {
                    Thread.sleep(500);
                    if (!BaseUtils.checkPackageInstalled(context, packageName)) {
                      return;
                    }
                    ChannelDataLoader loader = new ChannelDataLoader(context);
                    loader.setPackageName(packageName);
                    loader.setFileName(channelInfoFileName);
                    loader.run();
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

  @Override
  public boolean hasLiveApp() {
    if (BaseUtils.checkPackageInstalled(context, packageName)) {
      return true;
    }

    return false;
  }

  @Override
  public boolean needsLaunch() {
    // No pre-launch is asked for, and getLaunchDelay returns 0.
    return false;
  }

  /**
   * The query is compared as given against uppercased file text, so Latin letters match only when
   * the query already has them in capitals, as with "CCTV" from normalization.
   */
  private String findChannelIdInFile(String dataFile, String query) {
    if (TextUtils.isEmpty(query) || TextUtils.isEmpty(dataFile)) return null;

    MyLog.d(tag, "get channnel id, raw: " + query);
    boolean hasNumber = false;
    String number = BaseUtils.getChineseNumberString(query);
    if (!TextUtils.isEmpty(number)) {
      // A query that is only number text is left to the number path in handleVoiceCommand.
      if (number.length() == query.length()) return null;
      query = BaseUtils.formatToArabicNumber(query);
      hasNumber = true;
    }
    try {
      List<String> lines = FileUtils.readLines(new File(dataFile), "UTF-8");

      for (int i = 0; i < lines.size(); i++) {
        String line = lines.get(i);
        if (TextUtils.isEmpty(line)) {
          continue;
        }

        String name = line.toUpperCase();
        if (hasNumber) {
          name = WordsUtils.deleteSpecialWord(name, "-");
          // When the query holds numbers, the whole line is stripped of "-" and formatted to
          // digits, so that the pre-filter compares the same form.
          name = BaseUtils.formatToArabicNumber(name);
        }

        // The whole line is only a pre-filter; a hit found only in fields 1 or 2 is rejected by
        // the field 0 checks below.
        if (name.contains(query)) {
          String[] values = line.split("  ");
          if (values != null && values.length >= 3) {
            if (hasNumber) {
              String channelName = WordsUtils.deleteSpecialWord(BaseUtils.formatToArabicNumber(values[0].toUpperCase()), "-");
              // With numbers, field 0 is normalized the same way and matched with containsChannel;
              // without numbers a plain substring test on uppercased field 0 is used.
              if (ChannelTextUtils.containsChannel(channelName, query)) {
                return BaseUtils.getChineseNumberString(values[1]);
              }
            } else {
              if (values[0].toUpperCase().contains(query)) {
                return BaseUtils.getChineseNumberString(values[1]);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  @Override
  public long getLaunchDelay() {
    return 0;
  }

  @Override
  public boolean openByChannelName(String topPackage, String command) {
    MyLog.d(tag, "top:" + topPackage + ", " + command);
    return handleVoiceCommand(command);
  }

  @Override
  public boolean openByChannelNumber(String number) {
    // The spoken-command handler looks the number up and switches through openChannelById.
    return handleVoiceCommand(number);
  }

  /**
   * Sends the intent only to packageName, with isCustom set to 0; a failed start, such as no
   * matching activity, is caught and printed.
   */
  private void openChannelById(final Context context, String id) {
    try {
      MyLog.i(tag, "vst live," + "channel id:" + id);
      Intent intent = new Intent();
      intent.setPackage(packageName);
      intent.setAction("myvst.intent.action.Live");
      intent.putExtra("isCustom", 0);
      intent.putExtra("vid", id);
      intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void openLive() {
    try {
      // A package with no launch intent makes addFlags throw, and the catch prints the error, so
      // nothing opens.
      if (!TextUtils.isEmpty(packageName)) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent =
            packageManager.getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
