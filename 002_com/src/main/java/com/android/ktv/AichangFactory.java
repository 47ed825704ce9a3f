/*
 * Each create call returns a new MiguKaraokeController built on the given context.
 */
package com.android.ktv;

import android.content.Context;

public class AichangFactory {
    public KtvController create(Context context) {
        return new MiguKaraokeController(context);
    }
}
