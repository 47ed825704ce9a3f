/*
 * Each create call returns a new SellatorVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class AppVideoFactory {
    public VideoController create(Context context) {
        return new SellatorVideoController(context);
    }
}
