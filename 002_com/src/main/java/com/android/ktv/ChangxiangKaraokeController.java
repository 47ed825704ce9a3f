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
	private boolean playing = false;
    private String musicPackage = null;
	private Context context;

	public ChangxiangKaraokeController(Context context) {
		this.context = context;
	}

	/**
	 * Phrases are matched by suffix or exact equality, so a leading "打开" or other words before the
	 * keyword still match the category.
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

	private String resolveName(String originalName) {
		return KtvTextUtils.findSinger(context, originalName);
	}

	/**
	 * The argument is ignored, and the check is made against the current packageName.
	 */
	@Override
	public boolean isAppInstalled(String file) {
		return BaseUtils.checkPackageInstalled(context, packageName);
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public boolean needsLaunchFirst() {
		return playing;
	}

	@Override
	public void nextSong() {
		MyLog.i(tag, "nextSong");
		openByRawName("下一首");
	}

	@Override
	public boolean openHomePage(String voiceText) {
		return openByRawName(voiceText);
	}

    @Override
    public void setLaunchTarget(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            musicPackage = pkg;
        }
    }

	/**
	 * musicPackage falls back to packageName only if no music package has been set yet. An
	 * explicit setLaunchTarget value is kept.
	 */
	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
        if (TextUtils.isEmpty(musicPackage)) {
            musicPackage = packageName;
        }
	}

	@Override
	public void setCustomLaunch(boolean playing) {
		this.playing = playing;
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
		// Any failure to launch is reported to the user by speech and is not thrown to the caller.
		try {
			BaseUtils.openAppPure(context, packageName, null);
		} catch (Exception e) {
			WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,该设备未添加语音K歌功能");
			MyLog.d(tag, "open music fail, no music app installed!");
		}
	}

	/**
	 * This returns true even when the text names no direction, so such a command is still treated
	 * as handled.
	 */
	private boolean adjustMicVolume(Context context, String action) {
		if (TextUtils.isEmpty(action)) return true;
		if (action.contains("大") || action.contains("加")) {
			this.sendControlAction(context, "UpMic");
		} else if (action.contains("小") || action.contains("减")) {
			this.sendControlAction(context, "DownMic");
		}
		return true;
	}

	/**
	 * Branches are tested in order and the first match wins, so a more specific phrase must come
	 * before a broader one. For example, "退出全屏" is caught at the fullscreen check before the
	 * generic short "退出" Return rule. Text that matches no branch falls through to song or singer
	 * search.
	 */
	private boolean processCommand(Context context, String command) {
		if (TextUtils.isEmpty(command) || context == null) return false;

		// The text is lowercased so that the English commands can be matched against lowercase
		// literals only.
		String str = command.toLowerCase();
		if ((str.contains("唱歌") || str.contains("k歌")) && (str.contains("下载") || str.contains("安装"))) {
			this.announceInstalledStatus();
			return true;
		} else if (KtvTextUtils.isOpenCommand(str)) {
			this.launch();
			return true;
		} else if (str.contains("首页") && str.length() < 6 || str.contains("点歌界面") || str.contains("点歌页面") || str.contains("点歌台")) {
			this.launch();
			return true;
		} else if ((str.contains("退出") || str.contains("结束") || str.contains("关闭")) && (str.contains("应用") || str.contains("软件") || str.contains("k歌") || str.contains("唱歌"))) {
			BaseUtils.baseLaunchHome(context);
			return true;
		} else if (str.contains("排行榜") || str.contains("歌曲排行")) {
			return this.sendControlAction(context, "Leaderboard");
		} else if (str.contains("热门歌曲") || str.contains("热门榜") || str.contains("热门歌") || str.contains("最热歌") || str.contains("常唱歌") || str.contains("常点歌") || str.contains("常唱榜") || str.contains("常点榜") || str.contains("热门点唱") || str.contains("热门点歌") || str.contains("最热榜")) {
			return this.sendControlAction(context, "Popular");
		} else if (str.contains("新歌速递") || str.contains("新歌榜") || str.contains("最新发布") || str.contains("最近新歌") || str.contains("新歌排名") || str.contains("新歌排行") || str.contains("新歌飙升") || str.contains("最新歌")) {
			return this.sendControlAction(context, "Latest");
		} else if (str.contains("下一首") || str.contains("切歌") || str.contains("不要这首歌") || str.contains("跳过这首歌") || str.contains("不唱这首歌") || str.contains("下一曲") || str.contains("下一个") || str.equals("skip song") || str.equals("skip") || str.equals("next") || str.equals("next song") || (str.startsWith("skip") && str.contains("song"))) {
			return this.sendControlAction(context, "ToNext");
		} else if (str.contains("暂停") || str.contains("停止播放") || ((str.contains("停止k歌") || (str.contains("停止唱") && str.length() < 6)) || (str.equals("pause") || str.equals("stop")) || (str.startsWith("pause") && str.contains("song")))) {
			return this.sendControlAction(context, "Pause");
		} else if (((str.contains("重唱") || str.contains("重听") || str.contains("重新播放") || str.contains("重新唱") || str.contains("重新来") || str.contains("重来一遍") || str.contains("再唱一") || str.contains("再来一") || str.contains("重来一") || str.contains("再听一"))) && !str.contains("我想唱") && !str.contains("我要唱") && str.length() < 8 || str.equals("replay") || (str.startsWith("replay") && str.contains("song"))) {
			return this.sendControlAction(context, "Replay");
		} else if (str.contains("原唱") || str.contains("原音") || str.contains("原声")) {
			// If the text has neither an enable word nor an off or cancel word, it defaults to the
			// original vocal track.
			return this.sendControlAction(context, (str.contains("开") || str.contains("启用") || str.contains("开启")) ? "OriginTrack" : str.contains("关") || str.contains("消") ? "Track" : "OriginTrack");
		} else if (str.contains("original vocals") || str.contains("original track") || str.contains("artist vocals")) {
			return this.sendControlAction(context, !str.contains("off") ? "OriginTrack" : "Track");
		} else if (str.contains("伴唱") || str.contains("伴奏") || str.contains("伴音")) {
			// This switches to the original track only when an off word is present and no enable
			// word is. Every other accompaniment phrase selects the backing track.
			return this.sendControlAction(context, !str.contains("开") && !str.contains("启用") && !str.contains("开启") && str.contains("关") ? "OriginTrack" : "Track");
		} else if (str.contains("backing vocals") || str.contains("backing track") || str.contains("switch to instrumental")) {
			return this.sendControlAction(context, str.contains("off") ? "OriginTrack" : "Track");
		} else if (str.contains("升一个音调")) {
			return this.sendControlAction(context, "UpTone");
		} else if (str.contains("降一个音调")) {
			return this.sendControlAction(context, "DownTone");
		} else if (str.contains("恢复原调")) {
			return this.sendControlAction(context, "OriginTone");
		} else if (str.contains("全屏") && str.contains("退出")) {
			return this.sendControlAction(context, "ExitFullscreen");
		} else if (str.contains("全屏")) {
			return this.sendControlAction(context, "Fullscreen");
		} else if ((str.contains("停止") || str.contains("返回") || str.contains("结束") || str.contains("退出")) && str.length() < 6 && !str.contains("停止录音") || str.equals("stop") || str.equals("close") || str.equals("exit")) {
			return this.sendControlAction(context, "Return");
		} else if (str.contains("上一页") || str.contains("前一页") || str.contains("前面一页")) {
			return this.sendControlAction(context, "PrePage");
		} else if (str.contains("下一页") || str.contains("后一页") || str.contains("后面一页")) {
			return this.sendControlAction(context, "NextPage");
		} else if (str.contains("开始录音")) {
			return this.sendControlAction(context, "StartRec");
		} else if (str.contains("停止录音")) {
			return this.sendControlAction(context, "StopRec");
		} else if (str.contains("play back recording") || str.contains("start recording") || str.contains("record my performance")) {
			return this.sendControlAction(context, "StartRec");
		} else if (str.contains("stop recording")) {
			return this.sendControlAction(context, "StopRec");
		} else if (str.contains("麦克风") && (str.contains("音量") || str.contains("声音") || str.contains("声"))) {
			return this.adjustMicVolume(context, str);
		} else if (str.contains("上一首") || str.contains("上一曲") || str.contains("上一个")) {
			return this.sendControlAction(context, "ToPrevious");
		} else if ((str.contains("快进") || str.contains("快退") || str.contains("倒退") || str.contains("后退") || str.contains("前进") || str.contains("向前")) && (str.contains("分") || str.contains("秒") || str.contains("小时"))) {
			WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,当前页面不支持");
			return true;
		} else if (str.contains("第") && str.contains("首")) {
			String chinese = BaseUtils.getChineseNumberString(str);
			if (!TextUtils.isEmpty(chinese)) {
				int number = BaseUtils.chineseToNumber(chinese);
				this.sendSelectIndex(context, number);
				return true;
			}
		} else if (str.contains("第") && str.contains("个")) {
			String chinese = BaseUtils.getChineseNumberString(str);
			if (!TextUtils.isEmpty(chinese)) {
				int number = BaseUtils.chineseToNumber(chinese);
				this.sendSelectIndex(context, number);
				return true;
			}
		} else if ((str.contains("播放") || str.contains("继续k歌") || str.contains("继续唱")) && str.length() < 6) {
			return this.sendControlAction(context, "Play");
		} else if (str.equals("play") || str.equals("resume") || (str.startsWith("play") && str.contains("song"))) {
			return this.sendControlAction(context, "Play");
		} else if ((str.contains("我的收藏") || str.contains("收藏的歌曲") || str.contains("我的歌单") || str.contains("我的最爱") || str.contains("收藏列表") || str.contains("收藏歌单"))) {
			return this.sendControlAction(context, "MyFavorites");
		} else if (str.contains("收藏这首歌") || str.contains("收藏本首歌")) {
			return this.sendControlAction(context, "AddToFavorites");
		}
		// From here on the text is treated as a search. Category keywords are tried first, then a
		// singer or song split.
		String name = KtvTextUtils.extractSongText(str);
		if (TextUtils.isEmpty(name)) return false;
		if (this.searchByCategory(name)) return true;
		String singer = "";
		String fallbackSong;
		try {
			// a trailing "的歌" means the text names a singer
			if (name.endsWith("的歌")) {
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
			fallbackSong = name;
		}
		String song = WordsUtils.deleteEndWords(name, "的歌");
		if (TextUtils.isEmpty(song)) return false;
		// The singer is looked up from the text only when the "的歌" form did not already supply
		// one.
		if (TextUtils.isEmpty(singer)) singer = this.resolveName(song);
		if (!TextUtils.isEmpty(singer)) {
			// The longer "singer的" prefix is removed first, so that "X的Y" leaves "Y" and not "的Y".
			song = WordsUtils.deleteSpecialWordAndBefore(song, singer + "的");
			song = WordsUtils.deleteSpecialWordAndBefore(song, singer);
		} else {
			// When no singer is found, the untrimmed extracted text is used as the song name.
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
	 * This always returns true, even if starting the service throws. The command then counts as
	 * handled and no other handler gets it.
	 */
	private boolean sendControlAction(Context context, String action) {
		try {
			MyLog.d(tag, "control action:" + action);
			Intent intent = new Intent();
			// The intent is addressed to musicPackage, which may differ from the app that
			// launch opens.
			intent.setPackage(this.musicPackage);
			intent.setAction("com.sellator.aispeech.action.ktv");
			Bundle bundle = new Bundle();
			bundle.putString("common", "control");
			bundle.putString("action", action);
			intent.putExtras(bundle);
			intent.addFlags(335544320);
			// From API 26, a service started from the background must use startForegroundService.
			// Older releases use startService.
			if (Build.VERSION.SDK_INT >= 26) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void announceInstalledStatus() {
		if (!BaseUtils.checkPackageInstalled(context, packageName)) {
			WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未找到语音版K歌软件");
		} else {
			WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装K歌软件，不需要再次下载安装！");
		}
	}

	/**
	 * Empty strings, rather than null, mark a missing singer or song, so the receiver always gets
	 * both keys.
	 */
	private boolean sendSearchRequest(Context context, String artist, String song) {
		try {
			MyLog.d(tag, "search singer:" + artist + ", song:" + song);
			Intent intent = new Intent();
			intent.setPackage(this.musicPackage);
			intent.setAction("com.sellator.aispeech.action.ktv");
			Bundle bundle = new Bundle();
			bundle.putString("common", "search");
			bundle.putString("singerName", artist);
			bundle.putString("songName", song);
			intent.putExtras(bundle);
			intent.addFlags(335544320);
			if (Build.VERSION.SDK_INT >= 26) {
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
	 * The index is sent as a string extra and is not checked, so a zero or out-of-range value is
	 * passed through as it is.
	 */
	private boolean sendSelectIndex(Context context, int index) {
		try {
			MyLog.d(tag, "select song index:" + index);
			Intent intent = new Intent();
			intent.setPackage(this.musicPackage);
			intent.setAction("com.sellator.aispeech.action.ktv");
			Bundle bundle = new Bundle();
			bundle.putString("common", "control");
			bundle.putString("PlaySongIndex", String.valueOf(index));
			intent.putExtras(bundle);
			intent.addFlags(335544320);
			if (Build.VERSION.SDK_INT >= 26) {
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
