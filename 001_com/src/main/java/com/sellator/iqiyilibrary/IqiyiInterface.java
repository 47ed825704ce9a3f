/*
 * Turns recognized Chinese speech text into VoiceEvent commands for a video app reached through
 * the VoiceClient library, and manages that connection through one shared instance. A caller first
 * runs checkConnect with a package name. It initializes the client only if that package is
 * installed, then connects, and the listener sets the volatile connected flag when the service
 * reports back. goIqiyi then hands text to handleVoiceCommand on a new thread, which matches
 * keywords in a fixed order and calls a helper that builds one event and dispatches it. release
 * and resetConnect tear the link down, and resetConnect also clears the client so the next check
 * rebuilds it.
 */
package com.sellator.iqiyilibrary;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.gala.tv.voice.VoiceClient;
import com.gala.tv.voice.VoiceEvent;
import com.gala.tv.voice.VoiceEventFactory;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

public class IqiyiInterface {
  /**
   * Written by the listener callbacks and read from other threads, which is why it is volatile; it
   * turns true only on onConnected, not when connect() is called.
   */
  private volatile boolean connected = false;
  private VoiceClient voiceClient = null;
  private String packageName = null;
  /**
   * Static so the speech prompts in handleVoiceCommand can use it; it is set only by initClient,
   * so it stays null until a client has been initialized.
   */
  private static Context appContext;

  /**
   * Searched in array order by playCategory, and the first contained entry wins, so an earlier
   * word takes priority over a later one when the text holds both.
   */
  String categories[] = {
    "电视剧",
    "电影",
    "动漫",
    "综艺",
    "少儿",
    "娱乐",
    "音乐",
    "旅游",
    "纪录片",
    "搞笑",
    "教育",
    "资讯",
    "财经",
    "体育",
    "军事",
    "片花",
    "汽车",
    "时尚",
    "母婴",
    "脱口秀",
    "科技",
    "最近更新",
    "动画片",
  };

  private static IqiyiInterface instance;
  // 静态工厂方法
  public static IqiyiInterface getInstance() {
    if (instance == null) {
      synchronized (IqiyiInterface.class) {
        if (instance == null) {
          instance = new IqiyiInterface();
        }
      }
    }
    return instance;
  }

  /**
   * Only tracks state; the code passed to onDisconnected is logged and not otherwise used.
   */
  VoiceClient.ConnectionListener connectionListener =
      new VoiceClient.ConnectionListener() {
        public void onConnected() {
          MyLog.d("IqiyiInterface", "onConnected");
          connected = true;
        }

        public void onDisconnected(int code) {
          MyLog.d("IqiyiInterface", "onDisconnected " + code);
          connected = false;
        }
      };

  private IqiyiInterface() {
    connected = false;
    voiceClient = null;
    packageName = null;
  }

  /**
   * Does nothing when pkg is not installed, which leaves voiceClient null so a later checkConnect
   * takes the init path again. release runs before the listener is set, so any earlier connection
   * is dropped and the flag cleared before connect starts.
   */
  private void initClient(Context context, String pkg) {
    appContext = context;
    if (BaseUtils.checkPackageInstalled(context, pkg)) {
      VoiceClient.initialize(context, pkg);
      packageName = pkg;
      voiceClient = VoiceClient.instance();
      if (null != voiceClient) {
        release();
        voiceClient.setListener(connectionListener);
        voiceClient.connect();
      }
    }
  }

  /**
   * Acts only while disconnected: an existing client is released and reconnected, otherwise a full
   * init runs; context and pkg matter only on the init path.
   */
  public void checkConnect(Context context, String pkg) {
    MyLog.d("IqiyiInterface", "check connect:" + pkg);
    if (!connected) {
      if (null != voiceClient) {
        MyLog.d("IqiyiInterface", "reconnect-----");
        release();
        voiceClient.connect();
      } else {
        MyLog.d("IqiyiInterface", "reinit-----");
        initClient(context, pkg);
      }
    }
  }

  /**
   * Commands run on a new thread only while connected, so dispatch happens off the caller's
   * thread. The extra argument is not used.
   */
  public void goIqiyi(final String text, final String extra) {
    if (isConnect()) {
      new Thread(
              new Runnable() {
                @Override
                public void run() {
                  handleVoiceCommand(text);
                }
              })
          .start();
    }
  }

  public boolean isConnect() {
    return connected;
  }

  /**
   * Disconnects only when the flag says connected but always clears the flag, so isConnect stays
   * false until the listener reports a new connection.
   */
  public void release() {
    if (connected) {
      try {
        if (voiceClient != null) {
          voiceClient.disconnect();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    connected = false;
  }

  /**
   * Unlike release, this also releases the shared VoiceClient and nulls the field, so the next
   * checkConnect takes the init path; the connected flag is left for the listener to update.
   */
  public void resetConnect() {
    MyLog.d("IqiyiInterface", "reset iqiyi connection");
    if (voiceClient != null) {
      try {
        synchronized (voiceClient) {
          voiceClient.disconnect();
          VoiceClient.release();
          voiceClient = null;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * ms is an absolute position; like the other dispatch helpers, any exception is printed and
   * reported as false.
   */
  private boolean seekTo(long ms) {
    boolean result = false;
    try {
      VoiceEvent event = VoiceEventFactory.createSeekToEvent(ms);
      MyLog.d("IqiyiInterface", "seekTo() event = " + event);
      result = voiceClient.dispatchVoiceEvent(event);
      MyLog.d("IqiyiInterface", "seekTo() result =  " + result);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  private boolean openSearch(String query) {
    boolean result = false;
    try {
      VoiceEvent event = VoiceEventFactory.createSearchEvent(query);
      Bundle bundle = new Bundle();
      // The search event is the only one here that gets an extra before dispatch.
      bundle.putBoolean("com.gala.tv.sdk.extra.EXTRA_RESULT_DATA_VALUE", true);
      event.putExtras(bundle);
      MyLog.d("IqiyiInterface", "openSearchPage() event = " + event);
      result = voiceClient.dispatchVoiceEvent(event);
      MyLog.d("IqiyiInterface", "openSearchPage() result =  " + result);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Does nothing when no category word is contained in text.
   */
  private void playCategory(String text) {
    String category = null;
    for (int i = 0; i < categories.length; i++) {
      if (text.contains(categories[i])) {
        category = categories[i];
        break;
      }
    }

    if (!TextUtils.isEmpty(category)) {
      dispatchKeyword(category);
    }
  }

  /**
   * Any text without "关闭" or "取消" counts as turning the feature on.
   */
  private void handleSkipIntro(String text) {
    if (text.contains("关闭") || text.contains("取消")) {
      dispatchKeyword("关闭跳过片头片尾");
    } else {
      dispatchKeyword("开启跳过片头片尾");
    }
  }

  private void handleClarity(String text) {
    String keyword = null;
    if (text.contains("提高")) {
      keyword = "提高清晰度";
    } else if (text.contains("降低")) {
      keyword = "降低清晰度";
    }

    if (!TextUtils.isEmpty(keyword)) {
      dispatchKeyword(keyword);
    }
  }

  private void play() {
    dispatchKeyword("播放");
  }

  private boolean playPrevious() {
    boolean result = false;
    try {
      VoiceEvent event = VoiceEventFactory.createPreviousEpisodeEvent();
      MyLog.d("IqiyiInterface", "playPre() event = " + event);
      result = voiceClient.dispatchVoiceEvent(event);
      MyLog.d("IqiyiInterface", "playPre() result =  " + result);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  private void pause() {
    dispatchKeyword("暂停");
  }

  private void playFullScreen() {
    dispatchKeyword("全屏播放");
  }

  private void playLastEpisode() {
    dispatchKeyword("最后一集");
  }

  /**
   * The number goes into the keyword as is, e.g. 3 gives "第3集".
   */
  private void playEpisode(int num) {
    dispatchKeyword("第" + num + "集");
  }

  private void favorite() {
    dispatchKeyword("收藏");
  }

  private void cancelFavorite() {
    dispatchKeyword("取消收藏");
  }

  private void openHistory() {
    dispatchKeyword("播放记录");
  }

  private void exitPlayer() {
    dispatchKeyword("退出");
  }

  private boolean playNext() {
    boolean result = false;
    try {
      VoiceEvent event = VoiceEventFactory.createNextEpisodeEvent();
      MyLog.d("IqiyiInterface", "playNext() event = " + event);
      result = voiceClient.dispatchVoiceEvent(event);
      MyLog.d("IqiyiInterface", "playNext() result =  " + result);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  private boolean playMovie(String movieName) {
    VoiceEventFactory.PlayVoiceEvent event =
        VoiceEventFactory.createPlayEvent(movieName).setChannelName("电影");
    MyLog.d("IqiyiInterface", "testPlayEvent() event = " + event);
    boolean result = false;
    try {
      result = voiceClient.dispatchVoiceEvent(event);
      MyLog.d("IqiyiInterface", "testPlayEvent() result =  " + result);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Episode numbers below 1 become 1.
   */
  private boolean playSeries(String seriesName, int episodeNum) {
    if (episodeNum < 1) {
      episodeNum = 1;
    }
    VoiceEventFactory.PlayVoiceEvent event =
        VoiceEventFactory.createPlayEvent(seriesName)
            .setChannelName("电视剧")
            .setEpisodeIndex(episodeNum);
    MyLog.d("IqiyiInterface", "testPlayEvent() event = " + event);
    boolean result = false;
    try {
      result = voiceClient.dispatchVoiceEvent(event);
      MyLog.d("IqiyiInterface", "testPlayEvent() result =  " + result);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Most commands go through here, with the keyword text itself as the event; the dispatch result
   * is only logged, so callers get no success value.
   */
  private void dispatchKeyword(String keyword) {
    try {
      VoiceEvent event = VoiceEventFactory.createKeywordsEvent(keyword);
      MyLog.d("IqiyiInterface", "KeywordsEvent event = " + event);
      boolean result = voiceClient.dispatchVoiceEvent(event);
      MyLog.d("IqiyiInterface", "KeywordsEvent result =  " + result);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private boolean selectPosition(int row, int position) {
    boolean result = false;
    try {
      VoiceEvent event = VoiceEventFactory.createPositionEvent(row, position);
      MyLog.d("IqiyiInterface", "selectPosition() event = " + event);
      result = voiceClient.dispatchVoiceEvent(event);
      MyLog.d("IqiyiInterface", "selectPosition() result =  " + result);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  private boolean seekOffset(long ms) {
    boolean result = false;
    try {
      VoiceEvent event = VoiceEventFactory.createSeekOffsetEvent(ms);
      MyLog.d("IqiyiInterface", "seekOffset() event = " + event);
      result = voiceClient.dispatchVoiceEvent(event);
      MyLog.d("IqiyiInterface", "seekOffset() result =  " + result);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Maps spoken seek text to a player action: "分" gives a 60 s unit, "秒" gives 1 s, "小时" gives
   * 3600 s, and direction 1 means forward while 2 means backward. Returns false only when no
   * direction word is found, so the text is not a seek command.
   */
  private boolean handleSeekCommand(String text) {
    int unit = 0;
    int direction = 0;
    if (text.contains("分")) {
      unit = 60;
    } else if (text.contains("秒")) {
      unit = 1;
    } else if (text.contains("小时")) {
      unit = 3600;
    }

    if (text.contains("快进") || text.contains("前进") || text.contains("向前")) {
      direction = 1;
    } else if (text.contains("快退") || text.contains("后退") || text.contains("倒退")) {
      direction = 2;
    }

    // Runs after unit and direction were taken from the original wording, so the replacement
    // affects only number extraction, turning "两" as in "两分钟" into "二".
    text = WordsUtils.replaceSpecialWord(text, "两", "二");
    if (unit > 0 && direction > 0) {
      String numberText = BaseUtils.getChineseNumberString(text);
      int seconds = BaseUtils.chineseToNumber(numberText);
      seconds *= unit;
      // Caps the jump at one hour. Example: "快进两小时" has unit 3600; if the number read is 2,
      // seconds is 7200 and is cut to 3600, giving an offset of 3,600,000 ms.
      if (seconds > 3600) {
        seconds = 3600;
      }

      // "到" makes the amount an absolute position instead of a relative jump; with a number of 10
      // and unit 60, the seek target is 600,000 ms.
      if (text.contains("到")) {
        seekTo(seconds * 1000);
      } else {
        // Backward is a negative offset: "后退三十秒" with a number of 30 gives -30,000 ms.
        if (direction == 2) {
          seekOffset(-1000 * seconds);
        } else {
          seekOffset(1000 * seconds);
        }
      }

      return true;
    } else if (direction > 0) {
      if (direction == 2) {
        dispatchKeyword("快退");
      } else {
        dispatchKeyword("快进");
      }
      return true;
    } else {
      return false;
    }
  }

  private void handleSingleLoop(String text) {
    if (text.contains("关闭") || text.contains("取消")) {
      dispatchKeyword("关闭单片循环");
    } else {
      dispatchKeyword("开启单片循环");
    }
  }

  /**
   * "超高清" contains "高清", so the first branch leaves it to the 1080P branch with "超清" and "1080".
   */
  private void handleQuality(String text) {
    String quality = null;
    // "720" also maps to 高清, and 4K is checked last, so text naming both 高清 and 4K picks 高清.
    if ((text.contains("高清") && !text.contains("超高清")) || text.contains("720")) {
      quality = "高清";
    } else if (text.contains("流畅")) {
      quality = "流畅";
    } else if (text.contains("超高清") || text.contains("超清") || text.contains("1080")) {
      quality = "1080P";
    } else if (text.contains("4k") || text.contains("4K")) {
      quality = "4K";
    }

    if (!TextUtils.isEmpty(quality)) {
      dispatchKeyword(quality);
    }
  }

  /**
   * Checks run in a fixed order and the first match wins; the equals checks need the whole
   * utterance to match, while the contains checks fire on any occurrence. It returns false only
   * through handleSeekCommand, and every other path returns true even when nothing is dispatched.
   */
  private boolean handleVoiceCommand(String text) {
    MyLog.d("IqiyiInterface", "iqiyiMainTask");
    if ((text.contains("我要看") || text.contains("我想看") || text.contains("打开"))
        && (text.contains("动画片")
            || text.contains("电视剧")
            || text.contains("纪录片")
            || text.contains("电影"))) {
      text = WordsUtils.deleteSpecialWord(text, "我要看");
      text = WordsUtils.deleteSpecialWord(text, "我想看");
      text = WordsUtils.deleteSpecialWord(text, "打开");
      // Once the request words are removed, fewer than four characters means only a category word
      // remains: "我要看电影" leaves "电影" (2) and "打开纪录片" leaves "纪录片" (3). Longer text falls through
      // to the checks below with the request words already removed.
      if (text.length() < 4) {
        playCategory(text);
        return true;
      }
    }

    if (text.contains("全屏播放")) {
      playFullScreen();
      return true;
    } else if (text.equals("播放")
        || text.equals("开始播放")
        || text.equals("继续播放")) {
      play();
      return true;
    } else if (text.equals("暂停") || text.equals("暂停播放")) {
      pause();
      return true;
    } else if (text.contains("下一集")) {
      playNext();
      return true;
    } else if (text.contains("上一集")) {
      playPrevious();
      return true;
    } else if (text.equals("退出") || text.equals("退出播放")) {
      exitPlayer();
      return true;
    } else if (text.equals("重播") || text.equals("重新播放")) {
      return true;
    } else if (text.contains("第") && text.contains("个")) {
      // Row stays 0 when no "行" is spoken. With "行", the row number is read from what
      // deleteSpecialWordAndAfter leaves at "行", and the position from what
      // deleteSpecialWordAndBefore leaves.
      int row = 0;
      if (text.contains("行")) {
        String numberText = WordsUtils.deleteSpecialWordAndAfter(text, "行");
        numberText = BaseUtils.getChineseNumberString(numberText);
        if (!TextUtils.isEmpty(numberText)) {
          row = BaseUtils.chineseToNumber(numberText);
        }

        text = WordsUtils.deleteSpecialWordAndBefore(text, "行");
      }
      String numberText = BaseUtils.getChineseNumberString(text);
      if (!TextUtils.isEmpty(numberText)) {
        int num = BaseUtils.chineseToNumber(numberText);
        if (selectPosition(row, num)) return true;
      }

      // Reached when no number is found or the position event is not accepted; the command still
      // counts as handled after the spoken apology.
      WordsUtils.sendAudioTextToSynthesizerService(appContext, "抱歉,当前页面不支持");

      return true;
    } else if ((text.contains("快进")
            || text.contains("快退")
            || text.contains("倒退")
            || text.contains("后退")
            || text.contains("前进")
            || text.contains("向前"))
        && (text.contains("分") || text.contains("秒") || text.contains("小时"))) {
      // Both a direction word and a unit word are required, so "快进" alone skips this branch and
      // ends up sent as a search at the end.
      return handleSeekCommand(text);
    } else if (text.contains("收藏")) {
      // "取消收藏" also contains "收藏", so the cancel check has to sit inside this branch.
      if (text.contains("取消")) {
        cancelFavorite();
      } else {
        favorite();
      }
      return true;
    } else if (text.contains("切换")
        && (text.contains("高清")
            || text.contains("流畅")
            || text.contains("超高清")
            || text.contains("超清")
            || text.contains("720")
            || text.contains("1080")
            || text.contains("4k")
            || text.contains("4K"))) {
      handleQuality(text);
      return true;
    } else if (text.contains("清晰度") && (text.contains("降低") || text.contains("提高"))) {
      handleClarity(text);
      return true;
    } else if (text.contains("片头片尾")) {
      handleSkipIntro(text);
      return true;
    } else if (text.contains("单片循环")) {
      handleSingleLoop(text);
      return true;
    } else if (text.contains("播放记录")) {
      openHistory();
      return true;
    }

    // Stripped again because the earlier removal happens only when a channel word was also
    // present.
    text = WordsUtils.deleteSpecialWord(text, "我要看");
    text = WordsUtils.deleteSpecialWord(text, "我想看");

    boolean result;
    // Search words, channel names and "播放" are all removed, so only the remaining query text is
    // sent.
    if (text.contains("搜索") || text.contains("查找") || text.contains("查询")) {
      text = WordsUtils.deleteSpecialWord(text, "电影");
      text = WordsUtils.deleteSpecialWord(text, "电视剧");
      text = WordsUtils.deleteSpecialWord(text, "查找");
      text = WordsUtils.deleteSpecialWord(text, "查询");
      text = WordsUtils.deleteSpecialWord(text, "搜索");
      text = WordsUtils.deleteSpecialWord(text, "播放");

      result = openSearch(text);
    } else if (text.contains("第") && text.contains("集")) {
      // With "电视剧", the title is what deleteSpecialWordAndAfter leaves at "第" once "电视剧" is
      // removed; without it, only the episode keyword goes to the current player.
      String numberText = BaseUtils.getChineseNumberString(text);
      int num = BaseUtils.chineseToNumber(numberText);
      if (text.contains("电视剧")) {
        playSeries(
            WordsUtils.deleteSpecialWordAndAfter(
                WordsUtils.deleteSpecialWord(text, "电视剧"), "第"),
            num);
      } else {
        playEpisode(num);
      }

      return true;
    } else if (text.contains("播放最后一集")) {
      playLastEpisode();

      return true;
    } else if (text.contains("播放")) {
      text = WordsUtils.deleteSpecialWord(text, "播放");

      // Named content is played as a movie unless "电视剧" is spoken; for a series, the number read
      // from the name becomes the episode.
      if (text.contains("电视剧")) {
        String name = WordsUtils.deleteSpecialWord(text, "电视剧");
        String numberText = BaseUtils.getChineseNumberString(name);
        int num = BaseUtils.chineseToNumber(numberText);
        playSeries(name, num);
      } else {
        String name = WordsUtils.deleteSpecialWord(text, "电影");
        playMovie(name);
      }

      // Play requests count as success whatever the dispatch returns, so the retry prompt below is
      // reached only through the search paths.
      result = true;
    } else {
      // 其余内容按搜索处理
      result = openSearch(WordsUtils.deleteSpecialWord(text, "播放"));
    }

    // Speaks a retry prompt when the search dispatch fails or throws, and still reports the text
    // as handled.
    if (!result) {
      WordsUtils.sendAudioTextToSynthesizerService(appContext, "正在打开视频软件,请您再说一次");
    }

    return true;
  }
}
