/*
 * Stand-in for the Huan TV SDK (com.sellator.third.HuantvController): each change is delivered
 * to the Huan live app as a broadcast with the change type and its argument.
 */
package com.sellator.third;

import android.content.Context;
import android.content.Intent;

public class HuantvController {
    public static final String PACKAGE = "tv.huan.broadbandbox";
    public static final String ACTION = "tv.huan.broadbandbox.action.CHANGE_CHANNEL";
    private static HuantvController instance;
    private final Context context;

    private HuantvController(Context context) {
        this.context = context;
    }

    public static synchronized HuantvController getInstance(Context context) {
        if (instance == null) instance = new HuantvController(context);
        return instance;
    }

    public boolean openLive(String type, String arg) {
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        intent.putExtra("type", type);
        intent.putExtra("value", arg);
        context.sendBroadcast(intent);
        return true;
    }
}
