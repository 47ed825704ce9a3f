/*
 * Builds a new GoldBirdChannelController for the given context on each create call.
 */
package com.android.live;

import android.content.Context;

public class GoldBirdLiveFactory {
    public LiveChannelController create(Context context) {
        return new GoldBirdChannelController(context);
    }
}
