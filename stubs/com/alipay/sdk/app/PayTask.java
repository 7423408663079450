// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android, not served): the payment
// call. There is no wallet here, so nothing is ever paid: payV2 answers the "not paid" result (the
// user left the payment, resultStatus 6001) with an empty result, and pay the same as a string.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** resultStatus of a payment the user did not complete. */
    public static final String RESULT_NOT_PAID = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_NOT_PAID);
        result.put("result", "");
        result.put("memo", "not paid");
        return result;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + RESULT_NOT_PAID + "};memo={not paid};result={}";
    }

    public String getVersion() {
        return "stand-in";
    }
}
