/*
 * Checks that MainActivity asks for calendar access at start, shows no calendar rows while access
 * is missing, and fills the list once request 1005 comes back granted. A local weather service is
 * started and its address passed through the weather.url property, so the tick's weather refresh
 * has somewhere to go. One event an hour from now goes into the calendar provider.
 */
package net.solronix.wallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.CalendarContract;
import android.widget.ListView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CalendarProvider;
import stubs.WeatherService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void asksForTheCalendarAndShowsItOnceGranted() throws Exception {
        WeatherService weather = new WeatherService(Paths.get("stubs/places.txt"));
        System.setProperty("weather.url", weather.url());
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        long now = System.currentTimeMillis();
        Host.insertEvent(app, "Standup", now + 3600000L, now + 4500000L, false, Color.BLUE);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs onCreate and onResume, so the permission request and the first tick have
        // already happened here.
        assertEquals(1005, shadowOf(activity).getLastRequestedPermission().requestCode);
        Host.finishTasks();
        ListView calendar = activity.findViewById(R.id.calendar);
        // Before the grant the list stays empty, even though the event exists.
        assertEquals(0, calendar.getCount());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        activity.onRequestPermissionsResult(1005, new String[]{Manifest.permission.READ_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.finishTasks();
        // The service is stopped only after finishTasks, once the background work that may call it
        // is done.
        weather.stop();
        assertTrue(Host.rows(calendar).get(0).contains("Standup"));
    }
}
