package com.android.live;

import android.content.Context;

/**
 * com.panora.vision_system has no controller of its own: it gets the one registerNewApp gives any
 * package, set to its package.
 */
public class PanoraLiveFactory {
    public LiveChannelController create(Context context) {
        LiveChannelController controller = new OpenLiveController(context);
        // The package is set before return, so callers get the controller already bound to it.
        controller.setPackageName("com.panora.vision_system");
        return controller;
    }
}
