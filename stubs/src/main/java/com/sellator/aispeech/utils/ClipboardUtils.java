/* Stand-in for the host app's clipboard helper (com.sellator.aispeech.utils.ClipboardUtils). */
package com.sellator.aispeech.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
    /** Text of the primary clip when it carries the given label, else null. */
    public static String getTextFromClip(Context context, String label) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getDescription() == null
                || !String.valueOf(clip.getDescription().getLabel()).equals(label)) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).getText();
        return text == null ? null : text.toString();
    }
}
