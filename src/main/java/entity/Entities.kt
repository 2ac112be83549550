package entity

/** The server's time. */
class AsyTimeEntity(val time: Long = 0)

/** A server answer's code alone. */
class BaseEntity(val errorCode: Int?)

/** Whether the home-screen widget is added, as the server keeps it. */
class WidgetCheckEntity

/** The almanac and the activity icons of the day. */
class CalendarEntity(val icon_conf: List<IconConf?>? = null, val yellow_calendar: YellowCalendar? = null) {
    /** An activity icon: its image, tip, button text and the page it opens. */
    class IconConf(val icon_url: String? = null, val text: String? = null, val button_text: String? = null, val target_url: String? = null)

    /** The almanac: what the day is good for and what to avoid. */
    class YellowCalendar(val should: String? = null, val avoid: String? = null)
}

/** A city's weather by day and hour. */
class DayHourEntity

/** One day's or one hour's weather; the temperatures as the server writes them (number or text). */
class WeatherModel(
    val weather_date: String? = null,
    val max_temperature: String? = null,
    val day_weather: String? = null,
    val weather_hour: String? = null,
    val temperature: String? = null,
    val weather: String? = null
)

/** The search box's default texts. */
class DefaultSearchEntity(val searchDefaultList: List<String>? = null)
