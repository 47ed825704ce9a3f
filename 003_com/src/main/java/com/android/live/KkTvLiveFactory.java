/*
 * Builds a new MiaokanLiveProvider for the given context on each create call.
 */
package com.android.live;

import android.content.Context;

public class KkTvLiveFactory {
    public LiveChannelController create(Context context) {
        return new MiaokanLiveProvider(context);
    }
}
