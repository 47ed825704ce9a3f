/*
 * Each create call returns a new YcTvwnKaraokeController built on the given context.
 */
package com.android.ktv;

import android.content.Context;

public class YcTvwnFactory {
    public KtvController create(Context context) {
        return new YcTvwnKaraokeController(context);
    }
}
