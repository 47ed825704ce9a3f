/* Stand-in for the host app's settings store (com.sellator.aispeech.superuser.SharedPrefsCtl): real SharedPreferences. */
package com.sellator.aispeech.superuser;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsCtl {
    private final String name;

    public SharedPrefsCtl(String name) {
        this.name = name;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public String load(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public int load(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public boolean load(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public void save(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
