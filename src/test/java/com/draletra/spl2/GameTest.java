/*
 * Base class for the game's Robolectric tests. Before each test it nulls or falses the static
 * singletons and flags that the game and its ad and billing helpers keep. It also sets the
 * Firebase user to none, drops Firebase apps, resets the billing store and empties the list of
 * native calls. Subclasses drive the game with launch, idle and later, which only run the main
 * looper. They read what reached native code through calls.
 */
package com.draletra.spl2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.draletra.billing.BillingDataSource;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import nativeside.NativeSide;

/** Runs each test in a fresh process, as far as the game's statics go, with the host's helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    @Before
    public void freshProcess() throws Exception {
        clear(AdHelper.class, "instance");
        clear(RewardedVideoHelper.class, "instance");
        clear(IAP.class, "instance", "allPurchaseSkus", "purchasesLoaded");
        clear(BillingDataSource.class, "instance");
        clear(GameServicesLoginActivity.class, "signInClient", "sharedInstance", "signedInAccount");
        clear(AppActivity.class, "StickCricketInstance", "gpsPopUpView");
        clear(GlobalApplication.class, "isFlurryInitialised");
        clear(com.draletra.ads.AdHelper.class, "instance");
        clear(com.draletra.ads.RewardedVideoHelper.class, "instance");
        clear(com.draletra.ads.CrossPromoHelper.class, "instance");
        clear(GoogleSignIn.class, "lastSignedInAccount");
        FirebaseAuth.getInstance().updateCurrentUser(null);
        FirebaseApp.clearInstancesForTest();
        PlayStore.reset();
        NativeSide.calls.clear();
    }

    /**
     * Sets each named static field to false if it is a boolean and to null otherwise. A field of
     * another primitive type makes Field.set throw. A wrong name throws NoSuchFieldException,
     * which fails the setup.
     */
    private static void clear(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            // The fields are private, so access checks are turned off first.
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the game's activity and lets the main thread run. */
    protected static AppActivity launch() {
        // setup takes the activity through create, start, post-create, resume and visible.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper, and delayed ones wait. Use later to let
        // time pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void later(long millis) {
        // Advances the main looper's clock by the given time and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The calls that reached the native side, since the last clear. */
    protected static List<String> calls() {
        // Returns the shared list itself rather than a copy, so tests clear it through this to
        // start counting afresh.
        return NativeSide.calls;
    }
}
