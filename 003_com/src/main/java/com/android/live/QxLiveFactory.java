package com.android.live;

import android.content.Context;

/**
 * com.tv.qx is registered as the Buka apps are (bukatv.com, com.dazzle.tv), with the HDP
 * controller set to its package.
 */
public class QxLiveFactory {
    public LiveChannelController create(Context context) {
        LiveChannelController controller = new HdpChannelController(context);
        // The package is set before return, so callers get the controller already bound to it.
        controller.setPackageName("com.tv.qx");
        return controller;
    }
}
