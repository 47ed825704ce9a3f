/*
 * Each create call returns a new VideoSearchHandler built on the given context.
 */
package com.android.video;

import android.content.Context;

public class YstVideoFactory {
    public VideoController create(Context context) {
        return new VideoSearchHandler(context);
    }
}
