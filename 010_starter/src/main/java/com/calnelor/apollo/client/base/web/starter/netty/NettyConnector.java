/*
 * Abstract connection lifecycle for Netty clients, plus a helper that builds a client-side TLS
 * context.
 */
package com.calnelor.apollo.client.base.web.starter.netty;

import com.calnelor.apollo.utils.Constants;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;

import java.io.InputStream;

import javax.net.ssl.SSLException;

/**
 * The type Netty connector.
 */
public abstract class NettyConnector {

	protected abstract void initBootstrap();

	public abstract void doConnect();

	public abstract boolean isConnect();

	public abstract void closeChannel();

	/**
	 * Loads the key certificate, the private key and the trust certificate from the context class
	 * loader, so each argument is a classpath resource path. The context uses the OpenSSL
	 * provider, which needs Netty's native library at runtime, and the cipher list in
	 * Constants.CIPHERS.
	 */
	public SslContext buildSslContext(String keyCert, String key, String trustCert) throws SSLException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream InKeyCert = cl.getResourceAsStream(keyCert);
		InputStream InKey = cl.getResourceAsStream(key);
		InputStream InTrustCert = cl.getResourceAsStream(trustCert);
		SslContext sslCtx = SslContextBuilder.forClient()
				.keyManager(InKeyCert, InKey).trustManager(InTrustCert)
				.sslProvider(SslProvider.OPENSSL)
				.ciphers(Constants.CIPHERS)
				.build();
		sslCtx.sessionContext().setSessionCacheSize(Integer.MAX_VALUE);
		sslCtx.sessionContext().setSessionTimeout(Integer.MAX_VALUE);
		return sslCtx;
	}
}
