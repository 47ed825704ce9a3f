/*
 * Each create call returns a new ShineKaraokeController built on the given context.
 */
package com.android.ktv;

import android.content.Context;

public class ShineKtvFactory {
    public KtvController create(Context context) {
        return new ShineKaraokeController(context);
    }
}
