/*
 * Exercises the member presenters directly, with inline view callbacks that record results in
 * AtomicReferences. Before each test, a login request is posted over HttpURLConnection, and the
 * user from the response is stored in LitePal after any earlier users are deleted. pump runs the
 * main looper until the awaited callback fires or a message is recorded, and it fails if one was
 * recorded. The test adds a member, changes its nickname, then loads the detail and checks the new
 * name.
 */
package com.melbebex.android.jxc.vip.presenter;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbebex.android.jxc.bean.User;
import com.melbebex.android.jxc.bean.vip.AddVipSuccess;
import com.melbebex.android.jxc.bean.vip.VipPersonalInfo;
import com.melbebex.android.jxc.bean.vip.VipPropGroup;
import com.melbebex.android.jxc.vip.contract.AddVipView;
import com.melbebex.android.jxc.vip.contract.EditVipView;
import com.melbebex.android.jxc.vip.contract.VipDetailView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import testsupport.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The member jobs through the member screens' presenters against the replacement server: edit a
 * member, read its detail. (Adding, listing and adjusting the balance run through the screens.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipJobsTest {
    private Application app;
    /**
     * Set by every message, warning, error or load-state callback. pump fails on the first one, so
     * even an info toast counts as a failure.
     */
    private final AtomicReference<String> error = new AtomicReference<>();

    @Before
    public void login() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LitePal.initialize(app);
        // Deleting all User rows first leaves only the freshly logged-in user stored.
        LitePal.deleteAll(User.class);
        // The path has no leading slash and is appended directly to baseUrl.
        HttpURLConnection c = (HttpURLConnection) new URL(Server.get().baseUrl() + "v2/user/login/loginApp").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write("{\"loginname\":\"13000000000\",\"password\":\"DEMO_PASSWORD\"}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject env = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // The user is read from the result field of the response envelope.
            new Gson().fromJson(env.get("result"), User.class).save();
        }
    }

    /**
     * Runs at most 500 rounds of idling the main looper and sleeping 10 ms, stopping early when
     * done holds or an error is recorded. The assertion then reports that message. If the rounds
     * run out with neither, it returns without failing, and the caller reads null.
     */
    private void pump(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean() && error.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(null, error.get());
    }

    /**
     * Returns the added member, or null if the wait ended without onAddSuccess and without any
     * message.
     */
    private AddVipSuccess addMember(String name, String phone) throws InterruptedException {
        AtomicReference<AddVipSuccess> added = new AtomicReference<>();
        AddVipPresenterImpl add = new AddVipPresenterImpl(new AddVipView() {
            @Override public void onPropGroups(List<VipPropGroup> groups) { }
            @Override public void onAddSuccess(AddVipSuccess info) { added.set(info); }
            @Override public void showMessage(String content, int type) { error.set(content); }
            @Override public void showErrorMessage(String content, int type) { error.set(content); }
        });
        // mContext is set on the presenter's field before any call is made.
        add.mContext = app;
        JsonObject member = new JsonObject();
        member.addProperty("nickName", name);
        member.addProperty("phone", phone);
        add.addVip(member);
        pump(() -> added.get() != null);
        return added.get();
    }

    @Test
    public void memberIsEditedAndShown() throws Exception {
        String id = addMember("张小明", "13800000001").getId();

        AtomicReference<Boolean> edited = new AtomicReference<>();
        EditVipPresenterImpl edit = new EditVipPresenterImpl(new EditVipView() {
            @Override public void showWarning(String message, int code) { error.set(message); }
            @Override public void showError(String message, int code) { error.set(message); }
            @Override public void showInfoToast(String message, int code) { error.set(message); }
            @Override public void onVipInfoLoaded(VipPersonalInfo vipInfo) { }
            @Override public void onPropGroupsLoaded(List<VipPropGroup> propGroups) { }
            @Override public void onEditSuccess() { edited.set(true); }
        });
        edit.mContext = app;
        JsonObject change = new JsonObject();
        change.addProperty("nickName", "张大明");
        // Only nickName is sent, so the check below covers just that field.
        edit.submit(change, id);
        pump(() -> edited.get() != null);

        AtomicReference<VipPersonalInfo> detail = new AtomicReference<>();
        VipDetailPresenterImpl show = new VipDetailPresenterImpl(new VipDetailView() {
            // Any load-state report is treated as a failure by pump.
            @Override public void showLoadState(String codeType, int status) { error.set(codeType); }
            @Override public void onVipInfoLoaded(VipPersonalInfo info) { detail.set(info); }
        });
        show.mContext = app;
        show.loadVipInfo(id);
        pump(() -> detail.get() != null);
        assertEquals("张大明", detail.get().getMchMember().getNickName());
    }
}
