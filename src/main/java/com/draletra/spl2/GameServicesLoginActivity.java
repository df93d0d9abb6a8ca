package com.draletra.spl2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

// The single game services activity here handles signin, signout
// Single interface means signin and signout both are handled here
// Silent signin is also possible if user has previously signed in and granted permission
// Successful or failure results are returned through the nativeGoogleSignInCallback API

public class GameServicesLoginActivity extends Activity{

    /**
     * Must match the request code checked in onActivityResult, or the sign-in result is ignored.
     */
    private final int RC_SIGN_IN = 9001;
    private static final String TAG = "GameServicesLogin";
    private String WEB_SERVER_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    public static GoogleSignInClient signInClient;
    public static GameServicesLoginActivity sharedInstance;
    private static GoogleSignInAccount signedInAccount;

    private GoogleSignInClient buildGoogleSignInClientForGameServices() {
        GoogleSignInOptions signInOptions;

        // Using default games sign in, with a server auth code for the web client
       signInOptions =
               new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(WEB_SERVER_CLIENT_ID).build();

        // A null return leaves signInClient null, and onCreate builds it again the next time this
        // activity is created.
        if (signInOptions == null || AppActivity.StickCricketInstance == null)
            return null;

        // The client is bound to the main app activity rather than this one, so the static client
        // stays usable after this activity finishes.
        return GoogleSignIn.getClient(AppActivity.StickCricketInstance, signInOptions);
    }

    public static GameServicesLoginActivity getInstance(){
        return sharedInstance;
    }

    public static void signOut() {

        if (signInClient != null) {

            // The listener is tied to the main app activity, so signOut() works when this activity
            // is not running. The callback receives the strings "true" or "false", not a boolean.
            signInClient.signOut().addOnCompleteListener(AppActivity.StickCricketInstance,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()) {
                                Log.v(TAG, "Signed out successfully");
                                AppActivity.nativeGoogleSignOutCallback("true");
                            }
                            else
                            {
                                Log.v(TAG,"Sign out failed");
                                AppActivity.nativeGoogleSignOutCallback("false");
                            }
                        } });
        }
    }

    // Interactive sign in will show a UI prompting the user to select account and allow permission
    private void startSignInIntent() {
        if (signInClient != null) {
            Intent intent = signInClient.getSignInIntent();
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(this, intent, RC_SIGN_IN);
        }
        else
        {
            Log.v(TAG,"signInClient is null in startSignInIntent");
        }
    }

    @Override
    public void finish ()
    {
        // The view is attached after super.finish() on every close path, so game services popups
        // for the last signed-in account appear on the main app's view once this activity is gone.
        // Nothing is attached when no account has signed in.
        super.finish();
        // Set the view used for game services popups for the last signed in account
        if (AppActivity.StickCricketInstance != null) {
            signedInAccount = GoogleSignIn.getLastSignedInAccount(AppActivity.StickCricketInstance);
            if (signedInAccount != null) {
                Games.getGamesClient(AppActivity.StickCricketInstance, signedInAccount).setViewForPopups(AppActivity.gpsPopUpView);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are passed to super only.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                if (result.isSuccess()) {
                    // The signed in account is stored in the result.
                    Log.v(TAG, "Signed in");
                    AppActivity.nativeGoogleSignInCallback("true");
                    finish();
                } else {
                    Log.v(TAG,"Sign in error : "+ result.getStatus().getStatusMessage());
                    AppActivity.nativeGoogleSignInCallback("false");
                    finish();
                }
            }
            else
            {
                Log.v(TAG,"OnActivityResult : Result is null");
                AppActivity.nativeGoogleSignInCallback("false");
                finish();
            }
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stores the most recently created instance; the sign-in listeners close the activity
        // through it.
        sharedInstance = this;

        Log.v(TAG,"GameServicesLogin onCreate");

        // When the activity is created, first time only create the signin client object
        // No signin included here, they should be included in onStart()

        if (signInClient == null)
            signInClient = buildGoogleSignInClientForGameServices();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Try silent sign in first; interactive sign in only follows if it is required
        signInSilently();
    }

    public void signInSilently() {

        Log.v(TAG,"Trying to sign in silently");
        if (signInClient != null) {
            // This listener is tied to this activity, and its callbacks reach the activity through
            // getInstance().
            signInClient.silentSignIn().addOnCompleteListener(this,
                        new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                                if (task.isSuccessful()) {
                                    AppActivity.nativeGoogleSignInCallback("true");

                                    // Forcefully closing this activity
                                    GameServicesLoginActivity.getInstance().finish();
                                } else {
                                    // If sign in is required, try interactive sign in,
                                    // otherwise finish the activity
                                    ApiException apiException = (ApiException) task.getException();
                                    // Only SIGN_IN_REQUIRED moves on to the interactive prompt.
                                    // Any other failure closes the activity without calling
                                    // nativeGoogleSignInCallback.
                                    if (apiException != null && apiException.getStatusCode() ==
                                            GoogleSignInStatusCodes.SIGN_IN_REQUIRED) {
                                        Log.v(TAG,"Trying to sign in interactively");
                                        startSignInIntent();
                                    }
                                    else
                                    {
                                        Log.v(TAG,"Trying to sign in failed");
                                        // Forcefully closing this activity
                                        getInstance().finish();
                                    }
                                }
                            }});
        }
        else
        {
            Log.v(TAG,"signInClient is null in signInSilently");
        }
    }

    /**
     * Logs the call and then starts the activity. A null intent starts nothing, so
     * onActivityResult is never reached for it.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
