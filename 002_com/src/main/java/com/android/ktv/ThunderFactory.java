/*
 * Each create call returns a new ThunderKaraokeController built on the given context.
 */
package com.android.ktv;

import android.content.Context;

public class ThunderFactory {
    public KtvController create(Context context) {
        return new ThunderKaraokeController(context);
    }
}
