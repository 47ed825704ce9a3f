/*
 * Turns a recognized voice phrase into commands for a karaoke app. dispatchCommand lower-cases the
 * text and tests it against ordered keyword groups in Chinese and English. The first group that
 * matches either launches the app, goes home, speaks a reply through the synthesizer service, or
 * starts the karaoke service with an intent carrying a control action, a song index or a
 * singer/song search. The open, next, previous and home-page entry points all go through that same
 * dispatcher. Text that matches no group is treated as a song request, and the setters must run
 * before any command.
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

/**
 * Adapts one configurable karaoke package to the KtvController interface, so the same class serves
 * any app that accepts the shared ktv action intent.
 */
public class GenericKaraokeController extends KtvController {

	/**
	 * Package opened by launch and checked by the install queries; stays null until setPackageName
	 * runs.
	 */
	private String packageName = null;
	/**
	 * Explicit target package for every service intent; a non-empty launch target always wins over
	 * the package-name fallback, whichever setter runs first.
	 */
	private String servicePackage = null;
	/**
	 * Reported through needsLaunchFirst so callers know whether to call launch before sending
	 * commands.
	 */
	private boolean customLaunch = false;
	private Context context;
	private String logTag = "OpenKaraok";

	public GenericKaraokeController(Context context) {
		this.context = context;
	}

	private String findSinger(String text) {
		return KtvTextUtils.findSinger(this.context, text);
	}

	/**
	 * The result always reflects the configured packageName field, whatever argument is passed in.
	 */
	@Override
	public boolean isAppInstalled(String packageName){		
		return BaseUtils.checkPackageInstalled(context, this.packageName);
	}

	@Override
	public String getPackageName() {
		return this.packageName;
	}

	@Override
	public boolean needsLaunchFirst() {
		return this.customLaunch;
	}

	/**
	 * The raw, singer and song variants all hand the whole phrase to dispatchCommand, which
	 * decides on its own whether it is a command or a search.
	 */
	@Override
	public boolean openByRawName(String words) {
		return dispatchCommand(this.context, words);
	}

	@Override
	public boolean openBySingerName(String words) {
		return dispatchCommand(this.context, words);
	}

	@Override
	public boolean openBySongName(String words) {
		return dispatchCommand(this.context, words);
	}

	/**
	 * Reuses the dispatcher with the phrase for "next song", so it ends in the same ToNext control
	 * action as a spoken request.
	 */
	@Override
	public void nextSong() {
		MyLog.i(logTag, "nextSong");
		openByRawName("下一首");
	}

	@Override
	public void launch() {
		MyLog.d(logTag, "open karaoke");
		try{
			BaseUtils.openAppPure(context, this.packageName, null);
		}catch(Exception e){
			// When the app cannot be opened, the user hears a spoken apology instead of the
			// exception reaching the caller.
			WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,该设备未添加语音K歌功能");
			MyLog.d(logTag, "open music fail, no music app installed!");	
		}		
	}

	@Override
	public void preSong() {
		MyLog.i(logTag, "preSong");
		openByRawName("上一首");
	}

	@Override
	public boolean openHomePage(String words) {
		return openByRawName(words);
	}

	/**
	 * Empty or null values are ignored, so an earlier valid target is never cleared.
	 */
	@Override
	public void setLaunchTarget(String servicePackage) {
		if(!TextUtils.isEmpty(servicePackage))
			this.servicePackage = servicePackage;
	}	

	/**
	 * Copies the package into servicePackage only when no launch target has been set yet. For
	 * example, with target S set first, setPackageName(P) leaves intents going to S.
	 */
	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
		if(TextUtils.isEmpty(this.servicePackage))
			this.servicePackage = packageName;
	}

	@Override
	public void setCustomLaunch(boolean customLaunch) {
		this.customLaunch = customLaunch;
	}

	/**
	 * No wait is requested between launching the app and sending it commands.
	 */
	@Override
	public long getLaunchDelay() {
		return 0;
	}
	
	/**
	 * Steps the microphone volume one notch up or down. Phrases containing neither the
	 * "bigger/add" nor the "smaller/reduce" character send nothing, yet the method still reports
	 * success.
	 */
	private boolean adjustMic(Context context, String words) {
		if (TextUtils.isEmpty(words))
			return true;

		if (words.contains("大") || words.contains("加"))
			sendControlAction(context, "UpMic");
		else if (words.contains("小") || words.contains("减")) 
			sendControlAction(context, "DownMic");
		return true;
	}
	
	/**
	 * Branch order is significant because many phrases hit several groups. For example, "退出全屏"
	 * (exit fullscreen, 4 chars) would also satisfy the later short "exit/return" test, but the
	 * fullscreen check runs first and wins. Returns false only for empty input, a null context or
	 * an unusable search text; otherwise it returns true.
	 */
	private boolean dispatchCommand(Context context, String words) {
		
		if (TextUtils.isEmpty(words) || context == null)
			return false;

		// Lower-casing lets the English checks and the "k歌" keyword match regardless of how the
		// recognizer capitalized them.
		String checkWords = words.toLowerCase();

		// Questions about downloading or installing karaoke are answered by voice and open
		// nothing.
		if ((checkWords.contains("唱歌") || checkWords.contains("k歌"))
		  && (checkWords.contains("下载") || checkWords.contains("安装"))) {
			reportStatus();
		} else if (KtvTextUtils.isOpenCommand(checkWords)) {			
			launch();
		} else if ((checkWords.contains("首页") && checkWords.length() < 6)
				|| checkWords.contains("点歌界面")
				|| checkWords.contains("点歌页面")
				|| checkWords.contains("点歌台")) {			
			launch();
		} else if ((checkWords.contains("退出")
				|| checkWords.contains("结束")
				|| checkWords.contains("关闭"))
				&& (checkWords.contains("应用")
						|| checkWords.contains("软件")
						|| checkWords.contains("k歌") || checkWords
							.contains("唱歌"))) {
			// Closing the app or karaoke returns the device to the home screen rather than sending
			// a control action.
			BaseUtils.baseLaunchHome(context);
		} else if (checkWords.contains("排行榜") || checkWords.contains("歌曲排行")) {
			return this.sendControlAction(context, "Leaderboard");
		} else if (checkWords.contains("热门歌曲") 
				|| checkWords.contains("热门榜") || checkWords.contains( "热门歌") 
				|| checkWords.contains("最热歌") || checkWords.contains("常唱歌") 
				|| checkWords.contains("常点歌") || checkWords.contains("常唱榜")
				|| checkWords.contains("常点榜") || checkWords.contains("热门点唱")
				|| checkWords.contains("热门点歌") || checkWords.contains("最热榜")) {
			return this.sendControlAction(context, "Popular");
		} else if (checkWords.contains("新歌速递")
				|| checkWords.contains("新歌榜") || checkWords.contains( "最新发布")
				|| checkWords.contains("最近新歌") || checkWords.contains("新歌排名")
				|| checkWords.contains("新歌排行") || checkWords.contains("新歌飙升")
				|| checkWords.contains("最新歌")) {
			return this.sendControlAction(context, "Latest");
		} else if (checkWords.contains("下一首") 
				|| checkWords.contains("切歌")
				|| checkWords.contains("不要这首歌") 
				|| checkWords.contains("跳过这首歌") 
				|| checkWords.contains("不唱这首歌")
				|| checkWords.contains("下一曲")
				|| checkWords.contains("下一个")) {
			// The Chinese next-song phrases are matched by substring, while the English ones below
			// mostly need an exact phrase.
			return this.sendControlAction(context, "ToNext");
		} else if (checkWords.equals("skip song") 
				|| checkWords.equals("skip") 
				|| checkWords.equals("next") 
				|| checkWords.equals("next song") 
				|| (checkWords.startsWith("skip") && checkWords.contains("song"))) {
			return this.sendControlAction(context, "ToNext");
		} else if (checkWords.contains("暂停")
				|| checkWords.contains("停止播放") 
				|| checkWords.contains("停止k歌") 
				|| (checkWords.contains("停止唱") && checkWords.length() < 6)) {
			// The "停止唱" (stop singing) case only counts in phrases under 6 chars, so longer
			// sentences containing it fall through.
			return this.sendControlAction(context, "Pause");
		} else if (checkWords.equals("pause") 
				|| checkWords.equals("stop") 
				|| (checkWords.startsWith("pause") && checkWords.contains("song"))) {
			return this.sendControlAction(context, "Pause");
		} else if ((checkWords.contains("重唱") 
				|| checkWords.contains("重听") 
				|| checkWords.contains("重新播放") 
				|| checkWords.contains("重新唱") 
				|| checkWords.contains("重新来") 
				|| checkWords.contains("重来一遍") 
				|| checkWords.contains("再唱一") 
				|| checkWords.contains("再来一") 
				|| checkWords.contains("重来一") 
				|| checkWords.contains("再听一"))
				&& (!checkWords.contains("我想唱")
				&& !checkWords.contains("我要唱")) && checkWords.length() < 8) {
			return this.sendControlAction(context, "Replay");
		} else if (checkWords.equals("replay") 
				|| (checkWords.startsWith("replay") && checkWords.contains("song"))) {
			return this.sendControlAction(context, "Replay");
		} else if (checkWords.contains("原唱")
				|| checkWords.contains("原音") 
				|| checkWords.contains("原声")) {
			// "Track" and "OriginTrack" are the two values the service receives for the vocal
			// mode. For the original-vocal words, the default is OriginTrack, and Track is kept
			// only when an off/cancel character appears without an on word. "关闭原唱" (turn off
			// original) therefore gives Track, and "原唱" alone gives OriginTrack.
			String track = "Track";
			if (checkWords.contains("开") 
		      || checkWords.contains("启用")
		      || checkWords.contains("开启")) {
			  track = "OriginTrack";
			} else if (!checkWords.contains("关")
					&& !checkWords.contains("消")) {
			  track = "OriginTrack";
			}

			return this.sendControlAction(context, track);
		} else if (checkWords.contains("original vocals") 
				|| checkWords.contains("original track") 
				|| checkWords.contains("artist vocals")) {
			String track = "Track";
			if (!checkWords.contains("off")) {
				track = "OriginTrack";
			}

			return this.sendControlAction(context, track);
		} else if (checkWords.contains("伴唱")
				|| checkWords.contains("伴奏") 
				|| checkWords.contains("伴音")) {
			// The accompaniment words invert that rule. The default is Track, and only an off word
			// without any on word switches to OriginTrack, so "关闭伴奏" (turn off backing) gives
			// OriginTrack.
			String track = "Track";
			if (!checkWords.contains("开") 
		      && !checkWords.contains("启用")
		      && !checkWords.contains("开启")
		      && checkWords.contains("关")) {
			  track = "OriginTrack";
			}

			return this.sendControlAction(context, track);
		} else if (checkWords.contains("backing vocals") 
				|| checkWords.contains("backing track") 
				|| checkWords.contains("switch to instrumental")) {
			String track = "Track";
			if (checkWords.contains("off")) {
				track = "OriginTrack";
			}

			return this.sendControlAction(context, track);
		} else if (checkWords.contains("升一个音调")) {
			return this.sendControlAction(context, "UpTone");
		} else if (checkWords.contains("降一个音调")) {
			return this.sendControlAction(context, "DownTone");
		} else if (checkWords.contains("恢复原调")) {
			return this.sendControlAction(context, "OriginTone");
		} else if (checkWords.contains("全屏") && checkWords.contains("退出")) {
			// The exit-fullscreen test must precede the plain fullscreen test, or every fullscreen
			// phrase would enter fullscreen.
			return this.sendControlAction(context, "ExitFullscreen");
		} else if (checkWords.contains("全屏")) {
			return this.sendControlAction(context, "Fullscreen");
		} else if ((checkWords.contains("停止") 
				|| checkWords.contains("返回") 
				|| checkWords.contains("结束") 
				|| checkWords.contains("退出")) && checkWords.length() < 6 && !checkWords.contains("停止录音")) {
			return this.sendControlAction(context, "Return");
		} else if (checkWords.equals("stop") 
				|| checkWords.equals("close") 
				|| checkWords.equals("exit")) {
			return this.sendControlAction(context, "Return");
		} else if (checkWords.contains("上一页")
				|| checkWords.contains("前一页") 
				|| checkWords.contains("前面一页")) {
			return this.sendControlAction(context, "PrePage");
		} else if (checkWords.contains("下一页") 
				|| checkWords.contains("后一页") 
				|| checkWords.contains("后面一页")) {
			return this.sendControlAction(context, "NextPage");
		} else if (checkWords.contains("开始录音")) {
			return this.sendControlAction(context, "StartRec");
		} else if (checkWords.contains("停止录音")) {
			return this.sendControlAction(context, "StopRec");
		} else if (checkWords.contains("play back recording") 
				|| checkWords.contains("start recording") 
				|| checkWords.contains("record my performance")) {
			return this.sendControlAction(context, "StartRec");
		} else if (checkWords.contains("stop recording")) {
			return this.sendControlAction(context, "StopRec");
		} else if (checkWords.contains("麦克风")
				&& (checkWords.contains("音量") 
						|| checkWords.contains("声音") 
						|| checkWords.contains("声"))) {
			// The whole phrase is passed on so adjustMic can pick the direction from its wording.
			return this.adjustMic(context, checkWords);		
		} else if (checkWords.contains("上一首")
				|| checkWords.contains("上一曲")
				|| checkWords.contains("上一个")) {
			return this.sendControlAction(context, "ToPrevious");
		} else if ((checkWords.contains("快进") 
				|| checkWords.contains("快退") 
				|| checkWords.contains("倒退") 
				|| checkWords.contains("后退") 
				|| checkWords.contains("前进") 
				|| checkWords.contains("向前")) 
			&& (checkWords.contains("分") 
					|| checkWords.contains("秒") 
					|| checkWords.contains("小时"))) {
			// Seeking by minutes, seconds or hours only gets a spoken "not supported on this page"
			// reply; returning true still marks the phrase as handled.
			WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
			return true;
		} else {
			// Index requests are tested before the short "play" check, so "播放第三首" (play the third,
			// 5 chars) selects an item rather than resuming. If no number is found, the chain is
			// skipped and the phrase drops to the song search below.
			if (checkWords.contains("第") 
					&& checkWords.contains("首")) {
				String nums = BaseUtils.getChineseNumberString(checkWords);
				if (!TextUtils.isEmpty(nums)) {
					int i = BaseUtils.chineseToNumber(nums);					
					return this.sendSelectIndex(context, i);
				}
			} else if (checkWords.contains("第") 
					&& checkWords.contains("个")) {
				String nums = BaseUtils.getChineseNumberString(checkWords);
				if (!TextUtils.isEmpty(nums)) {
					int i = BaseUtils.chineseToNumber(nums);					
					return this.sendSelectIndex(context, i);
				}
			} else if ((checkWords.contains("播放") 
					|| checkWords.contains("继续k歌") 
					|| checkWords.contains("继续唱")) && checkWords.length() < 6) {
				// Resume words count only in phrases under 6 chars, so longer "play …" requests
				// become searches.
				return this.sendControlAction(context, "Play");
			} else if (checkWords.equals("play") 
					|| checkWords.equals("resume") 
					|| (checkWords.startsWith("play") && checkWords.contains("song"))) {
				return this.sendControlAction(context, "Play");
			} else if (checkWords.contains("我的收藏")
					|| checkWords.contains("收藏的歌曲")
					|| checkWords.contains("我的歌单")
					|| checkWords.contains("我的最爱")
					|| checkWords.contains("收藏列表")
					|| checkWords.contains("收藏歌单")) {
				return this.sendControlAction(context, "MyFavorites");
			} else if (checkWords.contains("收藏这首歌")
					|| checkWords.contains("收藏本首歌")) {
				return this.sendControlAction(context, "AddToFavorites");
			}

			// anything else is treated as a song search
			String originSongName = KtvTextUtils.extractSongText(checkWords);
			if (TextUtils.isEmpty(originSongName))
				return false;
			
			String singer = "";
			String song = originSongName;
			try {
				// A phrase ending in "的歌" (songs of) names only a singer. With "听X的歌" the suffix
				// and the leading "听" are removed, leaving singer X and an empty song before the
				// steps below.
				if (originSongName.endsWith("的歌")) {
					singer = WordsUtils.deleteEndWords(originSongName, "的歌");
					singer = WordsUtils.deleteStartWords(singer, "唱");
					singer = WordsUtils.deleteStartWords(singer, "听");
					song = "";
					originSongName = singer;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For ordinary requests singerArtist is the extracted text itself, because it has no
			// "的歌" ending.
			String singerArtist = WordsUtils.deleteEndWords(originSongName, "的歌");
			if (TextUtils.isEmpty(singerArtist))
				return false;
			
			String songName = singerArtist;
			// With no singer found yet, findSinger looks for a known singer in the text. Its
			// result serves as both the singer and the flag that decides whether the singer must
			// be stripped from the song name.
			if (TextUtils.isEmpty(singer)) {
				songName = findSinger(singerArtist);
				singer = songName;
			}
			
			if (!TextUtils.isEmpty(songName)) {
				//在歌名中去掉歌手
				song = WordsUtils.deleteSpecialWordAndBefore(singerArtist, singer + "的");
				song = WordsUtils.deleteSpecialWordAndBefore(song, singer);
			} 
			
			// Either field may be empty; the receiving service gets both keys regardless.
			return sendSearchAction(context, singer, song);
		}
		// Reached by the branches that launch, go home or speak a reply without returning earlier.
		return true;
	}
	
	/**
	 * Sends a named action to the karaoke service as extras "common" = "control" and "action" =
	 * name. Failures are only printed, so callers always get true.
	 */
	private boolean sendControlAction(Context ctx, String action) {
		try {
			MyLog.d(logTag, "control action:" + action);
			Intent intent = new Intent();
			intent.setPackage(this.servicePackage);
			intent.setAction("com.sellator.aispeech.action.ktv");
			Bundle bundle = new Bundle();
			bundle.putString("common", "control");
			bundle.putString("action", action);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// From Android 8.0 (API 26) background service starts go through
			// startForegroundService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ctx.startForegroundService(intent);
			} else {
				ctx.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
	
	/**
	 * Answers install questions by voice, based on whether the configured package is present.
	 */
	private void reportStatus(){
		boolean installed = BaseUtils.checkPackageInstalled(context, this.packageName);
		if(installed)
			WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装K歌软件，不需要再次下载安装！");
		else
			WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未找到语音版K歌软件");
	}
	
	/**
	 * Uses the same action string as control commands but marks the extras as "search", with
	 * singerName and songName.
	 */
	private boolean sendSearchAction(Context ctx, String singer, String song) {
	    try {
	    	MyLog.d(logTag, "search singer:" + singer + ", song:" + song);
	        Intent intent = new Intent();
	        intent.setPackage(this.servicePackage);
	        intent.setAction("com.sellator.aispeech.action.ktv");
	        Bundle bundle = new Bundle();
	        bundle.putString("common", "search");
	        bundle.putString("singerName", singer);
	        bundle.putString("songName", song);
	        intent.putExtras(bundle);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	            ctx.startForegroundService(intent);
	        else
	            ctx.startService(intent);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return true;
	}

	/**
	 * Sends a list position as a decimal string under the PlaySongIndex key instead of an action
	 * name, with the same control marker and delivery as sendControlAction.
	 */
	private boolean sendSelectIndex(Context ctx, int index) {
	    try {
	        MyLog.d(logTag, "select song index:" + index);
	        Intent intent = new Intent();
	        intent.setPackage(this.servicePackage);
	        intent.setAction("com.sellator.aispeech.action.ktv");
	        Bundle bundle = new Bundle();
	        bundle.putString("common", "control");
	        bundle.putString("PlaySongIndex", String.valueOf(index));
	        intent.putExtras(bundle);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	            ctx.startForegroundService(intent);
	        else
	            ctx.startService(intent);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return true;
	}
}
