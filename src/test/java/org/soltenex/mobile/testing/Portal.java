package org.soltenex.mobile.testing;

import portal.PortalServer;

/**
 * Starts the learning-portal stand-in (stubs/portal) once for the test JVM, on a free loopback port, and points the
 * app's API host setting at it.
 */
public final class Portal {
    private static PortalServer server;

    private Portal() {
    }

    public static synchronized PortalServer start() {
        if (server == null) {
            try {
                server = PortalServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException("the portal stand-in did not start", e);
            }
            System.setProperty("portal.url", server.url());
        }
        return server;
    }
}
