package events;

import java.text.SimpleDateFormat;

import net.solronix.wallapp.mini.calendar.CalendarEvents;

/**
 * One event of the calendar list, or an entry that only gives its day a row.
 */
public class CalendarEvent {
    /**
     * Has the year, so that every calendar day gets its own text.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    private final long id;
    private final String title;
    private final long start;
    private long end;
    private final boolean allDay;
    private final int color;
    /**
     * True for an empty day's placeholder, which DayEvents gives no item.
     */
    boolean placeholder;

    public CalendarEvent(long id, String title, long start, long end, boolean allDay, int color) {
        this.id = id;
        this.title = title;
        this.start = start;
        this.end = end;
        this.allDay = allDay;
        this.color = color;
    }

    /**
     * The date text of a row; rows are grouped and today is found by it.
     */
    public static String dateString(long time) {
        return dateFormat.format(time);
    }

    public static CalendarEvent emptyDay(long day) {
        CalendarEvent event = new CalendarEvent(-1L, null, day, day, true, 0);
        event.placeholder = true;
        return event;
    }

    /**
     * An entry that shows text as its title, with no time.
     */
    public static CalendarEvent message(long time, String text) {
        return new CalendarEvent(-1L, text, time, time, true, 0);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public int getColor() {
        return color;
    }

    public String getDate() {
        return dateString(start);
    }

    public String getDayOfWeek() {
        return CalendarEvents.dayFormat.format(start);
    }
}
