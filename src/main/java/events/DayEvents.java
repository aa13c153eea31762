package events;

import java.util.ArrayList;

/**
 * The events of one date, shown as one row.
 */
public class DayEvents {
    private final String date;
    private final String dayOfWeek;
    private final ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();

    public DayEvents(String date, String dayOfWeek) {
        this.date = date;
        this.dayOfWeek = dayOfWeek;
    }

    public String getDate() {
        return date;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public ArrayList<CalendarEvent> getEvents() {
        return events;
    }

    /**
     * An empty day's placeholder only keeps the row, with no item under it.
     */
    public void add(CalendarEvent event) {
        if(!event.placeholder) {
            events.add(event);
        }
    }
}
