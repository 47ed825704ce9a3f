/* Stand-in for the gala TV voice SDK (com.gala.tv.voice.VoiceEventFactory): builds the voice events. */
package com.gala.tv.voice;

public class VoiceEventFactory {
    public static class PlayVoiceEvent extends VoiceEvent {
        PlayVoiceEvent(String name) {
            super("play");
            extras.putString("name", name);
        }

        public PlayVoiceEvent setChannelName(String channel) {
            extras.putString("channel", channel);
            return this;
        }

        public PlayVoiceEvent setEpisodeIndex(int index) {
            extras.putInt("episode", index);
            return this;
        }
    }

    private static VoiceEvent event(String type, String key, String value) {
        VoiceEvent e = new VoiceEvent(type);
        if (key != null) e.extras.putString(key, value);
        return e;
    }

    public static VoiceEvent createSeekToEvent(long ms) {
        return event("seek_to", "ms", String.valueOf(ms));
    }

    public static VoiceEvent createSeekOffsetEvent(long ms) {
        return event("seek_offset", "ms", String.valueOf(ms));
    }

    public static VoiceEvent createSearchEvent(String keyword) {
        return event("search", "keyword", keyword);
    }

    public static VoiceEvent createKeywordsEvent(String keyword) {
        return event("keywords", "keyword", keyword);
    }

    public static VoiceEvent createNextEpisodeEvent() {
        return event("next_episode", null, null);
    }

    public static VoiceEvent createPreviousEpisodeEvent() {
        return event("previous_episode", null, null);
    }

    public static VoiceEvent createPositionEvent(int row, int position) {
        VoiceEvent e = new VoiceEvent("position");
        e.extras.putInt("row", row);
        e.extras.putInt("position", position);
        return e;
    }

    public static PlayVoiceEvent createPlayEvent(String name) {
        return new PlayVoiceEvent(name);
    }
}
