// Stand-in for the Easemob help-desk SDK (vendor kefu SDK and kefu-easeui, not served): the result of a
// client call (login, register, logout).
package com.hyphenate.helpdesk.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
