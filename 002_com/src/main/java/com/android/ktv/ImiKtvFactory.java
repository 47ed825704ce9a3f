/*
 * Each create call returns a new KtvVoiceHandler built on the given context.
 */
package com.android.ktv;

import android.content.Context;

public class ImiKtvFactory {
    public KtvController create(Context context) {
        return new KtvVoiceHandler(context);
    }
}
