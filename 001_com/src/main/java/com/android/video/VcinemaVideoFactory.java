/*
 * Each create call returns a new PumpkinVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class VcinemaVideoFactory {
    public VideoController create(Context context) {
        return new PumpkinVideoController(context);
    }
}
