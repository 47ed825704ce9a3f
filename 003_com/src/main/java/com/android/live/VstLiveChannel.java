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

/**
 * Controller for the com.vst.live app. It reads a cached text file whose lines hold at least three
 * fields separated by two spaces.
 */
public class VstLiveChannel extends LiveChannelController {

  private String tag = "VstLive";
  private Context context;
  /**
   * The file lives at <cacheDir>/<packageName>/vst_channel_info and is written by
   * ChannelDataLoader.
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
   * Finds the line whose third field equals the spoken number and returns the number text from its
   * second field, used as the channel id.
   */
  private String lookupChannelNumber(String channelNum) {
    if (TextUtils.isEmpty(channelNum)) return null;

    MyLog.d(tag, "get channnel num, raw: " + channelNum);

    String dataPath = context.getCacheDir().getAbsolutePath() + File.separator;
    String centerIdFile = dataPath + packageName + File.separator + channelInfoFileName;
    try {
      List<String> lines = FileUtils.readLines(new File(centerIdFile), "UTF-8");
      for (int i = 0; i < lines.size(); i++) {
        String line = lines.get(i);
        if (TextUtils.isEmpty(line)) {
          continue;
        }

        // This cheap contains test filters lines first. The exact match on field 2 then rejects
        // partial hits, such as "1" inside "12".
        if (line.contains(channelNum)) {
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

    String dataPath = context.getCacheDir().getAbsolutePath() + File.separator;
    String centerIdFile = dataPath + packageName + File.separator + channelInfoFileName;
    try {
      // fall back to the old location and refresh the channel data if the file is missing
      if (!BaseUtils.checkFileIsExist(centerIdFile)) {
        centerIdFile = dataPath + channelInfoFileName;
        updateLiveData(true);
      }
    } catch (Exception e) {}

    String centerId = null;
    String number = text;
    number = WordsUtils.deleteSpecialWord(number, "我想看");
    number = WordsUtils.deleteSpecialWord(number, "我要看");
    number = WordsUtils.deleteSpecialWord(number, "频道");
    number = WordsUtils.deleteSpecialWord(number, "跳转到");
    number = WordsUtils.deleteSpecialWord(number, "打开");
    number = WordsUtils.deleteSpecialWord(number, "切换到");
    number = WordsUtils.deleteSpecialWord(number, "电视台");
    if (number.contains("烟台")
        || number.contains("台州")
        || number.contains("台山")
        || number.contains("台北")
        || number.contains("港台")
        || number.contains("东台")) {
      // place names containing "台" keep it, unless "广东" is also present without "台山"
      if (number.contains("广东") && !number.contains("台山")) {
        number = WordsUtils.deleteSpecialWord(number, "台");
      }
    } else {
      number = WordsUtils.deleteSpecialWord(number, "台");
    }

    number = WordsUtils.replaceSpecialWord(number, "央视", "中央");
    number = WordsUtils.deleteSpecialWord(number, "套");

    if (number.contains("中央")) {
      String channel = BaseUtils.getChineseNumberString(number);
      if (!TextUtils.isEmpty(channel)) {
        number = WordsUtils.replaceSpecialWord(number, "中央", "CCTV");
        number = WordsUtils.replaceSpecialWord(number, channel, BaseUtils.chineseToNumber(channel) + "");
      } else {
        // With no number after it, "中央" is removed so the lookup falls back to the rest of the
        // name.
        number = WordsUtils.deleteSpecialWord(number, "中央");
      }
    }

    number = ChannelTextUtils.mapChannelAlias(number);

    try {
      centerId = findChannelIdInFile(centerIdFile, number);
    } catch (Exception e) {}

    return centerId;
  }

  @Override
  public void updateLiveData(boolean force) {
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
    return false;
  }

  /**
   * The whole line is screened first, but only field 0, the channel name, decides the match. The
   * returned id comes from field 1.
   */
  private String findChannelIdInFile(String dataFile, String number) {
    if (TextUtils.isEmpty(number) || TextUtils.isEmpty(dataFile)) return null;

    MyLog.d(tag, "get channnel id, raw: " + number);
    boolean isAr = false;
    String channel = BaseUtils.getChineseNumberString(number);
    if (!TextUtils.isEmpty(channel)) {
      // A query that is only a number yields null, so the caller falls back to
      // lookupChannelNumber.
      if (channel.length() == number.length()) return null;
      number = BaseUtils.formatToArabicNumber(number);
      isAr = true;
    }
    try {
      List<String> lines = FileUtils.readLines(new File(dataFile), "UTF-8");

      for (int i = 0; i < lines.size(); i++) {
        String line = lines.get(i);
        if (TextUtils.isEmpty(line)) {
          continue;
        }

        String name = line.toUpperCase();
        if (isAr) {
          name = WordsUtils.deleteSpecialWord(name, "-");
          name = BaseUtils.formatToArabicNumber(name);
        }

        if (name.contains(number)) {
          String[] values = line.split("  ");
          if (values != null && values.length >= 3) {
            if (isAr) {
              // Field 0 is normalized like the query (Arabic digits, no "-") so that "CCTV5"
              // matches "CCTV-5".
              String loc = WordsUtils.deleteSpecialWord(BaseUtils.formatToArabicNumber(values[0].toUpperCase()), "-");
              if (ChannelTextUtils.containsChannel(loc, number)) {
                return BaseUtils.getChineseNumberString(values[1]);
              }
            } else {
              if (values[0].toUpperCase().contains(number)) {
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
    // A zero timeout, in contrast to GeneralLiveChannel's 3000 ms.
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
   * Sends the live action to packageName with the id as "vid". A null id is still sent.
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
