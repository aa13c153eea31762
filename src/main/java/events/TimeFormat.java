package events;

import java.text.SimpleDateFormat;

public class TimeFormat {
    /**
     * The time of day, as "h:mm a".
     */
    public static String format(long time) {
        return new SimpleDateFormat("h:mm a").format(time);
    }
}
