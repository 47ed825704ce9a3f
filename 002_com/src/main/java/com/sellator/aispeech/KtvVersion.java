package com.sellator.aispeech;

/**
 * Holds the same numbers that KaraokControllerBase.getVersion and getMinAISdk return as literals.
 */
public class KtvVersion {
    /** K-TV version number. */
    public static final int VERSION = 133;
    /** Minimum AI SDK version required for K-TV integration. */
    public static final int MIN_AI_SDK = 14154;
}
