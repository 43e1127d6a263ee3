/*
 * Builds and caches OkHttp clients set to follow redirects, skip caching, time out after 5 seconds
 * and, on older Android versions, use TLS 1.2; it also rewrites http URLs to https and runs GET or
 * HEAD requests with optional headers. The request methods share the client field, creating it
 * lazily on first use, while getHttpClient(true) replaces it with a freshly built one.
 */
package org.torvitia.generic.downloader;

import android.os.Build;

import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * The OkHttpSslFixHelper fixes some of the not-so-great implementations of SSL tls v1.1 and 1.2
 */
public class OkHttpSslFixHelper {

	/**
	 * Null until the first build; reused by later requests.
	 */
	public OkHttpClient client = null;
	
	public OkHttpClient getHttpClient() {
		return getHttpClient(false);
	}
	
	/**
	 * With updated true a new client is built and overwrites the cached one; with false the cached
	 * client is returned if present.
	 */
	public OkHttpClient getHttpClient(boolean updated) {
		if (updated || client == null) {
			
	        OkHttpClient.Builder builder = new OkHttpClient.Builder();

	        builder.retryOnConnectionFailure(true);
	        builder.followRedirects(true);
	        builder.followSslRedirects(true);

	        // avoid cache
	        builder.cache(null);

	        // set timeouts
	        builder.connectTimeout(5, TimeUnit.SECONDS);
	        builder.writeTimeout(5, TimeUnit.SECONDS);
	        builder.readTimeout(5, TimeUnit.SECONDS);

	        // enable TLS 1.2 on pre-Lollipop
	        builder =  enableTls12OnPreLollipop(builder);
	        client = builder.build();
		}
		return client;
	}
	
	public static String applyHttps(String url) {
		if (url.startsWith("http://"))
			url = url.replace("http://", "https://");
		
		return url;
	}

    /**
     * Performs a GET method and returns requested Response
     *
     * @param url
     * @return
     */
    public Response getResponseFromGetMethod(String url, Map<String, String> headerMap) throws IOException {

        if (client == null)
            client = getHttpClient();
        
        // Headers.of needs a map, so a null argument becomes an empty header set.
        if (headerMap == null) {
			headerMap= new HashMap<>();
		}
        
        Request request = new Request.Builder().url(url).method("GET", null).
        		headers(Headers.of(headerMap)).build();

        return client.newCall(request).execute();
    }
    
    /**
     * Performs a HEAD method and returns requested Response
     *
     * @param url
     * @return
     */
    public Response getResponseFromHeadMethod(String url, Map<String, String> headerMap) throws IOException {

        if (client == null)
            client = getHttpClient();
        
        if (headerMap == null) {
			headerMap= new HashMap<>();
		}
        
        Request request = new Request.Builder().url(url).head().
        		headers(Headers.of(headerMap)).build();

        return client.newCall(request).execute();
    }

    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
		// Applies only below API 22.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			// Any exception is swallowed, leaving the builder with whatever settings were applied
			// before the failure.
			try {
				SSLContext sc = SSLContext.getInstance("TLSv1.2");
				sc.init(null, null, null);
				client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

				ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
						.tlsVersions(TlsVersion.TLS_1_2)
						.build();

				// Specs are offered in order: TLS 1.2 only, then compatible TLS, then cleartext so
				// plain http still connects.
				List<ConnectionSpec> specs = new ArrayList<>();
				specs.add(cs);
				specs.add(ConnectionSpec.COMPATIBLE_TLS);
				specs.add(ConnectionSpec.CLEARTEXT);

				client.connectionSpecs(specs);
			} catch (Exception exc) {
			}
		}

		return client;
	}
}
