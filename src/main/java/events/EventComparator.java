/*
 * Orders calendar events by start time, earliest first; Long.compare avoids the overflow that
 * subtracting two times could cause.
 */
package events;

import java.util.Comparator;

/**
 * Orders events by start.
 */
public enum EventComparator implements Comparator<CalendarEvent> {
    INSTANCE;

    @Override
    public int compare(CalendarEvent a, CalendarEvent b) {
        return Long.compare(a.getStart(), b.getStart());
    }
}
