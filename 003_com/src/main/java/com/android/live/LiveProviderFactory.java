/*
 * Always returns a new MetvLiveProvider for the given context, whatever app is installed.
 */
package com.android.live;

import android.content.Context;

public class LiveProviderFactory {
    public LiveChannelController createProvider(Context context) {
        return new MetvLiveProvider(context);
    }

}
