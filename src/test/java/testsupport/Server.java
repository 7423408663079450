package testsupport;

import android.os.Looper;

import java.time.Duration;

import jxcserver.JxcServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the replacement server once on a free local port and points the app's base URLs at it. */
public final class Server {
    private static JxcServer server;

    private Server() {
    }

    public static synchronized JxcServer get() {
        if (server == null) server = JxcServer.start(0);
        // Each Robolectric sandbox (e.g. native graphics) holds its own server: the app's URLs point at this one.
        System.setProperty("jxc.server", server.baseUrl());
        return server;
    }

    /**
     * Waits (up to 15 s) until the server has answered what the screen asked and the main looper has run the
     * answers and their animations, as a person waits for a screen to fill before the next tap: a later answer
     * must not overtake it, and a refresh asked for while the last one still ends would be dropped.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // what the screen posts for later goes out
        long deadline = System.currentTimeMillis() + 15_000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            quiet = get().answering() == 0 ? quiet + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
