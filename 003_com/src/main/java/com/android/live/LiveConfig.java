/*
 * Holds, for the whole process, the list of live-TV app entries read from
 * cacheDir/livecontrol.json. getInstance creates the single instance on its first call and keeps
 * the context it was given then. loadConfigs calls checkFolderExist on a temp folder under the
 * cache directory and then loadLocalData, which parses the file into liveDataList. getLiveDataList
 * returns that list directly.
 */
package com.android.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveConfig {
    private static LiveConfig instance;

    private Context context;

    private String cacheDirPath;

    private final String configFileName = "livecontrol.json";

    private final String versionFileName = "livecontrolversion.json";

    /**
     * A raw list of LiveDataInfo entries, cleared and refilled on each parse that finds an
     * applist. It is returned without copying, so holders of the list see later reloads.
     */
    private ArrayList liveDataList;

    private LiveConfig(Context context) {
        this.context = context;
        this.cacheDirPath = context.getCacheDir().getAbsolutePath()
                + File.separator;

        liveDataList = new ArrayList();
    }

    /**
     * The lock guards only creation; later calls ignore their context argument.
     */
    public static LiveConfig getInstance(Context context) {
        synchronized (LiveConfig.class) {
            if (instance == null) {
                instance = new LiveConfig(context);
            }
        }
        return instance;
    }

    public boolean loadConfigs() {
        String dir = cacheDirPath + "temp/";
        BaseUtils.checkFolderExist(dir, true);

        loadLocalData();
        return true;
    }

    /**
     * A missing file makes FileInputStream throw; this is logged, false is returned and the
     * previous list stays.
     */
    public boolean loadLocalData() {
        try {
            String filePath = cacheDirPath + configFileName;
            boolean parsed = parseConfig(new FileInputStream(filePath));

            Log.d("LiveConfigure", "load live data list:" + liveDataList.size());
            return parsed;
        } catch (Exception e) {
            MyLog.d("LiveConfigure", "load local live data failed");
        }
        return false;
    }

    /**
     * An IOException partway through the read keeps the text read so far and parses it, while any
     * other exception gives false. The list is cleared only after "applist" is found, so a file
     * without that array leaves the old list in place.
     */
    private boolean parseConfig(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        String config = "";

        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);

            String line = bufferedReader.readLine();
            while (line != null) {
                config += line;
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            // 读取失败时保留已读到的内容
        } catch (Exception e) {
            return false;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (TextUtils.isEmpty(config)) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(config);
            JSONArray appList = json.getJSONArray("applist");
            this.liveDataList.clear();
            for (int i = 0; i < appList.length(); i++) {
                try {
                    // Entries with an empty package name are skipped. A missing field throws
                    // JSONException, which drops only that entry.
                    JSONObject entry = appList.getJSONObject(i);
                    LiveDataInfo data = new LiveDataInfo();
                    data.packageName = entry.getString("package_name");
                    if (TextUtils.isEmpty(data.packageName)) {
                        continue;
                    }

                    data.appName = entry.getString("app_name");
                    data.dataFile = entry.getString("data_file");
                    data.dataVersion = entry.getLong("data_version");
                    data.dataUrl = entry.getString("data_url");
                    data.description = entry.getString("description");
                    this.liveDataList.add(data);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public ArrayList getLiveDataList() {
        return this.liveDataList;
    }
}
