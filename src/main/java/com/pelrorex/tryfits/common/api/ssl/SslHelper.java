/*
 * Builds a TLS SSLContext from the platform's default trust store and returns its socket factory
 * together with the trust manager behind it.
 */
package com.pelrorex.tryfits.common.api.ssl;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper {

	/**
	 * TLS settings that trust the platform's default certificate store.
	 */
	public static SslParams getSslParams(Context context) throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null keystore makes the factory load the system's default certificate authorities.
		factory.init((KeyStore) null);
		X509TrustManager trustManager = null;
		// If several X509 managers come back, the loop keeps the last one.
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				trustManager = (X509TrustManager) manager;
			}
		}
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Passing no key managers means no client certificate is offered; a null random uses the
		// default source.
		sslContext.init(null, new TrustManager[]{trustManager}, null);
		return new SslParams(sslContext.getSocketFactory(), trustManager);
	}
}
