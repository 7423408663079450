// Stand-in for the Easemob help-desk SDK (vendor kefu SDK and kefu-easeui, not served): the chat UI's set-up.
package com.hyphenate.helpdesk.easeui;

import android.content.Context;

public class UIProvider {
    private static final UIProvider INSTANCE = new UIProvider();
    private Context context;

    public static UIProvider getInstance() {
        return INSTANCE;
    }

    private UIProvider() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }
}
