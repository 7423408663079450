package testsupport;

import jxcserver.JxcServer;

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
}
