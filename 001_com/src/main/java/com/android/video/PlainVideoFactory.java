/*
 * Each create call returns a new TvBoxVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class PlainVideoFactory {
    public VideoController create(Context context) {
        return new TvBoxVideoController(context);
    }
}
