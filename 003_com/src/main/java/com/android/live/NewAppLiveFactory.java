/*
 * Builds a new OpenLiveController for the given context on each create call.
 */
package com.android.live;

import android.content.Context;

public class NewAppLiveFactory {
    public LiveChannelController create(Context context) {
        return new OpenLiveController(context);
    }
}
