/*
 * Each create call returns a new JmakeKaraokeController built on the given context.
 */
package com.android.ktv;

import android.content.Context;

public class JmakeFactory {
    public KtvController create(Context context) {
        return new JmakeKaraokeController(context);
    }
}
