/*
 * Each create call returns a new SohuVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class SohuVideoFactory {
    public VideoController create(Context context) {
        return new SohuVideoController(context);
    }
}
