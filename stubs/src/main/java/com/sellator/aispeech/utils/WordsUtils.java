/*
 * Stand-in for the host app's text and speech helpers (com.sellator.aispeech.utils.WordsUtils).
 * The text helpers do the real work; speech, prompts and key presses, which the host hands to
 * its synthesizer and input services, are written to the log under the tag "Host".
 */
package com.sellator.aispeech.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import net.sourceforge.pinyin4j.PinyinHelper;

public class WordsUtils {
    /** Removes every occurrence of word. */
    public static String deleteSpecialWord(String text, String word) {
        if (text == null || TextUtils.isEmpty(word)) return text;
        return text.replace(word, "");
    }

    /** Removes the first occurrence of word and all before it; text unchanged when word is absent. */
    public static String deleteSpecialWordAndBefore(String text, String word) {
        if (text == null || TextUtils.isEmpty(word)) return text;
        int i = text.indexOf(word);
        return i < 0 ? text : text.substring(i + word.length());
    }

    /** Removes the first occurrence of word and all after it; text unchanged when word is absent. */
    public static String deleteSpecialWordAndAfter(String text, String word) {
        if (text == null || TextUtils.isEmpty(word)) return text;
        int i = text.indexOf(word);
        return i < 0 ? text : text.substring(0, i);
    }

    /** Text up to and including the first occurrence of word; "" when word is absent. */
    public static String getSpecialWordAndBefore(String text, String word) {
        if (text == null || TextUtils.isEmpty(word)) return "";
        int i = text.indexOf(word);
        return i < 0 ? "" : text.substring(0, i + word.length());
    }

    public static String deleteEndWords(String text, String word) {
        if (text == null || TextUtils.isEmpty(word) || !text.endsWith(word)) return text;
        return text.substring(0, text.length() - word.length());
    }

    public static String deleteStartWords(String text, String word) {
        if (text == null || TextUtils.isEmpty(word) || !text.startsWith(word)) return text;
        return text.substring(word.length());
    }

    public static String replaceSpecialWord(String text, String from, String to) {
        if (text == null || TextUtils.isEmpty(from)) return text;
        return text.replace(from, to);
    }

    /** First letter of each character's pinyin; other characters are kept. */
    public static String getHanyuPinyinFirstLetter(String text) {
        StringBuilder sb = new StringBuilder();
        if (text == null) return "";
        for (char c : text.toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
            if (py != null && py.length > 0) {
                sb.append(py[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void toastShow(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void sendAudioTextToSynthesizerService(Context context, String text) {
        Log.i("Host", "speak: " + text);
    }

    public static void sendAudioFileToSynthesizerService(Context context, String fileName) {
        Log.i("Host", "play: " + fileName);
    }

    public static void requireKeyActionDefault(Context context, int keyCode) {
        Log.i("Host", "key: " + keyCode);
    }

    /** Types the digits as number keys; false when the text holds anything else. */
    public static boolean requireNumKeyAction(Context context, String digits) {
        if (TextUtils.isEmpty(digits) || !TextUtils.isDigitsOnly(digits)) return false;
        for (char c : digits.toCharArray()) {
            requireKeyActionDefault(context, KeyEvent.KEYCODE_0 + (c - '0'));
        }
        return true;
    }
}
