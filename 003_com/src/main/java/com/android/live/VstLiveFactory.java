/*
 * Builds a new VstLiveChannel for the given context on each create call.
 */
package com.android.live;

import android.content.Context;

public class VstLiveFactory {
    public LiveChannelController create(Context context) {
        return new VstLiveChannel(context);
    }
}
