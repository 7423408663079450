// Stand-in for the phone-number one-key sign-in SDK (com.mobile.auth.gatewayauth, vendor AAR, not served): the SDK's logger switch.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    private boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }

    public boolean isLoggerEnable() {
        return loggerEnable;
    }
}
