package entity

/** The server's time. */
class AsyTimeEntity

/** A server answer's code alone. */
class BaseEntity(val errorCode: Int?)

/** Whether the home-screen widget is added, as the server keeps it. */
class WidgetCheckEntity

/** The almanac and the activity icons of the day. */
class CalendarEntity

/** A city's weather by day and hour. */
class DayHourEntity
