/*
 * Builds Apache HttpClient instances: every call makes a separate DefaultHttpClient from the
 * caller's parameters, so no client or state is shared between callers.
 */
package unnamed;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Creates HTTP clients; each call returns a new client.
 */
public class HttpClientFactory {

    /** Returns a new DefaultHttpClient built with the given params. */
    @SuppressWarnings("deprecation")
    HttpClient create(HttpParams params) {
        return new DefaultHttpClient(params);
    }
}
