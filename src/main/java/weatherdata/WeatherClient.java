/*
 * Fetches a URL over HTTP and parses its body as one UTF-8 JSON object, disconnecting in the
 * finally block whether the answer is 200, not 200, or fails to parse.
 */
package weatherdata;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherClient {
    /**
     * GETs url and returns its body as JSON, or null when the answer is not 200.
     */
    public static JSONObject getJson(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // The whole body is read before parsing; a body that is not a JSON object throws
                // JSONException.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
