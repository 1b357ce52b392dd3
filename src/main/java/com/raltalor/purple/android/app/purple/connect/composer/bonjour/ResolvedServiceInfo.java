package com.raltalor.purple.android.app.purple.connect.composer.bonjour;

/**
 * A composer service found on the local network and resolved: its name, host and port.
 */
public class ResolvedServiceInfo {

    private final String name;
    private final String host;
    private final int port;

    public ResolvedServiceInfo(final String name, final String host, final int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
