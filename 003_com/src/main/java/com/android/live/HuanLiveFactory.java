/*
 * Builds a new HuantvLiveProvider for the given context on each create call.
 */
package com.android.live;

import android.content.Context;

public class HuanLiveFactory {
    public LiveChannelController create(Context context) {
        return new HuantvLiveProvider(context);
    }
}
