/*
 * Robolectric tests of three VideoUtils helpers. They check which spoken phrases count as a
 * request to open a video app, how Chinese durations become seconds, and how package values are
 * saved, listed by value and removed.
 */
package com.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openRequestsAreToldFromTitles() {
        assertTrue(VideoUtils.canOpenVideoApp(app, "打开腾讯视频"));
        assertTrue(VideoUtils.canOpenVideoApp(app, "我想看电影"));
        // A bare category counts as an open request, but a named title or a playback command does
        // not.
        assertFalse(VideoUtils.canOpenVideoApp(app, "我想看流浪地球"));
        assertFalse(VideoUtils.canOpenVideoApp(app, "下一集"));
        // these apps take the bare category themselves
        assertFalse(VideoUtils.isVideoAppAllowed(app, "我想看电影", "com.gitvdemo.video"));
    }

    @Test
    public void durationsAreReadInSeconds() {
        // One hour, twenty minutes and thirty seconds: 3600 + 1200 + 30 = 4830.
        assertEquals(4830, VideoUtils.parseChineseDurationSeconds("快进一小时二十分三十秒"));
        assertEquals(120, VideoUtils.parseChineseDurationSeconds("快退两分钟"));
        assertEquals(30, VideoUtils.parseChineseDurationSeconds("快进30秒"));
        // A seek word with no amount parses to 0.
        assertEquals(0, VideoUtils.parseChineseDurationSeconds("快进"));
    }

    @Test
    public void savedPackagesAreListedByValue() {
        VideoUtils.savePackageValue(app, "com.a.video", 1);
        VideoUtils.savePackageValue(app, "com.a.video", 2); // the first value stays
        VideoUtils.savePackageValue(app, "com.b.video", 2);
        VideoUtils.savePackageValue(app, app.getPackageName(), 1); // never the host itself
        // Only com.a.video keeps value 1, because its second save did not replace the first and
        // the host's own package was refused.
        assertEquals(java.util.Arrays.asList("com.a.video"), VideoUtils.listPackagesByValue(app, 1));
        VideoUtils.removePackageValue(app, "com.b.video");
        // After com.b.video is removed, nothing is left with value 2, since com.a.video kept its
        // first value.
        assertTrue(VideoUtils.listPackagesByValue(app, 2).isEmpty());
    }
}
