package events;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the events of the device's calendar.
 */
public class CalendarReader {
    private static final String[] PROJECTION = {Events._ID, Events.TITLE, Events.DTSTART,
            Events.DTEND, Events.ALL_DAY, Events.DISPLAY_COLOR};

    /**
     * Reads, in order of start, at most maxEvents events that end no earlier than dayOffset days
     * from now: -1 reaches back the 24 hours in which the list keeps events that have started.
     */
    public static List<CalendarEvent> readEvents(Context context, long dayOffset, int maxEvents) {
        long since = System.currentTimeMillis() + dayOffset * 86400000L;
        List<CalendarEvent> events = new ArrayList<CalendarEvent>();
        try (Cursor cursor = context.getContentResolver().query(Events.CONTENT_URI, PROJECTION,
                Events.DTEND + " >= ?", new String[]{Long.toString(since)}, Events.DTSTART + " ASC")) {
            while (events.size() < maxEvents && cursor.moveToNext()) {
                events.add(new CalendarEvent(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getInt(4) != 0, cursor.getInt(5)));
            }
        }
        return events;
    }
}
