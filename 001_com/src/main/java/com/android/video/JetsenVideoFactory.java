/*
 * Each create call returns a new HdtvVideoController built on the given context.
 */
package com.android.video;

import android.content.Context;

public class JetsenVideoFactory {
    public VideoController create(Context context) {
        return new HdtvVideoController(context);
    }
}
