package entity

/** The server's time. */
class AsyTimeEntity

/** The almanac and the activity icons of the day. */
class CalendarEntity

/** A city's weather by day and hour. */
class DayHourEntity

/** The search box's default texts. */
class DefaultSearchEntity(val searchDefaultList: List<String>? = null)
