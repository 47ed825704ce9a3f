/*
 * Each create call returns a new TencentVideoControl built on the given context.
 */
package com.android.video;

import android.content.Context;

public class KtcpVideoFactory {
    public VideoController create(Context context) {
        return new TencentVideoControl(context);
    }
}
