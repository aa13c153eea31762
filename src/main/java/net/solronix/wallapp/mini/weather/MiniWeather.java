/*
 * Draws a weather widget with the current conditions on the left and today's and tomorrow's
 * forecasts on the right. refresh throttles requests to one per 15 minutes and starts
 * WeatherApi.fetchWeather with the location and unit setting from ContextUtils. The callback runs
 * on the UI thread; it adds degree signs, stores the data, stamps the update time and invalidates.
 * onDraw draws nothing until a WeatherData object exists, and a forced refresh swaps in an empty
 * one right away.
 */
package net.solronix.wallapp.mini.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;

import net.solronix.wallapp.R;

import util.ContextUtils;
import views.BaseWidgetView;
import weatherdata.WeatherData;

public class MiniWeather  extends BaseWidgetView {
    private static String withDegree(String str) {
        // "21" becomes "21°"; a range such as "12 - 20" becomes "12 - 20°", with the sign only
        // after the second value.
        return str + "°";
    }

    public MiniWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
        // temperaturePaint is created by its field initializer, which runs before this constructor
        // body.
        temperaturePaint.setFakeBoldText(true);
        hintPaint = createPaint(R.color.colorWeatherHint);
        highPaint = createPaint(R.color.colorWeatherHigh);
        summaryPaint = createPaint(R.color.colorWeatherSummary);
    }

    private Paint createPaint(int id) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(id));
        paint.setTextAlign(Paint.Align.LEFT);
        return paint;
    }

    /**
     * A string longer than maxLen keeps maxLen - 3 characters plus "...", so the result is exactly
     * maxLen long.
     */
    private String truncate(String str, int maxLen) {
        if(str.length() > maxLen) {
            str = str.substring(0, maxLen - 3) + "...";
        }
        return str;
    }

    /**
     * Cuts at the last space within the first 30 characters: "Light rain" gives "Light". With no
     * space after index 0 it falls back to plain truncation.
     */
    private String truncateAtWord(String str) {
        final int maxLen = 30;
        int spaceIndex = str.lastIndexOf(" ", maxLen - 1);
        if(spaceIndex > 0) {
            str = str.substring(0, spaceIndex);
            return truncate(str, maxLen);
        }
        return truncate(str, maxLen);
    }

    /**
     * Returns the text after the same space truncateAtWord cuts at, so "Light rain" gives "rain";
     * the two methods split a summary over two lines. With no such space it returns "".
     */
    private String lastWordOf(String str) {
        final int maxLen = 30;
        int spaceIndex = str.lastIndexOf(" ", maxLen - 1);
        if(spaceIndex > 0) {
            str = str.substring(spaceIndex + 1);
            return truncate(str, maxLen);
        }
        return "";
    }

    private SimpleDateFormat updateFormat = new SimpleDateFormat("h:mm a");
    private long lastFetchTime;
    private WeatherData weather;
    private Rect feelsLikeBounds = new Rect();
    private Rect temperatureBounds = new Rect();
    private Rect locationBounds = new Rect();
    /**
     * Shown until the first callback stores a real time.
     */
    private String updateStatus = "NEVER";
    private Paint temperaturePaint = createPaint(R.color.colorTemperature);
    private Paint hintPaint;
    private Paint highPaint;
    private Paint summaryPaint;

    private void fetchWeather(Context context) {
        String location = ContextUtils.getLocation(context);
        WeatherApi.fetchWeather(ContextUtils.useFahrenheit(context), location, new WeatherApi.WeatherCallback() {
            @Override
            public void onWeatherLoaded(WeatherData data) {
                // The comparison is made before the degree sign is added to temperature, so equal
                // values leave feelsLike empty.
                data.feelsLike = data.temperature.equals(data.feelsLike) ? "" : "Feels Like " + withDegree(data.feelsLike);
                data.temperature = withDegree(data.temperature);
                data.todayRange = withDegree(data.todayRange);
                data.tomorrowRange = withDegree(data.tomorrowRange);
                weather = data;
                // The update time is the moment the callback runs, formatted as hour, minute and
                // AM/PM.
                updateStatus = "Updated at " + updateFormat.format(System.currentTimeMillis());
                invalidate();
            }
        });
    }

    public void refresh(Context context, boolean forceRefresh) {
        long now = System.currentTimeMillis();
        // Without forceRefresh a fetch runs at most every 900000 ms (15 minutes).
        if(!forceRefresh && now - lastFetchTime < 900000L) {
            return;
        }
        // Stored before the request starts, so a failed request still waits out the interval.
        lastFetchTime = now;
        if(forceRefresh) {
            // A forced refresh shows an empty WeatherData until the new data arrives.
            weather = new WeatherData();
        }
        fetchWeather(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a refresh has set weather.
        if(weather == null) return;
        drawText(locationBounds, canvas, hintPaint, "Now in " + weather.location, null, 25, 20, 50, 10);
        drawText(temperatureBounds, canvas, temperaturePaint, weather.temperature, null, 25, 45, 40, 35);
        // feelsLike is empty when it matches the temperature.
        drawText(feelsLikeBounds, canvas, temperaturePaint, weather.feelsLike, null, 25, 68, 45, 10);
        drawText(feelsLikeBounds, canvas, hintPaint, updateStatus, null, 25, 78, 45, 5);

        // The right-hand column begins with today's label, range and two-line summary.
        drawText(locationBounds, canvas, hintPaint, "Today", "Tomorrow", 75, 11, 50, 8);
        drawText(temperatureBounds, canvas, highPaint, weather.todayRange, "999.9 - 999.9°", 75, 24, 50, 17);
        // The summary is spread over two lines by truncateAtWord and lastWordOf.
        drawText(temperatureBounds, canvas, summaryPaint, truncateAtWord(weather.todaySummary), "Possible light rain starting in", 75, 36, 50, 10);
        drawText(temperatureBounds, canvas, summaryPaint, lastWordOf(weather.todaySummary), "Possible light rain starting in", 75, 44, 50, 10);

        // Tomorrow's block repeats today's layout further down.
        drawText(locationBounds, canvas, hintPaint, "Tomorrow", "Tomorrow", 75, 58, 50, 8);
        drawText(temperatureBounds, canvas, highPaint, weather.tomorrowRange, "999.9 - 999.9°", 75, 71, 50, 17);
        drawText(temperatureBounds, canvas, summaryPaint, truncateAtWord(weather.tomorrowSummary), "Possible light rain starting in", 75, 83, 50, 10);
        drawText(temperatureBounds, canvas, summaryPaint, lastWordOf(weather.tomorrowSummary), "Possible light rain starting in", 75, 91, 50, 10);
    }


}
