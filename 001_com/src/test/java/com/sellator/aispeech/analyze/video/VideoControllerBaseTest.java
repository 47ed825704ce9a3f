/*
 * Robolectric tests of VideoControllerBase, which picks a video app for a spoken request and hands
 * the words to that app's controller. Each test clears the static instance by reflection and
 * installs fake launchable packages in the shadow package manager. It then builds the base as the
 * host does: getInstance, setCustomerID, initTask and a main-looper idle. Results are read back
 * from started activities and services, sent broadcasts, and log lines tagged Host.
 */
package com.sellator.aispeech.analyze.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.android.video.VideoUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoControllerBaseTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // instance is static, so without clearing it a base from an earlier test would carry its
        // app list and customer ID into this one.
        resetInstance();
    }

    private void resetInstance() throws Exception {
        Field f = VideoControllerBase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Marks pkg as installed with one activity, pkg.Main, that answers MAIN/LAUNCHER, so
     * launch-intent lookups for the package find it.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, filter);
    }

    /** Sets the part up as the host does. */
    private VideoControllerBase base(String customerId) {
        VideoControllerBase base = VideoControllerBase.getInstance(app);
        base.setCustomerID(customerId);
        base.initTask();
        // Runs whatever initTask queued on the main looper, so the app list is ready when this
        // helper returns.
        shadowOf(Looper.getMainLooper()).idle();
        return base;
    }

    private List<Intent> activities() {
        List<Intent> list = new ArrayList<>();
        // getNextStartedActivity hands back the latest start first, so inserting each at the front
        // leaves the list in start order; it also consumes the record, so a later call sees only
        // newer starts.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) list.add(0, i);
        return list;
    }

    private Intent lastBroadcast() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // The newest broadcast; with none sent, get(-1) throws.
        return all.get(all.size() - 1);
    }

    /** Hands the words to the app and waits for the voice event that its client thread sends. */
    private Intent voiceEvent(VideoControllerBase base, String pkg, String words) throws Exception {
        int sent = shadowOf(app).getBroadcastIntents().size();
        assertTrue(base.searchByRawName(pkg, words));
        // Polls up to 50 times at 100 ms, about five seconds, for a new broadcast; on timeout it
        // returns an older one and the caller's assertion fails.
        for (int i = 0; i < 50 && shadowOf(app).getBroadcastIntents().size() == sent; i++) Thread.sleep(100);
        return lastBroadcast();
    }

    @Test
    public void initTaskRegistersTheAppsInstalledFirst() {
        install("com.cibn.tv");
        VideoControllerBase base = base("");
        List<String> apps = base.getAppList();
        // An installed app is placed ahead of the built-in list.
        assertEquals("com.cibn.tv", apps.get(0));
        // com.gitvdemo.video is listed without being installed.
        assertTrue(apps.contains("com.gitvdemo.video"));
        assertFalse(apps.contains("com.qiyi.video")); // not installed and no display name
        assertEquals("CIBN酷喵", base.getAppListMap().get("com.cibn.tv"));
        // checkCategory accepts a listed package and rejects an unknown one.
        assertTrue(base.checkCategory(app, "com.cibn.tv"));
        assertFalse(base.checkCategory(app, "com.other.app"));
    }

    @Test
    public void searchWithoutCategoryReachesTheOnlyInstalledApp() {
        install("com.cibn.tv");
        // An empty package name leaves the choice to the base, which takes the one installed app.
        assertTrue(base("").searchByRawName("", "我想看琅琊榜"));
        List<Intent> started = activities();
        assertEquals(1, started.size()); // Cibn is searched without launching first
        Intent search = started.get(0);
        assertEquals("com.yunos.tv.yingshi.boutique.bundle.search.SearchActivity", search.getComponent().getClassName());
        assertEquals("com.cibn.tv", search.getComponent().getPackageName());
        // The title reaches Cibn as letters: 琅琊榜 is sent as LYB, the initials of its pinyin.
        assertTrue(search.getDataString().endsWith("keyword=LYB"));
    }

    @Test
    public void unregisteredCategoryLaunchesTheAppThenSearches() {
        install("com.ktcp.video");
        // com.other.app is not registered, so the request falls to the installed Ktcp app.
        assertTrue(base("").searchByRawName("com.other.app", "我想看流浪地球"));
        List<Intent> started = activities();
        // Two starts: first a MAIN launch of the app, then the search intent with the title in its
        // data.
        assertEquals(2, started.size());
        assertEquals(Intent.ACTION_MAIN, started.get(0).getAction());
        assertEquals("com.ktcp.video", started.get(0).getComponent().getPackageName());
        assertEquals("com.tencent.qqlivetv.open", started.get(1).getAction());
        assertEquals("com.ktcp.video", started.get(1).getPackage());
        assertTrue(started.get(1).getDataString().contains("流浪地球"));
    }

    @Test
    public void brandWordsPickTheirAppOverTheFirstInstalled() {
        install("com.ktcp.video");
        install("com.cibn.tv");
        install("com.tvxm.launcher");
        VideoControllerBase base = base("");
        // The brand name selects com.cibn.tv, even though com.ktcp.video is also installed.
        base.searchByRawName("", "打开酷喵影视");
        assertEquals("com.cibn.tv", activities().get(0).getComponent().getPackageName());
        // 爱奇艺 takes the first installed of gitvdemo, the channel package, tvxm
        base.searchByRawName("", "打开爱奇艺");
        // tvxm is started at the named HomeActivity component, not at its own launcher activity
        // pkg.Main.
        assertEquals(new ComponentName("com.tvxm.launcher", "com.gala.video.app.epg.HomeActivity"),
                activities().get(0).getComponent());
    }

    @Test
    public void noVideoAppSpeaksAndStartsTheInstaller() {
        ShadowLog.clear();
        // With nothing installed the call still returns true: it speaks an apology and asks the
        // host to install, starting no activity.
        assertTrue(base("").searchByRawName("", "我想看流浪地球"));
        assertTrue(activities().isEmpty());
        // The host logs each call under the tag Host, as "speak: …" or "install: …".
        String host = ShadowLog.getLogsForTag("Host").toString();
        assertTrue(host.contains("speak: 抱歉，该设备未添加电影电视剧语音功能！"));
        assertTrue(host.contains("install: http://apps.example/apks/preinstall/default/video/update.xml"));
    }

    @Test
    public void customerIdReordersTheApps() throws Exception {
        // With no customer ID, com.gitvdemo.video leads the list.
        assertEquals("com.gitvdemo.video", base("").getAppList().get(0));
        resetInstance();
        // Customer 080142 puts both Ktcp packages first; 080207 puts com.letv.leso first.
        List<String> apps = base("080142").getAppList();
        assertEquals("com.ktcp.video", apps.get(0));
        assertEquals("com.ktcp.tvvideo", apps.get(1));
        resetInstance();
        assertEquals("com.letv.leso", base("080207").getAppList().get(0));
        // without a customer ID the host's channel ID orders them
        resetInstance();
        // The CHANNEL_ID meta-data on the host's own package is used when the customer ID is
        // empty.
        Bundle meta = new Bundle();
        meta.putString("CHANNEL_ID", "080207");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        assertEquals("com.letv.leso", base("").getAppList().get(0));
    }

    @Test
    public void openVideoOpensTheDefaultApp() {
        install("com.ktcp.video");
        VideoControllerBase base = base("");
        // hasVideoApp(null) is false until openVideo has picked a current app.
        assertFalse(base.hasVideoApp(null));
        base.openVideo();
        assertEquals("com.ktcp.video", activities().get(0).getComponent().getPackageName());
        assertTrue(base.hasVideoApp(null));
    }

    @Test
    public void nextAndPreviousReachTheCurrentApp() {
        install("com.ktcp.video");
        VideoControllerBase base = base("");
        base.openVideo();
        base.nextVideo();
        Intent next = lastBroadcast();
        // Next goes as a play-control broadcast with type 5 and sub_type 2; previous keeps the
        // action and sends sub_type 1.
        assertEquals("com.tencent.qqlivetv.play_control_req", next.getAction());
        assertEquals(5, next.getIntExtra("type", 0));
        assertEquals(2, next.getIntExtra("sub_type", 0));
        base.preVideo();
        assertEquals(1, lastBroadcast().getIntExtra("sub_type", 0));
    }

    @Test
    public void actorNameIsSearchedInTheCurrentApp() {
        install("com.ktcp.video");
        VideoControllerBase base = base("");
        assertFalse(base.openByActorName("胡歌")); // no current app yet
        base.openVideo();
        // Drains the launch that openVideo started, so the next read is the search.
        activities();
        assertTrue(base.openByActorName("胡歌"));
        Intent search = activities().get(0);
        assertEquals("com.tencent.qqlivetv.open", search.getAction());
        assertTrue(search.getDataString().contains("胡歌"));
    }

    @Test
    public void registeredAppGetsTheSearchUntilUnregistered() {
        VideoControllerBase base = base("");
        // Registering works without an installed package; searches then reach the app as a service
        // intent carrying the bare title in keyword.
        assertTrue(base.registerNewApp("com.new.video", null));
        assertTrue(base.checkCategory(app, "com.new.video"));
        assertTrue(base.searchByRawName("com.new.video", "我想看流浪地球"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.sellator.aispeech.action.video", service.getAction());
        assertEquals("com.new.video", service.getPackage());
        assertEquals("流浪地球", service.getStringExtra("keyword"));
        // Unregistering removes the package from both the category check and the display-name map.
        assertTrue(base.unregisterApp("com.new.video"));
        assertFalse(base.checkCategory(app, "com.new.video"));
        assertFalse(base.getAppListMap().containsKey("com.new.video"));
    }

    @Test
    public void letvSearchGoesToItsPackage() {
        install("com.letv.leso");
        // Letv is sent an activity start with the action com.letv.leso.desktop.receiver, aimed at
        // its own package.
        assertTrue(base("").searchByRawName("com.letv.leso", "我想看流浪地球"));
        Intent search = activities().get(0);
        assertEquals("com.letv.leso.desktop.receiver", search.getAction());
        assertEquals("com.letv.leso", search.getPackage());
    }

    @Test
    public void presetAppGetsTheMovieSearchBroadcastAndIsKept() {
        install("com.bcy.tv");
        assertTrue(base("").searchByRawName("com.bcy.tv", "我想看流浪地球"));
        // The bcy app gets the title in a broadcast, and its package is saved with value 2.
        Intent search = lastBroadcast();
        assertEquals("android.content.movie.search.Action", search.getAction());
        assertEquals("com.bcy.tv", search.getPackage());
        assertEquals("流浪地球", search.getStringExtra("title"));
        assertTrue(VideoUtils.listPackagesByValue(app, 2).contains("com.bcy.tv"));
    }

    @Test
    public void dangbeiClarityTakesTheHighestWordSaid() {
        String dangbei = "com.dangbei.mimir.lightos.home";
        install(dangbei);
        VideoControllerBase base = base("");
        base.searchByRawName(dangbei, "切换超高清");
        // 超高清 contains 高清, yet the clarity sent is 超清; 高清 on its own is sent unchanged.
        assertTrue(lastBroadcast().getStringExtra("params").contains("\"clarity\":\"超清\""));
        base.searchByRawName(dangbei, "切换高清");
        assertTrue(lastBroadcast().getStringExtra("params").contains("\"clarity\":\"高清\""));
    }

    @Test
    public void dangbeiNewestAndLastYearAreCountedFromToday() {
        String dangbei = "com.dangbei.mimir.lightos.home";
        install(dangbei);
        VideoControllerBase base = base("");
        // The expected year comes from today's calendar, so the test holds in any year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        base.searchByRawName(dangbei, "我想看最新的电影");
        // The data string carries escaped JSON, so releaseDate and its value sit between
        // backslash-quoted marks.
        assertTrue(activities().get(0).getDataString().contains("releaseDate\\\":\\\"" + year));
        base.searchByRawName(dangbei, "我想看去年的电影");
        // 去年 gives the current year minus one.
        assertTrue(activities().get(0).getDataString().contains("releaseDate\\\":\\\"" + (year - 1)));
    }

    @Test
    public void iqiyiVoiceCommandsSeekBothWaysAndTakeUltraHd() throws Exception {
        String weihao = "com.gitvvideo.weihaoapk";
        install(weihao);
        VideoControllerBase base = base("");
        // 倒退三十秒 seeks back 30 s, sent as -30000 ms; 向前一分钟 gives +60000; 超高清 is sent as 1080P.
        assertEquals("-30000", voiceEvent(base, weihao, "倒退三十秒").getStringExtra("ms"));
        assertEquals("60000", voiceEvent(base, weihao, "向前一分钟").getStringExtra("ms"));
        assertEquals("1080P", voiceEvent(base, weihao, "切换超高清").getStringExtra("keyword"));
    }

    @Test
    public void iqiyiHistoryWithoutItsScreenIsNotHandled() {
        shadowOf(app).checkActivities(true); // as on a device, a missing activity throws
        VideoControllerBase base = base("");
        // Neither package can show its history screen, so both return false instead of throwing.
        assertFalse(base.searchByRawName("com.gitvvideo.weihaoapk", "播放历史记录"));
        assertFalse(base.searchByRawName("com.gitvdemo.video", "播放历史记录"));
    }

    @Test
    public void localPortSearchRegistersTheAppAndKeepsIt() throws Exception {
        List<String> words = new ArrayList<>();
        HttpServer server = null;
        // Binds the first free local port from 9978 to 9983; if every one is busy, server stays
        // null and the next line fails.
        for (int port = 9978; server == null && port < 9984; port++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.io.IOException busy) {
            }
        }
        // Records the query of each request sent to /action and answers 200 with a two-byte body.
        server.createContext("/action", exchange -> {
            words.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            install("com.other.box");
            VideoControllerBase base = base("");
            // The unregistered box is reached through the local port and is registered as a
            // result.
            assertTrue(base.searchByRawName("com.other.box", "我想看流浪地球"));
            assertTrue(base.checkCategory(app, "com.other.box"));
            // now registered: its controller searches through the port too and keeps the app
            assertTrue(base.searchByRawName("com.other.box", "我想看流浪地球"));
            // Both searches went to the port, and the app was saved with value 1.
            assertEquals(2, words.size());
            assertEquals("word=流浪地球&do=search", words.get(1));
            assertTrue(VideoUtils.listPackagesByValue(app, 1).contains("com.other.box"));
        } finally {
            // Stops at once, freeing the port even when an assertion has failed.
            server.stop(0);
        }
    }
}
