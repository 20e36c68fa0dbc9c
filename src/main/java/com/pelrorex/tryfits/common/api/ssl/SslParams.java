/*
 * An immutable pair: a TLS socket factory and the trust manager that backs it, handed out together
 * by SslHelper.getSslParams.
 */
package com.pelrorex.tryfits.common.api.ssl;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class SslParams {
	private final SSLSocketFactory sslSocketFactory;
	private final X509TrustManager trustManager;

	public SslParams(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
		this.sslSocketFactory = sslSocketFactory;
		this.trustManager = trustManager;
	}

	public SSLSocketFactory getSslSocketFactory() {
		return sslSocketFactory;
	}

	public X509TrustManager getTrustManager() {
		return trustManager;
	}
}
