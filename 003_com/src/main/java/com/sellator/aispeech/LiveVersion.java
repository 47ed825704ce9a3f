/*
 * Version constants returned by LiveControllerBase.getVersion and getMinAISdk.
 */
package com.sellator.aispeech;

/**
 * Jar包基础信息类
 */
public class LiveVersion {
    public static final int VERSION = 147;
    public static final int MIN_AI_SDK = 14000;
}
