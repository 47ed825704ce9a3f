package com.android.live;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;

/**
 * Base of every live TV controller: the calls LiveControllerBase makes on the controller it
 * picked for a package.
 */
public abstract class LiveChannelController {
    /**
     * Sets the package the controller targets. PanoraLiveFactory and QxLiveFactory call it before
     * returning the controller.
     */
    public abstract void setPackageName(String packageName);

    public abstract void setAppName(String appName);

    public abstract boolean hasLiveApp();

    /** True when the app must be opened, and waited for, before a channel request. */
    public abstract boolean needsLaunch();

    public abstract void openLive();

    public abstract void nextChannel();

    public abstract void preChannel();

    /**
     * Milliseconds to wait after launching the app before sending the command. GoldBird returns
     * 3000.
     */
    public abstract long getLaunchDelay();

    /** Handles what the user said (a channel name or number, next/previous, open live). */
    public abstract boolean openByChannelName(String packageName, String channelName);

    public abstract boolean openByChannelNumber(String number);

    public abstract void setLiveDataInfo(LiveDataInfo liveDataInfo);

    /** Refreshes the app's channel data. */
    public abstract void updateLiveData(boolean force);
}
