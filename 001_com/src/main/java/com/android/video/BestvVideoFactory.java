/*
 * Each create call returns a new OrangeVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class BestvVideoFactory {
    public VideoController create(Context context) {
        return new OrangeVideoController(context);
    }
}
