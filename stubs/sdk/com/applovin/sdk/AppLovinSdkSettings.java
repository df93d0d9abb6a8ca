/* Stand-in for the AppLovin MAX SDK settings (see AppLovinSdk): it has no verbose log to turn on. */
package com.applovin.sdk;

public class AppLovinSdkSettings {

    public void setVerboseLogging(boolean verboseLogging) {
    }
}
