package com.android.ktv;

import android.content.Context;

/** No controller of its own: the generic one, pointed at com.boosoo.kcktv as registerNewApp would. */
public class BoosooFactory {
    /**
     * Each call builds a new controller. None is cached or shared between calls.
     */
    public KtvController create(Context context) {
        KtvController controller = new GenericKtvFactory().create(context);
        controller.setPackageName("com.boosoo.kcktv");
        return controller;
    }
}
