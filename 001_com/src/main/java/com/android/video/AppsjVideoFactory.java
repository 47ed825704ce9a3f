/*
 * Each create call returns a new ChchVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class AppsjVideoFactory {
    public VideoController create(Context context) {
        return new ChchVideoController(context);
    }
}
