/*
 * Builds a new HdpChannelController for the given context on each create call.
 */
package com.android.live;

import android.content.Context;

public class BukaLiveFactory {
    public LiveChannelController create(Context context) {
        return new HdpChannelController(context);
    }
}
