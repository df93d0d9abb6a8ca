/* Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): the project reads no member of it. */
package com.applovin.mediation;

public interface MaxError {
}
