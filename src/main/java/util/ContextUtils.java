package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class ContextUtils {
    private static SharedPreferences settings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The place the weather is shown for.
     */
    public static String getLocation(Context context) {
        return settings(context).getString("location", "London");
    }

    public static boolean useFahrenheit(Context context) {
        return settings(context).getBoolean("useFahrenheit", false);
    }

    /**
     * Whether days without events get a row in the calendar list.
     */
    public static boolean showEmptyDays(Context context) {
        return settings(context).getBoolean("showEmptyDays", false);
    }
}
