/*
 * Each create call returns a new IqiyiVideoPlayer built on the given context.
 */
package com.android.video;

import android.content.Context;

public class BasicVideoFactory {
    public VideoController create(Context context) {
        return new IqiyiVideoPlayer(context);
    }
}
