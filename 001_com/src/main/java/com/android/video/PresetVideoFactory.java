/*
 * Each create call returns a new ShenmaVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class PresetVideoFactory {
    public VideoController create(Context context) {
        return new ShenmaVideoController(context);
    }
}
