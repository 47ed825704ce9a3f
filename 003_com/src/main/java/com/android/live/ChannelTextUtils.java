/*
 * Static helpers for voice control of live TV. They map channel aliases to numbered names,
 * classify recognized text as a general command or a request to open TV, and record an int type
 * per app package in a private preferences file. They also send a change-channel-by-name intent to
 * a player package. The command checks normalize the text with WordsUtils, then test it against
 * fixed phrase lists. getAppsByType, saveAppType and removeAppType share the file named by
 * prefsName, keyed by package name.
 */
package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class ChannelTextUtils {
	private static String prefsName = "applist.live";
	private static String logTag = "LiveUtils";
	/**
	 * Keys are upper case because mapChannelAlias upper-cases its input before lookup; several
	 * aliases map to the same numbered channel.
	 */
	private final static HashMap cctvAliasMap = new HashMap() {
		{
			put("CCTV综合", "CCTV1");
			put("CCTV财经", "CCTV2");
			put("CCTV综艺", "CCTV3");
			put("CCTV中文国际", "CCTV4");
			put("CCTV中文", "CCTV4");
			put("CCTV国际", "CCTV4");
			put("CCTV体育", "CCTV5");
			put("CCTV电影", "CCTV6");
			put("CCTV国防军事", "CCTV7");
			put("CCTV军事", "CCTV7");
			put("CCTV国防", "CCTV7");
			put("CCTV电视剧", "CCTV8");
			put("CCTV纪录", "CCTV9");
			put("CCTV记录", "CCTV9");
			put("CCTV科教", "CCTV10");
			put("CCTV戏曲", "CCTV11");
			put("CCTV社会与法", "CCTV12");
			put("CCTV法制", "CCTV12");
			put("CCTV新闻", "CCTV13");
			put("CCTV少儿", "CCTV14");
			put("CCTV音乐", "CCTV15");
			put("CCTV农业农村", "CCTV17");
			put("CCTV农业", "CCTV17");
			put("CCTV农村", "CCTV17");
		}
	};
	
	public static String mapChannelAlias(String originChannel) {
		// The input is upper-cased and looked up. If that fails, it is retried with the fixed
		// prefix prepended, so a name spoken without the prefix still maps. Unmatched names come
		// back upper-cased, and null input throws.
		String result = originChannel.toUpperCase();
		if (cctvAliasMap.containsKey(result))
			result = (String)cctvAliasMap.get(result);
		else if (cctvAliasMap.containsKey("CCTV" + result))
			result = (String)cctvAliasMap.get("CCTV" + result);
		
		return result;
	}

	/**
	 * deal general voice commands.
	 */
	public static boolean isGeneralVoiceCommand(String text) {

		// Null or empty text is false; otherwise one exact phrase or any keyword from the listed
		// groups gives true.
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		
		if (text.equals("看电影")) {
			return true;
		}

		if (text.contains("听歌") || text.contains("唱歌")) {
			return true;
		} else if (text.contains("音量") || text.contains("声音")
				|| text.contains("大声") || text.contains("小声")/* 声音问题 */) {
			return true;
		} else if (text.contains("一首") || text.contains("一曲")
				|| text.contains("讲一个") /* 播放歌名 */) {
			return true;
		} else if (text.contains("我") && text.contains("学")/* 教学语音指令 */) {
			return true;
		} else if (text.contains("天气") || text.contains("车票")
				|| text.contains("航班") || text.contains("笑话") /* 信息问题 */) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isTvChannelCommand(String text) {
		boolean ret = false;
		
		/* 我要看电视，看直播，打开电视 */
		text = WordsUtils.replaceSpecialWord(text, "想要", "要");
		// Exact launch phrases are tested before any words are stripped; one entry is a suffix
		// test instead of an equality.
		if (text.equals("我要看电视") || text.equals("我想看电视") || text.equals("打开直播") ||
				text.equals("看电视") || text.endsWith("看直播") || text.equals("打开电视") ||
				text.equals("电视家") || text.equals("打开tv")) {
			return true;
		}
		text = WordsUtils.deleteSpecialWordAndBefore(text, "打开");
		text = WordsUtils.deleteSpecialWordAndBefore(text, "看");
		text = WordsUtils.deleteSpecialWordAndBefore(text, "切换到");
		text = WordsUtils.deleteSpecialWordAndBefore(text, "跳转到");
		
		/* 直播频道，电视直播，网络电视，高清电视，放电视, 央视频道 */
		if (text.equals("直播频道") || 
				text.equals("电视直播") || 
				text.equals("网络电视") || 
				text.equals("网络直播") || 
				text.equals("在线直播") || 
				text.equals("足球直播") || 
				text.equals("高清电视") ||
				text.equals("放电视") || 
				text.equals("播放电视") || 
				text.equals("央视频道")
		)
			return true;
		
		return ret;
	}
	
	/**
	 * Returns package names whose stored int equals type; the cast relies on every entry having
	 * been written as an int by saveAppType.
	 */
	public static List getAppsByType(Context context, int type) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Map<String, ?> types = prefs.getAll();
		List<String> retList = new ArrayList<String>();
		for (Map.Entry<String, ?> entry : types.entrySet()) {
			String pkgName = entry.getKey();
			int value = (Integer) entry.getValue();
			
			if (value == type) {
				retList.add(pkgName);
			}
		}
		return retList;
	}
	
	public static void saveAppType(Context context, String pkgname, int type) {
		if (TextUtils.isEmpty(pkgname))
			return;
		
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// An existing entry is never overwritten and this app's own package is never stored, so
		// changing a type needs removeAppType first.
		if (prefs.contains(pkgname) || pkgname.equals(context.getPackageName()))
			return;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(pkgname, type);
		// commit writes synchronously, so a following getAppsByType sees the entry.
		editor.commit();
	}
	
	public static boolean checkDefaultInputMethod(Context context, String number) {
		try {
			MyLog.d(logTag, "channel " + number);
			// When requireNumKeyAction is false, a toast asks the user to pick this app's input
			// method, using the app label in the Chinese text, and false is returned; exceptions
			// also give false.
			if (!WordsUtils.requireNumKeyAction(context, number)) {
				/*没有设置默认输入法*/
				String appname = context.getResources().getString(context.getApplicationInfo().labelRes);
				String text = "Please set \"Acme Voice\" as the default input method!";
				if (BaseUtils.isZh(context)) {
					text = "请将\"" + appname + "\"设置为默认输入法！！";
				}
				WordsUtils.toastShow(context, text);
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * True when name holds query. A query ending in a digit must not run on into another digit
	 * there, so "CCTV1" is not found in "CCTV10".
	 */
	public static boolean containsChannel(String name, String query) {
		// A query ending in a digit gets a negative lookahead: "TV1" matches in "TV1 HD" but not
		// in "TV10", while "News" is a plain substring test; Pattern.quote keeps regex characters
		// in the query literal.
		String end = query.matches(".*\\d") ? "(?!\\d)" : "";
		return Pattern.compile(Pattern.quote(query) + end).matcher(name).find();
	}
	
	public static void removeAppType(Context context, String pkgname) {
		if (TextUtils.isEmpty(pkgname))
			return;
		
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if (prefs.contains(pkgname)) {
			prefs.edit().remove(pkgname).commit();
		}
	}

	/**
	 * search and change tv channel by channel name
	 */
	public static boolean searchChannelByName(Context context, String pkg_name, String text) {
		MyLog.d(logTag, "search ai tv+");
		// Text with the download, open or close words is rejected before any intent is sent.
		if (TextUtils.isEmpty(text) || 
				TextUtils.isEmpty(pkg_name) || 
				text.contains("下载") ||
				text.contains("打开") ||
				text.contains("关闭"))
			return false;
		
		/* strip the "我想看" / "我要看" prefix to get the channel name */
		String ai_tv_prefix1 = "我想看";
		String ai_tv_prefix2 = "我要看";
		String ai_tv_channel = text;
		ai_tv_channel = WordsUtils.deleteSpecialWordAndBefore(ai_tv_channel, ai_tv_prefix1);
		ai_tv_channel = WordsUtils.deleteSpecialWordAndBefore(ai_tv_channel, ai_tv_prefix2);
		
		// If stripping the prefixes leaves nothing, no intent is sent.
		if (TextUtils.isEmpty(ai_tv_channel))
			return false;
		
		try {
			Bundle extra = new Bundle();
			extra.putString("channel_name", ai_tv_channel);
			extra.putString("from", "Acme");
			
			Intent intent = new Intent();
			intent.setPackage(pkg_name);
			// The action name is built from the target package; any exception from startActivity,
			// such as no matching activity, gives false.
			intent.setAction(pkg_name + ".action.CHANGE_CHANNEL_BY_NAME");
			intent.putExtras(extra);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			
			context.startActivity(intent);
	
			MyLog.d(logTag, "search ai tv-, match");
			return true;
		} catch (Exception e) {
		}
		
		return false;
	}
}
