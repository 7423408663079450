// Stand-in for the phone-number one-key sign-in SDK (com.mobile.auth.gatewayauth, vendor AAR, not served): the result codes this
// stand-in answers with.
package com.mobile.auth.gatewayauth;

public final class ResultCode {
    /** The token could not be had: one-key sign-in is not available here. */
    public static final String CODE_GET_TOKEN_FAIL = "600011";

    private ResultCode() {
    }
}
