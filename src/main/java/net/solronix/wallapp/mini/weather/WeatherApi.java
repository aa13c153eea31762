/*
 * Fetches weather as JSON on a background AsyncTask, maps it into a WeatherData and hands it to
 * the callback on the UI thread. The URL joins a base taken from the weather.url system property
 * or a built-in default, the apiKey, the URL-encoded location and the current epoch minute. The
 * location name, the current and feels-like temperatures, and the first two forecast days' ranges
 * and summaries are read in Fahrenheit or Celsius by flag. On any error the callback still gets a
 * WeatherData, holding whatever fields were set before the failure.
 */
package net.solronix.wallapp.mini.weather;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weatherdata.WeatherClient;
import weatherdata.WeatherData;

public abstract class WeatherApi {
    private static String apiKey = "YOUR_API_KEY";
    public interface WeatherCallback {
        void onWeatherLoaded(WeatherData data);
    }

    /**
     * Null becomes "" and one trailing period is removed: "Sunny." gives "Sunny".
     */
    private static String stripTrailingDot(String str) {
        if(str == null) {
            return "";
        }
        return str.endsWith(".")
                ? str.substring(0, str.length() - 1)
                : str;
    }

    /**
     * Throws JSONException when the condition object or summary key is absent.
     */
    private static String conditionSummary(JSONObject obj) throws JSONException {
        return obj.getJSONObject("condition").getString("summary");
    }

    private static String forecastSummary(JSONObject obj) throws JSONException {
        return stripTrailingDot(conditionSummary(obj));
    }

    // Drops the decimal part of the value
    private static String getTempValue(JSONObject obj, String key) throws JSONException {
        // The regex removes the dot and the digits after it, truncating rather than rounding:
        // "21.7" gives "21", "-3.5" gives "-3".
        return obj.getString(key).replaceAll("\\.[0-9]*", "");
    }

    public static void fetchWeather(boolean isFahrenheit, String location,
                                    final WeatherCallback callback) {
        // fetchInBackground runs on a worker thread and deliverWeather on the UI thread through
        // onPostExecute.
        new AsyncTask<Void, Void, WeatherData>() {
            protected WeatherData fetchInBackground(Void... params) {
                WeatherData data = new WeatherData();
                try {
                    // Minutes since the epoch, so the t value changes once a minute.
                    long epochMinute = System.currentTimeMillis() / 60000L;
                    String url = String.format("%s/api/weather/%s/get/%s?t=%d",
                            System.getProperty("weather.url", "https://weather.example"), apiKey, URLEncoder.encode(location, "UTF-8"), epochMinute);
                    JSONObject obj = WeatherClient.getJson(url);
                    // A null response leaves data empty and it is still delivered.
                    if (obj != null) {
                        JSONObject now = obj.getJSONObject("current");
                        JSONArray dailyForecast = obj.getJSONObject("forecast")
                                .getJSONArray("forecastday");
                        // At least two forecast days are needed; a missing one throws here, before
                        // any field of data has been set.
                        JSONObject today = dailyForecast.getJSONObject(0).getJSONObject("day");
                        JSONObject tomorrow = dailyForecast.getJSONObject(1).getJSONObject("day");
                        data.location = obj.getJSONObject("location").getString("name");
                        data.todaySummary = forecastSummary(today);
                        data.tomorrowSummary = forecastSummary(tomorrow);
                        if(isFahrenheit) {
                            data.temperature = getTempValue(now, "temp_f");
                            data.feelsLike = getTempValue(now, "feelslike_f");
                            data.todayRange = getTempValue(today, "mintemp_f") + " - " +
                                    getTempValue(today, "maxtemp_f");
                            data.tomorrowRange = getTempValue(tomorrow, "mintemp_f") + " - " +
                                    getTempValue(tomorrow, "maxtemp_f");
                        } else {
                            data.temperature = getTempValue(now, "temp_c");
                            data.feelsLike = getTempValue(now, "feelslike_c");
                            data.todayRange = getTempValue(today, "mintemp_c") + " - " +
                                    getTempValue(today, "maxtemp_c");
                            data.tomorrowRange = getTempValue(tomorrow, "mintemp_c") + " - " +
                                    getTempValue(tomorrow, "maxtemp_c");
                        }
                    }
                } catch (Throwable ex) {
                    // Catches every Throwable, including errors, so the task always reaches the
                    // return below.
                    Log.e("WEATHER_REQUESTS", ex.toString());
                }
                // Never null, so the callback always receives an object.
                return data;
            }

            protected void deliverWeather(WeatherData data) {
                // Runs on the UI thread, so the callback can update views directly.
                callback.onWeatherLoaded(data);
            }

            @Override
            protected WeatherData doInBackground(Void... params) {
                return fetchInBackground(params);
            }

            @Override
            protected void onPostExecute(WeatherData data) {
                deliverWeather(data);
            }
        }.execute();
    }
}
