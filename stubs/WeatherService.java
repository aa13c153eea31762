package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the weather service, which can't be reached here: an HTTP server on 127.0.0.1
 * answering GET /api/weather/<key>/get/<place> with the JSON that WeatherApi reads, built from a
 * data file with a line a place: place|now °C|feels like °C|today's min|max|summary|tomorrow's
 * min|max|summary. °F is worked out from °C; a place the file doesn't hold gets 404.
 */
public class WeatherService implements HttpHandler {
    private final Map<String, String[]> places = new HashMap<>();
    private final HttpServer server;

    public WeatherService(Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = line.split("\\|");
                places.put(fields[0], fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/weather/", this);
        server.start();
    }

    /**
     * The address to give WeatherApi in the system property weather.url.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // "", "api", "weather", key, "get", place
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        String[] fields = path.length == 6 ? places.get(URLDecoder.decode(path[5], StandardCharsets.UTF_8)) : null;
        try {
            byte[] body = fields == null ? new byte[0] : json(fields).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fields == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private static String json(String[] fields) throws JSONException {
        JSONObject current = new JSONObject();
        temperature(current, "temp", fields[1]);
        temperature(current, "feelslike", fields[2]);
        JSONArray days = new JSONArray().put(day(fields[3], fields[4], fields[5]))
                .put(day(fields[6], fields[7], fields[8]));
        return new JSONObject()
                .put("location", new JSONObject().put("name", fields[0]))
                .put("current", current)
                .put("forecast", new JSONObject().put("forecastday", days))
                .toString();
    }

    private static JSONObject day(String min, String max, String summary) throws JSONException {
        JSONObject day = new JSONObject().put("condition", new JSONObject().put("summary", summary));
        temperature(day, "mintemp", min);
        temperature(day, "maxtemp", max);
        return new JSONObject().put("day", day);
    }

    /**
     * Puts name_c, and name_f worked out from it, to one decimal.
     */
    private static void temperature(JSONObject object, String name, String celsius) throws JSONException {
        double value = Double.parseDouble(celsius);
        object.put(name + "_c", value).put(name + "_f", Math.round((value * 9 / 5 + 32) * 10) / 10.0);
    }
}
