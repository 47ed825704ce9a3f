/*
 * Each create call returns a new LetvVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class LetvVideoFactory {
    public VideoController create(Context context) {
        return new LetvVideoController(context);
    }
}
