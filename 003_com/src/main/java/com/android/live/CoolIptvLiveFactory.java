/*
 * Builds a new XiaokuChannelController for the given context on each create call.
 */
package com.android.live;

import android.content.Context;

public class CoolIptvLiveFactory {
    public LiveChannelController create(Context context) {
        return new XiaokuChannelController(context);
    }
}
