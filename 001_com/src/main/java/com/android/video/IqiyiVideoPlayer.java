package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IqiyiVideoPlayer extends VideoController {
    private int versionCode;
    HashMap tabIdMap;
    private String targetPackage = null;
    private String LOG_TAG = "IqiyiVideo2";
    private String packageName = null;
    boolean suppressed = false;
    long delay = 1000;
    private Context context = null;

    public IqiyiVideoPlayer(Context context) {
        this.context = context;
        initConfig();
    }

    private String findMatchingTabKey(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        for (Map.Entry entry : (Set<Map.Entry>) this.tabIdMap.entrySet()) {
            try {
                if (str.endsWith((String) entry.getKey())) {
                    return (String) entry.getKey();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    private void initConfig() {
        this.packageName = "com.gitvdemo.video";
        this.targetPackage = "com.gitvdemo.video";
        this.versionCode = BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName());
        HashMap hashMap = new HashMap();
        this.tabIdMap = hashMap;
        hashMap.put("会员中心", "70249");
        this.tabIdMap.put("我的", "70253");
        this.tabIdMap.put("搜索", "70250");
        this.tabIdMap.put("历史", "70251");
        this.tabIdMap.put("推荐", "70001");
        this.tabIdMap.put("首页", "70001");
        this.tabIdMap.put("电视剧", "70007");
        this.tabIdMap.put("电影", "70006");
        this.tabIdMap.put("点播", "70006");
        this.tabIdMap.put("云影院", "70104");
        this.tabIdMap.put("综艺", "70008");
        this.tabIdMap.put("儿童", "70011");
        this.tabIdMap.put("动漫", "70014");
        this.tabIdMap.put("记录片", "70019");
        this.tabIdMap.put("纪录片", "70019");
        this.tabIdMap.put("免费专区", "70245");
        this.tabIdMap.put("短视频", "70179");
        this.tabIdMap.put("游戏", "70017");
        this.tabIdMap.put("体育", "70022");
        this.tabIdMap.put("知识", "70023");
    }

    private void promptInstallIqiyi() {
        if (BaseUtils.checkPackageInstalled(this.context, this.packageName)) {
            WordsUtils.sendAudioTextToSynthesizerService(this.context, "亲，该设备已安装爱奇艺，不需要再次下载安装！");
            return;
        }
        if (!TextUtils.isEmpty("http://downloads.example/apks/preinstall/com.gitvdemo.video/update.xml")) {
            WordsUtils.sendAudioFileToSynthesizerService(this.context, "vf_download_update_prompt_cn.mp3");
            if (BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName()) > 14026) {
                BaseUtils.startAppInstallServiceForce(this.context, "http://downloads.example/apks/preinstall/com.gitvdemo.video/update.xml", "下载爱奇艺");
            } else {
                BaseUtils.startAppInstallServiceForce(this.context, "http://downloads.example/apks/preinstall/com.gitvdemo.video/update.xml");
            }
        }
    }

    @Override // com.android.video.VideoController
    public void setDelay(long j) {
        this.delay = j;
    }

    @Override // com.android.video.VideoController
    public String getPackageName() {
        return this.packageName;
    }

    @Override // com.android.video.VideoController
    public void setPackageName(String str) {
        if (TextUtils.isEmpty(str)) {
            MyLog.d(this.LOG_TAG, "setPackageName error, null");
            return;
        }
        this.packageName = str;
        this.targetPackage = str;
        if (str.equals("com.tvxm.launcher")) {
            this.targetPackage = "com.gitvdemo.video";
        }
    }

    @Override // com.android.video.VideoController
    public void playNext() {
        MyLog.i(this.LOG_TAG, "nextVideo");
    }

    @Override // com.android.video.VideoController
    public void openVideo() {
        MyLog.d(this.LOG_TAG, "openVideo");
        launchVideoApp(this.packageName, true);
    }

    @Override // com.android.video.VideoController
    public void playPrevious() {
        MyLog.i(this.LOG_TAG, "preVideo");
    }

    private String getInstalledPackage(String str) {
        if (!TextUtils.isEmpty(str) && str.equals(this.packageName)) {
            return str;
        }
        String str3 = null;
        if (TextUtils.isEmpty(null) && BaseUtils.checkPackageInstalled(this.context, this.packageName)) {
            str3 = this.packageName;
        }
        MyLog.d(this.LOG_TAG, "got installed:" + str3);
        return str3;
    }

    @Override // com.android.video.VideoController
    public long getDelay() {
        return 1000L;
    }

    @Override // com.android.video.VideoController
    public void setTitle(String str) {
    }

    private boolean openHomeTab(String str) {
        String findMatchingTabKey = findMatchingTabKey(str);
        if (TextUtils.isEmpty(findMatchingTabKey)) {
            return false;
        }
        String str2 = (String) this.tabIdMap.get(findMatchingTabKey);
        try {
            Intent intent = new Intent(this.targetPackage + ".action.ACTION_HOME_TAB");
            intent.setPackage(this.packageName);
            Bundle bundle = new Bundle();
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("tabId", str2);
                jSONObject.put("customer", "democlient");
                bundle.putString("playInfo", jSONObject.toString());
                MyLog.d(this.LOG_TAG, "play " + jSONObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtras(bundle);
            intent.addFlags(32);
            intent.addFlags(335544320);
            this.context.startActivity(intent);
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    @Override // com.android.video.VideoController
    public boolean searchActor(String str) {
        return searchInApp(this.context, null, str);
    }

    @Override // com.android.video.VideoController
    public void setNeedDelay(boolean z) {
        this.suppressed = z;
    }

    @Override // com.android.video.VideoController
    public boolean search(String str, String str2) {
        return searchInApp(this.context, str, str2);
    }

    @Override // com.android.video.VideoController
    public void setLaunching(boolean z) {
        MyLog.d(this.LOG_TAG, "openVideo");
        launchVideoApp(this.packageName, z);
    }

    private void launchVideoApp(String str, boolean z) {
        if (TextUtils.isEmpty(str)) {
            str = getInstalledPackage(null);
        }
        try {
            if (!TextUtils.isEmpty(str)) {
                if (str.equals("com.tvxm.launcher")) {
                    Intent intent = new Intent();
                    intent.setClassName("com.tvxm.launcher", "com.gala.video.app.epg.HomeActivity");
                    intent.addFlags(335544320);
                    this.context.startActivity(intent);
                } else {
                    Intent launchIntentForPackage = this.context.getPackageManager().getLaunchIntentForPackage(str);
                    launchIntentForPackage.addFlags(32);
                    launchIntentForPackage.addFlags(335544320);
                    this.context.startActivity(launchIntentForPackage);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!z) {
            return;
        }
        if (!TextUtils.isEmpty("http://downloads.example/apks/preinstall/com.gitvdemo.video/update.xml")) {
            WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉，该设备未找到语音版爱奇艺，请根据提示更新安装！");
            if (BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName()) > 14026) {
                BaseUtils.startAppInstallServiceForce(this.context, "http://downloads.example/apks/preinstall/com.gitvdemo.video/update.xml", "下载爱奇艺");
            } else {
                BaseUtils.startAppInstallServiceForce(this.context, "http://downloads.example/apks/preinstall/com.gitvdemo.video/update.xml");
            }
        } else {
            WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,未找到爱奇艺视频.");
        }
        MyLog.d(this.LOG_TAG, "open video app fail, no video app installed!");
    }

    @Override // com.android.video.VideoController
    public boolean isAvailable() {
        if (BaseUtils.checkPackageInstalled(this.context, this.packageName)) {
            return true;
        }
        return false;
    }

    @Override // com.android.video.VideoController
    public boolean isInstalling() {
        return false;
    }

    private boolean searchInApp(Context context, String str, String str2) {
        MyLog.d(this.LOG_TAG, "openVideoSearch--");
        if (!TextUtils.isEmpty(str2) && context != null) {
            if (!str2.contains("爱奇艺") && !str2.contains("银河奇异果")) {
                if (VideoUtils.isVideoAppAllowed(this.context, str2, this.packageName)) {
                    openVideo();
                    return true;
                }
                if (!str2.contains("历史记录") && ((!str2.contains("观看") && !str2.contains("播放")) || (!str2.contains("记录") && !str2.contains("历史")))) {
                    if (!TextUtils.isEmpty(findMatchingTabKey(str2))) {
                        str2 = WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(str2, "我要看"), "我想看"), "我要观看"), "我想观看"), "打开");
                        if (str2.length() <= 4) {
                            if (!openHomeTab(str2)) {
                                openVideo();
                            }
                            return true;
                        }
                    }
                    String deleteSpecialWord2 = WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(str2, "我要观看"), "我想观看"), "我要看"), "我想看"), "我要学"), "我想学");
                    try {
                        Intent intent = new Intent(this.targetPackage + ".action.ACTION_SEARCHRESULT");
                        intent.setPackage(this.packageName);
                        Bundle bundle = new Bundle();
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("keyword", deleteSpecialWord2);
                        jSONObject.put("customer", "democlient");
                        bundle.putString("playInfo", jSONObject.toString());
                        intent.putExtras(bundle);
                        intent.addFlags(32);
                        intent.addFlags(335544320);
                        this.context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                Intent intent2 = new Intent(this.targetPackage + ".action.ACTION_ALBUMLIST");
                intent2.setPackage(this.packageName);
                Bundle bundle2 = new Bundle();
                try {
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("listType", "history");
                    jSONObject2.put("customer", "democlient");
                    bundle2.putString("playInfo", jSONObject2.toString());
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                intent2.putExtras(bundle2);
                intent2.addFlags(32);
                intent2.addFlags(335544320);
                try {
                    this.context.startActivity(intent2);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return false;
                }
                return true;
            }
            if (str2.contains("下载") || str2.contains("安装")) {
                promptInstallIqiyi();
                return true;
            }
            openVideo();
            return true;
        }
        return false;
    }
}
