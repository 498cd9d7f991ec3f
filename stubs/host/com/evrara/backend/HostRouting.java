/*
 * Host-side setting for the backend stand-in: every https URL the app opens (its backend hosts are
 * all https) is sent to the stand-in on 127.0.0.1, path and query kept, so that the app's own
 * code stays as it is and no traffic leaves this machine.
 */
package com.evrara.backend;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class HostRouting {
    /** A JVM-wide setting, as Robolectric may load this class more than once. */
    private static final String PORT = "evrara.backend.port";

    private HostRouting() {
    }

    public static synchronized void routeTo(int backendPort) {
        if (System.getProperty(PORT) == null) {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger(PORT), url.getFile()).openConnection();
                }
            } : null);
        }
        System.setProperty(PORT, String.valueOf(backendPort));
    }
}
