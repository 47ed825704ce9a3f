/*
 * Each create call returns a new YnnVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class YnnVideoFactory {
    public VideoController create(Context context) {
        return new YnnVideoController(context);
    }
}
