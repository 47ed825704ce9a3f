/*
 * Each create call returns a new CibnVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class CibnVideoFactory {
    public VideoController create(Context context) {
        return new CibnVideoController(context);
    }
}
