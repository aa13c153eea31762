package weatherdata;

/**
 * The weather as shown; every field stays "" until it is filled.
 */
public class WeatherData {
    public String location = "";
    public String temperature = "";
    public String feelsLike = "";
    public String todayRange = "";
    public String tomorrowRange = "";
    public String todaySummary = "";
    public String tomorrowSummary = "";
}
