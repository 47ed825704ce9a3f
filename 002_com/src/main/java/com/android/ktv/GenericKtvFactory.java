/*
 * Each create call returns a new GenericKaraokeController built on the given context.
 */
package com.android.ktv;

import android.content.Context;

public class GenericKtvFactory {
    public KtvController create(Context context) {
        return new GenericKaraokeController(context);
    }
}
