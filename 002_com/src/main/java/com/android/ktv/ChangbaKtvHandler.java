/*
 * Turns recognized voice text into actions on an external karaoke TV app. The three openBy* entry
 * points and openHomePage all pass the text to dispatchCommand, which rewrites some misheard
 * endings and then picks one of two ordered phrase tables. The choice depends on the CHANNEL_ID
 * meta-data of the installed package. A matched phrase does one of four things: opens a screen
 * through a VIEW intent on a custom-scheme URI, sends a control broadcast whose "Command" extra
 * may carry Index, Value, Flag, Artist or Song, speaks a refusal through the synthesizer service,
 * or returns to the launcher. Unmatched text falls through to list and category lookups and
 * finally to a singer/song search. packageName drives the install check, the channel check and
 * launch, while targetPackage addresses every control broadcast.
 */
package com.android.ktv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

/**
 * KtvController adapter whose public overrides feed one shared command parser; there is no
 * per-entry-point logic beyond dispatch.
 */
public class ChangbaKtvHandler extends KtvController {
	/**
	 * Held for the object's lifetime and used by helpers even when a different Context is passed
	 * in, so openPage-style calls always start activities from this one.
	 */
	private Context context;
	private String logTag = "ChangbaKtv";
	/**
	 * Package that is checked for installation and channel meta-data and is launched by launch();
	 * setPackageName replaces it.
	 */
	private String packageName = "com.changba.sd";
	/**
	 * Receiver package of every control broadcast; it starts equal to packageName and is only
	 * replaced by a non-empty value from setLaunchTarget.
	 */
	private String targetPackage;

	public ChangbaKtvHandler(Context context) {
		this.context = context;
		targetPackage = packageName;
	}

	@Override
	public boolean isAppInstalled(String pkg) {
		// The result comes from the packageName field, so it follows setPackageName rather than
		// the pkg argument.
		return BaseUtils.checkPackageInstalled(context, packageName);
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public boolean openHomePage(String cmd) {
		// The home page request goes through the full phrase parser, so the spoken text, not a
		// fixed screen, decides what opens.
		return openByRawName(cmd);
	}

	@Override
	public void setLaunchTarget(String pkg) {
		// A null or empty value is ignored, which keeps the previous broadcast target in place.
		if (!TextUtils.isEmpty(pkg))
			targetPackage = pkg;
	}

	@Override
	public void setPackageName(String pkg) {
		this.packageName = pkg;
		// The constructor already fills targetPackage and setLaunchTarget never empties it, so
		// this assignment leaves the broadcast target unchanged; use setLaunchTarget to redirect
		// broadcasts.
		if (TextUtils.isEmpty(targetPackage)) 
			targetPackage = packageName;
	}

	@Override
	public void setCustomLaunch(boolean customLaunch) {		
	}

	@Override
	public boolean openByRawName(String cmd) {
		// The raw, singer and song entry points behave identically; any singer/song split is
		// derived later from the text itself.
		return dispatchCommand(context, cmd);
	}

	@Override
	public boolean openBySingerName(String cmd) {
		return dispatchCommand(context, cmd);
	}

	@Override
	public boolean openBySongName(String cmd) {
		return dispatchCommand(context, cmd);
	}

	@Override
	public void launch() {
		MyLog.d(logTag,  "open karaoke");
		try {
			// Any exception from opening the app, such as the package being absent, is answered
			// with a spoken apology instead of propagating.
			BaseUtils.openAppPure(context, packageName, null);
		} catch (Exception e) {
			WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未添加语音K歌功能");
			MyLog.d(logTag, "open music fail, no music app installed!");
		}
	}

	@Override
	public boolean needsLaunchFirst() {
		return false;
	}

	@Override
	public void nextSong() {
		MyLog.i(logTag, "nextSong");
		// The fixed phrase "下一首" is run through dispatch; the next-song branch of either table
		// matches it by substring and broadcasts "Play next", unless an earlier branch claims it
		// first.
		openByRawName("下一首");
	}

	@Override
	public long getLaunchDelay() {
		return 0;
	}

	@Override
	public void preSong() {
		MyLog.i(logTag, "preSong");
	}

	/**
	 * Decides which phrase table dispatchCommand uses. It returns true only when the package's
	 * meta-data holds the int CHANNEL_ID equal to 263.
	 */
	private boolean isChannelMatch(Context context) {
		int channelId = 0;
		PackageManager pm = context.getPackageManager();
		
		try {
			// An uninstalled package throws here and a missing meta-data bundle fails on the next
			// line; both are swallowed, so the result is false.
			ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for an absent key, which also yields false.
			channelId = ai.metaData.getInt("CHANNEL_ID");
			MyLog.d(logTag, "got meta channel, " + channelId);
			if (channelId == 263) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}
	
	/**
	 * Ordered else-if chain in which the first matching branch wins, so moving a branch changes
	 * which phrases reach it. The method returns true for every matched phrase, including spoken
	 * refusals. It returns false only when nothing matches and no search keyword survives, or when
	 * a page intent fails.
	 */
	private boolean parseKtvCommand(Context context, String command) {
		boolean ret = true;
		String audioStr = "";
		// Lower-casing lets upper-case forms such as "K歌" or "KTV榜" match the lower-case literals
		// below.
		String text = command.toLowerCase();
		// "第N首"/"第N个" addresses an entry of the song list
		boolean isOrdinal = text.contains("第") && (text.contains("首") || text.contains("个"));

		// handle "唱歌", "下载", "安装" command
		if ((text.contains("唱歌") || text.contains("k歌"))
				&& (text.contains("下载") || text.contains("安装"))) {
			// This install query is tested before the open command check, so a phrase such as
			// "下载唱歌" reports install status instead of launching.
			checkInstallStatus();
			ret = true;
		} else if (KtvTextUtils.isOpenCommand(text)) {
			if (text.endsWith("我的k歌")) {
				ret = openPage(this.context, "my_page");
			} else {
				launch();
				ret = true;
			}
		} else if (text.endsWith("拼音点歌") && text.length() < (2 + 5)) {
			// This table answers pinyin and singer ordering with speech, whereas the legacy table
			// opens pages for them. The limit length < 7 allows a two-character prefix plus the
			// four-character phrase: "打开拼音点歌" (6) matches, but a longer sentence falls through.
			ret = true;
			audioStr = "抱歉, 暂不支持该指令";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if (text.endsWith("歌手点歌") && text.length() < (2 + 5)) {
			ret = true;
			audioStr = "抱歉, 暂不支持该指令";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if ((text.endsWith("我的k歌") || text.endsWith("个人中心") ) && text.length() < (2 + 5)) {
			ret = openPage(this.context, "my_page");
		} else if (text.endsWith("分类点歌") && text.length() < (2 + 5)) {
			// The category phrase opens a song list detail. The type argument is appended raw, so
			// "2&id=1" becomes both a type and an id query parameter.
			ret = openSongListDetail(this.context, "2&id=1");
		} else if (text.endsWith("全部歌单") && text.length() < (2 + 5)) {
			ret = openListTab(this.context, "0");
		} else if ((text.endsWith("推荐歌单") || text.endsWith("热门歌单"))) {
			// Unlike most page phrases, this one has no length limit, so any sentence ending with
			// these words opens the list tab.
			ret = openListTab(this.context, "0");
		} else if ((text.endsWith("首页")) && text.length() < (2 + 5)) {
			launch();
			ret = true;
		} else if ((text.endsWith("手机点歌") || text
				.endsWith("\u2f3f机扫码") || text.endsWith("微信点歌") || text.endsWith("扫码") || text.endsWith("扫码点歌"))) {
			// Several phone, WeChat and scan-code endings all lead to the same QR page.
			ret = openPage(this.context, "page_QR");
		} else if ((text.endsWith("我的作品")) && text.length() < (2 + 5)) {
			ret = openPage(this.context, "my_page_product");
		} else if ((text.endsWith("本地作品") || text.endsWith("本地录音") || text.endsWith("录音作品"))
				&& text.length() < (2 + 5)) {
			ret = openSongListDetail(this.context, "18");
		} else if ((text.contains("会员购买") || text.contains("开通会员") || text.contains("会员页面"))) {
			ret = openPage(this.context, "subscribe_page");
		} else if ((text.endsWith("演唱会")) && text.length() < (1 + 5)) {
			// Here the limit is length < 6, so only "演唱会" with at most two leading characters
			// opens the video list.
			ret = openVideoList(this.context, "0");
		} else if ((text.endsWith("教唱视频") || text.contains("唱歌教学"))) {
			ret = openListTab(this.context, "1");
		} else if ((text.endsWith("教唱分栏") || text.endsWith("教唱专区"))) {
			ret = openListTab(this.context, "1");
		} else if ((text.contains("退出") || text.contains("结束")
				|| text.contains("关闭"))
				&& (text.contains("应用") || text.contains("软件")
						|| text.contains("k歌") || text.contains("唱歌"))) {
			// The app-exit branch sits above the short "退出" Back branch. As a result "退出k歌" goes
			// to the launcher, while a bare "退出" later becomes a Back command.
			BaseUtils.baseLaunchHome(context);
			ret = true;
		} else if ((text.endsWith("排行榜") || text.endsWith("歌曲排行")
				|| text.endsWith("k歌榜") || text.endsWith("ktv榜"))) {
			ret = openSongListDetail(this.context, "8&id=10");
		} else if (!text.contains("抖音热门") && (text.endsWith("热门歌曲") || text.endsWith("热门榜")
				|| text.endsWith("热门歌") || text.endsWith("最热歌")
				|| text.endsWith("热门点唱") || text.endsWith("热门点歌") || text
					.endsWith("最热榜"))) {
			// Texts containing "抖音热门" are kept out of this branch so they can reach
			// routeSongCategory, where "抖音热门" has its own list.
			ret = openSongListDetail(this.context, "8&id=0");
		} else if ((text.endsWith("常唱歌") || text.endsWith("常唱歌曲")
				|| text.endsWith("常点歌") || text.endsWith("常唱榜")
				|| text.endsWith("常点榜") || (text.endsWith("常唱") && text
				.contains("打开")))) {
			ret = openSongListDetail(this.context, "20");
		} else if ((text.endsWith("新歌速递") || text.endsWith("新歌榜")
				|| text.endsWith("最新发布") || text.endsWith("最近新歌")
				|| text.endsWith("新歌排名") || text.endsWith("新歌排行")
				|| text.endsWith("新歌飙升") || text.endsWith("最新歌"))) {
			ret = openSongListDetail(this.context, "8&id=1");
		} else if (text.endsWith("热搜榜")) {
			ret = openSongListDetail(this.context, "8&id=6");
		} else if (text.endsWith("粤语榜")) {
			ret = openSongListDetail(this.context, "8&id=9");
		} else if ((text.contains("抖音") && (text.contains("热唱")))) {
			ret = openSongListDetail(this.context, "8&id=8");
		} else if ((text.contains("下一首") || text.contains("切歌")
				|| text.contains("不要这首歌") || text.contains("跳过这首歌")
				|| text.contains("不唱这首歌") || text.contains("下一曲") || text
					.contains("下一个"))) {
			// Matching is by substring, so longer requests such as "帮我切歌" also skip the song.
			ret = sendCommand(this.context, "Play next");
		} else if (text.contains("暂停") && text.length() < (1 + 5)) {
			// Pause needs length < 6 so that sentences which merely mention "暂停" are not taken as
			// a pause.
			ret = sendCommand(this.context, "Pause");
		} else if ((text.contains("停止播放") || text.contains("结束播放")
				|| text.contains("停止k歌") || (text.contains("停止唱") && text
				.length() < (2 + 4)))) {
			// "停止唱" alone needs length < 6, while the other stop phrases match in any length.
			ret = sendCommand(this.context, "Stop");
		} else if ((text.contains("重唱") || text.contains("重听") || text.contains("重播") 
				|| text.contains("重新播放") || text.contains("重新唱") || text.contains("重新来")
				|| text.contains("重来一遍") || text.contains("再唱一") || text.contains("再来一") 
				|| text.contains("重来一") || text.contains("再听一"))
				&& !text.contains("我想唱") && !text.contains("我要唱") && text.length() < (2 + 6)) {
			// Replay words must occur in a text under eight characters that contains neither "我想唱"
			// nor "我要唱". Requests like those go on to the search fallback.
			ret = sendCommand(this.context, "ReSing");
		} else if (text.contains("伴奏") && (text.contains("音量") || text.contains("声音") || text.contains("声"))) {
			// Accompaniment volume is tested before the accompaniment switch branch, which
			// excludes the same volume words. This keeps "伴奏声音调大" a volume change.
			ret = handleMusicVolumeCommand(context, text);
		} else if (text.contains("原唱") || text.contains("原音") || text.contains("原声")) {
			// && binds tighter than ||, so the flag is true when any "on" word appears, or when
			// neither "关" nor "消" appears. For example, "关闭原唱" gives false and a bare "原唱" gives
			// true.
			ret = switchOriginal(context, text.contains("开") || text.contains("启用") || text.contains("开启") 
					|| !text.contains("关") && !text.contains("消"));
		} else if (text.contains("伴唱") || (text.contains("伴奏") && !(text.contains("音量") || text.contains("声音") || text.contains("声"))) || text.contains("伴音")) {
			// Accompaniment phrases switch the original vocal on only when "关" is present and no
			// "on" word is. "关闭伴唱" gives true, while "打开伴奏" and a bare "伴唱" give false.
			ret = switchOriginal(context, !text.contains("开") && !text.contains("启用") && !text.contains("开启") 
					&& text.contains("关"));
		} else if (text.contains("打分") || text.contains("评分")) {
			// Same on/off rule as the original-vocal branch: a bare "打分" enables scoring and
			// "取消打分" disables it.
			ret = switchScoring(context, text.contains("开") || text.contains("启用") || text.contains("开启") 
					|| !text.contains("关") && !text.contains("消"));
		} else if ((text.contains("音调") && (text.contains("高") || text.contains("升") || text.contains("加") || text.contains("大")))) {
			// The raise test runs first, so a text containing both a raise and a lower word sends
			// +1.
			ret = adjustTone(context, 1);
		} else if ((text.contains("音调") && (text.contains("低") || text.contains("降") || text.contains("减") || text.contains("小")))) {
			ret = adjustTone(context, -1);
		} else if (text.contains("恢复原调")) {
			// Recognized but unsupported phrases are answered by speech and still return true, so
			// callers see them as handled rather than unmatched.
			ret = true;
			audioStr = "抱歉, 暂不支持该指令";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if (text.contains("全屏") && text.contains("退出")) {
			ret = true;
			audioStr = "抱歉, 暂不支持该指令";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if ((text.contains("全屏"))) {
			ret = true;
			audioStr = "抱歉, 暂不支持该指令";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if ((text.startsWith("返回") || text.endsWith("退出"))
				&& text.length() < (2 + 4)) {
			// Back needs a text under six characters that starts with "返回" or ends with "退出".
			// Longer exit requests were already taken by the app-exit branch when they name the
			// app.
			ret = sendCommand(this.context, "Back");
		} else if ((text.contains("上一页") || text.contains("上页")
				|| text.contains("前一页") || text.contains("前面一页"))) {
			ret = sendCommand(this.context, "PrePage");
		} else if ((text.contains("下一页") || text.contains("下页")
				|| text.contains("后一页") || text.contains("后面一页"))) {
			ret = sendCommand(this.context, "NextPage");
		} else if (text.contains("开始录音")) {
			ret = true;
			audioStr = "抱歉,当前页面不支持";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if (text.contains("停止录音")) {
			ret = true;
			audioStr = "抱歉,当前页面不支持";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if ((text.contains("麦克风") || text.contains("话筒"))
				&& (text.contains("音量") || text.contains("声音") || text.contains("声"))) {
			// Microphone volume uses the same number and direction rules as accompaniment volume,
			// through its own broadcast command.
			ret = handleMicVolumeCommand(context, text);
		} else if (text.contains("音效") && (text.contains("模式") || text.contains("换")) 
				|| (text.contains("效果") && (text.contains("模式") || text.contains("换"))) 
				|| ((text.contains("效果") || text.contains("模式") || text.contains("音效")) && 
						(text.contains("入门") || text.contains("专业") || text.contains("唱将") || text.contains("天王")))) {
			// Matches effect or mode words combined with a change word, or any of them combined
			// with a level name. adjustEffect then picks the level from the text.
			ret = adjustEffect(context, text);
		} else if ((text.contains("上一首")) || text.contains("上一曲") || text.contains("上一个")) {
			ret = true;
			audioStr = "抱歉,当前页面不支持";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if ((text.contains("快进") || text.contains("快退") || text.contains("倒退") 
				|| text.contains("后退")  || text.contains("前进")  || text.contains("向前"))
				&& (text.contains("分") || text.contains("秒") || text.contains("小时"))) {
			// Seeking is refused only when a time unit is present; bare "前进" without a unit falls
			// through to later branches.
			ret = true;
			audioStr = "抱歉,当前页面不支持";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if (isOrdinal && !TextUtils.isEmpty(BaseUtils.getChineseNumberString(text))) {
			// Spoken positions are one-based. For example, if "第三首" yields 3, the song helpers
			// send Index 2. A "删除" keyword takes priority over "置顶", and everything else selects
			// the song.
			String numStr = BaseUtils.getChineseNumberString(text);
			int index = BaseUtils.chineseToNumber(numStr);
			if (text.contains("删除")) {
				ret = deleteSong(this.context, index);
			} else if (text.contains("置顶")) {
				ret = topSong(this.context, index);
			} else {
				ret = selectSong(this.context, index);
			}
		} else if (!isOrdinal && (text.contains("播放") || text.contains("继续k歌") 
				|| text.contains("继续唱")) && text.length() < (2 + 4)) {
			// isOrdinal keeps "播放第…首" phrases whose number could not be extracted from turning
			// into a plain Play. The length limit under six chars keeps longer play requests for
			// the search fallback.
			ret = sendCommand(this.context, "Play");
		} else if (!isOrdinal && (text.contains("收藏这首歌") || text.contains("收藏本首歌"))) {
			ret = true;
			audioStr = "抱歉, 暂不支持该指令";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if (!isOrdinal && text.endsWith("与明星合唱")) {
			// In this table the star-duet phrase opens the video list with type 2 instead of a
			// main page section.
			ret = openVideoList(this.context, "2");
		} else {
			// Fallback for all unmatched text. Category lists are tried first, then the text is
			// split into singer and song and sent as a search.
			String singerSong = KtvTextUtils.extractSongText(text);
			if (routeSongCategory(singerSong)) {
				ret = true;
			} else if (!TextUtils.isEmpty(singerSong)) {
				String singer = "";
				String song;
				try {
					// A text like "唱X的歌" is taken as a request for singer X. "的歌" and a leading
					// "唱" or "听" are stripped, the song stays empty, and singerSong is narrowed to
					// the singer.
					if (singerSong.endsWith("的歌")) {
						singer = WordsUtils.deleteEndWords(singerSong, "的歌");

						singer = WordsUtils.deleteStartWords(singer, "唱");
						singer = WordsUtils.deleteStartWords(singer, "听");
						song = "";
						singerSong = singer;
					} else {
						singer = "";
						song = singerSong;
					}
				} catch (Exception e) {
					e.printStackTrace();
					song = singerSong;
				}

				// For the singer form this keyword is the bare singer; otherwise it is the whole
				// extracted text minus a trailing "的歌".
				String keyword = WordsUtils.deleteEndWords(singerSong,
						"的歌");
				// An empty keyword reports the phrase as unhandled instead of sending an empty
				// search.
				if (TextUtils.isEmpty(keyword))
					return false;

				// When no "…的歌" form was found, a singer is looked up inside the keyword.
				if (TextUtils.isEmpty(singer))
					singer = findSinger(keyword);

				if (!TextUtils.isEmpty(singer)) {
					// The longer marker "singer的" is removed before the bare singer name, so a
					// possessive form loses the particle along with the name and leaves the song
					// title.
					song = WordsUtils.deleteSpecialWordAndBefore(keyword,
							singer + "的");
					song = WordsUtils.deleteSpecialWordAndBefore(song, singer);
				}

				// searchSong returns false only when both singer and song are empty; otherwise
				// this branch reports success.
				ret = searchSong(this.context, singer, song);
			} else {
				ret = false;
			}
		}

		return ret;
	}
	
	/**
	 * Speaks one of two fixed messages depending on whether packageName is installed; nothing is
	 * downloaded or installed here.
	 */
	private void checkInstallStatus() {
		if (BaseUtils.checkPackageInstalled(context, packageName)) {
			WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装K歌软件，不需要再次下载安装！");
		} else {
			WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,该设备未找到语音版K歌软件");
		}
	}


	private String findSinger(String text) {
		return KtvTextUtils.findSinger(context, text);
	}

	/**
	 * Builds a "Search" control broadcast and adds Artist and Song extras only when non-empty, so
	 * a singer-only request carries no Song key. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast
	 * reach the app even when it is in the stopped state. A send failure is only printed, and the
	 * method still returns true.
	 */
	private boolean searchSong(Context ctxt, String singer, String song) {
		try {
			MyLog.d(logTag, "search singer:" + singer + ", song:" + song);
			if (TextUtils.isEmpty(singer) && TextUtils.isEmpty(song)) {
				return false;
			}

			Intent intent = new Intent();
			intent.setPackage(targetPackage);
			intent.setAction("com.changba.tv.action.control");
			Bundle bundle = new Bundle();
			bundle.putString("Command", "Search");
			if (!TextUtils.isEmpty(singer)) {
				bundle.putString("Artist", singer);
			}
			if (!TextUtils.isEmpty(song)) {
				bundle.putString("Song", song);
			}
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			ctxt.sendBroadcast(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * Entry shared by every public open method. Empty text or a null context returns false before
	 * any package lookup is done.
	 */
	private boolean dispatchCommand(Context context, String command) {
		String text = command;
		if (TextUtils.isEmpty(text))
			return false;

		if (context == null)
			return false;

		// normalize misrecognized endings to "榜"
		if (text.endsWith("版")) {
			// For example, "热搜版" becomes "热搜榜", so it reaches the branch that matches that ending.
			text = WordsUtils.replaceSpecialWord(text, "版", "榜");
		}

		if (text.endsWith("绑")) {
			text = WordsUtils.replaceSpecialWord(text, "绑", "榜");
		}

		// The channel meta-data is read again on every call, so a reinstall or a package change
		// takes effect on the next command.
		return isChannelMatch(context) ? 
				parseKtvCommand(context, text) : 
				parseLegacyCommand(context, text);
	}

	/**
	 * Same branch order and helpers as parseKtvCommand, but most screens are opened through
	 * openPage with page names. The table adds favorites, selected-song and shop phrases. Its
	 * fallback tries openRankList and then openMainPageSection before searching.
	 */
	private boolean parseLegacyCommand(Context context, String command) {
		boolean ret = true;
		String audioStr = "";
		String text = command.toLowerCase();
		// "第N首"/"第N个" addresses an entry of the song list
		boolean isOrdinal = text.contains("第") && (text.contains("首") || text.contains("个"));
	
		// handle "唱歌", "下载", "安装" command
		if ((text.contains("唱歌") || text.contains("k歌"))
				&& (text.contains("下载") || text.contains("安装"))) {
			checkInstallStatus();
			ret = true;
		} else if (KtvTextUtils.isOpenCommand(text)) {
			if (text.endsWith("我的k歌")) {
				ret = openPage(this.context, "my_page");
			} else {
				launch();
				ret = true;
			}
		} else if (text.endsWith("拼音点歌") && text.length() < (2 + 5)) {
			// In this table the pinyin and singer phrases open their pages, within the same length
			// limit of under seven characters.
			ret = openPage(this.context, "pinyin_page");
		} else if (text.endsWith("歌手点歌") && text.length() < (2 + 5)) {
			ret = openPage(this.context, "singer_page");
		} else if (text.endsWith("分类点歌") && text.length() < (2 + 5)) {
			ret = openPage(this.context, "category_page&id=26");
		} else if (text.endsWith("热门排行") && text.length() < (2 + 5)) {
			ret = openPage(this.context, "ranklist_page&id=83");
		} else if ((text.endsWith("我的k歌") || text.endsWith("个人中心") ) && text.length() < (2 + 5)) {
			ret = openPage(this.context, "my_page");
		} else if ((text.endsWith("已唱歌曲") || text.endsWith("唱过的歌") || text
				.contains("最近唱过")) && text.length() < (2 + 5)) {
			ret = openPage(this.context, "history_page");
		} else if ((text.endsWith("歌单推荐")) && text.length() < (2 + 5)) {
			ret = openPage(this.context, "songsheet_page&id=19");
		} else if ((text.endsWith("首页")) && text.length() < (2 + 5)) {
			launch();
			ret = true;
		} else if (text.endsWith("歌\u2f3f点歌") && text.length() < (2 + 5)) {
			ret = openPage(this.context, "singer_detail_page&id=9880");
		} else if (text.endsWith("歌曲演唱") && text.length() < (2 + 5)) {
			ret = openPage(this.context, "record_page&id=1");
		} else if ((text.endsWith("手机点歌") || text
				.endsWith("\u2f3f机扫码") || text.endsWith("微信点歌") || text.endsWith("扫码") || text.endsWith("扫码点歌"))) {
			ret = openPage(this.context, "page_QR");
		} else if ((text.endsWith("我的作品")) && text.length() < (2 + 5)) {
			ret = openPage(this.context, "my_page_product");
		} else if ((text.endsWith("本地作品") || text.endsWith("本地录音") || text.endsWith("录音作品"))
				&& text.length() < (2 + 5)) {
			ret = openPage(this.context, "my_page_local_record");
		} else if ((text.endsWith("猜你喜欢") || text.endsWith("今日推荐"))
				&& text.length() < (2 + 5)) {
			ret = openPage(this.context, "guess_page");
		} else if (text.endsWith("登录页面")) {
			ret = openPage(this.context, "login_page");
		} else if ((text.contains("会员购买") || text.contains("开通会员") || text.contains("会员页面"))) {
			ret = openPage(this.context, "subscribe_page");
		} else if ((text.endsWith("副歌专区"))) {
			ret = openPage(this.context, "chorus_page");
		} else if ((text.endsWith("演唱会")) && text.length() < (1 + 5)) {
			ret = openPage(this.context, "concert_video_page&id=1");
		} else if ((text.endsWith("教唱视频"))) {
			ret = openPage(this.context, "main_page&id=12");
		} else if ((text.endsWith("教唱分栏"))) {
			ret = openPage(this.context, "main_page&id=12&subid=1");
		} else if ((text.endsWith("教唱专区"))) {
			ret = openPage(this.context, "main_page&id=12&subid=1");
		} else if ((text.endsWith("麦克风指南"))) {
			ret = openPage(this.context, "mic_connect_shop_page");
		} else if ((text.contains("退出") || text.contains("结束") || text.contains("关闭"))
				&& (text.contains("应用") || text.contains("软件")
						|| text.contains("k歌") || text.contains("唱歌"))) {
			// As in the other table, this app-exit branch must stay above the short "退出" Back
			// branch.
			BaseUtils.baseLaunchHome(context);
			ret = true;
		} else if ((text.endsWith("排行榜") || text.endsWith("歌曲排行"))) {
			ret = openPage(this.context, "main_page&id=4&subid=1");
		} else if ((text.endsWith("热门歌曲") || text.endsWith("热门榜")
				|| text.endsWith("热门歌") || text.endsWith("最热歌")
				|| text.endsWith("常唱歌") || text.endsWith("常唱歌曲")
				|| text.endsWith("常点歌") || text.endsWith("常唱榜")
				|| text.endsWith("常点榜") || text.endsWith("热门点唱")
				|| text.endsWith("热门点歌") || (text.endsWith("常唱") && text
				.contains("打开")) || text.endsWith("最热榜"))) {
			// Hot and frequently-sung phrases share one page here, and there is no "抖音" exclusion
			// as in the other table.
			ret = openPage(this.context, "main_page&id=4&subid=2");
		} else if ((text.endsWith("新歌速递") || text.endsWith("新歌榜")
				|| text.endsWith("最新发布") || text.endsWith("最近新歌")
				|| text.endsWith("新歌排名") || text.endsWith("新歌排行")
				|| text.endsWith("新歌飙升") || text.endsWith("最新歌"))) {
			ret = openPage(this.context, "main_page&id=4&subid=1");
		} else if (text.endsWith("热搜榜")) {
			ret = openPage(this.context, "main_page&id=4&subid=6");
		} else if (text.endsWith("成就榜")) {
			ret = openPage(this.context, "main_page&id=4&subid=4");
		} else if (text.endsWith("潜力榜")) {
			ret = openPage(this.context, "main_page&id=4&subid=3");			
		} else if ((text.contains("下一首") || text.contains("切歌")
				|| text.contains("不要这首歌") || text.contains("跳过这首歌")
				|| text.contains("不唱这首歌") || text.contains("下一曲") || text
					.contains("下一个"))) {
			ret = sendCommand(this.context, "Play next");
		} else if (text.contains("暂停") && text.length() < (1 + 5)) {
			ret = sendCommand(this.context, "Pause");
		} else if ((text.contains("停止播放") || text.contains("结束播放")
				|| text.contains("停止k歌") || (text.contains("停止唱") && text
				.length() < (2 + 4)))) {
			ret = sendCommand(this.context, "Stop");
		} else if ((text.contains("重唱") || text.contains("重听") || text.contains("重播") 
				|| text.contains("重新播放") || text.contains("重新唱") || text.contains("重新来")
				|| text.contains("重来一遍") || text.contains("再唱一") || text.contains("再来一") 
				|| text.contains("重来一") || text.contains("再听一"))
				&& !text.contains("我想唱") && !text.contains("我要唱") && text.length() < (2 + 6)) {
			ret = sendCommand(this.context, "ReSing");
		} else if (text.contains("伴奏") && (text.contains("音量") || text.contains("声音") || text.contains("声"))) {
			ret = handleMusicVolumeCommand(context, text);	
		} else if (text.contains("原唱") || text.contains("原音") || text.contains("原声")) {
			ret = switchOriginal(context, text.contains("开") || text.contains("启用") || text.contains("开启") 
					|| !text.contains("关") && !text.contains("消"));
		} else if (text.contains("伴唱") || (text.contains("伴奏") && !(text.contains("音量") || text.contains("声音") || text.contains("声"))) || text.contains("伴音")) {
			ret = switchOriginal(context, !text.contains("开") && !text.contains("启用") && !text.contains("开启") 
					&& text.contains("关"));
		} else if (text.contains("打分") || text.contains("评分")) {
			ret = switchScoring(context, text.contains("开") || text.contains("启用") || text.contains("开启") 
					|| !text.contains("关") && !text.contains("消"));
		} else if ((text.contains("音调") && (text.contains("高") || text.contains("升") || text.contains("加") || text.contains("大")))) {
			ret = adjustTone(context, 1);
		} else if ((text.contains("音调") && (text.contains("低") || text.contains("降") || text.contains("减") || text.contains("小")))) {
			ret = adjustTone(context, -1);
		} else if (text.contains("恢复原调")) {
			ret = true;
			audioStr = "抱歉, 暂不支持该指令";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);	
		} else if (text.contains("全屏") && text.contains("退出")) {
			ret = true;
			audioStr = "抱歉, 暂不支持该指令";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if ((text.contains("全屏"))) {
			ret = true;
			audioStr = "抱歉, 暂不支持该指令";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if ((text.startsWith("返回") || text.endsWith("退出"))
				&& text.length() < (2 + 4)) {
			ret = sendCommand(this.context, "Back");
		} else if ((text.contains("上一页") || text.contains("上页")
				|| text.contains("前一页") || text.contains("前面一页"))) {
			ret = sendCommand(this.context, "PrePage");
		} else if ((text.contains("下一页") || text.contains("下页")
				|| text.contains("后一页") || text.contains("后面一页"))) {
			ret = sendCommand(this.context, "NextPage");
		} else if (text.contains("开始录音")) {
			ret = true;
			audioStr = "抱歉,当前页面不支持";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if (text.contains("停止录音")) {
			ret = true;
			audioStr = "抱歉,当前页面不支持";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if ((text.contains("麦克风") || text.contains("话筒"))
				&& (text.contains("音量") || text.contains("声音") || text.contains("声"))) {
			ret = handleMicVolumeCommand(context, text);
		} else if (text.contains("音效") && (text.contains("模式") || text.contains("换")) 
				|| (text.contains("效果") && (text.contains("模式") || text.contains("换"))) 
				|| ((text.contains("效果") || text.contains("模式") || text.contains("音效")) && 
						(text.contains("入门") || text.contains("专业") || text.contains("唱将") || text.contains("天王")))) {
			ret = adjustEffect(context, text);
		} else if ((text.contains("上一首")) || text.contains("上一曲") || text.contains("上一个")) {
			ret = true;
			audioStr = "抱歉,当前页面不支持";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if ((text.contains("快进") || text.contains("快退") || text.contains("倒退") 
				|| text.contains("后退")  || text.contains("前进")  || text.contains("向前"))
				&& (text.contains("分") || text.contains("秒") || text.contains("小时"))) {
			ret = true;
			audioStr = "抱歉,当前页面不支持";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if (isOrdinal && !TextUtils.isEmpty(BaseUtils.getChineseNumberString(text))) {
			String numStr = BaseUtils.getChineseNumberString(text);
			int index = BaseUtils.chineseToNumber(numStr);
			if (text.contains("删除")) {
				ret = deleteSong(this.context, index);
			} else if (text.contains("置顶")) {
				ret = topSong(this.context, index);
			} else {
				ret = selectSong(this.context, index);
			}
		} else if (!isOrdinal && (text.contains("播放") || text.contains("继续k歌") 
				|| text.contains("继续唱")) && text.length() < (2 + 4)) {
			ret = sendCommand(this.context, "Play");
		} else if (!isOrdinal && (text.endsWith("我的收藏") || text.endsWith("收藏的歌曲") || text.endsWith("我的歌单") 
				|| text.endsWith("我的最爱") || text.endsWith("收藏列表") || text.endsWith("打开收藏")
				|| text.endsWith("收藏歌单"))) {
			// Favorites phrases match only as endings and only for non-ordinal text, so "收藏这首歌"
			// reaches the refusal below instead.
			ret = openPage(this.context, "my_page_favorite");
		} else if (!isOrdinal && (text.contains("收藏这首歌") || text.contains("收藏本首歌"))) {
			ret = true;
			audioStr = "抱歉, 暂不支持该指令";
            WordsUtils.sendAudioTextToSynthesizerService(context, audioStr);
		} else if (!isOrdinal && text.endsWith("已点歌曲")) {
			ret = openPage(this.context, "page_selected_song_list");
		} else if (!isOrdinal && (text.contains("商城")) && text.length() < (2 + 4)) {
			// The shop phrase requires length under six, so longer sentences containing "商城" fall
			// through to search.
			ret = openPage(this.context, "shop_page");
		} else {
			String singerSong = KtvTextUtils.extractSongText(text);
			// Rank lists are tried first. "广场舞" therefore opens ranklist id 31 from openRankList
			// instead of main_page id 8 from openMainPageSection.
			if (openRankList(singerSong)) {
				ret = true;
			} else if (openMainPageSection(singerSong)) {
				ret = true;
			} else if (!TextUtils.isEmpty(singerSong)) {
				String singer = "";
				String song;
				try {
					if (singerSong.endsWith("的歌")) {
						singer = WordsUtils.deleteEndWords(singerSong, "的歌");

						singer = WordsUtils.deleteStartWords(singer, "唱");
						singer = WordsUtils.deleteStartWords(singer, "听");
						song = "";
						singerSong = singer;
					} else {
						singer = "";
						song = singerSong;
					}
				} catch (Exception e) {
					e.printStackTrace();
					song = singerSong;
				}

				String keyword = WordsUtils.deleteEndWords(singerSong,
						"的歌");
				if (TextUtils.isEmpty(keyword))
					return false;

				if (TextUtils.isEmpty(singer))
					singer = findSinger(keyword);

				if (!TextUtils.isEmpty(singer)) {
					song = WordsUtils.deleteSpecialWordAndBefore(keyword,
							singer + "的");
					song = WordsUtils.deleteSpecialWordAndBefore(song, singer);
				}

				ret = searchSong(this.context, singer, song);
			} else {
				ret = false;
			}
		}

		return ret;
	}
	
	/**
	 * Opens the video list with a VIEW intent built on the fixed package literal, not on
	 * targetPackage. FLAG_ACTIVITY_NEW_TASK is needed because the held Context need not be an
	 * Activity. Any exception, such as no matching activity, gives false.
	 */
	private boolean openVideoList(Context ctxt, String type) {
        try {
            MyLog.d(logTag, "songlist," + type);
	        String url = "cbtv://changba/videolist?type=" + type;
	        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
	        intent.setPackage("com.changba.sd");
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        ctxt.startActivity(intent);
            return true;
        } catch (Exception e) {}
        return false;	
	}

	/**
	 * Strips "的歌", then "的歌曲", then "歌曲" from the end before matching, so "伤感的歌曲" becomes "伤感".
	 * Genre words need fewer than six characters after stripping, which keeps longer titles for
	 * search. Returns false when nothing matches; otherwise it returns openPage's result.
	 */
	private boolean openRankList(String text) {
		boolean ret = true;
		String listName = WordsUtils.deleteEndWords(text, "的歌");
		listName = WordsUtils.deleteEndWords(listName, "的歌曲");
		listName = WordsUtils.deleteEndWords(listName, "歌曲");
		if (listName.endsWith("民歌榜")) {
			ret = openPage(this.context, "ranklist_page&id=83");
		} else if (listName.endsWith("广场舞")) {
			ret = openPage(this.context, "ranklist_page&id=31");
		} else if (listName.endsWith("经典榜")) {
			ret = openPage(this.context, "ranklist_page&id=56");
		} else if (listName.endsWith("校园榜")) {
			ret = openPage(this.context, "ranklist_page&id=29");
		} else if (listName.endsWith("抖音榜")) {
			ret = openPage(this.context, "ranklist_page&id=11");
		} else if (listName.endsWith("影视榜")) {
			ret = openPage(this.context, "ranklist_page&id=39");
		} else if (listName.contains("流行") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=9");
		} else if (listName.contains("嘻哈") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=713");
		} else if (listName.contains("民谣") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=45");
		} else if (listName.contains("摇滚") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=42");
		} else if (listName.contains("古风") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=66");
		} else if (listName.contains("思念") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=44");
		} else if (listName.contains("幸福") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=511");
		} else if (listName.contains("治愈") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=444");
		} else if (listName.contains("孤独") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=71");
		} else if (listName.contains("伤感") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=15");
		} else if (listName.contains("激情") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=82");
		} else if (listName.contains("综艺") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=87");
		} else if (listName.contains("网络") && listName.length() < 6) {
			ret = openPage(this.context, "ranklist_page&id=32");
		} else {
			return false;
		}

		return ret;
	}

	/**
	 * Uses the same suffix stripping as openRankList and returns the song-list helper's result, or
	 * false when no category ending matches. "二零一零后" and "2010后" are tested before the shorter
	 * "一零后" and "10后" forms. Children categories need fewer than six characters.
	 */
	private boolean routeSongCategory(String text) {
		String cate = text;
		cate = WordsUtils.deleteEndWords(cate, "的歌");
		cate = WordsUtils.deleteEndWords(cate, "的歌曲");
		cate = WordsUtils.deleteEndWords(cate, "歌曲");

		if (cate.endsWith("普通话")) {
			return openSongListDetail(context, "2&id=1");
		} else if (cate.endsWith("广场舞")) {
			return openSongListDetail(context, "2&id=31");
		} else if (cate.endsWith("粤语")) {
			return openSongListDetail(context, "2&id=36");
		} else if (cate.endsWith("闽南语")) {
			return openSongListDetail(context, "2&id=76");
		} else if (cate.endsWith("抖音热门")) {
			return openSongListDetail(context, "2&id=32");
		} else if ((cate.endsWith("儿童") || cate.endsWith("儿歌"))
				&& cate.length() < 6) {
			return openSongListDetail(context, "2&id=33");
		} else if (cate.endsWith("男女对唱")) {
			return openSongListDetail(context, "2&id=14");
		} else if (cate.endsWith("经典红歌")) {
			return openSongListDetail(context, "2&id=64");
		} else if (cate.endsWith("一九八零前") || cate.endsWith("1980前")) {
			return openSongListDetail(context, "2&id=822");
		} else if (cate.endsWith("八零后") || cate.endsWith("80后")) {
			return openSongListDetail(context, "2&id=823");
		} else if (cate.endsWith("九零后") || cate.endsWith("90后")) {
			return openSongListDetail(context, "2&id=823");
		} else if (cate.endsWith("零零后") || cate.endsWith("00后")) {
			return openSongListDetail(context, "2&id=824");
		} else if (cate.endsWith("二零一零后") || cate.endsWith("2010后")) {
			return openSongListDetail(context, "2&id=825");
		} else if (cate.endsWith("一零后") || cate.endsWith("10后")) {
			return openSongListDetail(context, "2&id=825");
		}

		return false;
	}

	/**
	 * The short forms "广场舞", "vip" and "演唱会" count only under six characters after stripping. The
	 * longer "…专区" endings match at any length.
	 */
	private boolean openMainPageSection(String text) {
		String section = text;
		section = WordsUtils.deleteEndWords(section, "的歌");
		section = WordsUtils.deleteEndWords(section, "的歌曲");
		section = WordsUtils.deleteEndWords(section, "歌曲");

		if (section.endsWith("推荐歌单") || section.endsWith("热门歌单")) {
			return openPage(context, "main_page&id=1");
		} else if (section.endsWith("趣味玩法")) {
			return openPage(context, "main_page&id=2");
		} else if (section.endsWith("点歌台") || section.endsWith("点歌界面")
				|| section.endsWith("点歌页面")) {
			return openPage(context, "main_page&id=3");
		} else if (section.endsWith("排行榜")) {
			return openPage(context, "main_page&id=4");
		} else if (section.endsWith("儿童专区")) {
			return openPage(context, "main_page&id=5");
		} else if (section.endsWith("长辈专区")) {
			return openPage(context, "main_page&id=6");
		} else if (section.endsWith("与明星合唱")) {
			return openPage(context, "main_page&id=7");
		} else if (section.endsWith("广场舞专区")
				|| (section.endsWith("广场舞") && section.length() < 6)) {
			return openPage(context, "main_page&id=8");
		} else if (section.endsWith("汽车生活")) {
			return openPage(context, "main_page&id=9");
		} else if ((section.endsWith("vip") && section.length() < 6)
				|| section.endsWith("会员尊享") || section.endsWith("会员专区")) {
			return openPage(context, "main_page&id=10");
		} else if (section.endsWith("演唱会专区")
				|| (section.endsWith("演唱会") && section.length() < 6)) {
			return openPage(context, "main_page&id=11");
		} else if (section.endsWith("教唱专区")) {
			return openPage(context, "main_page&id=12");
		}

		return false;
	}
	
	/**
	 * The step defaults to 1 and is replaced by a Chinese number found in the text. "大" or "加"
	 * gives a positive step and "小" or "减" a negative one; with neither, the step is positive. If
	 * the number read from "伴奏音量调小三" is 3, Value -3 is sent. Always returns true.
	 */
	private boolean handleMusicVolumeCommand(Context ctxt, String text) {
		String vol = text;
		if (TextUtils.isEmpty(vol)) return true;
		
		String numStr = BaseUtils.getChineseNumberString(text);
		int num = 1;
		if (!TextUtils.isEmpty(numStr)) {
			num = BaseUtils.chineseToNumber(numStr);
		}

		if (text.contains("大") || text.contains("加")) {
			adjustMusicVolume(ctxt, num);
		} else if (text.contains("小") || text.contains("减")) {
			adjustMusicVolume(ctxt, -num);
		} else {
			adjustMusicVolume(ctxt, num);
		}

		return true;		
	}

	/**
	 * Same number and direction rules as handleMusicVolumeCommand, sent as a microphone volume
	 * change.
	 */
	private boolean handleMicVolumeCommand(Context ctxt, String text) {		
		String vol = text;
		if (TextUtils.isEmpty(vol)) return true;
		
		String numStr = BaseUtils.getChineseNumberString(text);
		int num = 1;
		if (!TextUtils.isEmpty(numStr)) {
			num = BaseUtils.chineseToNumber(numStr);
		}

		if (text.contains("大") || text.contains("加")) {
			adjustMicVolume(ctxt, num);
		} else if (text.contains("小") || text.contains("减")) {
			adjustMicVolume(ctxt, -num);
		} else {
			adjustMicVolume(ctxt, num);
		}

		return true;
	}

	/**
	 * Generic control broadcast carrying only the Command extra, addressed to targetPackage. It
	 * returns true even when sending throws.
	 */
	private boolean sendCommand(Context ctxt, String command) {
		try {
			MyLog.d(logTag, "control action:" + command);
			Intent intent = new Intent();
			intent.setPackage(targetPackage);
			intent.setAction("com.changba.tv.action.control");
			Bundle bundle = new Bundle();
			bundle.putString("Command", command);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			ctxt.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Builds the jump URI by appending the page string raw, so "main_page&id=4&subid=1" also
	 * supplies id and subid query parameters. Failure to start the activity gives false.
	 */
	private boolean openPage(Context ctxt, String page) {
		try {
            MyLog.d(logTag, "p," + page);
	        String url = "cbtv://changba/jump?page=" + page;
	        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
	        intent.setPackage("com.changba.sd");
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        ctxt.startActivity(intent);
            return true;
        } catch (Exception e) {}
        return false;
	}

	/**
	 * The id becomes the type query parameter of the list-tab URI; the result follows the same
	 * true/false rule as openPage.
	 */
	private boolean openListTab(Context ctxt, String id) {
        try {
            MyLog.d(logTag, "songlist," + id);
	        String url = "cbtv://changba/listtab?type=" + id;
	        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
	        intent.setPackage("com.changba.sd");
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        ctxt.startActivity(intent);
            return true;
        } catch (Exception e) {}
        return false;
	}	

	/**
	 * Type strings such as "8&id=10" are appended raw and so carry an extra id parameter into the
	 * URI.
	 */
	private boolean openSongListDetail(Context ctxt, String id) {
        try {
            MyLog.d(logTag, "songlist," + id);
	        String url = "cbtv://changba/songlistdetail?type=" + id;
	        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
	        intent.setPackage("com.changba.sd");
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        ctxt.startActivity(intent);
            return true;
        } catch (Exception e) {}
        return false;
	}

	/**
	 * Converts the one-based spoken position to a zero-based Index; Math.max keeps 1 and 0 both at
	 * Index 0, and a negative value also becomes 0.
	 */
	private boolean selectSong(Context ctxt, int index) {
		try {
			MyLog.d(logTag, "select song index:" + index);
			Intent intent = new Intent();
			intent.setPackage(targetPackage);
			intent.setAction("com.changba.tv.action.control");
			Bundle bundle = new Bundle();
			bundle.putString("Command", "Play");
			bundle.putInt("Index", Math.max(0, index - 1));
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			ctxt.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Same Index conversion as selectSong, sent with the "DeleteSong" command.
	 */
	private boolean deleteSong(Context ctxt, int index) {
		try {
			MyLog.d(logTag, "delete song index:" + index);
			Intent intent = new Intent();
			intent.setPackage(targetPackage);
			intent.setAction("com.changba.tv.action.control");
			Bundle bundle = new Bundle();
			bundle.putString("Command", "DeleteSong");
			bundle.putInt("Index", Math.max(0, index - 1));
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			ctxt.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Same Index conversion as selectSong, sent with the "TopSong" command.
	 */
	private boolean topSong(Context ctxt, int index) {
		try {
			MyLog.d(logTag, "top song index:" + index);
			Intent intent = new Intent();
			intent.setPackage(targetPackage);
			intent.setAction("com.changba.tv.action.control");
			Bundle bundle = new Bundle();
			bundle.putString("Command", "TopSong");
			bundle.putInt("Index", Math.max(0, index - 1));
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			ctxt.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * The parser passes only +1 or -1 as the tone step.
	 */
	private boolean adjustTone(Context ctxt, int value) {
		try {
			MyLog.d(logTag, "AdjustTone:" + value);
			Intent intent = new Intent();
			intent.setPackage(targetPackage);
			intent.setAction("com.changba.tv.action.control");
			Bundle bundle = new Bundle();
			bundle.putString("Command", "AdjustTone");
			bundle.putInt("Value", value);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			ctxt.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Value is a signed step from the volume handler, negative for a decrease.
	 */
	private boolean adjustMusicVolume(Context ctxt, int value) {
		try {
			MyLog.d(logTag, "AdjustMusicVolume:" + value);
			Intent intent = new Intent();
			intent.setPackage(targetPackage);
			intent.setAction("com.changba.tv.action.control");
			Bundle bundle = new Bundle();
			bundle.putString("Command", "AdjustMusicVolume");
			bundle.putInt("Value", value);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			ctxt.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Flag carries the on/off result worked out by the parser's scoring branch.
	 */
	private boolean switchScoring(Context ctxt, boolean enable) {
		try {
			MyLog.d(logTag, "SwitchScoring:" + enable);
			Intent intent = new Intent();
			intent.setPackage(targetPackage);
			intent.setAction("com.changba.tv.action.control");
			Bundle bundle = new Bundle();
			bundle.putString("Command", "SwitchScoring");
			bundle.putBoolean("Flag", enable);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			ctxt.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Both the original-vocal and the accompaniment branches end here, with opposite readings of
	 * the same on/off words.
	 */
	private boolean switchOriginal(Context ctxt, boolean enable) {
		try {
			MyLog.d(logTag, "switchOriginal:" + enable);
			Intent intent = new Intent();
			intent.setPackage(targetPackage);
			intent.setAction("com.changba.tv.action.control");			
			Bundle bundle = new Bundle();
			bundle.putString("Command", "SwitchOriginal");
			bundle.putBoolean("Flag", enable);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			ctxt.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Level words are checked in a fixed order and the first present wins. Text with no level
	 * word, such as "换个音效", sends 0, the same value as "入门".
	 */
	private boolean adjustEffect(Context ctxt, String text) {
		try {
			MyLog.d(logTag, "AdjustEffect:" + text);
			int effect = 0;
			if (text.contains("入门")) {
				effect = 0;
			} else if (text.contains("专业")) {
				effect = 1;
			} else if (text.contains("唱将")) {
				effect = 2;
			} else if (text.contains("天王")) {
				effect = 3;
			}
			Intent intent = new Intent();
			intent.setPackage(targetPackage);
			intent.setAction("com.changba.tv.action.control");			
			Bundle bundle = new Bundle();
			bundle.putString("Command", "AdjustEffect");
			bundle.putInt("Value", effect);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			ctxt.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Value is a signed step from handleMicVolumeCommand, negative for a decrease.
	 */
	private boolean adjustMicVolume(Context ctxt, int value) {
		try {
			MyLog.d(logTag, "AdjustMicVolume:" + value);
			Intent intent = new Intent();
			intent.setPackage(targetPackage);
			intent.setAction("com.changba.tv.action.control");
			Bundle bundle = new Bundle();
			bundle.putString("Command", "AdjustMicVolume");
			bundle.putInt("Value", value);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			ctxt.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

}
