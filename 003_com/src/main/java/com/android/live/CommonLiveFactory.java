/*
 * Builds a new SuitvController for the given context on each create call.
 */
package com.android.live;

import android.content.Context;

public class CommonLiveFactory {
    public LiveChannelController create(Context context) {
        return new SuitvController(context);
    }
}
