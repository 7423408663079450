// Stand-in for the phone-number one-key sign-in SDK (com.mobile.auth.gatewayauth, vendor AAR, not served): the look of the sign-in
// page, kept as set (there is no sign-in page here).
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthUIConfig {
    private final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** The value given to the Builder setter of that name (without "set"), e.g. "LogBtnText". */
    public Object get(String name) {
        return values.get(name);
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        /**
         * Each setter here only records its argument under its name, and this stub never draws a
         * sign-in page from these values, whereas the SDK applies its config to the page it shows.
         */
        private Builder put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder setNavColor(int color) { return put("NavColor", color); }
        public Builder setNavText(String text) { return put("NavText", text); }
        public Builder setNavReturnHidden(boolean hidden) { return put("NavReturnHidden", hidden); }
        public Builder setLogoImgDrawable(Drawable drawable) { return put("LogoImgDrawable", drawable); }
        public Builder setLogoHeight(int height) { return put("LogoHeight", height); }
        public Builder setLogoWidth(int width) { return put("LogoWidth", width); }
        public Builder setSloganHidden(boolean hidden) { return put("SloganHidden", hidden); }
        public Builder setAppPrivacyOne(String name, String url) { return put("AppPrivacyOne", new String[]{name, url}); }
        public Builder setAppPrivacyTwo(String name, String url) { return put("AppPrivacyTwo", new String[]{name, url}); }
        public Builder setAppPrivacyThree(String name, String url) { return put("AppPrivacyThree", new String[]{name, url}); }
        public Builder setProtocolGravity(int gravity) { return put("ProtocolGravity", gravity); }
        public Builder setVendorPrivacyPrefix(String prefix) { return put("VendorPrivacyPrefix", prefix); }
        public Builder setVendorPrivacySuffix(String suffix) { return put("VendorPrivacySuffix", suffix); }
        public Builder setAppPrivacyColor(int baseColor, int protocolColor) { return put("AppPrivacyColor", new int[]{baseColor, protocolColor}); }
        public Builder setCheckedImgDrawable(Drawable drawable) { return put("CheckedImgDrawable", drawable); }
        public Builder setUncheckedImgDrawable(Drawable drawable) { return put("UncheckedImgDrawable", drawable); }
        public Builder setCheckBoxHeight(int height) { return put("CheckBoxHeight", height); }
        public Builder setCheckBoxWidth(int width) { return put("CheckBoxWidth", width); }
        public Builder setPrivacyTextSize(int size) { return put("PrivacyTextSize", size); }
        public Builder setLogBtnBackgroundDrawable(Drawable drawable) { return put("LogBtnBackgroundDrawable", drawable); }
        public Builder setLogBtnText(String text) { return put("LogBtnText", text); }
        public Builder setSwitchAccText(String text) { return put("SwitchAccText", text); }
        public Builder setPrivacyOffsetY(int offset) { return put("PrivacyOffsetY", offset); }
        public Builder setLogBtnOffsetY(int offset) { return put("LogBtnOffsetY", offset); }
        public Builder setSwitchOffsetY(int offset) { return put("SwitchOffsetY", offset); }

        public AuthUIConfig create() {
            return new AuthUIConfig(values);
        }
    }
}
