/*
 * Wraps another SocketFactory so that each socket it hands out is tagged for Android traffic
 * accounting. Every createSocket overload forwards its arguments unchanged to the delegate, then
 * passes the socket through configureSocket before returning it. The tag is set on the calling
 * thread and stays set after the call returns.
 */
package com.raltalor.purple.android.commons.network;

import android.net.TrafficStats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

@SuppressWarnings("all")
public final class TaggingSocketFactory extends SocketFactory {

	/**
	 * Holds no state; its constructor is private, so this field is the only instance.
	 */
	public static final Companion Companion = new Companion();
	/**
	 * Factory that actually builds the sockets; it is fixed at construction.
	 */
	private final SocketFactory delegate;

	@Override
	public Socket createSocket() throws IOException {
		// The no-argument form returns an unconnected socket, so it is tagged before the caller
		// connects it.
		Socket socket = this.delegate.createSocket();
		return configureSocket(socket);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		Socket socket = this.delegate.createSocket(host, port);
		return configureSocket(socket);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
			throws IOException {
		Socket socket = this.delegate.createSocket(host, port, localHost, localPort);
		return configureSocket(socket);
	}

	@Override
	public Socket createSocket(InetAddress address, int port) throws IOException {
		Socket socket = this.delegate.createSocket(address, port);
		return configureSocket(socket);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		Socket socket = this.delegate.createSocket(address, port, localAddress, localPort);
		return configureSocket(socket);
	}

	// Tags the socket so its traffic is attributed to tag 10 in the traffic statistics
	private Socket configureSocket(Socket socket) throws SocketException {
		// tagSocket applies the thread's current stats tag, so the thread tag must be set first;
		// reversing the two calls would tag the socket with whatever tag the thread held before.
		TrafficStats.setThreadStatsTag(10);
		TrafficStats.tagSocket(socket);
		return socket;
	}

	public TaggingSocketFactory(SocketFactory socketFactory) {
		this.delegate = socketFactory;
	}

	/**
	 * Falls back to the platform default factory as the delegate.
	 */
	public TaggingSocketFactory() {
		this(SocketFactory.getDefault());
	}

	public static final class Companion {

		private Companion() {}
	}
}
