/*
 * Runs one JUnit test under Robolectric from a plain main method, with the command-line arguments
 * carried to the test through system properties. The test plays the host: it sets the host's
 * version code, registers each listed package with a launcher activity, copies the part's cache
 * resources into the app's cache dir, then builds that part's controller, sets its customer ID,
 * runs initTask and drains the main looper before making the chosen call. Afterwards it waits for
 * the threads the call started, then prints the call's return value and the activities, services,
 * broadcasts, last toast and "Host" log lines the part produced.
 */
package com.sellator.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sellator.aispeech.analyze.karaok.KaraokControllerBase;
import com.sellator.aispeech.analyze.live.LiveControllerBase;
import com.sellator.aispeech.analyze.video.VideoControllerBase;
import com.sellator.aispeech.update.UpdateServer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part for one plug-in under Robolectric: marks the target apps installed, places the
 * files the host keeps in its cache dir, sets the part up as the host does, hands it the user's words
 * and prints what the part did. Arguments: part (video|karaoke|live), installed packages (comma-separated
 * or -), call, words. Optional -Dcategory=<package> (the foreground app) and -Dcustomer=<customer id>.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Host {
    public static void main(String[] args) {
        // Robolectric reads this property while the runner sets up, so it has to be set before
        // runClasses below.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnit builds the test instance itself and run() takes no arguments, so the arguments
        // travel as system properties; missing ones default to "-" (nothing installed), "list" and
        // empty words.
        System.setProperty("part", args[0]);
        System.setProperty("installed", args.length > 1 ? args[1] : "-");
        System.setProperty("call", args.length > 2 ? args[2] : "list");
        // Everything from the fourth argument on is joined with single spaces, so the arguments
        // "live - name CCTV 5" give the words "CCTV 5".
        System.setProperty("words", args.length > 3 ? String.join(" ", java.util.Arrays.copyOfRange(args, 3, args.length)) : "");
        Result result = JUnitCore.runClasses(Host.class);
        // Each failure's trace is printed before exiting.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // System.exit ends the JVM even if threads the part started are still running; the exit
        // code is 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String part = System.getProperty("part"), call = System.getProperty("call"), words = System.getProperty("words");
        String category = System.getProperty("category", "");
        // Gives the host package the version code 14400, the value any code sees when it reads the
        // host's version through the package manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 14400;
        // Entries are split on commas; empty entries and "-" are skipped, so "-" alone installs
        // nothing and "a,,b" installs a and b.
        for (String pkg : System.getProperty("installed").split(",")) {
            if (!pkg.isEmpty() && !pkg.equals("-")) install(app, pkg);
        }
        // The classpath folder named after the part may hold a cache subfolder to mirror into the
        // app's cache dir; Paths.get needs a file: URI, so these resources must sit in a
        // directory, not inside a jar.
        URL data = Host.class.getResource("/" + part);
        if (data != null) copy(Paths.get(data.toURI()).resolve("cache"), app.getCacheDir().toPath());
        // The update server starts before the thread snapshot below, so its own threads count as
        // already present and waitFor does not wait on them.
        if (call.equals("update")) UpdateServer.start();
        // Threads alive now are the baseline; waitFor treats only threads outside this set as work
        // the part started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Object result = null;
        switch (part) {
            // Each part follows the same order: get the controller, set the customer ID from
            // -Dcustomer (empty by default), run initTask, then idle so that tasks initTask posted
            // to the main looper have run before the call.
            case "video": {
                VideoControllerBase base = VideoControllerBase.getInstance(app);
                base.setCustomerID(System.getProperty("customer", ""));
                base.initTask();
                idle();
                switch (call) {
                    // Calls that return nothing leave result null, so no "result:" line is
                    // printed; calls that act on the app call openVideo first, while search,
                    // register, unregister and the listing do not.
                    case "search": result = base.searchByRawName(category, words); break;
                    case "actor": base.openVideo(); result = base.openByActorName(words); break;
                    case "open": base.openVideo(); break;
                    case "next": base.openVideo(); base.nextVideo(); break;
                    case "previous": base.openVideo(); base.preVideo(); break;
                    // register and unregister report the call's result and then checkCategory's
                    // for the same words, joined by a space; the video controller's checkCategory
                    // also takes the context.
                    case "register": result = base.registerNewApp(words, null) + " " + base.checkCategory(app, words); break;
                    case "unregister": result = base.unregisterApp(words) + " " + base.checkCategory(app, words); break;
                    case "has": base.openVideo(); result = base.hasVideoApp(words); break;
                    // Any call not named above, the default "list" included, prints the app list
                    // and its map on two lines.
                    default: result = base.getAppList() + "\n" + base.getAppListMap();
                }
                break;
            }
            case "karaoke": {
                KaraokControllerBase base = KaraokControllerBase.getInstance(app);
                base.setCustomerID(System.getProperty("customer", ""));
                base.initTask();
                idle();
                switch (call) {
                    case "raw": result = base.openByRawName(category, words); break;
                    case "singer": base.openKaraok(); result = base.openBySingerName(words); break;
                    case "song": base.openKaraok(); result = base.openBySongName(words); break;
                    case "home": base.openKaraok(); result = base.openHomePage(words); break;
                    case "open": base.openKaraok(); break;
                    case "next": base.openKaraok(); base.nextSong(); break;
                    case "previous": base.openKaraok(); base.preSong(); break;
                    case "register": result = base.registerNewApp(words, null) + " " + base.checkCategory(words); break;
                    case "unregister": result = base.unregisterApp(words) + " " + base.checkCategory(words); break;
                    case "has": base.openKaraok(); result = base.hasKaraokApp(words); break;
                    default: result = base.getAppList() + "\n" + base.getAppListMap();
                }
                break;
            }
            case "live": {
                LiveControllerBase base = LiveControllerBase.getInstance(app);
                base.setCustomerID(System.getProperty("customer", ""));
                base.initTask();
                idle();
                switch (call) {
                    case "name": result = base.openByChannelName(category, words); break;
                    case "keyed": {
                        // The first word is the key and the rest the text: "k1 CCTV 5" gives the
                        // key map {k1=4} and the text "CCTV 5", and a single word gives an empty
                        // text.
                        String[] keyAndText = words.split(" ", 2);
                        HashMap<String, Long> keyInfo = new HashMap<>();
                        keyInfo.put(keyAndText[0], 4L);
                        result = base.openByChannelName(category, keyInfo, keyAndText.length > 1 ? keyAndText[1] : "");
                        break;
                    }
                    case "number": base.openLive(); base.openByChannelNumber(words); break;
                    case "open": base.openLive(); break;
                    case "next": base.openLive(); base.nextChannel(); break;
                    case "previous": base.openLive(); base.preChannel(); break;
                    // Unlike the other two parts, live registers with an empty string rather than
                    // null as the second argument.
                    case "register": result = base.registerNewApp(words, "") + " " + base.checkCategory(words); break;
                    case "unregister": result = base.unregisterApp(words) + " " + base.checkCategory(words); break;
                    case "update": {
                        // The refresh may run on its own threads, so it is waited for before the
                        // lookup; a lookup follows only when words were given.
                        base.updateAllLiveData();
                        waitFor(before);
                        if (!words.isEmpty()) result = base.openByChannelName(category, words);
                        break;
                    }
                    case "has": base.openLive(); result = base.hasLiveApp(words); break;
                    default: result = base.getAppList() + "\n" + base.getAppListMap();
                }
                break;
            }
            default:
                // An unknown part fails the test, so main prints the trace and exits with 1.
                throw new IllegalArgumentException("unknown part " + part);
        }
        // Threads started by the call are waited for before the update server stops and before the
        // output is read.
        waitFor(before);
        if (call.equals("update")) UpdateServer.stop();
        print(app, result);
    }

    /**
     * Registers the package plus an activity <pkg>.MainActivity with a MAIN/LAUNCHER filter, so
     * "com.a" becomes installed with the launchable component com.a/.MainActivity that the package
     * manager can resolve.
     */
    private static void install(Application app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity has to be added before an intent filter can be attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static void copy(Path from, Path to) throws Exception {
        // No cache folder for the part means nothing is copied.
        if (!Files.isDirectory(from)) return;
        // Files.walk gives each directory before its contents, so target directories exist before
        // files are copied into them, and existing files are replaced; the stream holds open
        // directory handles, hence try-with-resources.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // The relative path goes through toString because the source may lie on another
                // file system than the target, and resolving a Path from another provider throws.
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(target);
                else Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Runs the main looper until the threads the call started have ended (at most a minute). */
    private static void waitFor(Set<Thread> before) throws InterruptedException {
        // 300 rounds with a 200 ms sleep cap the wait at 60 s.
        for (int i = 0; i < 300; i++) {
            // Idling first in each round runs work that background threads posted back to the main
            // looper, which may itself start further threads.
            idle();
            boolean busy = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> !before.contains(t) && t.isAlive() && !t.isDaemon());
            // The loop never stops before its fourth check, so there are at least three 200 ms
            // sleeps for threads that start late to show up.
            if (!busy && i > 2) break;
            Thread.sleep(200);
        }
        // A last idle runs anything posted since the last round's idle.
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now; in Robolectric's default
        // paused mode they do not run on their own.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Application app, Object result) {
        ShadowApplication shadow = shadowOf(app);
        if (result != null) System.out.println("result: " + result);
        List<String> started = new ArrayList<>();
        // getNextStartedActivity and getNextStartedService each remove and return the most recent
        // intent, so activities are collected newest first, followed by services newest first.
        for (Intent i; (i = shadow.getNextStartedActivity()) != null; ) started.add("activity: " + describe(i));
        for (Intent i; (i = shadow.getNextStartedService()) != null; ) started.add("service: " + describe(i));
        // Reversing puts each kind oldest first, with services printed before activities:
        // activities A1, A2 and service S1 are collected as A2, A1, S1 and printed as S1, A1, A2.
        Collections.reverse(started);
        started.forEach(System.out::println);
        // Broadcasts are printed in the order they were sent and are not drained.
        for (Intent i : shadow.getBroadcastIntents()) System.out.println("broadcast: " + describe(i));
        // Only the latest toast's text is shown, however many toasts were shown.
        if (ShadowToast.shownToastCount() > 0) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // The stub installer logs under the tag "Host", so this lists the install requests the
        // part made along with any other lines logged under that tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Host")) System.out.println("host: " + item.msg);
    }

    private static String describe(Intent i) {
        StringBuilder sb = new StringBuilder();
        // Produces e.g. "action=android.intent.action.VIEW component=com.a/.MainActivity
        // key=value"; a set component hides the package, and the trailing space is trimmed, so an
        // empty intent gives "".
        if (i.getAction() != null) sb.append("action=").append(i.getAction()).append(' ');
        if (i.getDataString() != null) sb.append("data=").append(i.getDataString()).append(' ');
        if (i.getComponent() != null) sb.append("component=").append(i.getComponent().flattenToShortString()).append(' ');
        else if (i.getPackage() != null) sb.append("package=").append(i.getPackage()).append(' ');
        Bundle extras = i.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) sb.append(key).append('=').append(extras.get(key)).append(' ');
        }
        return sb.toString().trim();
    }
}
