/*
 * X509TrustManager whose client and server checks return without throwing and which reports no
 * accepted issuers. The static trustAllHosts installs a TLS SSLContext as the default socket
 * factory for later HttpsURLConnection instances. trustAllHosts does not use this class: it takes
 * the platform's default trust managers, caching them in a static field after the first call.
 */
package com.quamevio.dejiaassistant.util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
	
	private static TrustManager[] trustManagers;
	
	private final static X509Certificate[] noCertificates = new X509Certificate[0];
	
	@Override
	public void checkClientTrusted(X509Certificate[] certificates, String string) {

	}

	@Override
	public void checkServerTrusted(X509Certificate[] certificates, String string) {

	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return (noCertificates);
	}

	public static void trustAllHosts() {
		SSLContext context = null;
		try {
			if (trustManagers == null) {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the system's default trust store.
				factory.init((KeyStore) null);
				trustManagers = factory.getTrustManagers();
			}
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

	}
	
}
