/*
 * Each create call returns a new OrigjoyKaraokeController built on the given context.
 */
package com.android.ktv;

import android.content.Context;

public class OrigjoyFactory {
    public KtvController create(Context context) {
        return new OrigjoyKaraokeController(context);
    }
}
