/*
 * Each create call returns a new BooslinkKaraokeController built on the given context.
 */
package com.android.ktv;

import android.content.Context;

public class BooslinkFactory {
    public KtvController create(Context context) {
        return new BooslinkKaraokeController(context);
    }
}
