package com.android.ktv;

import android.content.Context;
import android.text.TextUtils;

import com.android.video.DangbeiVideoController;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Text helpers of the karaoke controllers: is the text only a request to open the app, which
 * singer does it name, and which song, singer or page phrase does a request carry.
 */
public class KtvTextUtils {
    private static final String[] OPEN_VERBS = {"打开", "启动", "进入"};
    // Said alone, or after an open verb, these only ask to start singing.
    private static final List<String> OPEN_WORDS = Arrays.asList("k歌", "唱歌", "卡拉ok", "ktv", "我想唱歌", "我要唱歌", "我想k歌", "我要k歌");
    // Names of the karaoke apps the host registers; said alone, they open the app too.
    private static final List<String> APP_NAMES = Arrays.asList("唱吧", "咪咕爱唱", "金麦客", "想唱就唱", "唱哒", "全民k歌", "雷石k歌");
    // Request words in front of a song; "一首" last, so "我想唱一首X" gives "X".
    private static final String[] REQUEST_WORDS = {"我想唱", "我要唱", "我想听", "我要听", "我想点", "我要点",
            "帮我点", "给我点", "播放", "来一首", "点一首", "唱一首", "听一首", "一首"};

    /**
     * True when the whole text asks to open the karaoke app: "k歌", "我想唱歌" or an app name
     * ("咪咕爱唱", "全民K歌"), or an open verb followed by "…k歌" or an app name ("打开K歌",
     * "打开我的k歌", "打开唱吧"). Any other text, such as "打开戏曲", "停止K歌" or "我想唱忘情水",
     * is not an open request. Case is ignored.
     */
    public static boolean isOpenCommand(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Lower-casing lets "K歌" and "KTV" match the lower-case word lists.
        String t = text.toLowerCase().trim();
        for (String verb : OPEN_VERBS) {
            // Only the first verb found at the start is tried, and its answer is final. Text
            // starting with "打开" never falls back to the bare-word check below.
            if (t.startsWith(verb)) {
                // A trailing "软件" is removed before "应用", so "打开唱吧软件" and "打开唱吧应用" both reduce to
                // "唱吧".
                String app = WordsUtils.deleteEndWords(WordsUtils.deleteEndWords(t.substring(verb.length()), "软件"), "应用");
                // The "k歌" ending catches any app-like phrase after the verb, such as "打开我的k歌" or
                // "打开全民k歌".
                return app.endsWith("k歌") || OPEN_WORDS.contains(app) || APP_NAMES.contains(app);
            }
        }
        return OPEN_WORDS.contains(t) || APP_NAMES.contains(t);
    }

    /**
     * The singer named in the text, from the singer list the host leaves in the cache dir
     * ("artistname", one name a line); the longest name wins. "" when none occurs.
     */
    public static String findSinger(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return "";
        }
        // A null lookup becomes "" so callers can rely on isEmpty.
        String singer = DangbeiVideoController.findArtistName(context, text);
        return singer == null ? "" : singer;
    }

    /**
     * The song, singer or page phrase of a request, lower-cased, with the request words in front
     * removed: "我想唱刘德华的忘情水" gives "刘德华的忘情水", "我要听周杰伦的歌" gives "周杰伦的歌". A trailing
     * "的歌" and an "打开" stay for the callers' own matching. Never null; "" for empty text.
     */
    public static String extractSongText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String t = text.toLowerCase().trim();
        for (String word : REQUEST_WORDS) {
            // Each word is removed once, in list order, so stacked prefixes are peeled only when
            // they appear in this order.
            t = WordsUtils.deleteStartWords(t, word);
        }
        return t;
    }
}
