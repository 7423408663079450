// Stand-in for the phone-number one-key sign-in SDK (com.mobile.auth.gatewayauth, vendor AAR, not served): clicks on the sign-in
// page's controls.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
