/*
 * Builds a new CloudMediaController for the given context on each create call.
 */
package com.android.live;

import android.content.Context;

public class CloudMediaLiveFactory {
    public LiveChannelController create(Context context) {
        return new CloudMediaController(context);
    }
}
