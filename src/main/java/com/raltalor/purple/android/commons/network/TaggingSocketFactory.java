package com.raltalor.purple.android.commons.network;

import android.net.TrafficStats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

import kotlin.Metadata;

@Metadata(d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0010\u000e\n\u0002\b\u0003\u0018\0 \u00112\u00020\u0001:\u0001\u0011B\u000f\u0012\b\b\u0002\u0010\u0002\u001a\u00020\u0001\u00a2\u0006\u0002\u0010\u0003J\u0010\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0006\u001a\u00020\u0005H\u0002J\b\u0010\u0007\u001a\u00020\u0005H\u0016J\u001a\u0010\u0007\u001a\u00020\u00052\b\u0010\b\u001a\u0004\u0018\u00010\t2\u0006\u0010\n\u001a\u00020\u000bH\u0016J,\u0010\u0007\u001a\u00020\u00052\b\u0010\f\u001a\u0004\u0018\u00010\t2\u0006\u0010\n\u001a\u00020\u000b2\b\u0010\r\u001a\u0004\u0018\u00010\t2\u0006\u0010\u000e\u001a\u00020\u000bH\u0016J\u001a\u0010\u0007\u001a\u00020\u00052\b\u0010\b\u001a\u0004\u0018\u00010\u000f2\u0006\u0010\n\u001a\u00020\u000bH\u0016J,\u0010\u0007\u001a\u00020\u00052\b\u0010\b\u001a\u0004\u0018\u00010\u000f2\u0006\u0010\n\u001a\u00020\u000b2\b\u0010\u0010\u001a\u0004\u0018\u00010\t2\u0006\u0010\u000e\u001a\u00020\u000bH\u0016R\u000e\u0010\u0002\u001a\u00020\u0001X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0012", d2 = {"Lcom/raltalor/purple/android/commons/network/TaggingSocketFactory;", "Ljavax/net/SocketFactory;", "socketFactory", "(Ljavax/net/SocketFactory;)V", "configureSocket", "Ljava/net/Socket;", "socket", "createSocket", "host", "Ljava/net/InetAddress;", "port", "", "address", "localAddress", "localPort", "", "localHost", "Companion", "commons_release"})
@SuppressWarnings("all")
public final class TaggingSocketFactory extends SocketFactory {

	public static final Companion Companion = new Companion();
	private final SocketFactory delegate;

	@Override
	public Socket createSocket() throws IOException {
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
		TrafficStats.setThreadStatsTag(10);
		TrafficStats.tagSocket(socket);
		return socket;
	}

	public TaggingSocketFactory(SocketFactory socketFactory) {
		this.delegate = socketFactory;
	}

	public TaggingSocketFactory() {
		this(SocketFactory.getDefault());
	}

	@Metadata(d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005", d2 = {"Lcom/raltalor/purple/android/commons/network/TaggingSocketFactory$Companion;", "", "()V", "PURPLE_SOCKET_TAG", "", "commons_release"})
	public static final class Companion {

		private Companion() {}
	}
}
