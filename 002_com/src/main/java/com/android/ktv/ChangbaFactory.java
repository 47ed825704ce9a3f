/*
 * Each create call returns a new ChangbaKtvHandler built on the given context.
 */
package com.android.ktv;

import android.content.Context;

public class ChangbaFactory {
    public KtvController create(Context context) {
        return new ChangbaKtvHandler(context);
    }
}
