/* Stand-in for the host app's defaults (com.sellator.aispeech.superuser.AppTypeInfo): no default app is preset. */
package com.sellator.aispeech.superuser;

public class AppTypeInfo {
    public static final String DEFAULT_PACKAGE_VIDEO = "";
    public static final String DEFAULT_PACKAGE_KTV = "";
    public static final String DEFAULT_PACKAGE_LIVE = "";
}
