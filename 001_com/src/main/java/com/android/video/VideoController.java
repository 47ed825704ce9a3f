package com.android.video;

/**
 * Base of every video app controller; VideoControllerBase drives the apps only through these.
 */
public abstract class VideoController {
    public abstract void setDelay(long delay);

    public abstract String getPackageName();

    public abstract void setPackageName(String packageName);

    /** True when the app is launched first and searched after a delay. */
    public abstract boolean isInstalling();

    public abstract void playNext();

    public abstract void openVideo();

    public abstract void playPrevious();

    public abstract long getDelay();

    public abstract void setTitle(String title);

    public abstract boolean isAvailable();

    public abstract boolean searchActor(String text);

    public abstract void setNeedDelay(boolean needDelay);

    /**
     * The target package comes with every search call, as well as through setPackageName.
     */
    public abstract boolean search(String packageName, String text);

    /** Opens the app; speaks on failure when prompt is true. */
    public abstract void setLaunching(boolean prompt);
}
