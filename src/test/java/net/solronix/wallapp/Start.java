/*
 * Runs the whole app under Robolectric on a 600 by 1000 dp screen with native graphics, so it can
 * be seen without a device. System properties choose the places file, the location, Fahrenheit
 * (units=F), the showEmptyDays setting and an events file. Each events line is
 * title|start|end|allDay|colour, with times given as days from today followed by HH:mm. Whatever
 * permission the activity asks for is granted, background work is waited for, and then the window
 * is rendered to target/wallapp.png and each calendar row is printed.
 */
package net.solronix.wallapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.CalendarProvider;
import stubs.WeatherService;

/**
 * Starts the app under Robolectric, its host here (see README): the weather and calendar
 * stand-ins up, the settings and events from -D, READ_CALENDAR granted when the app asks; writes
 * the screen to target/wallapp.png and prints the calendar rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h1000dp")
public class Start {
    @Test
    public void run() throws Exception {
        WeatherService weather = new WeatherService(Paths.get(System.getProperty("places", "stubs/places.txt")));
        System.setProperty("weather.url", weather.url());
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the settings are stored before the activity starts and
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("location", System.getProperty("place", "London"))
                .putBoolean("useFahrenheit", "F".equals(System.getProperty("units")))
                .putBoolean("showEmptyDays", Boolean.getBoolean("showEmptyDays"))
                .commit();
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("events", "stubs/events.txt")))) {
            String[] fields = line.split("\\|");
            // Comment lines and lines with fewer than five fields are skipped; for example,
            // "Lunch|0 12:00|0 13:00|0|#FF8800" becomes a one-hour event today at noon in orange,
            // and a fourth field of "1" would make it all-day.
            if (line.startsWith("#") || fields.length < 5) {
                continue;
            }
            Host.insertEvent(app, fields[0], time(fields[1]), time(fields[2]), "1".equals(fields[3]),
                    Color.parseColor(fields[4]));
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            // The system's permission dialog, answered yes (READ_CALENDAR is what the app asks for).
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // new int[n] is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
            // requested permission is answered as granted.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
        }
        Host.finishTasks();
        weather.stop();

        View screen = activity.getWindow().getDecorView();
        // By now setup() and finishTasks have laid the window out, so the decor view's width and
        // height give the size of the whole screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/wallapp.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/wallapp.png; the calendar rows:");
        for (String row : Host.rows(activity.findViewById(R.id.calendar))) {
            System.out.println(row);
        }
    }

    /**
     * "days from today HH:mm" in milliseconds.
     */
    private static long time(String daysAndTime) {
        String[] parts = daysAndTime.split(" ");
        // For example, "1 09:30" is tomorrow at 9:30 in the default time zone; the second part
        // must be ISO HH:mm, or LocalTime.parse throws.
        return LocalDate.now().plusDays(Long.parseLong(parts[0])).atTime(LocalTime.parse(parts[1]))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
