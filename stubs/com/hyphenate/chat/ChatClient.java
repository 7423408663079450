// Stand-in for the Easemob help-desk SDK (vendor kefu SDK and kefu-easeui, not served): the help-desk client.
// There is no chat server here: init always succeeds, accounts registered in this
// process are kept in memory, login answers USER_NOT_FOUND (204) for an unknown user and
// USER_AUTHENTICATION_FAILED (202) for a wrong password. Callbacks run on the calling thread.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one shared instance whose account map, options and current user are read and written under
 * its own lock. register fills the account map and login checks against it, so login only succeeds
 * for users registered earlier in the same process. Each callback is answered after the lock is
 * released.
 */
public class ChatClient {
    public static final int GENERAL_ERROR = 1;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_ALREADY_EXIST = 203;
    public static final int USER_NOT_FOUND = 204;

    private static final ChatClient INSTANCE = new ChatClient();

    private final Map<String, String> accounts = new HashMap<>();
    private Context context;
    private Options options;
    private String currentUser;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    private ChatClient() {
    }

    /** Sets the client up; true (also when already set up). */
    public synchronized boolean init(Context context, Options options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (this.options == null || options.appkey != null) {
            this.options = options;
        } else {
            this.options.consoleLog = options.consoleLog;
        }
        return true;
    }

    public synchronized boolean isSdkInited() {
        return options != null;
    }

    public synchronized Options getOptions() {
        return options;
    }

    public void register(String username, String password, Callback callback) {
        int error = 0;
        synchronized (this) {
            if (options == null) {
                error = GENERAL_ERROR;
            } else if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                error = GENERAL_ERROR;
            } else if (accounts.containsKey(username)) {
                error = USER_ALREADY_EXIST;
            } else {
                accounts.put(username, password);
            }
        }
        answer(callback, error);
    }

    public void login(String username, String password, Callback callback) {
        int error = 0;
        synchronized (this) {
            if (options == null) {
                error = GENERAL_ERROR;
            } else if (!accounts.containsKey(username)) {
                error = USER_NOT_FOUND;
            } else if (!accounts.get(username).equals(password)) {
                error = USER_AUTHENTICATION_FAILED;
            } else {
                currentUser = username;
            }
        }
        answer(callback, error);
    }

    /**
     * unbindToken is ignored here. In the SDK, passing true also unbinds the device's push token
     * while logging out; here logout only clears the current user and always reports success.
     */
    public void logout(boolean unbindToken, Callback callback) {
        synchronized (this) {
            currentUser = null;
        }
        answer(callback, 0);
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String currentUserName() {
        return currentUser;
    }

    private static void answer(Callback callback, int error) {
        if (callback == null) {
            return;
        }
        if (error == 0) {
            callback.onSuccess();
        } else {
            callback.onError(error, error == USER_NOT_FOUND ? "user not found"
                    : error == USER_AUTHENTICATION_FAILED ? "authentication failed"
                    : error == USER_ALREADY_EXIST ? "user already exist" : "error");
        }
    }

    public static class Options {
        String appkey;
        String tenantId;
        boolean consoleLog;

        public Options setAppkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public Options setTenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Options setConsoleLog(boolean consoleLog) {
            this.consoleLog = consoleLog;
            return this;
        }

        public String getAppkey() {
            return appkey;
        }

        public String getTenantId() {
            return tenantId;
        }
    }
}
