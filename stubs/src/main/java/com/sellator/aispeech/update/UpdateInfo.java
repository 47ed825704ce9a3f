/* Stand-in for the host app's update descriptor (com.sellator.aispeech.update.UpdateInfo). */
package com.sellator.aispeech.update;

public class UpdateInfo {
    String url;
    String md5;
    String version;
    String minAiVersion;

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getVersion() {
        return version;
    }

    public String getMinAiVersion() {
        return minAiVersion;
    }
}
