/*
 * Turns spoken TV commands into actions in a live-TV player app: opening it, stepping channels
 * with simulated D-pad keys, or starting its player activity with a channel number.
 * handleVoiceText is the single dispatcher, and openByChannelName, nextChannel and preChannel all
 * pass text into it. For a named channel, resolveChannelId strips filler words, rewrites 中央/央视 N 套
 * forms to CCTVN and looks the result up in a cached text file. If that finds nothing, a Chinese
 * number in the query is used as the channel number instead. packageName is the one piece of
 * shared state, and every launch targets it.
 */
package com.android.live;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class HdpChannelController extends LiveChannelController {
	private Context context;
	private String logTag = "HdpLive";

	/**
	 * Default target package; setAppName and setPackageName both overwrite it, and openLive,
	 * hasLiveApp and launchChannel all read it.
	 */
	private String packageName = "com.heibaitv.player";
	/**
	 * 频道文件
	 */
	private final String channelInfoFileName = "hdp_channel_info";

	public HdpChannelController(Context context) {
		this.context = context;
	}

	@Override
	public void setLiveDataInfo(LiveDataInfo liveInfo) {

	}

	@Override
	public void setAppName(String packageName) {
		// Writes the same field as setPackageName, so whichever of the two is called last decides
		// the target.
		this.packageName = packageName;

	}

	@Override
	public void setPackageName(String livePackage) {
		this.packageName = livePackage;
	}

	@Override
	public void nextChannel() {
		MyLog.i(logTag, "nextChannel");
		// Goes through the text dispatcher, so the "下一台" branch sends a D-pad down key and plays
		// the changing sound.
		handleVoiceText("下一台");
	}

	@Override
	public void openLive() {
		try {
			// getLaunchIntentForPackage yields null when the package has no launch activity; the
			// NullPointerException from addFlags then lands in the catch and is only logged.
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.d(logTag, "open live tv failed, no live app installed.");
		}

	}

	@Override
	public void preChannel() {
		MyLog.i(logTag, "preChannel");
		handleVoiceText("上一台");
	}

	@Override
	public void updateLiveData(boolean force) {
	}

	@Override
	public boolean hasLiveApp() {
		boolean installed = false;
		if (BaseUtils.checkPackageInstalled(context,  packageName)) {
			installed = true;
		} else {
			installed = false;
		}
		return installed;
	}

	@Override
	public boolean needsLaunch() {
		return false;
	}

	@Override
	public boolean openByChannelNumber(String channel) {
		// Returns true whatever happens, because launchChannel catches and logs its own failures.
		launchChannel(context, channel);
		return true;
	}

	/**
	 * The order of checks matters: an open-live command wins first, then next and previous
	 * keywords, then a lookup by name in the channel file, and last a bare number. A query with a
	 * number that is also a general voice command returns false rather than being taken as a
	 * channel.
	 */
	public boolean handleVoiceText(String query) {
		if (TextUtils.isEmpty(query)) {
			return false;
		}
		// 打开直播
		if (ChannelTextUtils.isTvChannelCommand(query)) {
			openLive();
			return true;
		}

		// 下一个频道
		if (query.contains("下一个") || query.contains("下一台")
				|| query.contains("后一个") || query.contains("后一台")) {
			// Changes channel by injecting a key event instead of sending an intent to the player.
			WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_DPAD_DOWN);
			WordsUtils.sendAudioFileToSynthesizerService(context,
					"asr.audio.play.changing");
			return true;
		}

		// 上一个频道
		if (query.contains("上一个") || query.contains("上一台")
				|| query.contains("前一个") || query.contains("前一台")) {
			WordsUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_DPAD_UP);
			WordsUtils.sendAudioFileToSynthesizerService(context,
					"asr.audio.play.changing");
			return true;
		}

		// 跳转频道
		String channelId = resolveChannelId(query);
		if (TextUtils.isEmpty(channelId)) {
			String cn = BaseUtils.getChineseNumberString(query);
			if (TextUtils.isEmpty(cn)) {
				return false;
			} else {

				if (ChannelTextUtils.isGeneralVoiceCommand(query)) {
					return false;
				}
				// The number text is converted to an int and back to a string of digits before
				// launchChannel parses it again.
				int channelNum = BaseUtils.chineseToNumber(cn);
				launchChannel(context, String.valueOf(channelNum));
				WordsUtils.sendAudioFileToSynthesizerService(context,
						"asr.audio.play.changing");
				return true;
			}
		} else {
			launchChannel(context, channelId);
			WordsUtils.sendAudioFileToSynthesizerService(context,
					"asr.audio.play.changing");
			return true;
		}
	}

	@Override
	public long getLaunchDelay() {
		return 0;
	}

	@Override
	public boolean openByChannelName(String topPackage, String query) {
		MyLog.d(logTag, "top:" + topPackage + ", " + query);
		return handleVoiceText(query);
	}

	/**
	 * Names the player activity explicitly and passes the number as the int extra "ChannelNum".
	 * Any failure, such as a missing activity, is only printed.
	 */
	private void launchChannel(Context context, String channel) {
		try {
			MyLog.i(logTag, packageName + "," + "channel num:" + channel);
			// channel may already be Arabic digits (from handleVoiceText) or Chinese numerals
			// (from openByChannelNumber); both go through chineseToNumber before becoming the int extra.
			int channelNum = BaseUtils.chineseToNumber(channel);
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packageName,
					"hdp.player.LivePlayerNew"));
			intent.putExtra("ChannelNum", channelNum);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: "我想看中央八套" loses "我想看" and then "套", giving "中央八". It contains 中央 and the number
	 * text 八, so it becomes "CCTV八" and then "CCTV8", provided chineseToNumber maps 八 to 8.
	 */
	private String resolveChannelId(String query) {
		if (TextUtils.isEmpty(query)) {
			return null;
		}

		String cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
		String filePath = cacheDir + channelInfoFileName;
		query = WordsUtils.deleteSpecialWord(query, "我想看");
		query = WordsUtils.deleteSpecialWord(query, "我要看");
		query = WordsUtils.deleteSpecialWord(query, "频道");
		query = WordsUtils.deleteSpecialWord(query, "跳转到");
		query = WordsUtils.deleteSpecialWord(query, "打开");
		query = WordsUtils.deleteSpecialWord(query, "切换到");
		query = WordsUtils.deleteSpecialWord(query, "电视台");
		// Place names containing "台" keep that character so "烟台" is not cut to "烟"; only when "广东"
		// is also present, without "台山", is "台" still removed.
		if(query.contains("烟台")||query.contains("台州")||query.contains("台山")
				||query.contains("台北")||query.contains("港台")||query.contains("东台")){
			if(query.contains("广东") && !query.contains("台山")){
				query = WordsUtils.deleteSpecialWord(query, "台");
			}
		}else{
			query = WordsUtils.deleteSpecialWord(query, "台");
		}

		// 中央八套
		query = WordsUtils.replaceSpecialWord(query, "央视", "中央");
		query = WordsUtils.deleteSpecialWord(query, "套");
		if (query.contains("中央")) {
			String cn = BaseUtils.getChineseNumberString(query);
			if (!TextUtils.isEmpty(cn)) {
				query = WordsUtils.replaceSpecialWord(query, "中央", "CCTV");
				int channelNum = BaseUtils.chineseToNumber(cn);
				query = WordsUtils.replaceSpecialWord(query, cn,
						String.valueOf(channelNum));
			} else {
				query = WordsUtils.deleteSpecialWord(query, "中央");
			}
		}

		// The alias mapping runs after all rewriting, so aliases are matched against the
		// normalized text.
		final String channelName = ChannelTextUtils.mapChannelAlias(query);
		String channelId = null;
		try {
			// Any exception during the lookup leaves channelId null, which sends handleVoiceText
			// down its number fallback.
			channelId = findChannelId(filePath, channelName);
		} catch (Exception e) {
		}
		return channelId;
	}

	private String findChannelId(String filePath, String queryCn) {
		if (TextUtils.isEmpty(queryCn) || TextUtils.isEmpty(filePath)) {
			return null;
		}
		MyLog.d(logTag, "get channnel id, raw: " + queryCn);
		boolean isDigit = false;
		String number = BaseUtils.getChineseNumberString(queryCn);
		if (!TextUtils.isEmpty(number)) {
			// A query made only of number text returns null, so the caller treats it as a plain
			// channel number.
			if (number.length() == queryCn.length()) {
				return null;
			}
			queryCn = BaseUtils.formatToArabicNumber(queryCn);
			isDigit = true;
		}
		try {
			final List<String> lines = FileUtils.readLines(new File(
					filePath), "UTF-8");
			for (int i = 0; i < lines.size(); i++) {
				final String line = lines.get(i);
				if (TextUtils.isEmpty(line)) {
				} else if (isDigit) {
					// The file line is also converted to Arabic digits, so Chinese numerals in
					// channel names compare as digits against the query.
					String name = BaseUtils.formatToArabicNumber(line.toUpperCase());
					// Upper case, with dashes removed, so a line with "cctv-8" matches the query "CCTV8".
					name = WordsUtils.deleteSpecialWord(name, "-");
					if (ChannelTextUtils.containsChannel(name, queryCn)) {
						return BaseUtils.getChineseNumberString(line
								.substring(line.indexOf(" ")));
					}
				} else {
					// A query without a number is a plain substring test against the upper-cased
					// line; the first matching line wins.
					if (line.toUpperCase().contains(queryCn)) {
						return BaseUtils.getChineseNumberString(line
								.substring(line.indexOf(" ")));
					}
				}
			}
		} catch (Exception ex) {

		}
		return null;
	}

}
