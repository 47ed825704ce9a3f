package com.android.ktv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

public class MiguKaraokeController
  extends KtvController
{
  private String tag = "MiGuAC";
  private String packageName = null;
  private Context context;
  
  public MiguKaraokeController(Context context) { this.context = context;}
  
  /**
   * Returns false on empty text or a null context, or when no search text remains, or when the
   * search activity cannot be started. Every other branch returns true once it has acted.
   */
  private boolean processVoiceCommand(Context context, String command)
  {
    if ((TextUtils.isEmpty(command)) || (context == null)) {
      return false;
    }
    if (KtvTextUtils.isOpenCommand(command))
    {
      launch();
      return true;
    }
    if ((command.contains("下一首")) || (command.contains("下一曲")) || (command.contains("下一个")))
    {
      WordsUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_NEXT);
      return true;
    }
    // The pause check must stay before the play check. "暂停播放" ends with "播放" and has only 4
    // characters, so with the checks swapped it would send PLAY instead of PAUSE.
    if (command.contains("暂停"))
    {
      WordsUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PAUSE);
      return true;
    }
    if ((command.contains("上一首")) || (command.contains("上一曲")) || (command.contains("上一个")))
    {
      WordsUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
      return true;
    }
    // Only a short text ending in "播放" ("播放", "继续播放") is a play command; "播放<song name>"
    // requests fall through to the search below.
    if ((command.endsWith("播放")) && (command.length() < 6))
    {
      WordsUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PLAY);
      return true;
    }
    // A seek is rejected only when a time unit is also present. "快进30秒" has both and is answered
    // with the apology. A bare "快进" falls through to the song search.
    if (((command.contains("快进")) || (command.contains("快退")) || (command.contains("倒退")) || (command.contains("后退")) || (command.contains("前进")) || (command.contains("向前"))) && ((command.contains("分")) || (command.contains("秒")) || (command.contains("小时"))))
    {
      WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
      return true;
    }
    // A request such as "第三首" gets the apology only when a number string is found. Without one,
    // the text falls through to the song search.
    if ((command.contains("第")) && (command.contains("首")))
    {
      String numberString = BaseUtils.getChineseNumberString(command);
      if (!TextUtils.isEmpty(numberString))
      {
        BaseUtils.chineseToNumber(numberString);
        WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
        return true;
      }
    }
    else if ((command.contains("第")) && (command.contains("个")))
    {
      String numberString = BaseUtils.getChineseNumberString(command);
      if (!TextUtils.isEmpty(numberString))
      {
        BaseUtils.chineseToNumber(numberString);
        WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
        return true;
      }
    }
    String text = KtvTextUtils.extractSongText(command);
    String song = "";
    String singer;
    // "<singer>的歌" asks for a singer's songs, anything else is taken as the song name
    try
    {
      // For "听<name>的歌", the tail "的歌" is removed, then a leading "唱" and "听", and the rest
      // becomes the singer with song left empty. Note that text is overwritten with the stripped
      // name here, which changes raw below.
      if (text.endsWith("的歌"))
      {
        String name = WordsUtils.deleteEndWords(text, "的歌");
        try
        {
          name = WordsUtils.deleteStartWords(name, "唱");
          text = WordsUtils.deleteStartWords(name, "听");
          singer = text;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          singer = name;
          song = text;
        }
      }
      else
      {
        singer = "";
        song = text;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      singer = "";
      song = text;
    }
    // raw holds the extracted text with any trailing "的歌" removed. If nothing is left, no activity
    // is started.
    String raw = WordsUtils.deleteEndWords(text, "的歌");
    if (TextUtils.isEmpty(raw)) {
      return false;
    }
    try
    {
      Intent intent = new Intent();
      intent.setClassName("com.iflytek.aichang.tv", "com.iflytek.aichang.tv.app.TVMainActivity");
      intent.setData(Uri.parse("miguac://search?raw=" + raw + "&song=" + song + "&singer=" + singer));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
      return true;
    }
    catch (ActivityNotFoundException e) {}catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  @Override
  public boolean isAppInstalled(String packageName) {
    // The argument is ignored, and the check always uses the fixed karaoke package.
    return BaseUtils.checkPackageInstalled(context, "com.iflytek.aichang.tv");
  }
  
  
  @Override
  public boolean openByRawName(String text) {
    return processVoiceCommand(context, text);
  }
  
  @Override
  public boolean openBySingerName(String text) {
    return processVoiceCommand(context, text);
  }
  @Override
  public boolean openBySongName(String text) {
    return processVoiceCommand(context, text);
  }
  
  /**
   * Commands are sent straight to processVoiceCommand with no prior launch and no delay.
   */
  @Override
  public boolean needsLaunchFirst() {
    return false;
  }
  
  /**
   * Goes through the command parser, where "下一首" matches the next-song check and injects
   * KEYCODE_MEDIA_NEXT.
   */
  @Override
  public void nextSong() {
    MyLog.i(tag, "nextSong MiGuAC");
    openByRawName("下一首");
  }
  
  @Override
  public long getLaunchDelay() {
    return 0L;
  }
  
  @Override
  public boolean openHomePage(String name) {
    return false;
  }
  
  @Override
  public void launch()
  {
    MyLog.d(tag, "open karaoke");
    try {
      // getLaunchIntentForPackage returns null when the package is absent. The resulting
      // NullPointerException is caught below, which speaks the "unsupported" message instead of
      // the song prompt.
      Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.iflytek.aichang.tv");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      MyLog.d(tag, "open music fail, no music app installed!");
      WordsUtils.sendAudioTextToSynthesizerService(context, "该设备暂不支持咪咕爱唱");
      return;
    }
    WordsUtils.sendAudioTextToSynthesizerService(context, "请直接说出歌曲的名称");
  }
  
  @Override
  public void preSong()
  {
    // Sends "上一首" through the parser, which maps it to KEYCODE_MEDIA_PREVIOUS.
    MyLog.i(tag, "preSong MiGuAC");
    openByRawName("上一首");
  }

  @Override
  public void setCustomLaunch(boolean customLaunch) {}

  @Override
  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  @Override
  public void setLaunchTarget(String target) {}

  @Override
  public String getPackageName() {
    return "com.iflytek.aichang.tv";
  }
}
