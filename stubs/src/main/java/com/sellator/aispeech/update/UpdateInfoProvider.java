/*
 * Stand-in for the host app's update descriptor reader (com.sellator.aispeech.update.UpdateInfoProvider).
 * A descriptor is XML whose elements url, md5, version and minAiVersion give the fields, e.g.
 * <update><version>1.2</version><url>http://h/f.txt</url><md5>…</md5><minAiVersion>14000</minAiVersion></update>
 */
package com.sellator.aispeech.update;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class UpdateInfoProvider {
    /** Fetches and parses the descriptor; null when it cannot be had. */
    public static UpdateInfo getUpdateInfo(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) return null;
            try (InputStream in = conn.getInputStream()) {
                return parse(in);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static UpdateInfo getUpdateInfoLocal(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return parse(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static UpdateInfo parse(InputStream in) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        UpdateInfo info = new UpdateInfo();
        info.url = text(doc, "url");
        info.md5 = text(doc, "md5");
        info.version = text(doc, "version");
        info.minAiVersion = text(doc, "minAiVersion");
        return info;
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
