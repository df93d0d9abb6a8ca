/*
 * The host's start (stands in for a device launching the app): Robolectric creates the
 * application from the manifest, this launches the manifest's launcher activity, lets the main
 * thread run, and prints every call that reached the native side.
 */
package nativeside;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Robolectric.buildActivity(activity, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Calls that reached the native side: " + NativeSide.calls);
    }
}
