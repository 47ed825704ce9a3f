/*
 * Turns recognized voice text into actions on a karaoke app. Most entry points (openByRawName,
 * openBySingerName, openBySongName, openHomePage, nextSong, preSong) pass their text to
 * processCommand. It checks keyword branches in a fixed order and either launches the app, goes to
 * the home screen, speaks a reply through the speech synthesizer, or starts a service intent
 * carrying a control action, a song index or a singer/song search. packageName is the app that
 * launch opens and the install check uses. servicePackage is where the intents are sent;
 * setPackageName fills it only while it is empty, and setLaunchTarget overwrites it with any
 * non-empty value.
 */
package com.android.ktv;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

public class ChangxiangKaraokeController extends KtvController {

	private String tag = "ChangxKaraok";
	private String packageName = null;
	/**
	 * Set by setCustomLaunch and reported by needsLaunchFirst; nothing else in this class reads
	 * it.
	 */
	private boolean customLaunch = false;
    /**
     * Target package of every control, search and index intent; it stays null until setPackageName
     * or setLaunchTarget supplies a value.
     */
    private String servicePackage = null;
	private Context context;

	public ChangxiangKaraokeController(Context context) {
		this.context = context;
	}

	/**
	 * Maps an extracted name to a category search with an empty singer; for example "打开广场舞" ends
	 * with "广场舞" and sends search("", "广场舞"). Returning false lets processCommand go on to the
	 * singer/song search.
	 */
	private boolean searchByCategory(String name) {
		if (name.equals("跳舞") || name.endsWith("广场舞") || name.endsWith("打开广场舞") || name.endsWith("打开跳舞")) {
			return sendSearchRequest(context, "", "广场舞");
		} else if (name.endsWith("打开戏曲") ||  name.endsWith("戏曲") || name.endsWith("唱戏") || name.endsWith("听戏")) {
			return sendSearchRequest(context, "", "戏曲");
		} else if (name.equals("儿童") || name.endsWith("儿童歌曲") || name.equals("儿歌") || name.endsWith("少儿歌曲")
			|| name.equals("打开儿童") || name.equals("打开儿歌") || name.equals("打开少儿歌曲")
			|| name.equals("打开儿童歌曲")) {
			return sendSearchRequest(context, "", "少儿歌曲");
		}
		return false;
	}

	private String findSinger(String text) {
		return KtvTextUtils.findSinger(context, text);
	}

	@Override
	public boolean isAppInstalled(String packageName) {
		return BaseUtils.checkPackageInstalled(context, this.packageName);
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public boolean needsLaunchFirst() {
		return customLaunch;
	}

	@Override
	public void nextSong() {
		MyLog.i(tag, "nextSong");
		// The text goes through processCommand's keyword matching, where "下一首" is one of the
		// skip-song phrases that sends ToNext.
		openByRawName("下一首");
	}

	@Override
	public boolean openHomePage(String voiceText) {
		// The raw voice text is matched like any other command, so the result depends on which
		// processCommand branch it hits, not only on launching the app.
		return openByRawName(voiceText);
	}

    @Override
    public void setLaunchTarget(String servicePackage) {
        // Null or empty input is ignored and the previous target is kept.
        if (!TextUtils.isEmpty(servicePackage)) {
            this.servicePackage = servicePackage;
        }
    }

	/**
	 * servicePackage falls back to packageName only if no service package has been set yet. An
	 * explicit setLaunchTarget value is kept.
	 */
	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
        if (TextUtils.isEmpty(servicePackage)) {
            servicePackage = packageName;
        }
	}

	@Override
	public void setCustomLaunch(boolean customLaunch) {
		this.customLaunch = customLaunch;
	}

	@Override
	public boolean openByRawName(String command) {
		return this.processCommand(this.context, command);
	}

	@Override
	public boolean openBySingerName(String command) {
		return this.processCommand(this.context, command);
	}

	@Override
	public boolean openBySongName(String command) {
		return this.processCommand(this.context, command);
	}

	@Override
	public void launch() {
		MyLog.d(tag, "open karaoke");
		// Any failure to open packageName is reported to the user by speech instead of being
		// thrown to the caller.
		try {
			BaseUtils.openAppPure(context, packageName, null);
		} catch (Exception e) {
			WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,该设备未添加语音K歌功能");
			MyLog.d(tag, "open music fail, no music app installed!");
		}
	}

	private boolean adjustMicVolume(Context context, String text) {
		// Empty text still counts as handled, so processCommand returns true without sending
		// anything.
		if (TextUtils.isEmpty(text)) return true;
		// "大"/"加" is tested first, so text holding both a raise and a lower word sends UpMic; text
		// with neither sends nothing but still returns true.
		if (text.contains("大") || text.contains("加")) {
			this.sendControlAction(context, "UpMic");
		} else if (text.contains("小") || text.contains("减")) {
			this.sendControlAction(context, "DownMic");
		}
		return true;
	}

	private boolean processCommand(Context context, String command) {
		// Branches are tested in order and the first match wins, so a phrase that fits several
		// branches is handled only by the earliest one.
		if (TextUtils.isEmpty(command) || context == null) return false;

		// Lower-casing lets "K歌" and the English phrases match their lower-case literals.
		String text = command.toLowerCase();
		// Asking to download or install the singing app gets a spoken install-status reply instead
		// of any action.
		if ((text.contains("唱歌") || text.contains("k歌")) && (text.contains("下载") || text.contains("安装"))) {
			this.announceInstalledStatus();
			return true;
		} else if (KtvTextUtils.isOpenCommand(text)) {
			this.launch();
			return true;
		} else if (text.contains("首页") && text.length() < 6 || text.contains("点歌界面") || text.contains("点歌页面") || text.contains("点歌台")) {
			this.launch();
			return true;
		} else if ((text.contains("退出") || text.contains("结束") || text.contains("关闭")) && (text.contains("应用") || text.contains("软件") || text.contains("k歌") || text.contains("唱歌"))) {
			BaseUtils.baseLaunchHome(context);
			return true;
		} else if (text.contains("排行榜") || text.contains("歌曲排行")) {
			return this.sendControlAction(context, "Leaderboard");
		} else if (text.contains("热门歌曲") || text.contains("热门榜") || text.contains("热门歌") || text.contains("最热歌") || text.contains("常唱歌") || text.contains("常点歌") || text.contains("常唱榜") || text.contains("常点榜") || text.contains("热门点唱") || text.contains("热门点歌") || text.contains("最热榜")) {
			return this.sendControlAction(context, "Popular");
		} else if (text.contains("新歌速递") || text.contains("新歌榜") || text.contains("最新发布") || text.contains("最近新歌") || text.contains("新歌排名") || text.contains("新歌排行") || text.contains("新歌飙升") || text.contains("最新歌")) {
			return this.sendControlAction(context, "Latest");
		} else if (text.contains("下一首") || text.contains("切歌") || text.contains("不要这首歌") || text.contains("跳过这首歌") || text.contains("不唱这首歌") || text.contains("下一曲") || text.contains("下一个") || text.equals("skip song") || text.equals("skip") || text.equals("next") || text.equals("next song") || (text.startsWith("skip") && text.contains("song"))) {
			return this.sendControlAction(context, "ToNext");
		} else if (text.contains("暂停") || text.contains("停止播放") || ((text.contains("停止k歌") || (text.contains("停止唱") && text.length() < 6)) || (text.equals("pause") || text.equals("stop")) || (text.startsWith("pause") && text.contains("song")))) {
			return this.sendControlAction(context, "Pause");
		} else if (((text.contains("重唱") || text.contains("重听") || text.contains("重新播放") || text.contains("重新唱") || text.contains("重新来") || text.contains("重来一遍") || text.contains("再唱一") || text.contains("再来一") || text.contains("重来一") || text.contains("再听一"))) && !text.contains("我想唱") && !text.contains("我要唱") && text.length() < 8 || text.equals("replay") || (text.startsWith("replay") && text.contains("song"))) {
			return this.sendControlAction(context, "Replay");
		} else if (text.contains("原唱") || text.contains("原音") || text.contains("原声")) {
			// An enabling word (开, 启用, 开启) selects OriginTrack, otherwise 关 or 消 selects Track,
			// and anything else defaults to OriginTrack; for example "关闭原唱" has no 开 but has 关, so
			// it sends Track.
			return this.sendControlAction(context, (text.contains("开") || text.contains("启用") || text.contains("开启")) ? "OriginTrack" : text.contains("关") || text.contains("消") ? "Track" : "OriginTrack");
		} else if (text.contains("original vocals") || text.contains("original track") || text.contains("artist vocals")) {
			return this.sendControlAction(context, !text.contains("off") ? "OriginTrack" : "Track");
		} else if (text.contains("伴唱") || text.contains("伴奏") || text.contains("伴音")) {
			// OriginTrack is sent only when no enabling word appears and 关 does; for example
			// "关闭伴奏" sends OriginTrack and "打开伴奏" sends Track.
			return this.sendControlAction(context, !text.contains("开") && !text.contains("启用") && !text.contains("开启") && text.contains("关") ? "OriginTrack" : "Track");
		} else if (text.contains("backing vocals") || text.contains("backing track") || text.contains("switch to instrumental")) {
			return this.sendControlAction(context, text.contains("off") ? "OriginTrack" : "Track");
		} else if (text.contains("升一个音调")) {
			return this.sendControlAction(context, "UpTone");
		} else if (text.contains("降一个音调")) {
			return this.sendControlAction(context, "DownTone");
		} else if (text.contains("恢复原调")) {
			return this.sendControlAction(context, "OriginTone");
		} else if (text.contains("全屏") && text.contains("退出")) {
			return this.sendControlAction(context, "ExitFullscreen");
		} else if (text.contains("全屏")) {
			return this.sendControlAction(context, "Fullscreen");
		} else if ((text.contains("停止") || text.contains("返回") || text.contains("结束") || text.contains("退出")) && text.length() < 6 && !text.contains("停止录音") || text.equals("stop") || text.equals("close") || text.equals("exit")) {
			return this.sendControlAction(context, "Return");
		} else if (text.contains("上一页") || text.contains("前一页") || text.contains("前面一页")) {
			return this.sendControlAction(context, "PrePage");
		} else if (text.contains("下一页") || text.contains("后一页") || text.contains("后面一页")) {
			return this.sendControlAction(context, "NextPage");
		} else if (text.contains("开始录音")) {
			return this.sendControlAction(context, "StartRec");
		} else if (text.contains("停止录音")) {
			return this.sendControlAction(context, "StopRec");
		} else if (text.contains("play back recording") || text.contains("start recording") || text.contains("record my performance")) {
			return this.sendControlAction(context, "StartRec");
		} else if (text.contains("stop recording")) {
			return this.sendControlAction(context, "StopRec");
		} else if (text.contains("麦克风") && (text.contains("音量") || text.contains("声音") || text.contains("声"))) {
			return this.adjustMicVolume(context, text);
		} else if (text.contains("上一首") || text.contains("上一曲") || text.contains("上一个")) {
			return this.sendControlAction(context, "ToPrevious");
		} else if ((text.contains("快进") || text.contains("快退") || text.contains("倒退") || text.contains("后退") || text.contains("前进") || text.contains("向前")) && (text.contains("分") || text.contains("秒") || text.contains("小时"))) {
			WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,当前页面不支持");
			return true;
		} else if (text.contains("第") && text.contains("首")) {
			String chinese = BaseUtils.getChineseNumberString(text);
			if (!TextUtils.isEmpty(chinese)) {
				int number = BaseUtils.chineseToNumber(chinese);
				this.sendSelectIndex(context, number);
				return true;
			}
		} else if (text.contains("第") && text.contains("个")) {
			String chinese = BaseUtils.getChineseNumberString(text);
			if (!TextUtils.isEmpty(chinese)) {
				int number = BaseUtils.chineseToNumber(chinese);
				this.sendSelectIndex(context, number);
				return true;
			}
		} else if ((text.contains("播放") || text.contains("继续k歌") || text.contains("继续唱")) && text.length() < 6) {
			return this.sendControlAction(context, "Play");
		} else if (text.equals("play") || text.equals("resume") || (text.startsWith("play") && text.contains("song"))) {
			return this.sendControlAction(context, "Play");
		} else if ((text.contains("我的收藏") || text.contains("收藏的歌曲") || text.contains("我的歌单") || text.contains("我的最爱") || text.contains("收藏列表") || text.contains("收藏歌单"))) {
			return this.sendControlAction(context, "MyFavorites");
		} else if (text.contains("收藏这首歌") || text.contains("收藏本首歌")) {
			return this.sendControlAction(context, "AddToFavorites");
		}
		// Only reached when no branch returned; an empty extraction means the command is not
		// handled.
		String name = KtvTextUtils.extractSongText(text);
		if (TextUtils.isEmpty(name)) return false;
		if (this.searchByCategory(name)) return true;
		String singer = "";
		String fallbackSong;
		try {
			// a trailing "的歌" means the text names a singer
			if (name.endsWith("的歌")) {
				// Strips "的歌" and then a leading "唱" and "听"; for example "唱X的歌" becomes singer
				// "X", and the song fallback is empty because only a singer was named.
				singer = WordsUtils.deleteEndWords(name, "的歌");
				singer = WordsUtils.deleteStartWords(singer, "唱");
				singer = WordsUtils.deleteStartWords(singer, "听");
				fallbackSong = "";
				name = singer;
			} else {
				fallbackSong = name;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If a text helper throws, the whole extracted name is kept as the song fallback.
			fallbackSong = name;
		}
		String song = WordsUtils.deleteEndWords(name, "的歌");
		if (TextUtils.isEmpty(song)) return false;
		// Without a singer from the "的歌" form, the helper is asked to find a known singer inside
		// the song text.
		if (TextUtils.isEmpty(singer)) singer = this.findSinger(song);
		if (!TextUtils.isEmpty(singer)) {
			// singer + "的" is removed before the bare name so the longer form is matched first.
			song = WordsUtils.deleteSpecialWordAndBefore(song, singer + "的");
			song = WordsUtils.deleteSpecialWordAndBefore(song, singer);
		} else {
			// With no singer found, the extracted name is searched as the song with an empty
			// singer.
			song = fallbackSong;
		}
		return this.sendSearchRequest(context, singer, song);
	}

	@Override
	public long getLaunchDelay() {
		return 500L;
	}

	@Override
	public void preSong() {
		MyLog.i(tag, "preSong");
		openByRawName("上一首");
	}

	/**
	 * Always returns true, including when starting the service throws, so a true result from
	 * processCommand means only that a command was dispatched.
	 */
	private boolean sendControlAction(Context context, String action) {
		try {
			MyLog.d(tag, "control action:" + action);
			Intent intent = new Intent();
			// The intent is addressed to servicePackage, which may differ from the app that
			// launch opens.
			intent.setPackage(this.servicePackage);
			intent.setAction("com.sellator.aispeech.action.ktv");
			Bundle bundle = new Bundle();
			bundle.putString("common", "control");
			bundle.putString("action", action);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// From Android O on, the intent is started as a foreground service; earlier versions
			// use startService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Reports by speech whether packageName is installed; nothing is downloaded or opened.
	 */
	private void announceInstalledStatus() {
		if (!BaseUtils.checkPackageInstalled(context, packageName)) {
			WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未找到语音版K歌软件");
		} else {
			WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装K歌软件，不需要再次下载安装！");
		}
	}

	/**
	 * Category searches pass an empty artist, so the receiver gets an empty singerName with the
	 * category as songName.
	 */
	private boolean sendSearchRequest(Context context, String artist, String song) {
		try {
			MyLog.d(tag, "search singer:" + artist + ", song:" + song);
			Intent intent = new Intent();
			intent.setPackage(this.servicePackage);
			intent.setAction("com.sellator.aispeech.action.ktv");
			Bundle bundle = new Bundle();
			bundle.putString("common", "search");
			bundle.putString("singerName", artist);
			bundle.putString("songName", song);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Always returns true; failures are only printed.
	 */
	private boolean sendSelectIndex(Context context, int index) {
		try {
			MyLog.d(tag, "select song index:" + index);
			Intent intent = new Intent();
			intent.setPackage(this.servicePackage);
			intent.setAction("com.sellator.aispeech.action.ktv");
			Bundle bundle = new Bundle();
			bundle.putString("common", "control");
			// The index goes out as a decimal string under its own key instead of the "action" key
			// used by sendControlAction.
			bundle.putString("PlaySongIndex", String.valueOf(index));
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
