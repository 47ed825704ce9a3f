/*
 * Each create call returns a new DangbeiVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class DangbeiVideoFactory {
    public VideoController create(Context context) {
        return new DangbeiVideoController(context);
    }
}
