/*
 * Picks and drives a third-party karaoke app for voice commands, through one process-wide instance
 * made by getInstance. initKaraokFactory, called directly or posted to the main thread by
 * initTask, rebuilds three parallel collections: an ordered package list, a package-to-controller
 * map and a package-to-display-name map. A request selects a controller from a spoken name, a
 * category, the saved default package or the first installed listed package, stores it as the
 * current app, and the play, skip and open methods then forward to it. When no controller can be
 * found, the user hears a spoken apology and an install service is started with an update-list
 * URL.
 */
package com.sellator.aispeech.analyze.karaok;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.ktv.KtvController;
import com.android.ktv.TencentKaraokeFactory;
import com.android.ktv.BooslinkFactory;
import com.android.ktv.ShineKtvFactory;
import com.android.ktv.ChangbaFactory;
import com.android.ktv.SingtagFactory;
import com.android.ktv.ChangxiangFactory;
import com.android.ktv.ThunderFactory;
import com.android.ktv.DangbeiFactory;
import com.android.ktv.ImiKtvFactory;
import com.android.video.VideoUtils;
import com.android.ktv.OrigjoyFactory;
import com.android.ktv.JmakeFactory;
import com.android.ktv.BoosooFactory;
import com.android.ktv.YcTvwnFactory;
import com.android.ktv.AichangFactory;
import com.android.ktv.GenericKtvFactory;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class KaraokControllerBase {
    /**
     * Tag passed to every MyLog call in this class.
     */
    private static String LOG_TAG = "KtvControllerBase";
    /**
     * Created lazily by getInstance; holds the Context from the first call.
     */
    private static KaraokControllerBase instance = null;

    /**
     * Package name to KtvController. Version-gated packages get an entry only when the gate is off
     * or the package is installed, so a lookup of a listed package can return null.
     */
    private HashMap appMap;
    /**
     * Ordered package names. Order is preference: findInstalledApp returns the earliest installed
     * entry, and promoteAppByCode and initKaraokFactory reorder it by inserting at index 0.
     */
    private ArrayList appList;
    /**
     * Package name to display name. An empty name keeps an uninstalled package out of getAppList.
     */
    private HashMap appNameMap;
    /**
     * Controller picked by the last openByRawName or openKaraok; every forwarding method does
     * nothing, or returns false, while it is null.
     */
    private KtvController currentApp;
    private Context context;
    /**
     * Loaded from the ktvFirst preference in initKaraokFactory and also forced on for one package
     * case there; this class only stores it and hands it out through getPriority.
     */
    private boolean priority;
    /**
     * Installed-app candidates that getDefaultPackage checks in order when no default package is
     * saved.
     */
    private volatile ArrayList suggestedApps;
    /**
     * Set through setCustomerID; used as the preset by initTask and as a path segment of the
     * custom update URL.
     */
    private String customerId = null;
    /**
     * True when this app's own version code is at least 14306; it limits which packages get a
     * controller in initKaraokFactory.
     */
    private boolean versionGate = false;

    /**
     * Leaves all collections empty, so lookups find nothing until initKaraokFactory has run.
     */
    private KaraokControllerBase(Context context) {
        this.context = context;
        this.currentApp = null;
        this.priority = false;
        this.suggestedApps = new ArrayList();
        this.appMap = new HashMap();
        this.appList = new ArrayList();
        this.appNameMap = new HashMap();
        int versionCode = BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName());
        if (versionCode >= 14306) {
            this.versionGate = true;
        }
    }

    /**
     * Moves packages to the front of appList for matching codes by removing and re-inserting at
     * index 0. Within one code, the last package moved ends first: for "080193" the list then
     * starts with the aichang package, then the jmake box ott, changxiang and changba packages. A
     * package that was not listed before is still added at the front. Any other code, or an empty
     * one, leaves the order alone.
     */
    private void promoteAppByCode(String customerId) {
        if (!TextUtils.isEmpty(customerId)) {
            if (customerId.equals("080142")) {
                this.appList.remove("kugou.haiyin.vod.tv");
                this.appList.add(0, "kugou.haiyin.vod.tv");
            }
            if (customerId.equals("080193")) {
                this.appList.remove("com.changba.sd");
                this.appList.add(0, "com.changba.sd");
                this.appList.remove("com.changxiang.ktv");
                this.appList.add(0, "com.changxiang.ktv");
                this.appList.remove("cn.jmake.karaoke.box.ott");
                this.appList.add(0, "cn.jmake.karaoke.box.ott");
                this.appList.remove("com.iflytek.aichang.tv");
                this.appList.add(0, "com.iflytek.aichang.tv");
            }
            if (customerId.equals("080211")) {
                this.appList.remove("com.singtagbox.tvktv");
                this.appList.add(0, "com.singtagbox.tvktv");
            }
            if (customerId.equals("080300")) {
                this.appList.remove("com.yc.tvwn");
                this.appList.add(0, "com.yc.tvwn");
            }
        }
    }

    // Prefers the customer-specific update list when it is reachable.
    private String buildUpdateUrl() {
        // When the customer ID is null, string concatenation puts the text "null" into this path.
        String customUrl = "http://updates.example/apks/preinstall/default/karaok/" + this.customerId + "/update.xml";
        // Only the custom URL is probed; the default URL is returned without a check.
        if (VideoUtils.isUrlReachable(customUrl, 200)) {
            return customUrl;
        }
        return "http://updates.example/apks/preinstall/default/karaok/update.xml";
    }

    /**
     * Walks appList in order and returns the first package reported as installed, or null when
     * none is installed or the list is empty.
     */
    private String findInstalledApp() {
        if (this.appList == null || this.appList.isEmpty()) {
            return null;
        }
        String installedApp = null;
        for (int i = 0; i < this.appList.size(); i++) {
            String app = (String) this.appList.get(i);
            if (BaseUtils.checkPackageInstalled(this.context, app)) {
                installedApp = app;
                break;
            }
        }
        MyLog.d(LOG_TAG, "got installed:" + installedApp);
        return installedApp;
    }

    /**
     * Lazy creation with no locking; later calls return the existing instance and ignore their
     * context argument.
     */
    public static KaraokControllerBase getInstance(Context context) {
        if (instance == null) {
            instance = new KaraokControllerBase(context);
        }
        return instance;
    }

    /**
     * True only when category exactly equals one of the packages in appList, which is how
     * openByRawName tells a package-name category from any other value.
     */
    public boolean checkCategory(String category) {
        boolean ret = false;
        if (!TextUtils.isEmpty(category) && this.appList != null) {
            try {
                int i = 0;
                while (true) {
                    if (i >= this.appList.size()) {
                        break;
                    }
                    String registeredApp = (String) this.appList.get(i);
                    if (!TextUtils.isEmpty(registeredApp) && registeredApp.equals(category)) {
                        ret = true;
                        break;
                    }
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Builds a new list with the installed listed packages first, in appList order, followed by
     * the uninstalled ones that have a non-empty display name. Example: list [A, B, C], only B
     * installed, A named and C named empty, gives [B, A].
     */
    public ArrayList<String> getAppList() {
        MyLog.d(LOG_TAG, "getAppList");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < this.appList.size(); i++) {
            String item = (String) this.appList.get(i);
            if (BaseUtils.checkPackageInstalled(this.context, item)) {
                list.add(item);
            }
        }
        for (int i = 0; i < this.appList.size(); i++) {
            String item = (String) this.appList.get(i);
            if (!BaseUtils.checkPackageInstalled(this.context, item) && !TextUtils.isEmpty((CharSequence) this.appNameMap.get(item))) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes affect getAppList and later lookups.
     */
    public HashMap<String, String> getAppListMap() {
        MyLog.d(LOG_TAG, "getAppListMap");
        return this.appNameMap;
    }

    public boolean getPriority() {
        return this.priority;
    }

    /**
     * Asks the current controller, not the package manager, so it is false before any controller
     * has been selected.
     */
    public boolean hasKaraokApp(String packageName) {
        boolean ret = false;
        if (this.currentApp != null) {
            ret = this.currentApp.isAppInstalled(packageName);
        }
        return ret;
    }

    /**
     * Two-argument form; passes null for the third argument.
     */
    public void initKaraokFactory(Context context, String preset) {
        initKaraokFactory(context, preset, null);
    }

    /**
     * Posts the rebuild to the main looper, so it runs later on the main thread, using the stored
     * customer ID as the preset. With no customer ID set, initKaraokFactory falls back to the
     * channel ID.
     */
    public void initTask() {
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.d(LOG_TAG, "init task");
                        // KaraokControllerBase.this is required inside the anonymous Runnable to
                        // reach the outer instance's context and customerId.
                        KaraokControllerBase.this.initKaraokFactory(KaraokControllerBase.this.context, KaraokControllerBase.this.customerId);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void nextSong() {
        if (this.currentApp != null) {
            this.currentApp.nextSong();
        }
    }

    /**
     * Selects a controller and stores it as the current app before acting, so later song and
     * singer commands go to the same app. On success, the raw name is forwarded to that
     * controller. With no controller, it speaks a message and starts an install service, and still
     * returns true when the update URL is not empty.
     */
    public boolean openByRawName(String category, String name) {
        MyLog.d(LOG_TAG, "openByRawName:" + name);
        boolean ret = false;
        this.currentApp = selectAppByName(category, name);
        if (this.currentApp != null) {
            try {
                // The pre-launch runs only when the category is not itself a registered package
                // and the controller asks to be launched first.
                if (!checkCategory(category) && this.currentApp.needsLaunchFirst()) {
                    if (this.currentApp.isAppInstalled(this.currentApp.getPackageName())) {
                        this.currentApp.launch();
                        // The wait is at least one second: a launch delay of 300 ms becomes a 1000
                        // ms sleep, and 2500 ms is kept. The sleep blocks the calling thread.
                        long sleepMs = this.currentApp.getLaunchDelay();
                        if (sleepMs < 1000) {
                            sleepMs = 1000;
                        }
                        Thread.sleep(sleepMs);
                    }
                }
            } catch (Exception e) {
                // An interrupted sleep or a launch failure is only printed; openByRawName is still
                // forwarded below.
                e.printStackTrace();
            }
            ret = this.currentApp.openByRawName(name);
        } else {
            String url = buildUpdateUrl();
            if (!TextUtils.isEmpty(url)) {
                WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉，该设备未添加音乐K歌语音功能！");
                BaseUtils.startAppInstallServiceForce(this.context, url, "下载K歌软件");
                ret = true;
            }
        }
        return ret;
    }

    public boolean openBySingerName(String singerName) {
        MyLog.d(LOG_TAG, "openBySingerName:" + singerName);
        boolean ret = false;
        if (this.currentApp != null) {
            ret = this.currentApp.openBySingerName(singerName);
        }
        return ret;
    }

    public boolean openBySongName(String songName) {
        MyLog.d(LOG_TAG, "openBySongName:" + songName);
        boolean ret = false;
        if (this.currentApp != null) {
            ret = this.currentApp.openBySongName(songName);
        }
        return ret;
    }

    public boolean openHomePage(String name) {
        boolean ret = false;
        if (this.currentApp != null) {
            ret = this.currentApp.openHomePage(name);
        }
        return ret;
    }

    /**
     * Keeps an already selected controller; otherwise it tries the saved default package, then the
     * first installed listed package. If neither resolves to a controller, nothing is launched.
     */
    public void openKaraok() {
        if (this.currentApp == null) {
            String pkgName = getDefaultPackage();
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = findInstalledApp();
            }
            if (!TextUtils.isEmpty(pkgName)) {
                this.currentApp = (KtvController) this.appMap.get(pkgName);
            }
        }
        if (this.currentApp != null) {
            this.currentApp.launch();
        }
    }

    public void preSong() {
        if (this.currentApp != null) {
            this.currentApp.preSong();
        }
    }

    /**
     * Adds an installed package under a generic controller. It returns false for an empty name or
     * an uninstalled package, and returns true without changes when the package is already in
     * appList. The display name falls back to the package name, so such entries always pass
     * getAppList's name check.
     */
    public boolean registerNewApp(String app, String launchTarget) {
        MyLog.d(LOG_TAG, "register new app:" + app);
        if (TextUtils.isEmpty(app)) {
            return false;
        }
        if (!BaseUtils.checkPackageInstalled(this.context, app)) {
            return false;
        }
        for (int i = 0; i < this.appList.size(); i++) {
            if (((String) this.appList.get(i)).equals(app)) {
                MyLog.d(LOG_TAG, "this package has been registered, " + app);
                return true;
            }
        }
        String appName = BaseUtils.getApplicationNameByPackageName(this.context, app);
        if (TextUtils.isEmpty(appName)) {
            appName = app;
        }
        KtvController controller = new GenericKtvFactory().create(this.context);
        this.appMap.put(app, controller);
        this.appList.add(app);
        this.appNameMap.put(app, appName);
        controller.setPackageName(app);
        controller.setLaunchTarget(launchTarget);
        MyLog.d(LOG_TAG, "register new app, " + app + ", " + appName);
        return true;
    }

    /**
     * Takes effect only on the next initTask run or update-URL build; it does not rebuild the
     * lists.
     */
    public void setCustomerID(String customerId) {
        this.customerId = customerId;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }

    /**
     * Removes the package from all three collections and returns true even when it was not
     * registered. The current controller is left as it is.
     */
    public boolean unregisterApp(String app) {
        MyLog.d(LOG_TAG, "unregister app:" + app);
        if (TextUtils.isEmpty(app)) {
            return false;
        }
        try {
            this.appMap.remove(app);
            this.appList.remove(app);
            this.appNameMap.remove(app);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the contents of the existing suggested list in the order given. A failure is
     * printed and can leave that list partly filled.
     */
    public void updateSuggestedAppList(ArrayList<String> list) {
        try {
            this.suggestedApps.clear();
            for (int i = 0; i < list.size(); i++) {
                String item = list.get(i);
                this.suggestedApps.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Discards and rebuilds all registrations, so it must run before any lookup and can be rerun
     * to refresh them. Order matters: fixed entries are appended, the jmake entry is inserted at
     * the front, and promoteAppByCode runs last so its moves win over earlier positions.
     */
    public void initKaraokFactory(Context context, String preset, String unsupportApp) {
        this.priority = false;
        this.suggestedApps = new ArrayList();
        this.appMap = new HashMap();
        this.appList = new ArrayList();
        this.appNameMap = new HashMap();
        SharedPrefsCtl prefsCtl = new SharedPrefsCtl("com.sellator.aispeech.setting");
        // The stored preference is read only when the key exists; otherwise priority stays false
        // unless the jmake check below sets it.
        if (prefsCtl.contains(this.context, "ktvFirst")) {
            this.priority = prefsCtl.load(this.context, "ktvFirst", false);
        }
        MyLog.d(LOG_TAG, "ktvFirst," + this.priority);
        // An empty preset is replaced by the device channel ID; the preset then picks the jmake
        // package and the promotion order.
        if (TextUtils.isEmpty(preset)) {
            preset = BaseUtils.getChannelID(this.context);
        }
        KtvController tencentController = new TencentKaraokeFactory().create(this.context);
        this.appMap.put("com.tencent.karaoketv", tencentController);
        this.appList.add("com.tencent.karaoketv");
        this.appNameMap.put("com.tencent.karaoketv", "全民K歌[TV]");
        KtvController changbaController = new ChangbaFactory().create(this.context);
        this.appMap.put("com.changba.sd", changbaController);
        this.appList.add("com.changba.sd");
        this.appNameMap.put("com.changba.sd", "唱吧[TV]");
        KtvController boosooController = new BoosooFactory().create(this.context);
        this.appMap.put("com.boosoo.kcktv", boosooController);
        this.appList.add("com.boosoo.kcktv");
        this.appNameMap.put("com.boosoo.kcktv", "快唱K歌[TV]");
        KtvController aichangController = new AichangFactory().create(this.context);
        this.appMap.put("com.iflytek.aichang.tv", aichangController);
        this.appList.add("com.iflytek.aichang.tv");
        this.appNameMap.put("com.iflytek.aichang.tv", "咪咕爱唱[TV]");
        String jmakePkg = "com.jmake.karaoke";
        // If the first jmake package is installed, or the preset is "080068", that package is used
        // and priority is forced on. Otherwise the controller is bound to the box ott package,
        // which selectAppByName prefers.
        if (BaseUtils.checkPackageInstalled(this.context, "com.jmake.karaoke") || preset.equals("080068")) {
            this.priority = true;
            MyLog.d(LOG_TAG, "set ktvFirst " + this.priority);
        } else {
            jmakePkg = "cn.jmake.karaoke.box.ott";
        }
        KtvController jmakeController = new JmakeFactory().create(this.context);
        jmakeController.setPackageName(jmakePkg);
        this.appMap.put(jmakePkg, jmakeController);
        // Inserted at index 0, so this jmake package comes ahead of the entries appended above.
        this.appList.add(0, jmakePkg);
        this.appNameMap.put(jmakePkg, "雷石K歌");
        KtvController jmakeBoxController = new JmakeFactory().create(this.context);
        jmakeBoxController.setPackageName("cn.jmake.karaoke.box");
        this.appMap.put("cn.jmake.karaoke.box", jmakeBoxController);
        this.appList.add("cn.jmake.karaoke.box");
        this.appNameMap.put("cn.jmake.karaoke.box", "雷石K歌[TV]");
        // thunder: gated by version
        if (!this.versionGate || BaseUtils.checkPackageInstalled(context, "com.thunder.ktvplayer")) {
        KtvController thunderController = new ThunderFactory().create(this.context);
        thunderController.setPackageName("com.thunder.ktvplayer");
        this.appMap.put("com.thunder.ktvplayer", thunderController);
        }
        this.appList.add("com.thunder.ktvplayer");
        // The empty display name keeps this package out of getAppList unless it is installed; the
        // same holds for every entry below that is given an empty name.
        this.appNameMap.put("com.thunder.ktvplayer", "");
        // huiaichang: gated by version
        if (!this.versionGate || BaseUtils.checkPackageInstalled(context, "com.huiaichang.sdm.desktop")) {
        // This package is driven by the same ThunderFactory controller type as the one above,
        // bound to its own package name.
        KtvController huiaichangController = new ThunderFactory().create(this.context);
        huiaichangController.setPackageName("com.huiaichang.sdm.desktop");
        this.appMap.put("com.huiaichang.sdm.desktop", huiaichangController);
        }
        this.appList.add("com.huiaichang.sdm.desktop");
        this.appNameMap.put("com.huiaichang.sdm.desktop", "");
        KtvController dangbeiController = new DangbeiFactory().create(this.context);
        this.appMap.put("com.dangbei.dbmusic", dangbeiController);
        this.appList.add("com.dangbei.dbmusic");
        this.appNameMap.put("com.dangbei.dbmusic", "当贝酷狗音乐[TV]");
        KtvController changxiangController = new ChangxiangFactory().create(this.context);
        this.appMap.put("com.changxiang.ktv", changxiangController);
        this.appList.add("com.changxiang.ktv");
        this.appNameMap.put("com.changxiang.ktv", "唱享K歌");
        // Unlike most entries, this controller also gets an explicit launch target and custom
        // launch mode.
        changxiangController.setPackageName("com.changxiang.ktv");
        changxiangController.setLaunchTarget("com.changxiang.ktv");
        changxiangController.setCustomLaunch(true);
        // booslink: gated by version
        if (!this.versionGate || BaseUtils.checkPackageInstalled(context, "cn.booslink.kg")) {
        KtvController booslinkController = new BooslinkFactory().create(this.context);
        this.appMap.put("cn.booslink.kg", booslinkController);
        }
        this.appList.add("cn.booslink.kg");
        this.appNameMap.put("cn.booslink.kg", "");
        KtvController origjoyController = new OrigjoyFactory().create(this.context);
        this.appMap.put("com.origjoy.local.ktv", origjoyController);
        this.appList.add("com.origjoy.local.ktv");
        this.appNameMap.put("com.origjoy.local.ktv", "想唱就唱");
        // A second OrigjoyFactory controller, bound to a different package name.
        KtvController haiyinController = new OrigjoyFactory().create(this.context);
        haiyinController.setPackageName("kugou.haiyin.vod.tv");
        this.appMap.put("kugou.haiyin.vod.tv", haiyinController);
        this.appList.add("kugou.haiyin.vod.tv");
        this.appNameMap.put("kugou.haiyin.vod.tv", "和音K歌");
        // These calls only register packages that are installed now, each under a generic
        // controller.
        registerNewApp("com.baosheng.ktv", null);
        registerNewApp("com.player.boxplayer.karaok", null);
        registerNewApp("com.yc.tv", null);
        registerNewApp("com.star.star_client", null);
        // singtag: gated by version
        if (!this.versionGate || BaseUtils.checkPackageInstalled(context, "com.singtagbox.tvktv")) {
        KtvController singtagController = new SingtagFactory().create(this.context);
        this.appMap.put("com.singtagbox.tvktv", singtagController);
        }
        this.appList.add("com.singtagbox.tvktv");
        this.appNameMap.put("com.singtagbox.tvktv", "");
        // imi: gated by version
        if (!this.versionGate || BaseUtils.checkPackageInstalled(context, "com.cxys.imi.ktv")) {
        KtvController imiController = new ImiKtvFactory().create(this.context);
        this.appMap.put("com.cxys.imi.ktv", imiController);
        }
        this.appList.add("com.cxys.imi.ktv");
        this.appNameMap.put("com.cxys.imi.ktv", "");
        // shinektv: gated by version
        if (!this.versionGate || BaseUtils.checkPackageInstalled(context, "com.shinektv.vod")) {
        KtvController shineController = new ShineKtvFactory().create(this.context);
        this.appMap.put("com.shinektv.vod", shineController);
        }
        this.appList.add("com.shinektv.vod");
        this.appNameMap.put("com.shinektv.vod", "");
        registerNewApp("com.tvata.smartv.ktv", null);
        // yc: gated by version
        if (!this.versionGate || BaseUtils.checkPackageInstalled(this.context, "com.yc.tvwn")) {
        KtvController ycController = new YcTvwnFactory().create(this.context);
        this.appMap.put("com.yc.tvwn", ycController);
        }
        this.appList.add("com.yc.tvwn");
        this.appNameMap.put("com.yc.tvwn", "");
        try {
            // Any exception from the reordering is only logged, so the lists are kept whatever the
            // preset is.
            promoteAppByCode(preset);
        } catch (Exception e) {
            MyLog.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Resolves a controller in three steps: a package chosen from fixed name fragments, otherwise
     * the category taken as a package name; then the saved default package; then the first
     * installed listed package. An empty name gives null. A category that is not a registered
     * package falls through to the later steps.
     */
    private KtvController selectAppByName(String category, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String app = category;
        if (name.contains("咪咕爱唱")) {
            app = "com.iflytek.aichang.tv";
        } else if (name.contains("全民K歌") || name.contains("全民k歌")) {
            app = "com.tencent.karaoketv";
        } else if (name.contains("金麦客") || name.equalsIgnoreCase("雷石K歌")) {
            // Chooses the box ott package when it has a controller, which happens when
            // initKaraokFactory bound the jmake controller to it; otherwise it uses the plain box
            // package.
            if (this.appMap.get("cn.jmake.karaoke.box.ott") == null) {
                app = "cn.jmake.karaoke.box";
            } else {
                app = "cn.jmake.karaoke.box.ott";
            }
        } else if (name.contains("想唱就唱")) {
            app = "com.origjoy.local.ktv";
        } else if ((name.contains("唱") || name.contains("K歌") || name.contains("k歌")) && !name.contains("我要")) {
            name.contains("我想");
        }
        KtvController controller = null;
        try {
            if (!TextUtils.isEmpty(app)) {
                controller = (KtvController) this.appMap.get(app);
            }
        } catch (Exception e) {
        }
        if (controller != null) {
            return controller;
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // The same fallback openKaraok uses, so voice requests and plain launches pick the same
        // app.
        String pkgName = getDefaultPackage();
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = findInstalledApp();
        }
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                controller = (KtvController) this.appMap.get(pkgName);
            } catch (Exception e) {
            }
        }
        return controller;
    }

    /**
     * Reads the saved default package; when it is empty, takes the first installed suggested app.
     * A package is returned only if it is installed now, so a saved but uninstalled default gives
     * null.
     */
    private String getDefaultPackage() {
        String pkgName = new SharedPrefsCtl("com.sellator.aispeech.setting").load(this.context, "defaultPackageKtv", AppTypeInfo.DEFAULT_PACKAGE_KTV);
        if (TextUtils.isEmpty(pkgName) && this.suggestedApps != null) {
            for (int i = 0; i < this.suggestedApps.size(); i++) {
                String app = (String) this.suggestedApps.get(i);
                if (BaseUtils.checkPackageInstalled(this.context, app)) {
                    pkgName = app;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        if (BaseUtils.checkPackageInstalled(this.context, pkgName)) {
            return pkgName;
        }
        return null;
    }

    /**
     * Same value as KtvVersion.MIN_AI_SDK, written as a literal here.
     */
    public int getMinAISdk() {
        return 14154;
    }

    /**
     * Same value as KtvVersion.VERSION, written as a literal here.
     */
    public int getVersion() {
        return 133;
    }
}
