package com.draletra.spl2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.charset.StandardCharsets;

/**
 * Thin static wrapper around
 * {@link com.google.firebase.crashlytics.FirebaseCrashlytics}. Native code
 * calls these methods to attach custom keys, user identifiers and
 * breadcrumb logs to crash reports, and to record non-fatal diagnostics.
 *
 * <h3>Error handling</h3>
 * Every call into Crashlytics is wrapped in try-catch. A failing call is
 * logged and swallowed; it never propagates to the caller.
 */
public final class CrashReporter {

    private static final String TAG = "CrashReporter";

    /** Throwable subclass used to carry native diagnostics into
     * {@code recordException}. */
    private static final class NativeDiagnostic extends RuntimeException {
        NativeDiagnostic(String msg) {
            super(msg);
        }
    }

    private CrashReporter() {
        // static-only
    }

    /**
     * Attach a custom key/value pair to subsequent crash reports.
     */
    public static void setKey(String key, String value) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        } catch (Throwable t) {
            Log.e(TAG, "setKey failed", t);
        }
    }

    /**
     * Set the Crashlytics user id from UTF-8 bytes.
     */
    public static void setUserId(byte[] userIdBytes) {
        try {
            // Here the conversion is inside the try, so a null array is logged and swallowed.
            FirebaseCrashlytics.getInstance().setUserId(new String(userIdBytes, StandardCharsets.UTF_8));
        } catch (Throwable t) {
            Log.e(TAG, "setUserId failed", t);
        }
    }

    /**
     * Append a breadcrumb to the current session's log buffer. Crashlytics
     * ships the most recent breadcrumbs with any subsequent crash report.
     */
    public static void log(String msg) {
        try {
            FirebaseCrashlytics.getInstance().log(msg);
        } catch (Throwable t) {
            Log.e(TAG, "log failed", t);
        }
    }

    /**
     * UTF-8 byte form of {@link #log}.
     */
    public static void logUtf8(byte[] msgBytes) {
        // The byte conversion runs outside any try, so a null array throws NullPointerException to
        // the caller. Malformed UTF-8 becomes U+FFFD rather than failing.
        log(new String(msgBytes, StandardCharsets.UTF_8));
    }

    /**
     * Record a non-fatal exception whose stack trace is replaced by a
     * single {@link StackTraceElement} naming the given class, so the
     * Crashlytics dashboard groups the report by that site. The message
     * is also written as a breadcrumb.
     */
    public static void recordNonFatal(byte[] classNameBytes, byte[] messageBytes) {
        try {
            String className = new String(classNameBytes, StandardCharsets.UTF_8);
            String message   = new String(messageBytes,   StandardCharsets.UTF_8);
            FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
            // The breadcrumb is written before the exception is recorded, so it is in the log
            // attached to this report.
            fc.log(className + " | " + message);
            // The NativeDiagnostic type lets these reports be told apart from ordinary
            // RuntimeExceptions, and the native message becomes the exception message.
            RuntimeException t = new NativeDiagnostic(message);
            t.setStackTrace(new StackTraceElement[]{
                new StackTraceElement(className, "report", "CrashReporter.cpp", 0)
            });
            fc.recordException(t);
        } catch (Throwable t) {
            Log.e(TAG, "recordNonFatal failed", t);
        }
    }

    /**
     * UTF-8 byte form of {@link #setKey}.
     */
    public static void setKeyUtf8(byte[] keyBytes, byte[] valueBytes) {
        setKey(new String(keyBytes, StandardCharsets.UTF_8),
               new String(valueBytes, StandardCharsets.UTF_8));
    }

    /**
     * Install-state markers for the first launch of each new client
     * build. The last seen build is kept in the
     * {@code CrashReporterLaunch} shared preferences.
     *
     * <p>Keys (set on every launch):
     * <ul>
     *   <li>{@code previous_build} — last stored build, or {@code -1} on a
     *       fresh install / clear-data run.</li>
     *   <li>{@code first_launch_after_update} — {@code "yes"}, {@code "no"}, or {@code "fresh"}.</li>
     * </ul>
     * </p>
     *
     * <p>One {@code log} breadcrumb fires per launch.</p>
     */
    public static void noteLaunch(Context ctx) {
        try {
            // A launch counts as "after update" whenever this differs from the stored build,
            // including when it is lower.
            int current = BuildConfig.VERSION_CODE;
            SharedPreferences prefs = ctx.getSharedPreferences(
                    "CrashReporterLaunch", Context.MODE_PRIVATE);
            // A missing key reads as -1, which means a fresh install or cleared data.
            int previous = prefs.getInt("last_build", -1);
            String firstAfterUpdate;
            if (previous < 0) {
                firstAfterUpdate = "fresh";
            } else if (previous == current) {
                firstAfterUpdate = "no";
            } else {
                firstAfterUpdate = "yes";
            }
            setKey("first_launch_after_update", firstAfterUpdate);
            setKey("previous_build", Integer.toString(previous));
            log("launch | build " + current + ", first_launch_after_update " + firstAfterUpdate);
            // Nothing is written on repeat launches of the same build. apply() writes
            // asynchronously, so a crash just after can leave the old value, and the next launch
            // reports "yes" again.
            if (previous != current) {
                prefs.edit().putInt("last_build", current).apply();
            }
        } catch (Throwable t) {
            Log.e(TAG, "noteLaunch failed", t);
        }
    }
}
