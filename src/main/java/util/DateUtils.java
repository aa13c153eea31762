package util;

import java.util.Calendar;
import java.util.Objects;

public class DateUtils {
    /**
     * Whether both texts are equal; either may be null.
     */
    public static boolean isEqual(String a, String b) {
        return Objects.equals(a, b);
    }

    /**
     * Sets calendar to midnight at the start of the day that time falls on.
     */
    public static void setToStartOfDay(Calendar calendar, long time) {
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
