/*
 * Each create call returns a new SingtagKaraokeController built on the given context.
 */
package com.android.ktv;

import android.content.Context;

public class SingtagFactory {
    public KtvController create(Context context) {
        return new SingtagKaraokeController(context);
    }
}
