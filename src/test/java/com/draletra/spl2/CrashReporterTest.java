/*
 * Checks that CrashReporter's keys, user id, breadcrumbs, non-fatal reports and launch markers end
 * up in the Crashlytics session files on disk. It also checks that, without a started Firebase,
 * each call only logs a failure under the CrashReporter tag. Every test except the last launches
 * the game first. The helper recorded polls the session files until an expected piece of text
 * appears, and returns everything read so far so that further checks can be made on it. The
 * launch-marker test launches three times and edits the stored build code between launches.
 */
package com.draletra.spl2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class CrashReporterTest extends GameTest {

    /** Waits until Crashlytics' worker has written text into a session file whose name starts so. */
    private static String recorded(String file, String text) throws Exception {
        // The session folders are listed again on each try, because the first session may not
        // exist yet; a null listing counts as no folders.
        File sessions = new File(app().getFilesDir(), ".crashlytics.v3/com.draletra.spl2/open-sessions");
        // Tries up to 100 times, 100 ms apart, which is about ten seconds before the test fails.
        for (int tries = 0; tries < 100; tries++) {
            StringBuilder all = new StringBuilder();
            File[] dirs = sessions.listFiles();
            for (File dir : dirs == null ? new File[0] : dirs) {
                // Only files whose names start with the given prefix are read. The texts from all
                // sessions are joined, so a match can come from any open session.
                for (File written : dir.listFiles((d, name) -> name.startsWith(file))) {
                    all.append(new String(Files.readAllBytes(written.toPath()), UTF_8));
                }
            }
            if (all.indexOf(text) >= 0) {
                return all.toString();
            }
            Thread.sleep(100);
        }
        // fail throws an AssertionError, so the null return is never reached.
        fail(file + " never held " + text);
        return null;
    }

    @Test
    public void keysAreRecorded() throws Exception {
        launch();
        CrashReporter.setKey("level", "3");
        // Key and value are passed as UTF-8 bytes, and the non-ASCII value must come back as the
        // same text in the keys file.
        CrashReporter.setKeyUtf8("mode".getBytes(UTF_8), "düel".getBytes(UTF_8));
        // The test waits for the second key, then expects the first key in the same read.
        assertTrue(recorded("keys", "\"mode\":\"düel\"").contains("\"level\":\"3\""));
    }

    @Test
    public void userIdIsRecordedAndANullOneSwallowed() throws Exception {
        launch();
        // A null id must not throw. It produces the only log entry under the tag, which is why
        // entry 0 is checked below.
        CrashReporter.setUserId(null);
        CrashReporter.setUserId("u42".getBytes(UTF_8));
        recorded("user-data", "\"userId\":\"u42\"");
        assertEquals("setUserId failed", ShadowLog.getLogsForTag("CrashReporter").get(0).msg);
    }

    @Test
    public void breadcrumbsAreRecordedAndBadBytesReplaced() throws Exception {
        launch();
        CrashReporter.log("hello");
        CrashReporter.logUtf8("wörld".getBytes(UTF_8));
        // 0xC3 starts a two-byte UTF-8 sequence but '(' cannot continue it, so decoding yields
        // U+FFFD followed by '('.
        CrashReporter.logUtf8(new byte[]{(byte) 0xC3, '('});
        String log = recorded("userlog", "\uFFFD(");
        assertTrue(log.contains("hello") && log.contains("wörld"));
        // Unlike a null user id, a null byte array is not swallowed: it throws.
        assertThrows(NullPointerException.class, () -> CrashReporter.logUtf8(null));
    }

    @Test
    public void nonFatalIsABreadcrumbThenANativeDiagnosticFromTheNamedClass() throws Exception {
        launch();
        String event = null;
        // Each report follows its own breadcrumb at once: none may be lost.
        for (String reason : List.of("boom", "bang", "pop")) {
            CrashReporter.recordNonFatal("Engine".getBytes(UTF_8), reason.getBytes(UTF_8));
            // The test waits after each report rather than once at the end, so each event must be
            // written with its own reason.
            event = recorded("event", "\"reason\":\"" + reason + "\"");
        }
        // event holds the text of every event file, so the first report, boom, is still found
        // after waiting for pop. Its one frame's symbol is built from the given class name.
        assertTrue(event.contains("\"type\":\"com.draletra.spl2.CrashReporter$NativeDiagnostic\",\"reason\":\"boom\","
                + "\"frames\":[{\"pc\":0,\"symbol\":\"Engine.report\",\"file\":\"CrashReporter.cpp\",\"offset\":0,"
                + "\"importance\":4}],"));
        // The breadcrumb is the class name and the reason joined by " | ", and the newline appears
        // escaped as JSON stores it.
        assertTrue(event.contains(" Engine | boom\\n"));
    }

    @Test
    public void launchMarkersTellFreshSameAndUpdatedBuilds() throws Exception {
        launch();
        String keys = recorded("keys", "\"first_launch_after_update\":\"fresh\"");
        // -1 is the previous build recorded when no earlier launch was stored.
        assertTrue(keys.contains("\"previous_build\":\"-1\""));
        launch();
        recorded("keys", "\"first_launch_after_update\":\"no\"");

        // Storing an older build code makes the next launch count as the first one after an
        // update.
        app().getSharedPreferences("CrashReporterLaunch", Context.MODE_PRIVATE).edit().putInt("last_build", 115001921).commit();
        launch();
        assertTrue(recorded("keys", "\"first_launch_after_update\":\"yes\"").contains("\"previous_build\":\"115001921\""));
        // Each launch overwrites last_build with the running build's code.
        assertEquals(BuildConfig.VERSION_CODE, app().getSharedPreferences("CrashReporterLaunch", Context.MODE_PRIVATE).getInt("last_build", 0));
    }

    @Test
    public void withoutFirebaseEveryCallIsLoggedAndSwallowed() {
        CrashReporter.setKey("level", "3");
        CrashReporter.setKeyUtf8("mode".getBytes(UTF_8), "duel".getBytes(UTF_8));
        CrashReporter.setUserId("u42".getBytes(UTF_8));
        CrashReporter.log("hello");
        CrashReporter.logUtf8("hello".getBytes(UTF_8));
        CrashReporter.recordNonFatal("Engine".getBytes(UTF_8), "boom".getBytes(UTF_8));
        // noteLaunch adds two failed setKey calls and one failed log, which are the last three
        // expected entries.
        CrashReporter.noteLaunch(app());
        assertEquals(List.of("setKey failed", "setKey failed", "setUserId failed", "log failed", "log failed",
                        "recordNonFatal failed", "setKey failed", "setKey failed", "log failed"),
                ShadowLog.getLogsForTag("CrashReporter").stream().map(item -> item.msg).toList());
    }
}
