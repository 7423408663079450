/*
 * Runs real repository calls under Robolectric against a JDK HttpServer started in-process on a
 * free loopback port. Class setup starts the server and points the jxc.server system property at
 * it, and class teardown restores the earlier value. Before each test the stored User rows are
 * replaced by one holding token session-1, so every request should carry it. The one handler
 * records each request's method, path and token header in a shared list and answers a fixed
 * envelope. It fails only for the stock-lock path, so one server covers bean parsing, header
 * sending and the error callback.
 */
package api;

import android.app.Application;

import com.google.gson.Gson;
import com.melbebex.android.jxc.bean.User;
import com.melbebex.android.jxc.bean.home.ExpireTimeBean;
import com.melbebex.jxc.library.base.BaseResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import network.ApiObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * JxcRepository -> ApiService -> OkHttp reaches a local server named by the jxc.server property; the envelope is
 * parsed into the bean, an error envelope reaches ApiObserver's error callback, and the session token travels as
 * the "token" header (read from the User that login stored through LitePal).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JxcRepositoryTest {
    private static HttpServer server;
    /**
     * The jxc.server value found at startup, possibly null, which stop() puts back for test
     * classes that run later.
     */
    private static String serverBefore;
    /**
     * Copy-on-write because the server's handler thread appends while the test thread reads the
     * list in assertions.
     */
    private static final List<String> seen = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress(); backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " token=" + ex.getRequestHeaders().getFirst("token"));
            // Only /v2/stock/lock gets the success=false envelope; every other path,
            // checkExpireTime included, gets expireStatus 2 and expireDay 5.
            String body = ex.getRequestURI().getPath().equals("/v2/stock/lock")
                    ? "{\"success\":false,\"responseCode\":\"500\",\"responseMsg\":\"stock is locked\",\"result\":null}"
                    : "{\"success\":true,\"responseCode\":\"200\",\"responseMsg\":\"ok\",\"result\":{\"expireStatus\":2,\"expireDay\":5}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // The status is HTTP 200 even for the error envelope, so a failure has to be detected
            // from the envelope's success flag, not from the transport.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        serverBefore = System.getProperty("jxc.server");
        System.setProperty("jxc.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Before
    public void loggedIn() {
        // deleteAll followed by one save leaves exactly one User row, so the token lookup can only
        // find session-1.
        LitePal.initialize(RuntimeEnvironment.getApplication());
        LitePal.deleteAll(User.class);
        // Gson fills only token and storeId; the other User fields keep whatever Gson leaves in
        // them.
        new Gson().fromJson("{\"token\":\"session-1\",\"storeId\":\"7\"}", User.class).save();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
        // When there was no earlier value the property is cleared, so this stopped server's port
        // is not left for later classes.
        if (serverBefore == null) System.clearProperty("jxc.server");
        else System.setProperty("jxc.server", serverBefore);
    }

    @Test
    public void envelopeParsesIntoBeanAndTokenIsSent() {
        Map<String, Object> map = new HashMap<>();
        map.put("storeId", "7");
        // blockingFirst waits for the first emission, so the assertions run on the already parsed
        // response.
        BaseResponse<ExpireTimeBean> response = JxcRepository.Companion.getInstance().getExpireTime(map).blockingFirst();

        assertEquals(Boolean.TRUE, response.getSuccess());
        assertEquals(Integer.valueOf(2), response.getResult().getExpireStatus());
        assertEquals(Integer.valueOf(5), response.getResult().getExpireDay());
        // The whole list is the failure message, so a missing path or token shows every request
        // that actually arrived.
        assertTrue(seen.toString(), seen.contains("POST /v2/store/store/checkExpireTime token=session-1"));
    }

    @Test
    public void errorEnvelopeReachesOnError() {
        // One-element arrays let the anonymous observer write results, since it can only capture
        // effectively final locals.
        final String[] message = new String[1];
        final int[] code = {-1};
        final Object[] success = new Object[1];
        JxcRepository.Companion.getApi().getStockLockStatus(new HashMap<>())
                .subscribe(new ApiObserver<BaseResponse<Boolean>>() {
                    @Override
                    public void onSuccess(BaseResponse<Boolean> response) {
                        success[0] = response;
                    }

                    @Override
                    public void onError(String msg, int errorCode) {
                        message[0] = msg;
                        code[0] = errorCode;
                    }
                });

        assertNull(success[0]);
        assertEquals("stock is locked", message[0]);
        // A well-formed envelope with success false reaches onError with CODE_ERROR, which is
        // distinct from the transport code checked in the next test.
        assertEquals(ApiObserver.CODE_ERROR, code[0]);
    }

    @Test
    public void unreachableServerGivesNoNetCode() throws Exception {
        int closed;
        // Opening and then closing a ServerSocket on port 0 yields a port that was free a moment
        // ago and now has no listener, so connecting to it is refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        String before = System.getProperty("jxc.server");
        System.setProperty("jxc.server", "http://127.0.0.1:" + closed + "/");
        final int[] code = {-1};
        try {
            JxcRepository.Companion.getApi().getStockLockStatus(new HashMap<>())
                    .subscribe(new ApiObserver<BaseResponse<Boolean>>() {
                        @Override
                        public void onFailure(String msg, int errorCode) {
                            code[0] = errorCode;
                        }
                    });
        } finally {
            // This runs in finally, so a throwing subscribe still puts the class's server address
            // back for the other tests.
            System.setProperty("jxc.server", before);
        }
        // A refused connection is reported through onFailure with CODE_NO_NET, not through
        // onError.
        assertEquals(ApiObserver.CODE_NO_NET, code[0]);
    }
}
