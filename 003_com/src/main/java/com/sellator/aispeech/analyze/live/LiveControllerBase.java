/*
 * Keeps one process-wide registry of live TV apps, mapping each package name to a
 * LiveChannelController built by a matching factory, and routes channel requests (open by name or
 * number, next, previous, plain launch) to one chosen controller held in currentLive.
 * initLiveFactory rebuilds the registry from a fixed package list plus installed apps of type 1;
 * initTask then adds the general apps from LiveConfig; registerNewApp and successful direct
 * channel searches add more later. The order of registeredApps is the fallback priority when no
 * default app is stored or suggested. Commands other than openByChannelName and openLive do
 * nothing until one of those two has set currentLive.
 */
package com.sellator.aispeech.analyze.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.live.BukaLiveFactory;
import com.android.live.CboxLiveFactory;
import com.android.live.ChannelTextUtils;
import com.android.live.CloudMediaLiveFactory;
import com.android.live.CommonLiveFactory;
import com.android.live.CoolIptvLiveFactory;
import com.android.live.GeneralLiveFactory;
import com.android.live.GoldBirdLiveFactory;
import com.android.live.HuanLiveFactory;
import com.android.live.JerryLiveFactory;
import com.android.live.KkTvLiveFactory;
import com.android.live.LiveChannelController;
import com.android.live.LiveConfig;
import com.android.live.LiveProviderFactory;
import com.android.live.NewAppLiveFactory;
import com.android.live.PanoraLiveFactory;
import com.android.live.QxLiveFactory;
import com.android.live.VstLiveFactory;
import com.sellator.aispeech.LiveVersion;
import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 直播播控接口类
 */
public class LiveControllerBase {
    private static String TAG = LiveControllerBase.class.getSimpleName();
    /**
     * Created lazily by getInstance; the Context given on the first call is kept for the life of
     * the process.
     */
    private static LiveControllerBase instance;

    private Context context;

    /**
     * Controller that receives channel commands; set by openByChannelName and openLive and null
     * before either runs, so nextChannel, preChannel, openByChannelNumber and hasLiveApp do
     * nothing or return false until then.
     */
    private LiveChannelController currentLive;
    /**
     * Packages from updateSuggestedAppList; the first installed one becomes the default app when
     * no default is stored in preferences.
     */
    private volatile ArrayList suggestedApps;
    /**
     * Package name to controller; a registered package can lack an entry here when the install
     * check is on and the app was not installed at registration, and then findLive and openLive
     * get null for it.
     */
    private volatile HashMap liveByPackage;
    /**
     * Registered package names in priority order: getFirstInstalledPackage returns the first
     * installed one, and addApp(..., true) or the channel-ID case in initLiveFactory put entries
     * at index 0.
     */
    private volatile ArrayList registeredApps;

    /**
     * Only packages in this list can be removed by unregisterAppAuto; they are also present in
     * registeredApps.
     */
    private ArrayList autoRegisteredApps;//自动注册的APP列表
    /**
     * Package name to display name, exposed by getAppListMap; only registerGeneralLiveApps stores
     * a real label, every other registration path stores an empty string.
     */
    private volatile HashMap appNames;

    /**
     * Passed as the channel ID to initLiveFactory by initTask's posted task, so setCustomerID must
     * run before that task executes; null makes initLiveFactory fall back to the device channel
     * ID.
     */
    private String customerId = null;
    /**
     * When false, a controller is created for each known package whether or not it is installed;
     * when true, only installed packages get a controller, though most are still added to
     * registeredApps.
     */
    private boolean installCheckEnabled = false;

    private LiveControllerBase(Context context) {
        this.context = context;

        currentLive = null;

        suggestedApps = new ArrayList();

        liveByPackage = new HashMap();
        registeredApps = new ArrayList();
        autoRegisteredApps = new ArrayList();
        appNames = new HashMap();

        // The install check is switched on only when the host app's own version code is at least
        // 14306, so 14305 leaves it off and 14306 turns it on.
        int appVersionCode = BaseUtils.getPackageVersionCode(context, context.getPackageName());
        if (appVersionCode >= 14306) {//开启安装检查
            installCheckEnabled = true;
        }
    }

    /**
     * 注册新的直播APP
     */
    private boolean registerApp(final String packageName, String appName, boolean isFirstToRun) {
        // Empty names are rejected with false; a package already in registeredApps returns true
        // with no change.
        if (TextUtils.isEmpty(packageName)) return false;
        // Logs only the tail of the name: a 12-character name gives substring(8), so the last 4
        // characters are printed.
        MyLog.d(TAG, "register new app: **" + packageName.substring(packageName.length() * 2 / 3));

        for (int i = 0; i < registeredApps.size(); i++) {
            if (((String) registeredApps.get(i)).equals(packageName)) {//already there
                MyLog.d(TAG, "this package has been registered");
                return true;
            }
        }

        // The controller comes from the generic new-app factory and carries appName, yet appNames
        // below still records an empty string for the package.
        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, packageName)) {
            LiveChannelController liveAdapter = new NewAppLiveFactory().create(context);
            liveAdapter.setPackageName(packageName);
            liveAdapter.setAppName(appName);//设置appName属性

            liveByPackage.put(packageName, liveAdapter);
        }

        // The package is registered even when no controller was created, so checkCategory reports
        // it while findLive finds no controller for it.
        registeredApps.add(packageName);
        appNames.put(packageName, "");
        return true;
    }

    /**
     * 自动注册APP
     */
    private void autoRegisterApp(String packageName) {
        // Skips packages already known through either list, so a package registered before this
        // call is never marked as auto and cannot be dropped by unregisterAppAuto.
        if (TextUtils.isEmpty(packageName)) return;
        if (autoRegisteredApps.contains(packageName)) return;
        if (registeredApps.contains(packageName)) return;

        // Recorded as auto before addApp appends it with a common controller.
        autoRegisteredApps.add(packageName);
        addApp(packageName, false);
    }

    private void registerInstalledApps() {
        try {
            // Each returned package goes through addApp, so already registered ones are skipped
            // and new ones are appended; any exception, including from the lookup, silently
            // abandons the remaining packages.
            List installedApps = ChannelTextUtils.getAppsByType(context, 1);//查找用于播放TV的APP
            if (installedApps == null || installedApps.isEmpty()) {
                MyLog.d(TAG, "no app :" + 1);
                return;
            }
            for (int i = 0; i < installedApps.size(); i++) {
                String packageName = (String) installedApps.get(i);
                addApp(packageName);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 注册通用直播APP
     */
    private void registerGeneralApps() {
        // Reads whatever list LiveConfig currently holds, so loadConfigs must have run first, as
        // initTask arranges.
        registerGeneralLiveApps(LiveConfig.getInstance(context).getLiveDataList());
    }

    /**
     * Later calls return the first instance and ignore their Context argument.
     */
    public static LiveControllerBase getInstance(Context context) {
        if (instance == null) {
            instance = new LiveControllerBase(context);
        }
        return instance;
    }

    /**
     * 检测给定包名是否在注册列表中
     */
    public boolean checkCategory(String category) {

        // Linear exact-match search over registeredApps that skips empty entries; empty input or
        // any exception gives false.
        if (TextUtils.isEmpty(category)) {
            return false;
        }
        if (registeredApps == null) {
            return false;
        }

        try {

            for (int i = 0; i < registeredApps.size(); i++) {
                String registered = (String) registeredApps.get(i);
                if (TextUtils.isEmpty(registered)) {
                    continue;
                }
                if (registered.equals(category)) {
                    return true;
                }

            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取已安装的已注册APP列表
     */
    public ArrayList<String> getAppList() {
        // Keeps registration order and drops packages not currently installed, so the result can
        // be empty while registeredApps is not.
        MyLog.d(TAG, "getAppList");
        ArrayList<String> apps = new ArrayList();
        for (int i = 0; i < registeredApps.size(); i++) {
            String category = (String) registeredApps.get(i);
            if (BaseUtils.checkPackageInstalled(this.context, category)) {
                apps.add(category);
            }
        }
        return apps;
    }


    /**
     * 获取已注册的包列表
     */
    public HashMap<String, String> getAppListMap() {
        MyLog.d(TAG, "getAppListMap");
        // Returns the internal map itself, so callers see later registrations and any change they
        // make alters the registry.
        return appNames;
    }

    /**
     * 当前是否有能用播放的APP
     */
    public boolean hasLiveApp(String packageName) {
        // Answers from currentLive only; false until a controller has been chosen.
        boolean ret = false;
        if (currentLive != null) {
            ret = currentLive.hasLiveApp();
        }
        return ret;
    }

    /**
     * 初始化直播APP注册列表
     */
    public void initLiveFactory(Context context, final String CID) {
        // Delegates to the three-argument form with null as the last argument.
        this.initLiveFactory(context, CID, null);
    }

    /**
     * 初始化任务
     */
    public void initTask() {
        try {
            // The rebuild runs later on the main looper, not inside this call: it resets and
            // refills the registry, then loads configs, then adds general apps, and
            // registerGeneralApps depends on loadConfigs having run before it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MyLog.d(TAG, "init task");
                    initLiveFactory(context, customerId);
                    LiveConfig.getInstance(context).loadConfigs();
                    registerGeneralApps();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        //这里是纠正一下JAR本身的版本信息
        try {
            // On a separate thread, stores this library's version under jar_live_version, writing
            // only when it differs from the saved value, which reads as 0 when nothing was saved.
            Thread myThread = new Thread(new Runnable() {// 创建子线程
                @Override
                public void run() {
                    try {
                        SharedPrefsCtl ctl = new SharedPrefsCtl("com.sellator.aispeech.setting");
                        int oldVer = ctl.load(context, "jar_live_version", 0);
                        int newVer = LiveControllerBase.this.getVersion();
                        if (newVer != oldVer) {
                            ctl.save(context, "jar_live_version", newVer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            myThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求直接播放下一个频道
     */
    public void nextChannel() {
        // No-op until currentLive is set.
        if (currentLive != null) {
            currentLive.nextChannel();
        }
    }

    /**
     * 搜索对应的频道并开始播放
     */
    public boolean openByChannelName(String packageName, String channelName) {
        MyLog.d(TAG, "openByChannelName:" + channelName);
        // Every path returns true except the final controller call, so true alone does not show
        // that a channel was opened.
        boolean ret = true;
        // An exit word sends the user home and ends the request.
        if (channelName.contains("退出") || channelName.contains("结束") || channelName.contains("停止")) {
            BaseUtils.baseLaunchHome(context);
            return ret;
        }

        // For a named package outside the registry a direct search is tried first; if it opens the
        // channel, the package is auto-registered so later requests for it go through the
        // registry.
        if (!TextUtils.isEmpty(packageName) && !checkCategory(packageName)) {//不是已注册的APP，能直接打开频道则自动注册
            boolean opened = ChannelTextUtils.searchChannelByName(context, packageName, channelName);
            if (opened) {
                autoRegisterApp(packageName);
                return ret;
            }
        }
        // Overwrites currentLive even with null, so a failed lookup also stops next, previous and
        // number commands until a later successful choice.
        currentLive = findLive(packageName, channelName);
        if (currentLive == null) {
            // No controller was found: an audio prompt is sent and true is still returned.
            WordsUtils.sendAudioFileToSynthesizerService(context, "vf_no_live_tv_available_cn.mp3");
            return ret;
        }

        // Launch-and-wait applies only to packages outside the registry, including an empty
        // packageName where findLive fell back to the default or first installed app.
        if (!checkCategory(packageName)) {
            try {
                //如果APP需要先启动，则先打开并等待
                if (currentLive.needsLaunch()) {
                    currentLive.openLive();
                    if (TextUtils.isEmpty(packageName)) {
                        Thread.sleep(500);
                    } else {
                        // Blocks the calling thread: 500 ms when no package was named, otherwise
                        // the controller's launch delay raised to at least 1000 ms, so 300 becomes
                        // 1000 and 2500 stays 2500.
                        long ms = currentLive.getLaunchDelay();
                        if (ms < 1000) {
                            ms = 1000;
                        }
                        Thread.sleep(ms);
                    }
                }
            } catch (Exception e) {
                // A failed launch or interrupted sleep is only printed; the channel request below
                // still runs.
                e.printStackTrace();
            }
        }

        ret = currentLive.openByChannelName(packageName, channelName);

        return ret;
    }

    /**
     * 按频道号播放
     */
    public void openByChannelNumber(String channelId) {
        // Ignored until currentLive is set.
        if (currentLive != null) {
            currentLive.openByChannelNumber(channelId);
        }

    }

    /**
     * 直接打开APP
     */
    public void openLive() {
        // Chooses a controller only when none is current: the stored or suggested default, else
        // the first installed registered package; that package may have no controller, which
        // leaves currentLive null and makes the call a no-op.
        if (currentLive == null) {
            String packageName = getDefaultLivePackage();
            if (TextUtils.isEmpty(packageName)) {
                packageName = getFirstInstalledPackage();
            }
            if (!TextUtils.isEmpty(packageName)) {
                currentLive = (LiveChannelController) liveByPackage.get(packageName);
            }
        }
        if (currentLive != null) {
            currentLive.openLive();
        }

    }

    /**
     * 请求直接播放上一个频道
     */
    public void preChannel() {
        if (currentLive != null) {
            currentLive.preChannel();
        }
    }

    /**
     * Entries with an empty package or one already registered are skipped, so when called after
     * initLiveFactory the fixed packages keep their own controllers over config entries.
     */
    public void registerGeneralLiveApps(ArrayList<LiveDataInfo> liveInfoList) {
        if (liveInfoList == null || liveInfoList.size() == 0) {
            MyLog.d(TAG, "no general live");
            return;
        }
        for (int i = 0; i < liveInfoList.size(); i++) {
            // Each entry has its own try, so a failing entry is skipped without stopping the loop.
            try {
                LiveDataInfo liveDataInfo = liveInfoList.get(i);
                String packageName = liveDataInfo.packageName;
                if (TextUtils.isEmpty(packageName)) continue;
                if (registeredApps.contains(packageName)) continue;
                // Registered with an empty name before the install check, so entries not installed
                // while the check is on stay listed without a controller.
                registeredApps.add(packageName);
                appNames.put(packageName, "");
                if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, packageName)) {
                    // The display name falls back to the package name when the system returns no
                    // label.
                    String name = BaseUtils.getApplicationNameByPackageName(context, packageName);
                    if (TextUtils.isEmpty(name)) {
                        name = packageName;
                    }
                    LiveChannelController liveController = new GeneralLiveFactory().create(context);
                    liveByPackage.put(packageName, liveController);
                    appNames.put(packageName, name);
                    liveController.setPackageName(packageName);
                    // Each general controller is given its own config entry along with the package
                    // name.
                    liveController.setLiveDataInfo(liveDataInfo);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * 注册新的直播APP
     */
    public boolean registerNewApp(String packageName, String appName) {
        // Unlike autoRegisterApp, the package is not marked as auto, so unregisterAppAuto leaves
        // it alone.
        return registerApp(packageName, appName, false);
    }

    /**
     * 设置客户ID
     */
    public void setCustomerID(String CID) {
        // Only stored here; it takes effect when initTask's posted task calls initLiveFactory.
        this.customerId = CID;
    }

    /**
     * 取消注册APP
     */
    public boolean unregisterApp(String packageName) {
        MyLog.d(TAG, "unregister app:" + packageName);
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            // Removes the package from the controller map, registration list and name map;
            // currentLive and autoRegisteredApps are left as they are.
            liveByPackage.remove(packageName);
            registeredApps.remove(packageName);
            appNames.remove(packageName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 仅取消自动注册的APP
     */
    public void unregisterAppAuto(String packageName) {
        if (TextUtils.isEmpty(packageName)) return;
        // Acts only on packages added by autoRegisterApp, removing them from that list and then
        // from the registry through unregisterApp.
        if (autoRegisteredApps.contains(packageName)) {
            autoRegisteredApps.remove(packageName);
            unregisterApp(packageName);
        }
    }

    /**
     * 更新所有直播元数据，用于直播列表的内容更新
     */
    public void updateAllLiveData() {
        // Refreshes each registered package that is installed; a failure for one package is
        // swallowed so the loop continues.
        for (int i = 0; i < registeredApps.size(); i++) {
            try {
                String category = (String) registeredApps.get(i);
                if (TextUtils.isEmpty(category)) {
                    continue;
                }
                if (BaseUtils.checkPackageInstalled(context, category)) {
                    updateLiveData(category);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 更新对应APP的直播元数据
     */
    public void updateLiveData(final String category) {
        // A package without a controller throws when dereferenced; that case and any update
        // failure are logged, not rethrown.
        try {
            ((LiveChannelController) liveByPackage.get(category)).updateLiveData(true);
        } catch (Exception e) {
            MyLog.d(TAG, "update live data exception," + category);
        }
    }

    /**
     * 更新建议的APP列表
     */
    public void updateSuggestedAppList(ArrayList<String> packages) {
        try {
            // Replaces the previous contents; a null argument leaves the list empty because clear
            // has already run before the exception.
            suggestedApps.clear();
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i);
                suggestedApps.add(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 初始化直播APP注册列表
     */
    public void initLiveFactory(Context context, String CID, String customerId) {
        MyLog.d(TAG, "initLiveFactory," + CID);
        // Resets all registry state, so packages added earlier through registerNewApp, auto
        // registration or general config are dropped; currentLive is not cleared.
        suggestedApps.clear();
        liveByPackage.clear();
        registeredApps.clear();
        autoRegisteredApps.clear();
        appNames.clear();

        // An empty or null CID falls back to the device channel ID, read through the stored
        // context rather than the parameter.
        String channelId = BaseUtils.getChannelID(this.context);//获取实际的CID
        if (TextUtils.isEmpty(CID)) {
            CID = channelId;
        }

        int appVersionCode = BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName());
        // This package is registered only when it is installed and the host version code is at
        // least 14130, whatever installCheckEnabled says; otherwise it is absent from every list.
        if (appVersionCode >= 14130 && BaseUtils.checkPackageInstalled(context, "tv.huan.broadbandbox")) {
            LiveChannelController huanLive = new HuanLiveFactory().create(context);
            liveByPackage.put("tv.huan.broadbandbox", huanLive);
            registeredApps.add("tv.huan.broadbandbox");
            appNames.put("tv.huan.broadbandbox", "");
        }

        // Pattern for most fixed packages below: a controller is built only when the install check
        // is off or the app is installed, but the package is always appended to registeredApps
        // with an empty name, in the order written.
        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.cm.live")) {
            LiveChannelController liveAdapter = new VstLiveFactory().create(context);
            liveAdapter.setPackageName("com.cm.live");
            liveByPackage.put("com.cm.live", liveAdapter);
        }
        registeredApps.add("com.cm.live");
        appNames.put("com.cm.live", "");

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.jd.live")) {
            LiveChannelController liveAdapter = new VstLiveFactory().create(context);
            liveAdapter.setPackageName("com.jd.live");
            liveByPackage.put("com.jd.live", liveAdapter);
        }
        registeredApps.add("com.jd.live");
        appNames.put("com.jd.live", "");

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.live.zd")) {
            LiveChannelController liveAdapter = new VstLiveFactory().create(context);
            liveAdapter.setPackageName("com.live.zd");
            liveByPackage.put("com.live.zd", liveAdapter);
        }
        registeredApps.add("com.live.zd");
        appNames.put("com.live.zd", "");

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.vst.live")) {
            LiveChannelController liveAdapter = new VstLiveFactory().create(context);
            liveAdapter.setPackageName("com.vst.live");
            liveByPackage.put("com.vst.live", liveAdapter);
        }
        registeredApps.add("com.vst.live");
        appNames.put("com.vst.live", "");


        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.system.miui.cool.iptv")) {
            LiveChannelController coolIptvAdapter = new CoolIptvLiveFactory().create(context);
            liveByPackage.put("com.system.miui.cool.iptv", coolIptvAdapter);
        }
        registeredApps.add("com.system.miui.cool.iptv");
        appNames.put("com.system.miui.cool.iptv", "");

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.jerry.live.dszb.dsj")) {
            LiveChannelController jerryAdapter = new JerryLiveFactory().create(context);
            jerryAdapter.setPackageName("com.jerry.live.dszb.dsj");
            liveByPackage.put("com.jerry.live.dszb.dsj", jerryAdapter);
        }
        registeredApps.add("com.jerry.live.dszb.dsj");
        appNames.put("com.jerry.live.dszb.dsj", "");

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.jerry.live.pro")) {
            LiveChannelController jerryAdapter = new JerryLiveFactory().create(context);
            jerryAdapter.setPackageName("com.jerry.live.pro");
            liveByPackage.put("com.jerry.live.pro", jerryAdapter);
        }
        registeredApps.add("com.jerry.live.pro");
        appNames.put("com.jerry.live.pro", "");

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "bukatv.com")) {
            LiveChannelController bukaAdapter = new BukaLiveFactory().create(context);
            bukaAdapter.setPackageName("bukatv.com");
            liveByPackage.put("bukatv.com", bukaAdapter);
        }
        registeredApps.add("bukatv.com");
        appNames.put("bukatv.com", "");

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.heibaitv.player")) {
            LiveChannelController bukaAdapter = new BukaLiveFactory().create(context);
            liveByPackage.put("com.heibaitv.player", bukaAdapter);
        }

        registeredApps.add("com.heibaitv.player");
        appNames.put("com.heibaitv.player", "");

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.dazzle.tv")) {
            LiveChannelController bukaAdapter = new BukaLiveFactory().create(context);
            bukaAdapter.setPackageName("com.dazzle.tv");
            liveByPackage.put("com.dazzle.tv", bukaAdapter);
        }
        registeredApps.add("com.dazzle.tv");
        appNames.put("com.dazzle.tv", "");

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.tv.qx")) {
            LiveChannelController qxAdapter = new QxLiveFactory().create(context);
            liveByPackage.put("com.tv.qx", qxAdapter);
        }

        registeredApps.add("com.tv.qx");
        appNames.put("com.tv.qx", "");

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.qclive.tv")) {
            LiveChannelController qctvAdapter = new LiveProviderFactory().createProvider(context);
            liveByPackage.put("com.qclive.tv", qctvAdapter);
        }
        registeredApps.add("com.qclive.tv");
        appNames.put("com.qclive.tv", "");

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.cloudmedia.videoplayer")) {
            LiveChannelController cloudVodAdapter = new CloudMediaLiveFactory().create(context);
            liveByPackage.put("com.cloudmedia.videoplayer", cloudVodAdapter);
        }

        // For two specific channel IDs this package goes to the front of registeredApps, making it
        // the first fallback candidate, and to the end otherwise.
        appNames.put("com.cloudmedia.videoplayer", "");//指定渠道时放在首位
        if (CID.equals("080087") || CID.equals("080081")) {
            registeredApps.add(0, "com.cloudmedia.videoplayer");
        } else {
            registeredApps.add("com.cloudmedia.videoplayer");
        }

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.system.tcl.gold.bird.tv")) {
            LiveChannelController goldBirdLive = new GoldBirdLiveFactory().create(context);
            liveByPackage.put("com.system.tcl.gold.bird.tv", goldBirdLive);
        }
        registeredApps.add("com.system.tcl.gold.bird.tv");
        appNames.put("com.system.tcl.gold.bird.tv", "");


        // For one other channel ID addApp(..., true) puts this package at index 0 instead of
        // appending it.
        if (CID.equals("080193")) {
            addApp("com.kklive.sun", true);
        } else {
            addApp("com.kklive.sun");
        }

        // Registered only when installed, independent of installCheckEnabled, so an absent app
        // leaves no entry in any list.
        if (BaseUtils.checkPackageInstalled(this.context, "com.panora.vision_system")) {
            LiveChannelController visionBox = new PanoraLiveFactory().create(context);
            liveByPackage.put("com.panora.vision_system", visionBox);
            registeredApps.add("com.panora.vision_system");
            appNames.put("com.panora.vision_system", "");
        }

        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.qy.kktv")) {
            LiveChannelController kuaiKanLive = new KkTvLiveFactory().create(context);
            liveByPackage.put("com.qy.kktv", kuaiKanLive);
        }

        registeredApps.add("com.qy.kktv");
        appNames.put("com.qy.kktv", "");

        // These use the common controller through addApp and are appended in this order unless
        // already present.
        addApp("com.itv.live");
        addApp("com.audiovisual.live");
        addApp("com.premium.acme");
        addApp("com.yuansu.rjys.live");
        addApp("com.qy.file.brower.app");
        addApp("com.xiaojie.tv");
        addApp("com.kukantv");
        addApp("com.fengyun.live");

        // Runs after the fixed list, so scanned packages are appended behind it and any already
        // registered are skipped by addApp.
        registerInstalledApps();

        // Added at the very end, after the installed-app scan.
        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, "com.newtv.cboxtv")) {
            LiveChannelController cboxAdapter = new CboxLiveFactory().create(context);
            liveByPackage.put("com.newtv.cboxtv", cboxAdapter);
        }
        registeredApps.add("com.newtv.cboxtv");
        appNames.put("com.newtv.cboxtv", "");
    }

    /**
     * 获取第一个已安装的已注册APP
     */
    private String getFirstInstalledPackage() {
        String result = null;
        // Walks registeredApps in order and returns the first installed package, or null when none
        // is installed or the list is empty.
        if (registeredApps == null || registeredApps.isEmpty()) return null;
        for (int i = 0; i < registeredApps.size(); i++) {
            String packageName = (String) registeredApps.get(i);
            if (BaseUtils.checkPackageInstalled(context, packageName)) {
                result = packageName;
                break;
            }
        }
        MyLog.d(TAG, "got installed:" + result);
        return result;
    }

    /**
     * 添加默认APP
     */
    private void addApp(String packageName) {
        this.addApp(packageName, false);//默认是往后面添加
    }

    private void addApp(String packageName, boolean addToFirst) {
        // A package already registered is left untouched, keeping its position and controller.
        if (registeredApps.contains(packageName)) return;

        // With the check on, an uninstalled package is still registered below, just without a
        // controller.
        if (!installCheckEnabled || BaseUtils.checkPackageInstalled(context, packageName)) {
            LiveChannelController liveAdapter = new CommonLiveFactory().create(context);
            liveAdapter.setPackageName(packageName);
            liveByPackage.put(packageName, liveAdapter);
        }

        if (addToFirst) {
            // Index 0 makes it the first candidate in getFirstInstalledPackage.
            registeredApps.add(0, packageName);
        } else {
            registeredApps.add(packageName);
        }

        appNames.put(packageName, "");
    }

    private LiveChannelController findLive(String packageName, String channelName) {
        LiveChannelController targetLive = null;
        try {
            // A named package with a controller wins; without one, an empty channelName returns
            // null and the default lookup is skipped.
            if (!TextUtils.isEmpty(packageName)) {
                targetLive = (LiveChannelController) liveByPackage.get(packageName);
            }
        } catch (Exception e) {
        }
        if (null != targetLive) {
            return targetLive;
        }

        if (TextUtils.isEmpty(channelName)) return null;

        //here to get the current default
        String desiredPackage = getDefaultLivePackage();
        if (TextUtils.isEmpty(desiredPackage)) {//获取默认的APP
            desiredPackage = getFirstInstalledPackage();
        }
        try {
            if (TextUtils.isEmpty(desiredPackage)) return targetLive;
            targetLive = (LiveChannelController) liveByPackage.get(desiredPackage);
        } catch (Exception e) {
        }
        return targetLive;
    }

    /**
     * 增一个通过多种参数的匹配，以提高精准度
     */
    public boolean openByChannelName(String category, HashMap<String, Long> keyInfo, String channelText) {
        // Null or empty keyInfo goes straight to the plain text path.
        if (keyInfo == null || keyInfo.isEmpty()) {
            return this.openByChannelName(category, channelText);
        }

        String channelName = "";
        // Takes the first key, in HashMap iteration order, whose value has bit 4 set: a value of 6
        // qualifies since 6 & 4 = 4, while 3 gives 0 and is skipped; if none qualifies channelName
        // ends empty and channelText is used.
        Iterator<Map.Entry<String, Long>> iterator = keyInfo.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            long value = keyInfo.get(entry.getKey()).longValue();
            channelName = entry.getKey();
            if ((value & 4) > 0) {//仅参考频道
                break;
            } else {
                channelName = "";
            }
        }
        if (!TextUtils.isEmpty(channelName)) {
            return this.openByChannelName(category, channelName);
        }
        return this.openByChannelName(category, channelText);
    }

    /**
     * 获取默认直播APP包名
     */
    private String getDefaultLivePackage() {
        String result = null;

        // A stored setting wins; AppTypeInfo.DEFAULT_PACKAGE_LIVE is returned by the load when
        // nothing is stored.
        result = new SharedPrefsCtl("com.sellator.aispeech.setting").load(context, "defaultPackageLive", AppTypeInfo.DEFAULT_PACKAGE_LIVE);
        if (TextUtils.isEmpty(result)) {//默认未设置时，优先使用建议列表中已安装的APP
            if (suggestedApps == null) return null;
            for (int i = 0; i < suggestedApps.size(); i++) {//get the first satisfied app from the suggested list
                String suggested = (String) suggestedApps.get(i);
                if (BaseUtils.checkPackageInstalled(context, suggested)) {
                    result = suggested;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(result)) return null;//如果没有建议的默认，也未设置过的，则返回为NULL

        // The chosen package must still be installed; a stored default that is no longer installed
        // yields null without consulting the suggested list.
        if (BaseUtils.checkPackageInstalled(context, result)) return result;

        return null;
    }


    /**
     * 获取当前JAR包支持的最小AI SDK版本
     */
    public int getMinAISdk() {
        return LiveVersion.MIN_AI_SDK;
    }

    /**
     * 返回LiveController当前的版本信息
     */
    public int getVersion() {
        // Also written to preferences by the background thread in initTask.
        return LiveVersion.VERSION;
    }

}
