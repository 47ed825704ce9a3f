/*
 * Stand-in for the gala TV voice SDK (com.gala.tv.voice.VoiceClient): connects when the app it was
 * initialised for is installed, and delivers each event to that app as a broadcast
 * (action com.gala.tv.voice.VOICE_EVENT, extra "type" plus the event's extras).
 */
package com.gala.tv.voice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class VoiceClient {
    public interface ConnectionListener {
        void onConnected();

        void onDisconnected(int code);
    }

    public static final String ACTION = "com.gala.tv.voice.VOICE_EVENT";
    private static VoiceClient instance;
    private final Context context;
    private final String packageName;
    private ConnectionListener listener;
    private boolean connected;

    private VoiceClient(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public static synchronized void initialize(Context context, String packageName) {
        instance = new VoiceClient(context, packageName);
    }

    public static synchronized VoiceClient instance() {
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void connect() {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            connected = true;
            if (listener != null) listener.onConnected();
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) listener.onDisconnected(-1);
        }
    }

    public void disconnect() {
        connected = false;
        if (listener != null) listener.onDisconnected(0);
    }

    public boolean dispatchVoiceEvent(VoiceEvent event) {
        if (!connected) return false;
        Intent intent = new Intent(ACTION).setPackage(packageName);
        intent.putExtra("type", event.type);
        intent.putExtras(event.extras);
        context.sendBroadcast(intent);
        return true;
    }
}
