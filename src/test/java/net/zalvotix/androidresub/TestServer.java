package net.zalvotix.androidresub;

import net.zalvotix.stubserver.GameServer;

/** One stand-in game server for the whole test run, with the "server.url" setting pointed at it. */
public final class TestServer {
    private static GameServer server;

    private TestServer() {
    }

    /** Starts it on first use, before the app reads its base URLs (they are static fields of the app). */
    public static synchronized GameServer get() throws Exception {
        if (server == null) {
            server = GameServer.start(0);
            System.setProperty("server.url", server.url());
        }
        return server;
    }
}
