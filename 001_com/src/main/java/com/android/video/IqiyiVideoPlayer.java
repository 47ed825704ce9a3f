/*
 * Routes spoken text to a TV video app and opens it in one of several ways: launching the app,
 * opening one of its home tabs, opening its watch-history list, starting a keyword search, or
 * prompting for installation. The constructor fills a table from spoken tab names to tab ids.
 * searchInApp chooses among these paths; search and searchActor feed into it, and its fallback is
 * openVideo, which goes through launchVideoApp. Intents use an action prefixed by targetPackage
 * but are addressed to packageName, so setPackageName keeps the two fields in step. Every tab,
 * search and history intent carries a JSON string under the "playInfo" extra with a fixed customer
 * value.
 */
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
    /**
     * Maps spoken tab names to tab id strings. initConfig fills it once, and findMatchingTabKey
     * and openHomeTab read it; several names share one id, such as the two spellings of
     * documentary.
     */
    HashMap tabIdMap;
    /**
     * Prefix for intent action strings. It differs from packageName only after setPackageName
     * receives the launcher package; then actions keep the default prefix while intents are
     * addressed to the launcher.
     */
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

    /**
     * Returns the first tabIdMap key that the text ends with, or null for empty text or no match.
     * Matching is by suffix only, so 打开电影 matches 电影 while 电影频道 matches nothing, and HashMap
     * iteration order decides which key is tried first.
     */
    private String findMatchingTabKey(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (Map.Entry entry : (Set<Map.Entry>) this.tabIdMap.entrySet()) {
            try {
                if (text.endsWith((String) entry.getKey())) {
                    return (String) entry.getKey();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Runs once from the constructor. Both package fields start as the same default package, and
     * the host app's own version code is read here.
     */
    private void initConfig() {
        this.packageName = "com.gitvdemo.video";
        this.targetPackage = "com.gitvdemo.video";
        this.versionCode = BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName());
        HashMap tabIds = new HashMap();
        this.tabIdMap = tabIds;
        tabIds.put("会员中心", "70249");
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

    /**
     * If the app is already installed, speaks a message and stops. Otherwise it plays an
     * update-prompt audio file and starts the forced install service, passing the extra label
     * argument only when the host app's version code is above a fixed threshold.
     */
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
    public void setDelay(long delay) {
        this.delay = delay;
    }

    @Override // com.android.video.VideoController
    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Empty input is logged and ignored. For the launcher package, intents go to the launcher
     * while action names keep the default prefix; for any other package, both fields become the
     * given name.
     */
    @Override // com.android.video.VideoController
    public void setPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            MyLog.d(this.LOG_TAG, "setPackageName error, null");
            return;
        }
        this.packageName = packageName;
        this.targetPackage = packageName;
        if (packageName.equals("com.tvxm.launcher")) {
            this.targetPackage = "com.gitvdemo.video";
        }
    }

    @Override // com.android.video.VideoController
    public void playNext() {
        MyLog.i(this.LOG_TAG, "nextVideo");
    }

    /**
     * Launches with prompt set, so a missing app leads to the install prompt.
     */
    @Override // com.android.video.VideoController
    public void openVideo() {
        MyLog.d(this.LOG_TAG, "openVideo");
        launchVideoApp(this.packageName, true);
    }

    @Override // com.android.video.VideoController
    public void playPrevious() {
        MyLog.i(this.LOG_TAG, "preVideo");
    }

    /**
     * Returns the argument when it equals packageName. Otherwise it returns packageName if that
     * package is installed, or null.
     */
    private String getInstalledPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName) && packageName.equals(this.packageName)) {
            return packageName;
        }
        String installed = null;
        if (TextUtils.isEmpty(null) && BaseUtils.checkPackageInstalled(this.context, this.packageName)) {
            installed = this.packageName;
        }
        MyLog.d(this.LOG_TAG, "got installed:" + installed);
        return installed;
    }

    @Override // com.android.video.VideoController
    public long getDelay() {
        return 1000L;
    }

    @Override // com.android.video.VideoController
    public void setTitle(String title) {
    }

    /**
     * Resolves the spoken tab through findMatchingTabKey and starts the app's home-tab activity
     * with that tab's id. It returns false when no tab matches or startActivity throws, so the
     * caller can fall back to openVideo. If building the JSON fails, the intent is still sent,
     * just without playInfo.
     */
    private boolean openHomeTab(String text) {
        String tabKey = findMatchingTabKey(text);
        if (TextUtils.isEmpty(tabKey)) {
            return false;
        }
        String tabId = (String) this.tabIdMap.get(tabKey);
        try {
            Intent intent = new Intent(this.targetPackage + ".action.ACTION_HOME_TAB");
            intent.setPackage(this.packageName);
            Bundle bundle = new Bundle();
            try {
                JSONObject playInfo = new JSONObject();
                playInfo.put("tabId", tabId);
                playInfo.put("customer", "democlient");
                bundle.putString("playInfo", playInfo.toString());
                MyLog.d(this.LOG_TAG, "play " + playInfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override // com.android.video.VideoController
    public boolean searchActor(String text) {
        return searchInApp(this.context, null, text);
    }

    @Override // com.android.video.VideoController
    public void setNeedDelay(boolean needDelay) {
        this.suppressed = needDelay;
    }

    @Override // com.android.video.VideoController
    public boolean search(String packageName, String text) {
        return searchInApp(this.context, packageName, text);
    }

    /**
     * Same as openVideo, except the caller chooses whether a failure prompts for installation.
     */
    @Override // com.android.video.VideoController
    public void setLaunching(boolean prompt) {
        MyLog.d(this.LOG_TAG, "openVideo");
        launchVideoApp(this.packageName, prompt);
    }

    /**
     * An empty name falls back to the installed default package. The launcher package is opened at
     * a fixed home activity by class name; any other package uses its launch intent. A package
     * with no launch intent makes addFlags throw, and the catch turns that into the failure path
     * below.
     */
    private void launchVideoApp(String packageName, boolean prompt) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = getInstalledPackage(null);
        }
        try {
            if (!TextUtils.isEmpty(packageName)) {
                if (packageName.equals("com.tvxm.launcher")) {
                    Intent intent = new Intent();
                    intent.setClassName("com.tvxm.launcher", "com.gala.video.app.epg.HomeActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.context.startActivity(intent);
                } else {
                    Intent launchIntentForPackage = this.context.getPackageManager().getLaunchIntentForPackage(packageName);
                    launchIntentForPackage.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.context.startActivity(launchIntentForPackage);
                }
                // Returns only after a successful start; any exception falls through to the prompt
                // logic.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without prompt, a failure leaves only the stack trace and no spoken message.
        if (!prompt) {
            return;
        }
        // Same as promptInstallIqiyi: an apology is spoken, then the install service starts, with
        // the label argument only when the host app's version code is above the threshold.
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

    /**
     * Checks packageName only. After setPackageName receives the launcher package, this reports on
     * the launcher, not the default package.
     */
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

    /**
     * Returns false for empty text or a null context. Otherwise the order of checks is: a
     * video-app or generic request opens this app; a history request opens the history list; a
     * short tab name opens that tab; anything else becomes a keyword search. Text that names this
     * app itself, under either of its two names, skips all of that and goes to install-or-launch.
     */
    private boolean searchInApp(Context context, String packageName, String text) {
        MyLog.d(this.LOG_TAG, "openVideoSearch--");
        if (!TextUtils.isEmpty(text) && context != null) {
            if (!text.contains("爱奇艺") && !text.contains("银河奇异果")) {
                if (VideoUtils.isVideoAppAllowed(this.context, text, this.packageName)) {
                    openVideo();
                    return true;
                }
                // Takes the search branch unless the text asks for history, meaning it contains
                // 历史记录, or a watch or play verb together with 记录 or 历史. For example, 播放历史 opens
                // the history list, while 打开历史 has no such verb and is handled as the 历史 tab.
                if (!text.contains("历史记录") && ((!text.contains("观看") && !text.contains("播放")) || (!text.contains("记录") && !text.contains("历史")))) {
                    if (!TextUtils.isEmpty(findMatchingTabKey(text))) {
                        // Runs the text through deleteSpecialWord with each request phrase. Only a
                        // result of at most four characters counts as a tab request; for example,
                        // three-character 电视剧 opens that tab. The reassigned text also feeds the
                        // keyword below.
                        text = WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(text, "我要看"), "我想看"), "我要观看"), "我想观看"), "打开");
                        if (text.length() <= 4) {
                            // If the tab intent fails, the app is at least launched, and true is
                            // returned either way.
                            if (!openHomeTab(text)) {
                                openVideo();
                            }
                            return true;
                        }
                    }
                    // The search keyword comes from the same phrase handling, plus the two phrases
                    // about learning.
                    String keyword = WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(text, "我要观看"), "我想观看"), "我要看"), "我想看"), "我要学"), "我想学");
                    try {
                        Intent intent = new Intent(this.targetPackage + ".action.ACTION_SEARCHRESULT");
                        intent.setPackage(this.packageName);
                        Bundle bundle = new Bundle();
                        JSONObject playInfo = new JSONObject();
                        playInfo.put("keyword", keyword);
                        playInfo.put("customer", "democlient");
                        bundle.putString("playInfo", playInfo.toString());
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                // History branch: playInfo carries listType history. If building the JSON fails,
                // the intent goes out without it; a start failure returns false.
                Intent historyIntent = new Intent(this.targetPackage + ".action.ACTION_ALBUMLIST");
                historyIntent.setPackage(this.packageName);
                Bundle historyBundle = new Bundle();
                try {
                    JSONObject playInfo = new JSONObject();
                    playInfo.put("listType", "history");
                    playInfo.put("customer", "democlient");
                    historyBundle.putString("playInfo", playInfo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                historyIntent.putExtras(historyBundle);
                historyIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                historyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    this.context.startActivity(historyIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            // Text naming this app: a download or install request prompts installation, and any
            // other request launches the app.
            if (text.contains("下载") || text.contains("安装")) {
                promptInstallIqiyi();
                return true;
            }
            openVideo();
            return true;
        }
        return false;
    }
}
