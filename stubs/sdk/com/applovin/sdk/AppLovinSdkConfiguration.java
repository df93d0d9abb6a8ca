/*
 * Stand-in for the AppLovin MAX SDK configuration (see AppLovinSdk). The service decides whether
 * consent applies; here it does not unless setConsentDialogState says so.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

    private ConsentDialogState consentDialogState = ConsentDialogState.DOES_NOT_APPLY;

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    public void setConsentDialogState(ConsentDialogState consentDialogState) {
        this.consentDialogState = consentDialogState;
    }
}
