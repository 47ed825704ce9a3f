/*
 * Builds a new JerryLiveProvider for the given context on each create call.
 */
package com.android.live;

import android.content.Context;

public class JerryLiveFactory {
    public LiveChannelController create(Context context) {
        return new JerryLiveProvider(context);
    }
}
