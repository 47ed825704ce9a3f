/*
 * Stand-in for the host app's downloader (com.sellator.aispeech.download.Downloader): one HTTP
 * GET that saves the file as saveDir/<last part of the URL>. The thread count is not used.
 */
package com.sellator.aispeech.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
    public interface DownloadListener {
        void onDownloadSize(int size);
    }

    private final String url;
    private final File saveFile;
    private final boolean overwrite;

    public Downloader(Context context, String url, File saveDir, int threads, boolean overwrite) {
        this.url = url;
        this.saveFile = new File(saveDir, url.substring(url.lastIndexOf('/') + 1));
        this.overwrite = overwrite;
    }

    /** Size the server gives for the file, 0 or less when it cannot be had. */
    public int getFileSize() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            return conn.getResponseCode() == 200 ? conn.getContentLength() : 0;
        } finally {
            conn.disconnect();
        }
    }

    public int download(DownloadListener listener) throws Exception {
        if (saveFile.exists() && !overwrite) return (int) saveFile.length();
        saveFile.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        int size = 0;
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(saveFile)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                size += n;
                if (listener != null) listener.onDownloadSize(size);
            }
        }
        return size;
    }
}
