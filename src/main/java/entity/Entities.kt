package entity

/** The server's time. */
class AsyTimeEntity(val time: Long = 0)

/** The almanac and the activity icons of the day. */
class CalendarEntity

/** A city's weather by day and hour. */
class DayHourEntity
