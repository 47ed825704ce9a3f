/*
 * Maps spoken TV commands onto a live-TV app by sending it action intents whose Bundle carries a
 * "from" tag, plus a channel number or id. openByChannelName is the dispatcher, and
 * openByChannelNumber forwards to it. It checks, in order, for an install hint, opening the app,
 * next or previous, a lookup by name and a number fallback. resolveChannelId normalizes the query,
 * and findChannelIdInJson searches a JSON channel list in the cache directory for the matching
 * epgId. The shared sendChannelIntent sends each channel action to whatever packageName holds.
 */
package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaokuChannelController extends LiveChannelController {
	private Context context;
	private String logTag = "Xiaoku";

	/**
	 * Read by openLive, hasLiveApp and sendChannelIntent.
	 */
	private String packageName = "com.system.miui.cool.iptv";
	/**
	 * 频道文件
	 */
	private final String channelInfoFileName = "mk_channel_info";

	public XiaokuChannelController(Context context) {
		this.context = context;
	}

	/**
	 * Only logs; nothing is shown to the user.
	 */
	private void showInstallHint() {
		MyLog.i(logTag, "install openLive");
	}
	
	@Override
	public void setLiveDataInfo(LiveDataInfo liveInfo) {

	}

	/**
	 * Ignores the app name, so packageName changes only through setPackageName.
	 */
	@Override
	public void setAppName(String appName){
	}
	
	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public void nextChannel() {
		MyLog.i(logTag, "nextChannel Default");
		try {
			Bundle bundle = new Bundle();
			// Every action intent sent by this class carries this "from" value.
			bundle.putString("from", "DemoBrand");
			sendChannelIntent(
					context,
					"com.system.miui.cool.iptv.action.CALL_CHANNEL_NEXT",
					bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void openLive() {
		MyLog.i(logTag, "openLive Default");
		try {
			// An empty package is skipped without effect. A null launch intent throws at addFlags,
			// and the catch drops it silently.
			if (!TextUtils.isEmpty(packageName)) {
				Intent intent = context.getPackageManager()
						.getLaunchIntentForPackage(packageName);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				context.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void preChannel() {
		MyLog.i(logTag, "preChannel Default");

		try {
			Bundle bundle = new Bundle();
			bundle.putString("from", "DemoBrand");
			sendChannelIntent(
					context,
					"com.system.miui.cool.iptv.action.CALL_CHANNEL_PRE",
					bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		// Channel switching goes through the spoken-command handler.
		return openByChannelName(packageName, channel);
	}

	@Override
	public boolean openByChannelName(String topPackage, String query) {
		MyLog.d(logTag, "top:" + topPackage + ", " + query);

		if (TextUtils.isEmpty(query)) {
			return false;
		}

		// The download or install request is checked before the open-live test, so such a query
		// never opens the app.
		if (query.contains("小酷电视")
				&& (query.contains("下载") || query.contains("安装"))) {
			showInstallHint();
			return true;
		}

		// 打开直播
		if (ChannelTextUtils.isTvChannelCommand(query)) {
			openLive();
			return true;
		}

		// 下一个频道
		if (query.contains("下一个") || query.contains("下一台")
				|| query.contains("后一个") || query.contains("后一台")) {
			nextChannel();
			// The changing sound plays even when the intent failed, since nextChannel discards the
			// send result.
			WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
			return true;
		}

		// 上一个频道
		if (query.contains("上一个") || query.contains("上一台")
				|| query.contains("前一个") || query.contains("前一台")) {
			preChannel();
			WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
			return true;
		}

		// 跳转频道
		String channelId = resolveChannelId(query);
		MyLog.d(logTag, "got :" + channelId);
		if (TextUtils.isEmpty(channelId)) {
			// Fallback: 八 would become the string "8" and be sent as the "channel_num" extra. A
			// general voice command holding a number still returns false.
			String cn = BaseUtils.getChineseNumberString(query);
			if (TextUtils.isEmpty(cn)) {
				return false;
			} else {
				if (ChannelTextUtils.isGeneralVoiceCommand(query)) {
					return false;
				}
				int channelNum = BaseUtils.chineseToNumber(cn);
				playChannelByNum(context, String.valueOf(channelNum));
				WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
				return true;
			}
		} else {
			// The call returns true even when sendChannelIntent reports failure.
			playChannelById(context, channelId);
			WordsUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
			return true;
		}
	}

	@Override
	public long getLaunchDelay() {
		return 1000;
	}

	private String resolveChannelId(String query) {
		if (TextUtils.isEmpty(query)) {
			return null;
		}

		// Normalization matches the text-file controller. Example: "央视一套" becomes "中央一套", then
		// "中央一", then "CCTV一", then "CCTV1", and the lookup uses "cctv1".
		String cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
		String filePath = cacheDir + channelInfoFileName;
		query = WordsUtils.deleteSpecialWord(query, "我想看");
		query = WordsUtils.deleteSpecialWord(query, "我要看");
		query = WordsUtils.deleteSpecialWord(query, "频道");
		query = WordsUtils.deleteSpecialWord(query, "跳转到");
		query = WordsUtils.deleteSpecialWord(query, "打开");
		query = WordsUtils.deleteSpecialWord(query, "切换到");
		query = WordsUtils.deleteSpecialWord(query, "电视台");
		// Place names containing "台" keep it so "台州" stays intact; with "广东" also present, and no
		// "台山", "台" is still removed.
		if(query.contains("烟台")||query.contains("台州")||query.contains("台山")||query.contains("台北")||query.contains("港台")||query.contains("东台")){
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

		final String channelName = ChannelTextUtils.mapChannelAlias(query);
		String channelId = null;
		try {
			// The query is lowercased, and so are the channel names from the file, so "cctv8"
			// matches "CCTV8" too.
			channelId = findChannelIdInJson(filePath, channelName.toLowerCase());
		} catch (Exception e) {
		}
		return channelId;
	}

	/**
	 * Expected layout: an array of groups, each with a "channels" array whose items have
	 * "channelName" and "epgId". The first name that contains the query wins; a number in the query
	 * must not be followed by another digit, so "cctv1" does not take "cctv10".
	 */
	private String findChannelIdInJson(String jsonPath, String queryCn) {
		if (TextUtils.isEmpty(queryCn) || TextUtils.isEmpty(jsonPath)) {
			return null;
		}
		MyLog.d(logTag, "get channnel id, raw: " + queryCn);
		boolean isDigit = false;
		String number = BaseUtils.getChineseNumberString(queryCn);
		if (!TextUtils.isEmpty(number)) {
			// A query that is only number text returns null, so openByChannelName falls back to
			// playing by number.
			if (number.length() == queryCn.length()) {
				return null;
			}
			queryCn = BaseUtils.formatToArabicNumber(queryCn);
			isDigit = true;
		}
		try {
			final String json = readChannelFile(jsonPath);
			final JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				// The try wraps each whole group. A malformed channel ends the scan of its group,
				// but later groups are still searched.
				try {
					final JSONObject group = jsonArray.getJSONObject(i);
					final JSONArray channels = group.getJSONArray("channels");

					for (int n = 0; n < channels.length(); n++) {
						final JSONObject channel = channels.getJSONObject(n);
						String name = channel.getString("channelName").toLowerCase();
						// Dashes are removed so "cctv-1" compares as "cctv1".
						name = WordsUtils.deleteSpecialWord(name, "-");

						if (TextUtils.isEmpty(name)) {
						} else if (isDigit) {
							// Chinese numerals in the name become digits, so they compare with the
							// already converted query.
							name = BaseUtils.formatToArabicNumber(name);
							if (ChannelTextUtils.containsChannel(name, queryCn)) {
								return channel.getString("epgId");
							}
						} else {
							if (name.contains(queryCn)) {
								return channel.getString("epgId");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {

		}
		return null;
	}

	/**
	 * Joins lines with no separator, which is harmless for JSON. On an IOException it returns the
	 * text read so far, or "" if nothing was read. Parsing that text then fails, and
	 * findChannelIdInJson returns null.
	 */
	private String readChannelFile(String path) {
		FileInputStream f = null;
		InputStreamReader reader = null;
		BufferedReader bReader = null;
		String data = "";

		try {
			f = new FileInputStream(path);
			reader = new InputStreamReader(f, "UTF-8");
			bReader = new BufferedReader(reader);

			String line;

			while ((line = bReader.readLine()) != null) {
				data = data + line;
			}

			bReader.close();
			f.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the reader again in case reading threw before the explicit close; closing an
			// already closed BufferedReader has no effect.
			try {
				if (bReader != null) {
					bReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	private boolean playChannelByNum(Context context, String channelNum) {
		try {
			MyLog.d(logTag, "channel " + channelNum);
			Bundle bundle = new Bundle();
			// The number is sent as a String extra, not an int.
			bundle.putString("channel_num", channelNum);
			bundle.putString("from", "DemoBrand");
			return sendChannelIntent(context,
					"com.system.miui.cool.iptv.action.CALL_CHANNEL_BY_NUM",
					bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean playChannelById(Context context, String channelId) {
		try {
			Bundle bundle = new Bundle();
			// The epgId string from the JSON file is passed as "channel_id".
			bundle.putString("channel_id", channelId);
			bundle.putString("from", "DemoBrand");
			return sendChannelIntent(context,
					"com.system.miui.cool.iptv.action.CALL_CHANNEL_BY_ID",
					bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses an implicit action intent limited to packageName through setPackage. It returns true
	 * once startActivity returns, and false if no activity in that package handles the action or
	 * any other exception occurs.
	 */
	private boolean sendChannelIntent(Context context, final String action,
			final Bundle bundle) {
		try {
			Intent intent = new Intent();
			intent.setPackage(packageName);
			intent.setAction(action);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
