/*
 * Shows the clock, weather and calendar views of the main layout and keeps them current from one
 * repeating tick on the main thread. onCreate finds the three views, hands the activity to the
 * calendar list and asks for calendar access when it is missing. onResume starts the tick, which
 * gives the clock the current time, refreshes weather and calendar without forcing and posts
 * itself again a second later; onPause removes it. A granted answer to request 1005 forces a
 * calendar refresh.
 */
package net.solronix.wallapp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

import net.solronix.wallapp.mini.calendar.CalendarEvents;
import net.solronix.wallapp.mini.clock.MiniClock;
import net.solronix.wallapp.mini.weather.MiniWeather;

/**
 * The wall: clock, weather and calendar list, ticked once a second while shown.
 */
public class MainActivity extends Activity {
    /**
     * Bound to the main looper, so every tick touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MiniClock clock;
    private MiniWeather weather;
    private CalendarEvents calendar;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            clock.updateTime(new Date());
            weather.refresh(MainActivity.this, false);
            calendar.refresh(false);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        clock = findViewById(R.id.clock);
        weather = findViewById(R.id.weather);
        calendar = findViewById(R.id.calendar);
        calendar.setActivity(this);
        // The first tick, at onResume, reads the calendar.
        if(!CalendarEvents.hasCalendarPermission(this)) {
            CalendarEvents.requestCalendarPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MainActivityTest expects 1005 as the calendar request's code; only a first result of
        // granted triggers the forced refresh.
        if(requestCode == 1005 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            calendar.refresh(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending tick ends the loop; without this, the tick would keep reposting
        // itself and updating a paused activity.
        handler.removeCallbacks(tick);
    }
}
