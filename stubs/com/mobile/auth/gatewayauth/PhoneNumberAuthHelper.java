// Stand-in for the phone-number one-key sign-in SDK (com.mobile.auth.gatewayauth, vendor AAR, not served): the sign-in helper. One-key
// sign-in needs the carrier's gateway, which is not here: every token request fails, at once and on
// the calling thread, with ResultCode.CODE_GET_TOKEN_FAIL through TokenResultListener.onTokenFailed.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;
    private AuthUIConfig authUIConfig;
    private AuthUIControlClickListener uiClickListener;
    private String authSDKInfo;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    private PhoneNumberAuthHelper() {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String info) {
        authSDKInfo = info;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    public AuthUIConfig getAuthUIConfig() {
        return authUIConfig;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /** Checks the environment; the answer comes with the token request. */
    public void checkEnvAvailable(int type) {
    }

    /** Asks for a sign-in token; always fails here. */
    public void getLoginToken(Context context, int timeout) {
        TokenResultListener target = listener;
        if (target != null) {
            TokenRet ret = new TokenRet();
            ret.setCode(ResultCode.CODE_GET_TOKEN_FAIL);
            ret.setMsg("one-key sign-in is not available");
            target.onTokenFailed(ret.toJsonString());
        }
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
