package events;

import java.text.SimpleDateFormat;

public class TimeFormat {
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

    /**
     * The time of day, as "h:mm a".
     */
    public static String format(long time) {
        return timeFormat.format(time);
    }
}
