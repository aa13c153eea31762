/*
 * Tests the calendar list inflated from the main layout against the registered calendar provider,
 * with read permission granted in setUp. Each test inserts events relative to today, calls
 * refresh(false), waits for background work and compares the rendered rows, built by row() as date
 * | weekday | titles and times. The tests cover grouping by date and today's distinct background,
 * splitting an event across midnight, dropping events started over a day ago, the empty-day
 * setting, the no-events message, and keeping old rows when the provider throws.
 */
package net.solronix.wallapp.mini.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.LayoutInflater;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import net.solronix.wallapp.Host;
import net.solronix.wallapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import events.CalendarEvent;
import stubs.CalendarProvider;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {
    private static final long HOUR = 3600000L;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private CalendarEvents list;

    @Before
    public void setUp() {
        // Sends the list's reads and the inserts below to the provider class for the calendar
        // authority.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        list = LayoutInflater.from(activity).inflate(R.layout.activity_main, null).findViewById(R.id.calendar);
        list.setActivity(activity);
    }

    /**
     * The refresh finishes in the background, so its rows are only there after finishTasks lets
     * the task complete and its result reach the main thread.
     */
    private List<String> rows() throws Exception {
        list.refresh(false);
        Host.finishTasks();
        return Host.rows(list);
    }

    /**
     * That hour of the day that many days from today.
     */
    private static long at(int days, int hour) {
        // For example, at(1, 22) is tomorrow at 10 PM local time and at(-1, 0) is yesterday at
        // midnight.
        return LocalDate.now().plusDays(days).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String row(long day, String... items) {
        // Builds the text Host.rows produces; with no items it is just date and weekday, as shown
        // for a day without events.
        return String.join(" | ", CalendarEvent.dateString(day), CalendarEvents.dayFormat.format(day))
                + (items.length == 0 ? "" : " | " + String.join(" | ", items));
    }

    private void insert(String title, long start, long end, boolean allDay) {
        Host.insertEvent(activity, title, start, end, allDay, Color.BLUE);
    }

    @Test
    public void showsARowADateWithItsEventsTodayFramed() throws Exception {
        insert("Standup", at(0, 9), at(0, 9) + HOUR / 4, false);
        // A blank title shows as "(No title)", and the all-day Holiday is shown with no time.
        insert(" ", at(1, 11), at(1, 12), false);
        insert("Holiday", at(2, 0), at(3, 0), true);
        assertEquals(Arrays.asList(row(at(0, 9), "Standup", "9:00 AM - 9:15 AM"),
                row(at(1, 11), "(No title)", "11:00 AM - 12:00 PM"),
                row(at(2, 0), "Holiday")), rows());
        // Today's row, the first, gets a background object different from the next row's.
        assertNotSame(list.getAdapter().getView(0, null, list).getBackground(),
                list.getAdapter().getView(1, null, list).getBackground());
    }

    @Test
    public void splitsEventsOverSeveralDaysAndDropsThoseStartedOverADayAgo() throws Exception {
        // Each on one date, so that no hour of the run splits them: Old started over a day ago
        // and still ends within the last day, Recent started today and is over.
        insert("Old", at(-1, 0), at(0, 0) - 1, false);
        insert("Recent", at(0, 0), System.currentTimeMillis(), false);
        insert("Night", at(1, 22), at(2, 6), false);
        List<String> rows = rows();
        // Old is dropped, so of the three rows Recent comes first and Night takes the other two,
        // split at midnight.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).contains("Recent"));
        assertEquals(row(at(1, 22), "Night", "10:00 PM - 11:59 PM"), rows.get(1));
        assertEquals(row(at(2, 6), "Night", "12:00 AM - 6:00 AM"), rows.get(2));
    }

    @Test
    public void givesEmptyDaysARowWhenTheSettingIsOn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("showEmptyDays", true).commit();
        insert("A", at(1, 10), at(1, 11), false);
        insert("B", at(3, 10), at(3, 11), false);
        // With the setting on, today and the day after tomorrow get rows with no items between the
        // days that have events; the hour 10 in at() only picks the date.
        assertEquals(Arrays.asList(row(at(0, 10)), row(at(1, 10), "A", "10:00 AM - 11:00 AM"),
                row(at(2, 10)), row(at(3, 10), "B", "10:00 AM - 11:00 AM")), rows());
    }

    @Test
    public void saysSoWhenThereAreNoEvents() throws Exception {
        List<String> rows = rows();
        assertEquals(1, rows.size());
        // Only the start is compared, so anything shown after the message does not matter.
        assertTrue(rows.get(0).startsWith(row(System.currentTimeMillis(), "No events found.")));
    }

    @Test
    public void keepsItsRowsAndLogsWhenTheCalendarFailsWithNoMessage() throws Exception {
        insert("Standup", at(0, 9), at(0, 10), false);
        List<String> shown = rows();
        // The replacement provider throws an IllegalStateException with no message on every query.
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, new CalendarProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                String sortOrder) {
                throw new IllegalStateException();
            }
        });
        // The list is refreshed against the failing provider and must keep the rows it had.
        list.refresh(true);
        Host.finishTasks();
        assertEquals(shown, Host.rows(list));
        // A device's Log throws on a null message.
        assertNotNull(ShadowLog.getLogsForTag("MakeRequestTask").get(0).msg);
    }
}
