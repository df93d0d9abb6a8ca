/*
 * Checks the game-services sign-in screen: silent sign-in when an account is already present, the
 * interactive fallback, failures and sign-out. Each outcome is reported to native code as a
 * callback carrying true or false. Tests call getSignInResultFromIntent with PLAYER before login
 * to put a signed-in account in place, and the silent path then picks it up. The game activity is
 * launched before each test and the call list is cleared, so every expected list holds only
 * sign-in calls.
 */
package com.draletra.spl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.games.Games;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class SignInTest extends GameTest {

    /**
     * A sign-in result intent holding an account. Its email is read back after the interactive
     * sign-in.
     */
    private static final Intent PLAYER = new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, "player@example.com");

    @Before
    public void startGame() {
        launch();
        calls().clear();
    }

    private static GameServicesLoginActivity login() {
        // A fresh login activity is built on each call, so every call starts a new sign-in
        // attempt.
        GameServicesLoginActivity activity = Robolectric.buildActivity(GameServicesLoginActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void silentSignInWithASignedInAccountSucceedsAndSetsThePopupView() {
        Auth.GoogleSignInApi.getSignInResultFromIntent(PLAYER);
        GameServicesLoginActivity activity = login();
        assertEquals(List.of("nativeGoogleSignInCallback(true)"), calls());
        assertTrue(activity.isFinishing());
        // The games client shows its popups on the view the game activity set as its content.
        assertSame(AppActivity.gpsPopUpView,
                Games.getGamesClient(app(), GoogleSignIn.getLastSignedInAccount(app())).getViewForPopups());
    }

    @Test
    public void signInThatNeedsTheUserAsksInteractively() {
        GameServicesLoginActivity activity = login();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Without an account, the screen asks the user to sign in using request code 9001.
        assertEquals(9001, request.requestCode);
        // A result under any other request code is ignored: no callback is made and the screen
        // stays open.
        activity.onActivityResult(1234, Activity.RESULT_OK, PLAYER);
        assertEquals(List.of(), calls());
        assertFalse(activity.isFinishing());

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(List.of("nativeGoogleSignInCallback(false)"), calls());
        assertTrue(activity.isFinishing());
        // A cancelled sign-in leaves no last signed-in account.
        assertNull(GoogleSignIn.getLastSignedInAccount(app()));

        // A screen that returns no data at all fails the same way.
        activity = login();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Each failure adds one callback, so the second one overall is the false from the result
        // that had no data.
        assertEquals("nativeGoogleSignInCallback(false)", calls().get(1));
        assertTrue(activity.isFinishing());

        activity = login();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, PLAYER);
        assertEquals("nativeGoogleSignInCallback(true)", calls().get(2));
        assertTrue(activity.isFinishing());
        assertEquals("player@example.com", GoogleSignIn.getLastSignedInAccount(app()).getEmail());
    }

    @Test
    public void otherSilentFailuresFinishWithoutACallback() {
        Auth.GoogleSignInApi.getSignInResultFromIntent(PLAYER);
        // With no active network, the silent attempt ends the screen without a callback and
        // without asking the user.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        GameServicesLoginActivity activity = login();
        assertEquals(List.of(), calls());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void signOutClearsTheAccountOnceAClientExists() {
        // Before any login screen has made a client, sign-out does nothing and reports nothing.
        GameServicesLoginActivity.signOut();
        idle();
        assertEquals(List.of(), calls());

        Auth.GoogleSignInApi.getSignInResultFromIntent(PLAYER);
        login();
        GameServicesLoginActivity.signOut();
        idle();
        assertEquals(List.of("nativeGoogleSignInCallback(true)", "nativeGoogleSignOutCallback(true)"), calls());
        assertNull(GoogleSignIn.getLastSignedInAccount(app()));
    }

    @Test
    public void firebaseUserIsFlaggedAnonymousOrLinked() {
        // No user gives an empty string. Otherwise the id is prefixed with 1 or 0 according to the
        // user's flag, and an empty id also gives an empty string.
        assertEquals("", FirebaseSessionUser.currentUser());
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("abc123", true));
        assertEquals("1abc123", FirebaseSessionUser.currentUser());
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("abc123", false));
        assertEquals("0abc123", FirebaseSessionUser.currentUser());
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("", true));
        assertEquals("", FirebaseSessionUser.currentUser());
    }
}
