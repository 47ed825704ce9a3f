/*
 * Each create call returns a new ChangxiangKaraokeController built on the given context.
 */
package com.android.ktv;

import android.content.Context;

public class ChangxiangFactory {
    public KtvController create(Context context) {
        return new ChangxiangKaraokeController(context);
    }
}
