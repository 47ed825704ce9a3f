package com.android.ktv;

/**
 * Base of every karaoke controller. KaraokControllerBase drives a controller only through these
 * methods; each controller keeps its own context, package and state.
 */
public abstract class KtvController {
    public abstract boolean isAppInstalled(String packageName);

    public abstract String getPackageName();

    /** True when the app must be started (launch) and given getLaunchDelay ms before a command. */
    public abstract boolean needsLaunchFirst();

    public abstract void nextSong();

    public abstract void setLaunchTarget(String target);

    public abstract void setPackageName(String packageName);

    public abstract void setCustomLaunch(boolean customLaunch);

    /**
     * Each open method returns true when the text was handled. It returns false when it was not,
     * so the caller can try other handling.
     */
    public abstract boolean openByRawName(String text);

    public abstract boolean openBySingerName(String singerName);

    public abstract boolean openBySongName(String songName);

    public abstract boolean openHomePage(String name);

    public abstract void launch();

    public abstract long getLaunchDelay();

    public abstract void preSong();
}
