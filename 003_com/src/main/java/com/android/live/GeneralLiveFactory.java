/*
 * Builds a new GeneralLiveChannel for the given context on each create call.
 */
package com.android.live;

import android.content.Context;

public class GeneralLiveFactory {
    public LiveChannelController create(Context context) {
        return new GeneralLiveChannel(context);
    }
}
