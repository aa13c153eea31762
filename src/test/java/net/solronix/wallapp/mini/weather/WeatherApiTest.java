/*
 * Runs WeatherApi.fetchWeather against a local weather service fed from stubs/places.txt; its
 * address goes into the weather.url property before each test, and it is stopped after. fetch
 * waits for background work and returns what the callback delivered. fields joins the seven shown
 * fields with " / " in the order location, temperature, feels-like, today's range and summary,
 * tomorrow's range and summary.
 */
package net.solronix.wallapp.mini.weather;

import static org.junit.Assert.assertEquals;

import java.nio.file.Paths;

import net.solronix.wallapp.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.WeatherService;
import weatherdata.WeatherData;

@RunWith(RobolectricTestRunner.class)
public class WeatherApiTest {
    private WeatherService service;

    @Before
    public void startService() throws Exception {
        service = new WeatherService(Paths.get("stubs/places.txt"));
        System.setProperty("weather.url", service.url());
    }

    @After
    public void stopService() {
        service.stop();
    }

    private static WeatherData fetch(boolean fahrenheit, String place) throws Exception {
        // A one-element array lets the lambda store the result, since a lambda can only capture
        // effectively final locals.
        WeatherData[] delivered = new WeatherData[1];
        WeatherApi.fetchWeather(fahrenheit, place, data -> delivered[0] = data);
        Host.finishTasks();
        return delivered[0];
    }

    private static String fields(WeatherData data) {
        return String.join(" / ", data.location, data.temperature, data.feelsLike, data.todayRange,
                data.todaySummary, data.tomorrowRange, data.tomorrowSummary);
    }

    @Test
    public void fetchesThePlacesWeatherInCelsiusOrFahrenheit() throws Exception {
        assertEquals("London / 12 / 10 / 8 - 13 / Possible light rain starting in the afternoon"
                        + " / 6 - 11 / Partly cloudy throughout the day", fields(fetch(false, "London")));
        assertEquals("New York / 69 / 69 / 59 - 76 / Humid and overcast / 63 - 79 / Thunderstorms in the evening",
                fields(fetch(true, "New York")));
    }

    @Test
    public void anUnknownPlaceStillCallsBackWithEmptyData() throws Exception {
        // An unknown place still calls back, with every field left at its empty default, so the
        // joined text is only separators.
        assertEquals(" /  /  /  /  /  / ", fields(fetch(false, "Atlantis")));
    }
}
