/* Stand-in for the gala TV voice SDK (com.gala.tv.voice.VoiceEvent): an event type with its extras. */
package com.gala.tv.voice;

import android.os.Bundle;

public class VoiceEvent {
    final String type;
    final Bundle extras = new Bundle();

    VoiceEvent(String type) {
        this.type = type;
    }

    public void putExtras(Bundle bundle) {
        extras.putAll(bundle);
    }

    @Override
    public String toString() {
        return type + extras;
    }
}
