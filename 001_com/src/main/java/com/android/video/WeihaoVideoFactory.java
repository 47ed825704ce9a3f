/*
 * Each create call returns a new IqiyiVideoHandler built on the given context.
 */
package com.android.video;

import android.content.Context;

public class WeihaoVideoFactory {
    public VideoController create(Context context) {
        return new IqiyiVideoHandler(context);
    }
}
