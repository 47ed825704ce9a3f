/*
 * Robolectric tests of KaraokControllerBase, which turns spoken karaoke requests into intents for
 * a chosen karaoke app. setUp clears the static instance by reflection and empties the log; base
 * then builds the instance as the host does. install fakes launchable packages whose label is the
 * last part of the package name, and singers writes the artistname list that singer matching
 * reads. Results are read from started activities and services, sent broadcasts, and messages
 * logged under the tag Host.
 */
package com.sellator.aispeech.analyze.karaok;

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
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KaraokControllerBaseTest {
    /**
     * Packages used by several tests; KTV_SERVICE is the action expected on the service intent a
     * registered app receives.
     */
    private static final String SHINE = "com.shinektv.vod";
    private static final String CHANGBA = "com.changba.sd";
    private static final String KTV_SERVICE = "com.sellator.aispeech.action.ktv";

    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        Field f = KaraokControllerBase.class.getDeclaredField("instance");
        f.setAccessible(true);
        // instance is static, so without this a base from an earlier test would carry over its app
        // list and customer ID.
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // host() reads the whole Host log, so each test must start with it empty.
        ShadowLog.clear();
    }

    private void install(String... packages) {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // The label becomes the app's display name; for example, com.example.sing shows as
            // sing.
            info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /** As the host does: getInstance, setCustomerID, initTask. */
    private KaraokControllerBase base(String customerId) {
        KaraokControllerBase base = KaraokControllerBase.getInstance(app);
        base.setCustomerID(customerId);
        base.initTask();
        // Runs whatever initTask queued on the main looper before the test reads the app list.
        shadowOf(Looper.getMainLooper()).idle();
        return base;
    }

    private void singers(String... names) throws Exception {
        // One name per line, UTF-8, in the cache-dir file artistname, where singer lookup reads
        // it.
        Files.write(new File(app.getCacheDir(), "artistname").toPath(),
                String.join("\n", names).getBytes(StandardCharsets.UTF_8));
    }

    private String nextActivityData() {
        Intent intent = shadowApp.getNextStartedActivity();
        // Package and data of the latest started activity, or null when none is left; each call
        // consumes one start.
        return intent == null ? null : intent.getPackage() + " " + intent.getDataString();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowApp.getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private List<String> host() {
        // Just the message text of each Host log line, in order.
        return ShadowLog.getLogsForTag("Host").stream().map(l -> l.msg).toList();
    }

    @Test
    public void rawCommandSearchesSingerAndSong() throws Exception {
        install(SHINE);
        // 刘德 is a prefix of 刘德华; the longest listed name wins, so 刘德华 is the singer and what
        // follows 的 is the song.
        singers("刘德", "刘德华", "张学友");
        KaraokControllerBase base = base("000001");
        assertTrue(base.openByRawName(null, "我想唱刘德华的忘情水"));
        assertEquals(SHINE + " shine://com.shinektv.vod/kSong?CMD={\"cmd\":\"song_by_combine\",\"song_name\":\"忘情水\",\"singer_name\":\"刘德华\"}",
                nextActivityData());
        // request words go, "X的歌" names a singer, a song alone is searched by name
        base.openByRawName(null, "我要听张学友的歌");
        // X的歌 gives song_by_singer with no song name.
        assertTrue(nextActivityData().endsWith("{\"cmd\":\"song_by_singer\",\"singer_name\":\"张学友\"}"));
        base.openByRawName(null, "我想唱一首Yesterday");
        // The song name is lower-cased: Yesterday is sent as yesterday.
        assertTrue(nextActivityData().endsWith("{\"cmd\":\"song_by_name\",\"song_name\":\"yesterday\"}"));
    }

    @Test
    public void searchBySingerAndBySongAndHomePage() throws Exception {
        install(SHINE);
        singers("刘德华");
        // A null customer ID is accepted.
        KaraokControllerBase base = base(null);
        assertFalse(base.openBySingerName("刘德华"));  // no app chosen yet
        // 播放 alone makes Shine the current app; the next line discards that start.
        base.openByRawName(null, "播放");
        shadowApp.getNextStartedActivity();
        assertTrue(base.openBySingerName("刘德华"));
        assertTrue(nextActivityData().endsWith("{\"cmd\":\"song_by_singer\",\"singer_name\":\"刘德华\"}"));
        assertTrue(base.openBySongName("忘情水"));
        assertTrue(nextActivityData().endsWith("{\"cmd\":\"song_by_name\",\"song_name\":\"忘情水\"}"));
        // 首页 maps to page_jump with the code home.
        assertTrue(base.openHomePage("首页"));
        assertTrue(nextActivityData().endsWith("{\"cmd\":\"page_jump\",\"code\":\"home\"}"));
    }

    @Test
    public void nextSongByWordsAndByCall() {
        install(CHANGBA);
        KaraokControllerBase base = base(null);
        base.openByRawName(null, "下一首");
        // 下一首 said to Changba becomes a broadcast whose Command extra is Play next.
        assertEquals("Play next", lastBroadcast().getStringExtra("Command"));
        assertEquals(CHANGBA, lastBroadcast().getPackage());
        // Clears earlier broadcasts so the checks below see only what nextSong sent.
        shadowApp.clearBroadcastIntents();
        base.nextSong();
        assertEquals("com.changba.tv.action.control", lastBroadcast().getAction());
        assertEquals("Play next", lastBroadcast().getStringExtra("Command"));
    }

    @Test
    public void previousSong() throws Exception {
        install("com.singtagbox.tvktv");
        KaraokControllerBase base = base(null);
        // 暂停 makes the Singtag app current, so preSong has a target; Singtag takes JSON commands
        // in the text extra.
        base.openByRawName(null, "暂停");
        base.preSong();
        assertEquals("{\"common\":\"control\",\"action\":\"ToPrevious\"}", lastBroadcast().getStringExtra("text"));
    }

    @Test
    public void openAppAndExitGoesHome() {
        install(CHANGBA);
        KaraokControllerBase base = base(null);
        base.openKaraok();
        // openKaraok launches the one installed app at its launcher activity; 打开K歌 does the same.
        assertEquals(new ComponentName(CHANGBA, CHANGBA + ".Main"), shadowApp.getNextStartedActivity().getComponent());
        assertTrue(base.openByRawName(null, "打开K歌"));
        assertEquals(CHANGBA, shadowApp.getNextStartedActivity().getComponent().getPackageName());
        assertTrue(base.openByRawName(null, "退出K歌"));
        Intent home = shadowApp.getNextStartedActivity();
        // 退出K歌 starts the HOME screen and nothing else.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void noAppSpeaksApologyAndStartsInstaller() {
        KaraokControllerBase base = base(null);
        base.openKaraok();
        // With no app installed, openKaraok starts nothing, and a song request still returns true
        // after speaking and asking to install.
        assertNull(shadowApp.getNextStartedActivity());
        assertTrue(base.openByRawName(null, "我想唱忘情水"));
        // The Host log holds exactly two lines: the apology, then the installer URL with its
        // label.
        assertEquals(Arrays.asList("speak: 抱歉，该设备未添加音乐K歌语音功能！",
                "install: http://updates.example/apks/preinstall/default/karaok/update.xml 下载K歌软件"), host());
    }

    @Test
    public void registerListAndUnregister() {
        install("com.example.sing", CHANGBA);
        KaraokControllerBase base = base(null);
        // A package that is not installed is refused.
        assertFalse(base.registerNewApp("com.example.absent", null));
        assertTrue(base.registerNewApp("com.example.sing", null));
        assertTrue(base.checkCategory("com.example.sing"));
        assertEquals("sing", base.getAppListMap().get("com.example.sing"));
        List<String> apps = base.getAppList();
        // Changba, installed earlier, comes first and the newly registered app follows it.
        assertEquals(Arrays.asList(CHANGBA, "com.example.sing"), apps.subList(0, 2));
        assertFalse(apps.contains("com.shinektv.vod"));  // not installed and no display name
        // com.tencent.karaoketv is listed without being installed.
        assertTrue(apps.contains("com.tencent.karaoketv"));
        // a registered app is driven by the generic controller, without launching it first
        base.openByRawName("com.example.sing", "下一首");
        Intent service = shadowApp.getNextStartedService();
        assertEquals(KTV_SERVICE, service.getAction());
        assertEquals("com.example.sing", service.getPackage());
        // ToNext is the generic controller's action for 下一首.
        assertEquals("ToNext", service.getStringExtra("action"));
        assertTrue(base.hasKaraokApp("com.example.sing"));
        assertTrue(base.unregisterApp("com.example.sing"));
        assertFalse(base.checkCategory("com.example.sing"));
        assertFalse(base.getAppList().contains("com.example.sing"));
    }

    @Test
    public void brandWordsChooseTheApp() {
        install(CHANGBA, "com.iflytek.aichang.tv", "com.origjoy.local.ktv");
        KaraokControllerBase base = base(null);
        // The brand words override the category package CHANGBA.
        base.openByRawName(CHANGBA, "打开咪咕爱唱");
        assertEquals("com.iflytek.aichang.tv", shadowApp.getNextStartedActivity().getComponent().getPackageName());
        base.openByRawName(CHANGBA, "打开想唱就唱");
        assertEquals("com.origjoy.local.ktv", shadowApp.getNextStartedActivity().getComponent().getPackageName());
        // 全民K歌 has a controller even when not installed: it apologises instead of prompting an install
        ShadowLog.clear();
        base.openByRawName(CHANGBA, "打开全民K歌");
        assertNull(shadowApp.getNextStartedActivity());
        assertEquals(Arrays.asList("speak: 抱歉,该设备未添加语音K歌功能"), host());
        // without a brand word the category decides
        base.openByRawName(CHANGBA, "打开K歌");
        assertEquals(CHANGBA, shadowApp.getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void unregisteredAppIsLaunchedFirstWhenItAsks() {
        install("com.changxiang.ktv");
        KaraokControllerBase base = base(null);
        long start = System.currentTimeMillis();
        base.openByRawName(null, "下一首");
        // The launch-first wait blocks the call for at least one second.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        // The unregistered app is launched first, then told ToNext by a service intent.
        assertEquals("com.changxiang.ktv", shadowApp.getNextStartedActivity().getComponent().getPackageName());
        assertEquals("ToNext", shadowApp.getNextStartedService().getStringExtra("action"));
        // named by its registered package, it is not launched again
        base.openByRawName("com.changxiang.ktv", "下一首");
        // No new launch this time.
        assertNull(shadowApp.getNextStartedActivity());
        assertEquals("ToNext", shadowApp.getNextStartedService().getStringExtra("action"));
    }

    @Test
    public void customerIdsPromoteTheirApps() {
        install(CHANGBA, "com.yc.tvwn", "com.iflytek.aichang.tv", "com.singtagbox.tvktv", "kugou.haiyin.vod.tv");
        List<String> plain = Arrays.asList(CHANGBA, "com.iflytek.aichang.tv", "kugou.haiyin.vod.tv",
                "com.singtagbox.tvktv", "com.yc.tvwn");
        // Customer 000001 keeps the default order of the five installed apps.
        assertEquals(plain, base("000001").getAppList().subList(0, 5));
        // The same instance is reused; each setCustomerID and initTask pair rebuilds the order,
        // and each of these IDs moves its own app to the front.
        assertEquals("com.yc.tvwn", base("080300").getAppList().get(0));
        assertEquals("com.singtagbox.tvktv", base("080211").getAppList().get(0));
        assertEquals("kugou.haiyin.vod.tv", base("080142").getAppList().get(0));
        assertEquals(Arrays.asList("com.iflytek.aichang.tv", CHANGBA), base("080193").getAppList().subList(0, 2));
        assertFalse(base("080193").getPriority());
        // Once com.jmake.karaoke is installed, priority becomes true and that package leads the
        // list under customer 000001.
        install("com.jmake.karaoke");
        KaraokControllerBase jmake = base("000001");
        assertTrue(jmake.getPriority());
        assertEquals("com.jmake.karaoke", jmake.getAppList().get(0));
    }

    @Test
    public void openWordsAndCategoryWordsAreNotSongs() {
        install("cn.jmake.karaoke.box.ott", "com.iflytek.aichang.tv", "cn.booslink.kg");
        KaraokControllerBase base = base(null);
        // 打开戏曲 is not an open request, so 戏曲 goes to the app as search data.
        base.openByRawName(null, "打开戏曲");
        assertTrue(shadowApp.getNextStartedActivity().getDataString().contains("戏曲"));
        // K歌推荐 is also searched as a whole phrase.
        base.openByRawName(null, "K歌推荐");
        assertTrue(shadowApp.getNextStartedActivity().getDataString().contains("K歌推荐"));
        // 我想唱歌 only opens the app: jmake box ott is launched and no search service starts.
        base.openByRawName(null, "我想唱歌");
        assertEquals("cn.jmake.karaoke.box.ott", shadowApp.getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowApp.getNextStartedService());
        base.openByRawName(null, "我想唱忘情水");
        // The song request becomes a search service intent, and singerName is empty because no
        // singer list was written.
        Intent search = shadowApp.getNextStartedService();
        assertEquals("search", search.getStringExtra("common"));
        assertEquals("忘情水", search.getStringExtra("songName"));
        assertEquals("", search.getStringExtra("singerName"));
        // an app's name alone opens it; a page word opens the page
        base.openByRawName(null, "咪咕爱唱");
        Intent open = shadowApp.getNextStartedActivity();
        assertEquals("com.iflytek.aichang.tv", open.getComponent().getPackageName());
        // An app name alone opens that app, with no data URI.
        assertNull(open.getData());
        base.openByRawName("cn.booslink.kg", "手机扫码");
        // 手机扫码 maps to Booslink page action 9.
        assertEquals("booslink_kg://?action=9&pull_from=10011", shadowApp.getNextStartedActivity().getDataString());
    }

    @Test
    public void playWithASongSearchesAndPlayAloneResumes() throws Exception {
        String singtag = "com.singtagbox.tvktv", yc = "com.yc.tvwn", changxiang = "com.changxiang.ktv";
        String booslink = "cn.booslink.kg", migu = "com.iflytek.aichang.tv";
        install(SHINE, singtag, yc, changxiang, booslink, migu);
        singers("刘德华");
        KaraokControllerBase base = base(null);
        base.openByRawName(SHINE, "播放刘德华的忘情水");
        assertTrue(nextActivityData().endsWith("{\"cmd\":\"song_by_combine\",\"song_name\":\"忘情水\",\"singer_name\":\"刘德华\"}"));
        base.openByRawName(SHINE, "播放");
        // 播放 with nothing after it resumes play instead of searching.
        assertTrue(nextActivityData().endsWith("{\"cmd\":\"resume_play\"}"));
        base.openByRawName(singtag, "播放一首忘情水");
        // Singtag gets the song as JSON in a text broadcast; 一首 is dropped along with the request
        // word.
        assertEquals("{\"common\":\"search\",\"singerName\":\"\",\"songName\":\"忘情水\"}", lastBroadcast().getStringExtra("text"));
        base.openByRawName(yc, "播放刘德华的忘情水");
        // Yc gets a broadcast whose voiceResult carries MUSIC_SEARCH.
        assertTrue(lastBroadcast().getStringExtra("voiceResult").contains("MUSIC_SEARCH"));
        base.openByRawName(changxiang, "播放刘德华的忘情水");
        // Changxiang gets the song in songName on a service intent.
        assertEquals("忘情水", shadowApp.getNextStartedService().getStringExtra("songName"));
        base.openByRawName(booslink, "播放刘德华的忘情水");
        // Booslink takes the singer in m1 and the song in m2.
        assertEquals("booslink_kg://?action=1000&m1=刘德华&m2=忘情水&m3=1&pull_from=10011",
                shadowApp.getNextStartedActivity().getDataString());
        base.openByRawName(migu, "播放晴天");
        // Migu's URI carries the raw words and the song, with an empty singer because 晴天 names no
        // listed singer.
        assertEquals("miguac://search?raw=晴天&song=晴天&singer=", shadowApp.getNextStartedActivity().getDataString());
        ShadowLog.clear();
        base.openByRawName(migu, "继续播放");
        // 继续播放 to Migu goes to the host as key 126, not as an intent.
        assertEquals(Arrays.asList("key: 126"), host());
    }

    @Test
    public void stopRecordingIsNotBack() {
        String singtag = "com.singtagbox.tvktv";
        install(singtag, "cn.jmake.karaoke.box", "com.changxiang.ktv", "com.baosheng.ktv");
        KaraokControllerBase base = base(null);
        base.openByRawName(singtag, "停止录音");
        // 停止录音 sends StopRec, while 停止 alone sends Return.
        assertEquals("{\"common\":\"control\",\"action\":\"StopRec\"}", lastBroadcast().getStringExtra("text"));
        base.openByRawName(singtag, "停止");
        assertEquals("{\"common\":\"control\",\"action\":\"Return\"}", lastBroadcast().getStringExtra("text"));
        // The service-driven apps also map 停止录音 to StopRec; the package is used as the assertion
        // message.
        for (String pkg : Arrays.asList("cn.jmake.karaoke.box", "com.changxiang.ktv", "com.baosheng.ktv")) {
            base.openByRawName(pkg, "停止录音");
            assertEquals(pkg, "StopRec", shadowApp.getNextStartedService().getStringExtra("action"));
        }
    }

    @Test
    public void longerWordsReachTheirOwnBranch() {
        String imi = "com.cxys.imi.ktv";
        install(SHINE, imi, CHANGBA);
        Bundle meta = new Bundle();
        meta.putInt("CHANNEL_ID", 263);  // the app's newer keyword table
        // The CHANNEL_ID meta-data goes on Changba's own package, not the host's, to select its
        // keyword table.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(CHANGBA).applicationInfo.metaData = meta;
        KaraokControllerBase base = base(null);
        base.openByRawName(SHINE, "人声伴奏");
        // 人声伴奏 reaches voice_sing.
        assertTrue(nextActivityData().endsWith("{\"cmd\":\"voice_sing\"}"));
        base.openByRawName(imi, "抖音热门歌曲");
        // 抖音热门歌曲 is a page switch with result 8.
        assertEquals("{\"Type\":\"PAGE_SWITCHING\",\"Result\":8}", shadowApp.getNextStartedService().getStringExtra("voiceResult"));
        base.openByRawName(imi, "pause the song");
        // English pause words reach Funcode 2.
        assertTrue(shadowApp.getNextStartedService().getStringExtra("voiceResult").contains("{\"Funcode\":2,"));
        base.openByRawName(CHANGBA, "1980后的歌");
        // 1980后 gives song list 823 and 10后 gives list 825: each year phrase reaches its own list.
        assertEquals("cbtv://changba/songlistdetail?type=2&id=823", shadowApp.getNextStartedActivity().getDataString());
        base.openByRawName(CHANGBA, "10后的歌");
        assertEquals("cbtv://changba/songlistdetail?type=2&id=825", shadowApp.getNextStartedActivity().getDataString());
    }
}
