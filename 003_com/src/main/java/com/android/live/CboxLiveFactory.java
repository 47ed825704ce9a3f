/*
 * Builds a new NewTvLiveController for the given context on each create call.
 */
package com.android.live;

import android.content.Context;

public class CboxLiveFactory {
    public LiveChannelController create(Context context) {
        return new NewTvLiveController(context);
    }
}
