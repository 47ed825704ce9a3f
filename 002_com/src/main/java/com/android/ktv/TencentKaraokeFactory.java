package com.android.ktv;

import android.content.Context;

/** No controller of its own: the generic one, pointed at com.tencent.karaoketv as registerNewApp would. */
public class TencentKaraokeFactory {
    public KtvController create(Context context) {
        KtvController controller = new GenericKtvFactory().create(context);
        // Callers receive the controller already pointed at this package; nothing else about it is
        // changed.
        controller.setPackageName("com.tencent.karaoketv");
        return controller;
    }
}
