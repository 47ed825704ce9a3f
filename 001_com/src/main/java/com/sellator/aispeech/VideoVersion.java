package com.sellator.aispeech;

/**
 * VideoVersion 类，用于定义软件版本
 */
public class VideoVersion {
    /**
     * 软件版本号
     */
    public static final int VERSION = 184; //当前APP版本号

    /**
     * 所需最小 AI SDK 版本
     */
    public static final int MIN_AI_SDK = 14021;
}
