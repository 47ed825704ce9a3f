/*
 * Each create call returns a new IqiyiVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class QiyiVideoFactory {
    public VideoController create(Context context) {
        return new IqiyiVideoController(context);
    }
}
