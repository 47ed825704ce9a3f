package com.android.ktv;

import android.content.Context;

/** No controller of its own: the generic one, pointed at com.dangbei.dbmusic as registerNewApp would. */
public class DangbeiFactory {
    public KtvController create(Context context) {
        KtvController controller = new GenericKtvFactory().create(context);
        // Set after create, so the generic controller's service target also defaults to this
        // package.
        controller.setPackageName("com.dangbei.dbmusic");
        return controller;
    }
}
