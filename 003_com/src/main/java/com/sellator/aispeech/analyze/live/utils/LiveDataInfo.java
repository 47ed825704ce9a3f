package com.sellator.aispeech.analyze.live.utils;

/**
 * One entry of livecontrol.json's "applist": a live app and the channel data file it reads.
 */
public class LiveDataInfo {
    /**
     * Entries missing data_url or with a non-numeric data_version are dropped when
     * livecontrol.json is read.
     */
    public String packageName;
    public String appName;
    public String dataFile;
    public long dataVersion;
    public String dataUrl;
    public String description;
}
