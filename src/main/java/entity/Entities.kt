package entity

/** The server's time. */
class AsyTimeEntity

/** The almanac and the activity icons of the day. */
class CalendarEntity

/** A city's weather by day and hour. */
class DayHourEntity
