/*
 * Sends one URL-encoded form per call and reports the HTTP status as an int instead of throwing.
 * The two optional headers are fixed when the poster is made and added to every request. post()
 * opens, writes, drains and disconnects a new connection each time, so a poster holds no
 * connection between calls.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a form-encoded body over HTTP. Header values that are null are not sent.
 */
final class FormPoster {

    private static final String TAG = "FormPoster";

    private final String userAgent;
    private final String acceptLanguage;

    FormPoster(String userAgent, String acceptLanguage) {
        this.userAgent = userAgent;
        this.acceptLanguage = acceptLanguage;
    }

    /**
     * Posts formBody (already URL-encoded) to url as application/x-www-form-urlencoded and
     * returns the response code. An IOException is logged as a warning and -1 is returned.
     */
    int post(String url, String formBody) {
        HttpURLConnection connection = null;
        try {
            // The body is encoded first because the fixed length counts UTF-8 bytes, not
            // characters: "q=é" is 3 characters but 4 bytes. formBody must not be null, since only
            // IOException is caught.
            byte[] body = formBody.getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(15 * 1000);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (acceptLanguage != null) {
                connection.setRequestProperty("Accept-Language", acceptLanguage);
            }
            // Must come before getOutputStream(); the length goes out as Content-Length, and the
            // body is streamed instead of buffered.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // Drains the response so the connection can be reused.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream() can return null when the server sent no body, so the drain is
            // skipped in that case.
            if (in != null) {
                try {
                    byte[] buffer = new byte[1024];
                    while (in.read(buffer) != -1) {
                        // discard
                    }
                } finally {
                    in.close();
                }
            }
            return code;
        } catch (IOException e) {
            // A malformed url throws MalformedURLException, which is an IOException, so it also
            // ends here with -1.
            Log.w(TAG, "Failed to post to " + url, e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
