/*
 * Robolectric tests that drive LiveControllerBase the way its host does. Each test resets the
 * singletons and installs launchable fake packages in the shadow package manager. It writes
 * channel files and livecontrol.json into the cache directory, then calls start(). Results are
 * read back from the shadow application's queues of started activities, started services and sent
 * broadcasts, and from log lines under the "Host" tag. Files that initTask must read are cached
 * before start(). Some tests install packages after start(), and those apps are still found when a
 * request arrives.
 */
package com.sellator.aispeech.analyze.live;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.live.LiveConfig;
import com.sellator.aispeech.update.UpdateServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LiveControllerBaseTest {
    /**
     * Each line holds a name, the id sent as the "vid" extra, and the channel number. For example,
     * "中央五" and a bare "五" both resolve to the CCTV-5 line, which gives vid 1005.
     */
    private static final String VST_CHANNELS = "CCTV-1  1001  1\nCCTV-5  1005  5\n";
    private static final String KKTV = "com.qy.kktv";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the static "instance" field of both singletons. Without this, getInstance would
        // hand a test the controller left by the previous test, together with its registrations
        // and its old Application.
        for (Class<?> c : new Class<?>[] {LiveControllerBase.class, LiveConfig.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Adds each package plus a ".Main" activity with a MAIN/LAUNCHER filter so a launch-intent
     * lookup finds it. openLive's test expects exactly ComponentName(pkg, pkg + ".Main").
     */
    private void install(String... packages) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            pm.installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    private void cache(String path, String text) throws Exception {
        File file = new File(app.getCacheDir(), path);
        // Creates parent directories so that paths such as "com.vst.live/vst_channel_info" can be
        // written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(UTF_8));
    }

    private String cached(String path) throws Exception {
        File file = new File(app.getCacheDir(), path);
        // Returns "" for a missing file, so the polling loops in the update test can call contains
        // before the download lands.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), UTF_8) : "";
    }

    /** What the host does: getInstance, setCustomerID, initTask. */
    private LiveControllerBase start() {
        LiveControllerBase live = LiveControllerBase.getInstance(app);
        live.setCustomerID("");
        live.initTask();
        // Runs the work posted to the main looper during initTask, so registrations exist before a
        // test asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
        return live;
    }

    /** Vst installed with its channel list in the cache dir, then the host's setup. */
    private LiveControllerBase startWithVst() throws Exception {
        install("com.vst.live");
        cache("com.vst.live/vst_channel_info", VST_CHANNELS);
        return start();
    }

    /**
     * Pops one intent from the queue on each call and returns null once the queue is empty. Tests
     * call it once to discard a launch, then again to reach the next intent, and use assertNull to
     * prove nothing more was started.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean hostLogged(String msg) {
        // Matches the whole message, so "key: 3" does not match "key: 30".
        return ShadowLog.getLogsForTag("Host").stream().anyMatch(l -> l.msg.equals(msg));
    }

    private String livecontrol(String... entries) {
        return "{\"applist\":[" + String.join(",", entries) + "]}";
    }

    private String entry(String pkg, String dataFile, long version, String url) {
        // data_version is written as a bare number. The bad-version test swaps the text "1," for
        // "\"new\"," to turn it into a string.
        return "{\"package_name\":\"" + pkg + "\",\"app_name\":\"Xin\",\"data_file\":\"" + dataFile
                + "\",\"data_version\":" + version + ",\"data_url\":\"" + url + "\",\"description\":\"\"}";
    }

    @Test
    public void initTaskRegistersBuiltInAndConfiguredAppsAndJarVersion() throws Exception {
        cache("livecontrol.json", livecontrol(entry("com.xintv.live", "xintv.json", 1, "http://ad.data.example/x")));
        install("com.xintv.live");
        LiveControllerBase live = start();

        assertTrue(live.checkCategory("com.vst.live"));
        assertTrue(live.checkCategory(KKTV));
        assertTrue(live.checkCategory("com.xintv.live"));
        assertFalse(live.getAppListMap().get("com.xintv.live").isEmpty());
        assertEquals(Arrays.asList("com.xintv.live"), live.getAppList());
        // The preference is written off the test thread. The loop polls up to 50 × 20 ms, about
        // one second, before the final assert.
        for (int i = 0; i < 50 && app.getSharedPreferences("com.sellator.aispeech.setting", 0)
                .getInt("jar_live_version", 0) != 147; i++) {
            Thread.sleep(20);
        }
        assertEquals(147, app.getSharedPreferences("com.sellator.aispeech.setting", 0).getInt("jar_live_version", 0));
    }

    @Test
    public void livecontrolEntriesMissingAFieldAreDropped() throws Exception {
        cache("livecontrol.json", livecontrol(entry("com.good.live", "g.json", 1, "u"),
                "{\"package_name\":\"com.nourl.live\",\"app_name\":\"a\",\"data_file\":\"f\",\"data_version\":1,\"description\":\"\"}",
                entry("com.badversion.live", "f", 1, "u").replace("1,", "\"new\",")));
        LiveControllerBase live = start();

        assertTrue(live.checkCategory("com.good.live"));
        assertFalse(live.checkCategory("com.nourl.live"));
        assertFalse(live.checkCategory("com.badversion.live"));
    }

    @Test
    public void channelNameOpensVstLiveWithTheChannelId() throws Exception {
        LiveControllerBase live = startWithVst();

        // "中央五" is normalised to CCTV-5, and the Vst file maps it to id 1005.
        assertTrue(live.openByChannelName("com.vst.live", "我想看中央五"));
        Intent intent = started();
        assertEquals("myvst.intent.action.Live", intent.getAction());
        assertEquals("com.vst.live", intent.getPackage());
        assertEquals("1005", intent.getStringExtra("vid"));

        // the overload takes the key marked as a channel (bit 4)
        HashMap<String, Long> keys = new HashMap<>();
        keys.put("中央一", 4L);
        keys.put("新闻", 1L);
        // "新闻" in the spoken words is ignored. The key with value 4, "中央一", picks CCTV-1, so vid
        // 1001 is sent.
        live.openByChannelName("com.vst.live", keys, "我想看新闻");
        assertEquals("1001", started().getStringExtra("vid"));
    }

    @Test
    public void channelNamesAreNormalisedToTheCctvNumber() throws Exception {
        LiveControllerBase live = startWithVst();

        for (String words : new String[] {"我想看中央体育", "切换到CCTV五"}) {
            live.openByChannelName("com.vst.live", words);
            // The words are passed as the assert message, so a failure shows which phrase did not
            // reach 1005.
            assertEquals(words, "1005", started().getStringExtra("vid"));
        }
    }

    @Test
    public void aNumberIsAChannelUnlessTheWordsAreAnotherCommand() throws Exception {
        LiveControllerBase live = startWithVst();

        // A bare "五" matches the channel-number column 5, giving 1005.
        assertTrue(live.openByChannelName("com.vst.live", "五"));
        assertEquals("1005", started().getStringExtra("vid"));
        // A volume phrase containing a number returns false and starts nothing.
        assertFalse(live.openByChannelName("com.vst.live", "音量调到五"));
        assertNull(started());
        // Ninety-nine has no line in the channel file, so nothing is started.
        assertFalse(live.openByChannelName("com.vst.live", "九十九")); // not in the channel file
        assertNull(started());
    }

    @Test
    public void spokenNamesFindTheirChannelInEachAppsChannelFile() throws Exception {
        String jerry = "com.jerry.live.dszb.dsj", xiaoku = "com.system.miui.cool.iptv";
        String bird = "com.system.tcl.gold.bird.tv", cloud = "com.cloudmedia.videoplayer";
        install(jerry, KKTV, xiaoku, bird, cloud, "com.itv.live", "com.vst.live");
        // st_live_tv_channel holds a lower-case "cctv5" and a bare "湖南卫视", which tests matching
        // against spoken names that are longer or differently cased.
        cache("st_live_tv_channel", "cctv5\n湖南卫视\n");
        cache("hx_channel_info", "CGTN,30,国际\n");
        cache("com.vst.live/vst_channel_info", "cgtn  1030  30\n");
        cache("mk_channel_info", "[{\"channels\":[{\"channelName\":\"CCTV-5\",\"epgId\":\"605\",\"channelNum\":5},"
                + "{\"channelName\":\"CGTN\",\"epgId\":\"630\",\"channelNum\":30}]}]");
        cache("CloudMediaLive.json", "{\"version\":9,\"data\":[{\"voice\":\"央视五套\",\"target\":\"cctv5\"}]}");
        LiveControllerBase live = start();

        // a lower-case line, and a bare name shorter than the words
        live.openByChannelName(jerry, "我想看中央五");
        live.openByChannelName(jerry, "我想看湖南卫视高清");
        // The two Jerry requests are the first two broadcasts, so index 0 is "中央五" and index 1 is
        // "湖南卫视高清".
        assertEquals("cctv5", shadowOf(app).getBroadcastIntents().get(0).getData().getQueryParameter("cname"));
        assertEquals("湖南卫视", shadowOf(app).getBroadcastIntents().get(1).getData().getQueryParameter("cname"));
        live.openByChannelName(KKTV, "我想看湖南卫视高清");
        assertEquals("湖南卫视", started().getStringExtra("channel_name"));

        // upper-case names in the json file
        live.openByChannelName(xiaoku, "我想看中央五");
        assertEquals("605", started().getStringExtra("channel_id"));
        assertTrue(live.openByChannelName(bird, "我想看CGTN"));
        // CGTN has channel number 30 in hx_channel_info, so the Gold Bird controller sends key 3
        // and then key 0.
        assertTrue(hostLogged("key: " + KeyEvent.KEYCODE_3) && hostLogged("key: " + KeyEvent.KEYCODE_0));
        live.openByChannelName("com.itv.live", "我想看CGTN");
        assertEquals("CGTN", started().getStringExtra("channel_name"));
        live.openByChannelName("com.vst.live", "我想看CGTN");
        assertEquals("1030", started().getStringExtra("vid"));

        // a voice in the Chinese form
        live.openByChannelName(cloud, "我想看中央五");
        // "中央五" matches the voice "央视五套", and its target "cctv5" is sent as a service extra.
        assertEquals("cctv5", shadowOf(app).getNextStartedService().getStringExtra("channel_name"));
    }

    @Test
    public void newTvOpensThePanelAndChannelIdsOfTheInstalledVariant() throws Exception {
        String cbox = "com.newtv.cboxtv";
        install(cbox);
        Bundle meta = new Bundle();
        meta.putInt("channelId", 50000116);
        // The channelId metadata is set on the installed package before start(), so it is in place
        // when initTask runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(cbox).applicationInfo.metaData = meta;
        cache("st_live_tv_channel", "CGTN\n");
        LiveControllerBase live = start();

        // The parameter strings are checked verbatim. CGTN, read from st_live_tv_channel, is
        // expected to get the same parameters as "央视精选".
        String[][] cases = {{"我想看中央五", "id=5162&fid=5167"}, {"我想看央视精选", "id=5162&fid=20210"},
                {"我想看CGTN", "id=5162&fid=20210"}};
        for (String[] c : cases) {
            assertTrue(c[0], live.openByChannelName(cbox, c[0]));
            assertEquals(c[0], c[1], started().getStringExtra("newtvparams"));
        }
    }

    @Test
    public void openByChannelNumberSwitchesChannel() {
        install(KKTV);
        LiveControllerBase live = start();
        live.openLive();
        // Discards the launch intent from openLive so the next started() is the channel-number
        // intent.
        started();

        live.openByChannelNumber("5");
        Intent intent = started();
        assertEquals("com.qy.kktv.action.CHANGE_CHANNEL_BY_NUM", intent.getAction());
        assertEquals("5", intent.getStringExtra("channel_num"));
    }

    @Test
    public void openLiveStartsTheFirstInstalledApp() {
        install(KKTV);
        LiveControllerBase live = start();
        // hasLiveApp stays false after registration and becomes true only once openLive has
        // launched the app.
        assertFalse(live.hasLiveApp(KKTV));

        live.openLive();
        assertEquals(new ComponentName(KKTV, KKTV + ".Main"), started().getComponent());
        assertTrue(live.hasLiveApp(KKTV));
    }

    @Test
    public void nextAndPreviousSendTheAppsChannelActions() {
        install(KKTV);
        LiveControllerBase live = start();

        // With an empty package name, "下一台" goes to the found app, just as nextChannel does.
        live.openByChannelName("", "下一台");
        assertEquals("com.qy.kktv.action.CHANGE_CHANNEL_NEXT", started().getAction());
        live.nextChannel();
        assertEquals("com.qy.kktv.action.CHANGE_CHANNEL_NEXT", started().getAction());
        live.preChannel();
        assertEquals("com.qy.kktv.action.CHANGE_CHANNEL_PRE", started().getAction());
    }

    @Test
    public void anExitWordGoesHomeAndOpensNothing() {
        LiveControllerBase live = start();

        live.openByChannelName("com.other.live", "退出直播");
        // The first started activity is the HOME intent. The second call returning null shows no
        // live app was opened, and the package is not registered.
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        assertNull(started());
        assertFalse(live.checkCategory("com.other.live"));
    }

    @Test
    public void findLiveTakesPackageThenDefaultThenSuggestedThenFirstInstalled() {
        LiveControllerBase live = start();
        // With nothing installed, the only result is the spoken "no live app" prompt.
        live.openByChannelName("", "下一台");
        assertTrue(hostLogged("play: vf_no_live_tv_available_cn.mp3"));

        install("com.vst.live", KKTV);
        live.openByChannelName("", "下一台");
        // Both apps are installed, and Vst wins by registration order. It answers with a key
        // press, not an activity.
        assertTrue(hostLogged("key: " + KeyEvent.KEYCODE_DPAD_DOWN)); // Vst: registered before kktv
        assertNull(started());

        // The uninstalled first suggestion is skipped, so kktv is chosen over the registration
        // order.
        live.updateSuggestedAppList(new java.util.ArrayList<>(Arrays.asList("com.not.installed", KKTV)));
        live.openByChannelName("", "下一台");
        assertEquals("com.qy.kktv.action.CHANGE_CHANNEL_NEXT", started().getAction());

        app.getSharedPreferences("com.sellator.aispeech.setting", 0).edit()
                .putString("defaultPackageLive", "com.vst.live").commit();
        // Clearing the log prevents the earlier DPAD_DOWN line from satisfying the check. A new
        // key press proves the default setting now overrides the suggestion.
        ShadowLog.clear();
        live.openByChannelName("", "下一台");
        assertTrue(hostLogged("key: " + KeyEvent.KEYCODE_DPAD_DOWN));

        // A named package takes precedence over the default setting.
        live.openByChannelName(KKTV, "下一台");
        assertEquals("com.qy.kktv.action.CHANGE_CHANNEL_NEXT", started().getAction());
    }

    @Test
    public void anAppThatNeedsLaunchIsOpenedFirstUnlessItIsNamedAndRegistered() throws Exception {
        String jerry = "com.jerry.live.dszb.dsj";
        install(jerry);
        cache("st_live_tv_channel", "CCTV5\n");
        LiveControllerBase live = start();

        // Jerry needs a launch, so an unnamed request opens its main activity first. It then sends
        // a liveplay2 broadcast to the Jerry package.
        live.openByChannelName("", "我想看中央五");
        assertEquals(new ComponentName(jerry, jerry + ".Main"), started().getComponent());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("liveplay2://?cname=CCTV5", sent.getDataString());
        assertEquals(jerry, sent.getPackage());

        // Naming the registered package skips the launch. Only one more broadcast is sent,
        // bringing the total to 2.
        live.openByChannelName(jerry, "我想看中央五");
        assertNull(started());
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void registerAndUnregisterApps() throws Exception {
        install("com.my.live", "com.other.live");
        cache("st_live_tv_channel", "CCTV5\n");
        LiveControllerBase live = start();

        // The app is registered with an empty name. Its channel request then goes out as a search
        // service intent carrying the keyword "CCTV5".
        assertTrue(live.registerNewApp("com.my.live", ""));
        assertTrue(live.getAppList().contains("com.my.live"));
        live.openByChannelName("com.my.live", "我想看中央五");
        Intent search = shadowOf(app).getNextStartedService();
        assertEquals("com.sellator.aispeech.action.live", search.getAction());
        assertEquals("com.my.live", search.getPackage());
        assertEquals("CCTV5", search.getStringExtra("keyword"));
        // Unregistering removes the app from both the category check and the app list map.
        assertTrue(live.unregisterApp("com.my.live"));
        assertFalse(live.checkCategory("com.my.live"));
        assertFalse(live.getAppListMap().containsKey("com.my.live"));

        // an unregistered app that takes the channel directly is registered automatically
        live.openByChannelName("com.other.live", "我想看CCTV5");
        Intent byName = started();
        assertEquals("com.other.live.action.CHANGE_CHANNEL_BY_NAME", byName.getAction());
        assertEquals("CCTV5", byName.getStringExtra("channel_name"));
        assertTrue(live.checkCategory("com.other.live"));
        // unregisterAppAuto leaves the built-in Vst registered. It removes only the app that was
        // registered automatically.
        live.unregisterAppAuto("com.vst.live");
        live.unregisterAppAuto("com.other.live");
        assertTrue(live.checkCategory("com.vst.live"));
        assertFalse(live.checkCategory("com.other.live"));
    }

    @Test
    public void updateAllLiveDataFetchesChannelDataFromTheUpdateHosts() throws Exception {
        // The local update server is stopped in finally, so a failed assert does not leave it
        // running for later tests.
        UpdateServer.start();
        try {
            cache("livecontrol.json", livecontrol(entry("com.xintv.live", "xintv_channels.json", 2,
                    "http://ad.data.example/live/xintv_channels.json")));
            // Sets the host's versionCode before start(), since initTask runs inside start().
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 14130;
            LiveControllerBase live = start();
            // Packages are installed after start(), and updateAllLiveData still fetches data for
            // each of them.
            install("com.vst.live", "com.qclive.tv", "com.cloudmedia.videoplayer", "com.xintv.live");

            live.updateAllLiveData();
            String[] files = {"com.vst.live/vst_channel_info", "metv_channel_info", "CloudMediaLive.json", "xintv_channels.json"};
            String[] expected = {"CCTV-13 新闻  1013", "cctv13", "cctv13", "CCTV-13 新闻"};
            for (int i = 0; i < files.length; i++) {
                // Downloads run in the background. Each file is polled for up to 300 × 100 ms,
                // about thirty seconds, until its expected text appears.
                for (int wait = 0; wait < 300 && !cached(files[i]).contains(expected[i]); wait++) {
                    Thread.sleep(100);
                }
                assertTrue(files[i], cached(files[i]).contains(expected[i]));
            }
        } finally {
            UpdateServer.stop();
        }
    }
}
